package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Billing stand-in for Samsung in-app purchase, which needs the Galaxy Store on a Samsung device:
 * every payment answers unpaid (cancelled) unless a test has called completeNextPurchase, in which
 * case it delivers a new purchase id. The answer comes later, on the main thread.
 */
public class IapHelper {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;

    public interface OnPaymentListener {
        void onPayment(int errorCode, String purchaseId);
    }

    private static boolean nextPurchase;

    /**
     * For tests only: the next payment delivers a purchase id instead of a cancel.
     */
    public static void completeNextPurchase() {
        nextPurchase = true;
    }

    public static IapHelper getInstance(Context context) {
        return new IapHelper();
    }

    public void startPayment(String itemId, String passThroughParam, final OnPaymentListener listener) {
        final boolean paid = nextPurchase;
        nextPurchase = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPayment(IAP_ERROR_NONE, UUID.randomUUID().toString());
                } else {
                    listener.onPayment(IAP_PAYMENT_IS_CANCELED, null);
                }
            }
        });
    }
}

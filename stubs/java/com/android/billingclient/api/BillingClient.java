package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Billing stand-in for Google Play billing, client and store together: the served client only
 * works by binding to the Play Store's billing service, which no machine here has. It connects,
 * knows every product asked for, owns what it sold until that is consumed, and answers each
 * billing flow unpaid (the user cancelled) unless a test has called completeNextPurchase, in which
 * case the flow ends in a purchase reported to the listener as the store would. Every answer comes
 * later, on the main thread.
 */
public class BillingClient {

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private static boolean nextPurchase;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * For tests only: the next billing flow ends in a purchase instead of a cancel.
     */
    public static void completeNextPurchase() {
        nextPurchase = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored; only the call is recorded, and build() requires it as Play
         * Billing does.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always succeeds and onBillingServiceDisconnected is never called, unlike Play
        // Billing, which can report a failed setup or a lost service.
        connected = true;
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>(owned);
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        boolean found = false;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    found = owned.remove(purchase);
                    break;
                }
            }
        }
        final BillingResult consumed = found ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        if (responseListener != null) {
            handler.post(() -> responseListener.onConsumeResponse(consumed, params.purchaseToken));
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        // Every requested id gets a details object, whereas Play Billing returns only products set
        // up for the app.
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(details)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        final String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        final boolean paid = nextPurchase;
        nextPurchase = false;
        // No purchase screen is shown, unlike Play Billing; the outcome arrives only through this
        // posted listener call.
        handler.post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                return;
            }
            Purchase purchase = sell(productId);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK, "");
    }

    private Purchase sell(String productId) {
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(json.toString(), "", token);
        owned.add(purchase);
        return purchase;
    }
}

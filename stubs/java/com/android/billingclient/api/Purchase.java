package com.android.billingclient.api;

/*
 * Google Play billing stand-in (see BillingClient): the served client only works by binding to the
 * Play Store's billing service, which no machine here has.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String purchaseToken;

    Purchase(String originalJson, String signature, String purchaseToken) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }
}

package com.android.billingclient.api;

/*
 * Google Play billing stand-in (see BillingClient): the served client only works by binding to the
 * Play Store's billing service, which no machine here has.
 */
public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}

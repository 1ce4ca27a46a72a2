package com.android.billingclient.api;

/*
 * Google Play billing stand-in (see BillingClient): the served client only works by binding to the
 * Play Store's billing service, which no machine here has.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

/*
 * Bridge object the web recharge page calls from JavaScript. closeWin ends the recharge Activity
 * and reports the result to the SDK callback, and payWithGP hands a purchase to a
 * GoogleBillingHelper that is tied to that Activity's lifecycle.
 */
package com.evvodor.game.sdk.web;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.RechargeActivity;
import com.evvodor.game.sdk.pay.GoogleBillingHelper;

import util.DeviceInfo;
import util.Logger;

public class JSPay {

    private static final String TAG = "JSPay";

    private RechargeActivity context;
    private String generateOrderUrlQuery;
    private WebView web;
    private String webVer;

    /**
     * Any Context other than a RechargeActivity makes this cast throw ClassCastException.
     */
    public JSPay(Context context, WebView web, String generateOrderUrlQuery) {
        this.context = (RechargeActivity) context;
        this.generateOrderUrlQuery = generateOrderUrlQuery;
        this.web = web;
    }

    @JavascriptInterface
    public void closeWin(String data, String status, String reason) {
        context.finish();
        if (GameSDK.rechargeCallback != null) {
            // A null or empty data string counts as canceled and any other value as completed;
            // with no callback set, nothing is reported.
            if (TextUtils.isEmpty(data)) {
                GameSDK.rechargeCallback.onPurchaseCanceled();
            } else {
                GameSDK.rechargeCallback.onPurchaseCompleted();
            }
        }
    }

    @JavascriptInterface
    public void webVer(String webVer) {
        this.webVer = webVer;
    }

    @JavascriptInterface
    public boolean hasGP() {
        return DeviceInfo.hasGooglePlay();
    }

    @JavascriptInterface
    public void payWithBlue(int productindex, int id, String orderid, String orderNumber) {
        Logger.log(TAG, "Blue payment has been not supported!");
    }

    @JavascriptInterface
    public void payWithGP(String product, String prodDesc, String androidStore, String productprice) {
        if (context == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(ApiEndpoints.ParamKeys.PRODUCT, prodDesc);
        bundle.putString(ApiEndpoints.ParamKeys.SERVER_ID, "");
        bundle.putString(ApiEndpoints.ParamKeys.EXTRA_INFO, "");
        bundle.putString(ApiEndpoints.ParamKeys.ROLE_ID, productprice);
        // A non-numeric or null string makes Float.valueOf throw here, before any billing starts.
        bundle.putFloat(ApiEndpoints.ParamKeys.AMOUNT, Float.valueOf(androidStore));
        GoogleBillingHelper googleBillingHelper = new GoogleBillingHelper(context, bundle);
        // The helper receives the Activity's lifecycle events, and its callback is set before
        // startBilling so results reach the SDK's recharge callback.
        context.getLifecycle().addObserver(googleBillingHelper);
        googleBillingHelper.setCallback(GameSDK.rechargeCallback);
        googleBillingHelper.startBilling();
    }
}

/*
 * Runs one payment attempt and picks a route in onCreate from two intent extras: a WebView page
 * (the payment form or a result page), Google Play billing, or an external payment helper. Payment
 * data arrives as a Bundle under the PAY_INFO extra, and each route reports to the static
 * GameSDK.rechargeCallback as completed, canceled or an error. A result page opens when the
 * launching or a later intent carries a URI whose host is the SDK's own, and the URI path without
 * its leading slash becomes the order id. initViews must run before any WebView call, because
 * webView stays null until it inflates the layout.
 */
package com.evvodor.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.pay.ExternalPayHelper;
import com.evvodor.game.sdk.pay.GoogleBillingHelper;
import com.evvodor.game.sdk.web.JSPay;

import util.DeviceInfo;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * 充值Activity。
 */
public class RechargeActivity extends AppCompatActivity {
    private static final String TAG = "RechargeActivity";

    /**
     * Null in the billing and external routes, which never inflate a layout; onBackPressed and
     * loadResultPage test for that before touching it.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView closeButton;
    /**
     * One client shared by every page load: it shows the progress bar while a page loads and
     * decides which URLs leave the WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(final WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Returns true for every URL, so the WebView never navigates on its own; http and https
        // links are reloaded explicitly, the rest go to other apps. For example, "sms:5550100"
        // opens a send-to intent and a custom scheme such as "market:" takes the ACTION_VIEW
        // branch.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            util.Logger.debug(TAG, "The webview is going to load url:" + url);
            if (url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("https://web-pay.line.me")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                webview.getContext().startActivity(intent);
                return true;
            } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // startActivity throws ActivityNotFoundException if no installed app handles the
                // scheme, and nothing here catches it.
                startActivity(intent);
            } else {
                // Loading explicitly keeps ordinary web links inside this WebView, so they enter
                // its back history for onBackPressed.
                webview.loadUrl(url);
            }
            return true;
        }
    };

    /**
     * finish only schedules the close, so the callback below still runs; the error code is always
     * -1.
     */
    private void finishWithError(String message) {
        finish();
        RechargeCallback callback = GameSDK.rechargeCallback;
        if (callback != null)
            callback.onPurchaseError(-1, message);
    }

    /**
     * Builds host + payment version + "/wide" in landscape only + "/p/index.do", then the query.
     * For example, in landscape the path becomes version + "/wide/p/index.do", while portrait
     * drops "/wide".
     */
    private void loadPaymentPage() {
        initViews(true);
        String version = GameSDK.getSettings().getPaymentVersion().toString();

        StringBuilder sb = new StringBuilder(ApiEndpoints.getBaseUrl());
        sb.append(version + (isLandscape() ? "/wide" : "") + "/p/index.do");
        StringBuilder params = new StringBuilder();
        params.append("?");
        params.append("appId=" + GameSDK.appId);
        params.append("&userId=" + GameSDK.userId);
        // getBundleExtra returns null when PAY_INFO is missing, and the next line would then throw
        // NullPointerException, so callers must always supply the Bundle.
        Bundle extras = getIntent().getBundleExtra(ApiEndpoints.ParamKeys.PAY_INFO);
        // Missing serverId, roleId or currency come back null and are appended as the text "null";
        // extraInfo defaults to "", but a missing product makes URLEncoder.encode throw.
        String serverId = extras.getString(ApiEndpoints.ParamKeys.SERVER_ID), roleId = extras.getString(ApiEndpoints.ParamKeys.ROLE_ID), product = extras.getString(ApiEndpoints.ParamKeys.PRODUCT), extraInfo = extras.getString(ApiEndpoints.ParamKeys.EXTRA_INFO, ""), currency = extras.getString("currency");
        // Defaults to 0.0 when absent and is later printed in float form, e.g. 9.99f appends
        // "9.99".
        float amount = extras.getFloat(ApiEndpoints.ParamKeys.AMOUNT);
        params.append("&channelId=");
        params.append(GameSDK.channelId);
        params.append("&from=android");
        params.append("&" + ApiEndpoints.ParamKeys.SERVER_ID + "=");
        params.append(serverId);
        params.append("&" + ApiEndpoints.ParamKeys.ROLE_ID + "=");
        params.append(roleId);
        params.append("&" + ApiEndpoints.ParamKeys.PRODUCT + "=");
        // Only product and extraInfo are URL-encoded here; serverId, roleId and the operator name
        // go into the query as they are.
        params.append(URLEncoder.encode(product));
        params.append("&" + ApiEndpoints.ParamKeys.EXTRA_INFO + "=");
        params.append(URLEncoder.encode(extraInfo));
        params.append("&sdk_ver=" + GameSDK.VERSION_NAME + "&operator=");
        params.append(DeviceInfo.getOperator());
        params.append("&" + ApiEndpoints.ParamKeys.AMOUNT + "=");
        // params ends with "amount=" at this point; the amount, currency and locale are appended
        // to the page URL only, so the query handed to JSPay stops at that key.
        sb.append(params);
        sb.append(amount);
        sb.append("&currency=");
        sb.append(currency);
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        // Joins language and country, giving e.g. "en_US", or "en_" when the default locale has no
        // country.
        String locale = language + "_" + country;
        sb.append("&locale=");
        sb.append(locale);
        JSPay jspay = new JSPay(this, webView , params.toString());

        // Registered before loadUrl because an injected interface becomes visible to page script
        // only from the next page load; the page reaches it under the name "sdk".
        webView.addJavascriptInterface(jspay, "sdk");
        util.Logger.debug(TAG, "payment url:" + sb.toString());
        webView.loadUrl(sb.toString());
    }

    /**
     * Google Play route: the helper is added as a lifecycle observer so it follows this activity's
     * lifecycle events, and the callback is set before startBilling so the first result already
     * has a target. The callback reference is read once here, so replacing
     * GameSDK.rechargeCallback afterwards does not reach this helper.
     */
    public void startIabBilling() {
        util.Logger.debug(TAG, "Starting iab v3...");
        Bundle bundle = getIntent().getBundleExtra(ApiEndpoints.ParamKeys.PAY_INFO);
        GoogleBillingHelper billing = new GoogleBillingHelper(this, bundle);
        // 将billing加入到生命周期跟踪
        getLifecycle().addObserver(billing);
        // 设置支付结果回调
        billing.setCallback(GameSDK.rechargeCallback);
        // 开始计费流程
        billing.startBilling();
    }

    public void startPayment() {
        Bundle bundle = getIntent().getBundleExtra(ApiEndpoints.ParamKeys.PAY_INFO);
        // External route: only ACTION_PAY_RESULT is handled; any other action leaves the activity
        // open.
        ExternalPayHelper.startExternalPay(this, bundle, new ExternalPayHelper.ActionCallback() {

            @Override
            public void onActionDone(int action, Object... params) {
                if (action == ExternalPayHelper.ActionCallback.ACTION_PAY_RESULT) {
                    // params[0] must be an Integer; a null there fails on unboxing. RESULT_OK maps
                    // to completed, RESULT_CANCELED to canceled, and any other code to error -1,
                    // and the activity finishes after each of the three.
                    int resultCode = (Integer) params[0];
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            if (GameSDK.rechargeCallback != null) {
                                GameSDK.rechargeCallback.onPurchaseCompleted();
                            }
                            break;
                        case Activity.RESULT_CANCELED:
                            if (GameSDK.rechargeCallback != null) {
                                GameSDK.rechargeCallback.onPurchaseCanceled();
                            }
                            break;
                        default:
                            if (GameSDK.rechargeCallback != null) {
                                GameSDK.rechargeCallback.onPurchaseError(-1, "Can't complete the google play iap.");
                            }
                            break;
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The external helper gets the first chance at every result; when it reports the result as
        // handled, the superclass never sees it.
        if (ExternalPayHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back steps through WebView history first; only with no history, or no WebView at all in
        // the non-web routes, does it report a cancel and close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (GameSDK.rechargeCallback != null)
                GameSDK.rechargeCallback.onPurchaseCanceled();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // inflateView defaults to true and online to false, so a plain launch with only PAY_INFO
        // opens the payment page. false plus online picks Google billing; false alone picks the
        // external helper.
        boolean inflateView = intent.getBooleanExtra("inflateView", true), online = intent.getBooleanExtra("online", false);
        if (inflateView) {
            // A result URI takes priority over the payment form, so a launch carrying both
            // PAY_INFO and such a URI shows the result page.
            String orderId = extractResultPath(getIntent());
            if (orderId != null) {
                loadResultPage(orderId);
            } else {
                loadPaymentPage();
            }
        } else {
            if (online) {
                startIabBilling();
            } else {
                startPayment();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a result URI has any effect on a running instance. getIntent() is not replaced
        // here, so PAY_INFO from the first launch stays in use.
        String path = extractResultPath(intent);
        if (path != null)
            loadResultPage(path);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private String extractResultPath(Intent intent) {
        Uri data = intent.getData();
        // Returns the URI path with its leading slash, e.g. "/A1B2" for a matching host, or null
        // for any other host or no data.
        if (data != null && "com.evvodor.sdk".equals(data.getHost())) {
            return data.getPath();
        }
        return null;
    }

    private void loadResultPage(String orderId) {
        // Length above 1 rejects both "" and "/", so a matching URI with no order id leaves the
        // current screen unchanged.
        if (orderId.length() > 1 ) {
            // 直接通过结果链接启动时页面尚未初始化
            if (webView == null)
                initViews(true);
            // The result page gets a JSPay with no payment query, since no PAY_INFO parameters are
            // built on this path.
            JSPay jspay = new JSPay(this, webView ,null);
            webView.addJavascriptInterface(jspay, "sdk");
            String version = GameSDK.getSettings().getPaymentVersion().toString();
            // substring(1) strips the path's slash: "/A1B2" becomes oid=A1B2.
            webView.loadUrl(ApiEndpoints.getBaseUrl() + version + "/p/result.do?oid=" + orderId.substring(1));
        }
    }

    private void initViews(boolean inflateView) {
        // Every caller shown passes true, so this guard only matters for a future caller passing
        // false.
        if (!inflateView)
            return;
        setContentView(R.layout.pay_container);
        webView = findViewById(R.id.payment_web);
        closeButton = findViewById(R.id.close);
        progressBar = findViewById(R.id.loading_prog);

        // The close button reports a cancel and finishes whatever page is showing, even a result
        // page after a completed purchase.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameSDK.rechargeCallback != null)
                    GameSDK.rechargeCallback.onPurchaseCanceled();
                finish();
            }
        });

        // Without this client the progress bar would not follow page loads and links would not be
        // routed out.
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setSaveFormData(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // This later call replaces the LOAD_NO_CACHE mode set above, because only the last cache
        // mode set stays in effect.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Removing an interface that was never added is expected, and any exception is ignored so
        // view setup always completes.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {

        }
        // A static, process-wide switch that makes WebViews draw the whole document rather than
        // only the visible part.
        WebView.enableSlowWholeDocumentDraw();
    }

}

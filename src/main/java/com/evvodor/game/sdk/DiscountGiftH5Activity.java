/*
 * Shows a web page in a landscape WebView; the URL is the SDK base URL plus query parameters
 * describing the app, user, role and device. onCreate sets up the WebView and its progress bar,
 * attaches a JavaScript bridge, reads the AC_INFO bundle from the launching intent, then loads the
 * URL it builds. The page can close the activity by posting a backGame action, and Back walks the
 * web history before leaving. onDestroy detaches the bridge and destroys the WebView.
 */
package com.evvodor.game.sdk;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import util.DeviceInfo;
import util.Logger;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class DiscountGiftH5Activity extends AppCompatActivity {

    private static final String TAG = "DiscountGiftH5Activity";

    private WebView webView;

    private ProgressBar progressBar;

    /**
     * Back goes to the previous page in the WebView's history; the activity closes only when there
     * is no earlier page.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Exposed to page scripts as SJsToClient. postMessage expects a JSON object such as
     * {"action":"backGame"}; other actions and messages that fail to parse are ignored.
     */
    private class JsBridge {

        @JavascriptInterface
        public void postMessage(String msg) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String action = jsonObject.optString("action", "");
                if ("backGame".equals(action)) {
                    // Methods called from JavaScript run on a WebView background thread, so finish
                    // is posted to the UI thread.
                    runOnUiThread(() -> finish());
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_sdk_web);

        progressBar = findViewById(R.id.progressBar);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.addJavascriptInterface(new JsBridge(), "SJsToClient");

        // Page start shows the bar and page finish hides it; the chrome client below also hides it
        // once progress reaches 100, whichever happens first.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // The result has the form base URL, WIDE_INDEX_PATH, then ?appId=…&userId=…&channelId=…
        // and the further pairs, ending with &locale=…. Only extraInfo goes through URLEncoder;
        // the other values are appended unchanged.
        StringBuilder urlSb = new StringBuilder(ApiEndpoints.getBaseUrl());
        urlSb.append(ApiEndpoints.WIDE_INDEX_PATH);
        StringBuilder paramSb = new StringBuilder("?");
        paramSb.append("appId=" + GameSDK.appId);
        paramSb.append("&userId=" + GameSDK.userId);

        // The intent must carry the AC_INFO bundle. serverId and roleId are null when their keys
        // are missing, while extraInfo falls back to an empty string.
        Bundle bundle = getIntent().getBundleExtra(ApiEndpoints.ParamKeys.AC_INFO);
        String serverId = bundle.getString(ApiEndpoints.ParamKeys.SERVER_ID);
        String roleId = bundle.getString(ApiEndpoints.ParamKeys.ROLE_ID);
        String extraInfo = bundle.getString(ApiEndpoints.ParamKeys.EXTRA_INFO, "");

        paramSb.append("&channelId=");
        paramSb.append(GameSDK.channelId);

        paramSb.append("&from=android");
        paramSb.append("&" + ApiEndpoints.ParamKeys.SERVER_ID + "=");
        paramSb.append(serverId);
        paramSb.append("&" + ApiEndpoints.ParamKeys.ROLE_ID + "=");
        paramSb.append(roleId);
        paramSb.append("&" + ApiEndpoints.ParamKeys.EXTRA_INFO + "=");
        paramSb.append(URLEncoder.encode(extraInfo));
        paramSb.append("&sdk_ver=" + GameSDK.VERSION_NAME);
        paramSb.append("&operator=");
        paramSb.append(DeviceInfo.getOperator());

        // The language and the country are joined with an underscore: for example, en and US give
        // en_US, and a locale without a country gives en_.
        String loc = Locale.getDefault().getCountry();
        String locale = Locale.getDefault().getLanguage() + "_" + loc;

        paramSb.append("&locale=" + locale);

        urlSb.append(paramSb.toString());

        String url = urlSb.toString();
        Logger.debug(TAG, "act url:" + url);
        if (url == null || url.trim().isEmpty()) {
            finish();
            return;
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The bridge is removed before destroy, and the field is nulled so that the null checks
        // elsewhere skip the WebView afterwards.
        if (webView != null) {
            webView.removeJavascriptInterface("SJsToClient");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

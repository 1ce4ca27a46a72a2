/*
 * Shows a provider login page in a WebView inside a dialog and reports failures once through a
 * CompletionCallback. The page URL is either passed in or built by the four-argument constructor
 * from the login type and the SDK app and channel ids. onCreate builds a progress dialog, a close
 * button and the WebView; AuthWebViewClient shows the progress dialog while a page loads and
 * reveals the WebView and close button when it finishes. Load errors, SSL errors, interceptor
 * errors, the back key and close taps all end in notifyFailure, which dismisses the dialog and
 * calls the listener at most once. A JavaScript bridge named "sdk" is attached before each load
 * only when the target shares scheme and host with baseUrl.
 */
package com.evvodor.game.sdk.passport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.web.JSPassport;

import util.DeviceInfo;
import util.Logger;

/**
 * Dialog that shows a third-party login page in a WebView.
 */
public class AuthWebDialog extends Dialog {

    /**
     * Length in dp at or above which scaleDimension shrinks a side to MIN_SCALE; it is the large
     * base for the long side.
     */
    private static final int LARGE_SCREEN_DIM = 1280;
    /**
     * Smallest fraction of a screen side the dialog uses, reached on large screens.
     */
    private static final double MIN_SCALE = 0.5;
    /**
     * A theme of 0 passed to a constructor is replaced with DEFAULT_THEME.
     */
    private static final int NO_THEME = 0;
    public static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
    private static final String LOG_TAG = "WebDialog";
    /**
     * Base in dp for the short side; the dialog fills the short side fully up to this size.
     */
    private static final int BASE_WIDTH = 480;
    /**
     * Base in dp for the long side and also the large base for the short side in updateLayoutSize.
     */
    private static final int BASE_HEIGHT = 800;
    private static final int BASE_LARGE_WIDTH = 800;
    /**
     * Loaded once by createWebView during onCreate; it stays null for login types the
     * four-argument constructor does not handle.
     */
    private String url;
    private CompletionCallback listener;
    private UrlInterceptor urlInterceptor;
    private FrameLayout container;
    private WebView webView;
    private ProgressDialog progressDialog;
    private ImageView closeButton;
    /**
     * Tracks whether the dialog window is attached; progress dialog show and dismiss calls are
     * skipped while it is true.
     */
    private boolean detached;
    /**
     * Origin used by isBaseOrigin to decide whether the "sdk" bridge may be exposed; read from
     * ApiEndpoints at construction unless setBaseUrl replaces it.
     */
    private String baseUrl = ApiEndpoints.getBaseUrl();
    /**
     * Set by notifyFailure so the listener receives at most one result from it.
     */
    private boolean callbackSent = false;
    /**
     * Stays 0 when the two- or three-argument constructors are used, so the interceptor branch in
     * shouldOverrideUrlLoading never runs for them.
     */
    private int loginType;
    /**
     * Null until createWebView runs, so bindPassportBridge removes the bridge for any load before
     * that.
     */
    private JSPassport jsPassport;

    /*默认的主题*/
    public AuthWebDialog(Context context, String url) {
        this(context, url, DEFAULT_THEME);
    }

    public CompletionCallback getListener() {
        return listener;
    }

    /**
     * In this class it is called only from notifyFailure, with null data and a PassportException.
     */
    public interface CompletionCallback {
        void onResult(Bundle data, PassportException error);
    }

    /**
     * A non-null return aborts the login with that exception; only consulted when loginType is 5.
     */
    public interface UrlInterceptor {
        Exception intercept(String url);
    }

    protected WebView getWebView() {
        return webView;
    }

    @Override
    public void cancel() {
        // Back key, close button and progress-dialog cancel all arrive here; the dialog is closed
        // by notifyFailure's dismiss rather than by the superclass cancel.
        notifyFailure(new PassportException(PassportException.CANCELED_BY_USER));
    }

    protected boolean isCallbackSent() {
        return callbackSent;
    }

    @Override
    public void dismiss() {
        // Stops any page still loading, then closes the progress dialog only while the window is
        // attached and it is showing, before closing this dialog.
        if (webView != null) {
            webView.stopLoading();
        }
        if (!detached && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.dismiss();
    }

    public void updateLayoutSize() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Sorts the display sides so the short and long side are found whatever the orientation.
        int screenWidth = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        int screenHeight = metrics.widthPixels < metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
        // Example: 1600x2560 px at density 2 gives 800 dp and 1280 dp, both at their large bases,
        // so MIN_SCALE yields a 800x1280 px window. The caps use the current orientation's width
        // and height, so in landscape the long side is limited to heightPixels.
        int shortSide = Math.min(scaleDimension(screenWidth, metrics.density, BASE_WIDTH, BASE_HEIGHT), metrics.widthPixels);
        int longSide = Math.min(scaleDimension(screenHeight, metrics.density, BASE_HEIGHT, LARGE_SCREEN_DIM), metrics.heightPixels);
        getWindow().setLayout(shortSide, longSide);
    }

    @Override
    public void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getContext().getString(R.string.loading));
        progressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                cancel();
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(getContext());
        // Also run again in onStart so the size is recomputed each time the dialog starts.
        updateLayoutSize();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        createCloseButton();
        // The close button must exist first because the WebView padding is derived from its
        // drawable: half its width plus one pixel.
        createWebView(closeButton.getDrawable().getIntrinsicWidth() / 2 + 1);
        // Added after the WebView container, so in the FrameLayout it draws on top of the page at
        // the top-left corner.
        container.addView(closeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(container);
    }

    @Override
    public void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key cancels the login and is then still passed to the superclass.
            cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateLayoutSize();
    }

    public AuthWebDialog(Context context, String url, int theme) {
        // A theme of 0 maps to DEFAULT_THEME.
        super(context, theme == NO_THEME ? DEFAULT_THEME : theme);
        this.url = url;
    }

    public void setListener(CompletionCallback listener) {
        this.listener = listener;
    }

    public void setUrlInterceptor(UrlInterceptor urlInterceptor) {
        this.urlInterceptor = urlInterceptor;
    }

    protected void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    protected void notifyFailure(final Throwable error) {
        // Dismisses every time, even when no listener is set or a result was already sent;
        // non-PassportException errors are wrapped into one.
        dismiss();
        if (listener != null && !callbackSent) {
            callbackSent = true;
            final PassportException passportException = error instanceof PassportException ? (PassportException) error : new PassportException(error);
            listener.onResult(null, passportException);
        }
    }

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            if (!detached) {
                progressDialog.dismiss();
            }
            // The WebView and close button start INVISIBLE, so the page only shows once a load has
            // finished.
            container.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
            Logger.debug(LOG_TAG, "Webview loading URL: " + url);
            super.onPageStarted(webView, url, favicon);
            if (!detached) {
                progressDialog.show();
            }
        }

        @Override
        public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Any reported load error ends the login flow with the error code, description and
            // failing URL.
            notifyFailure(new PassportDialogException(description, errorCode, failingUrl));
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Refuses to continue past the certificate error, then reports it using
            // WebViewClient's SSL handshake error code.
            handler.cancel();
            final String failingUrl = error.getUrl();
            notifyFailure(new PassportDialogException(error.toString(), ERROR_FAILED_SSL_HANDSHAKE, failingUrl));
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Every navigation is loaded in this same WebView, and the bridge check runs again
            // before each load so "sdk" follows the page's origin.
            Logger.debug(LOG_TAG, "Redirect URL: " + url);
            // Facebook login
            if (loginType == 5) {
                if (urlInterceptor != null) {
                    Exception error = urlInterceptor.intercept(url);
                    if (error != null) {
                        notifyFailure(error);
                        return true;
                    }
                }
            }
            bindPassportBridge(view, url);
            view.loadUrl(url);
            return true;
        }

    }

    private class AuthChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

            // The popup WebView gets JavaScript and DOM storage but not AuthWebViewClient, the
            // bridge or a place in this dialog's layout; it reuses this chrome client.
            WebView newWebView = new WebView(getOwnerActivity());
            final WebSettings settings = newWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setDomStorageEnabled(true);

            newWebView.setWebChromeClient(this);

            // The framework loads the requested window into the supplied WebView once resultMsg is
            // sent to its target.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();


            return true;
        }
    }

    /**
     * Collects theme, listener and interceptor; build passes the login type to the four-argument
     * constructor, so the URL comes from the type.
     */
    public static class Builder {
        private int theme = DEFAULT_THEME;
        private CompletionCallback listener;
        private UrlInterceptor interceptor;
        private Context context;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(CompletionCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public int getTheme() {
            return theme;
        }

        public Builder setInterceptor(UrlInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public CompletionCallback getListener() {
            return listener;
        }

        public AuthWebDialog build(int loginType) {
            // Example: build(8) produces a dialog whose URL is the base plus
            // "/v5/google/init_login.do" with app and channel ids; an unhandled type leaves the
            // URL null.
            AuthWebDialog authWebDialog = new AuthWebDialog(context, theme, listener, loginType);
            authWebDialog.setUrlInterceptor(interceptor);
            return authWebDialog;
        }


        public Context getContext() {
            return context;
        }
    }


    private void createCloseButton() {
        // Tapping it cancels the login; it stays invisible until the first page finishes.
        closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                cancel();
            }
        });
        final Drawable crossImage = getContext().getResources().getDrawable(R.drawable.ic_fb_close);
        closeButton.setImageDrawable(crossImage);
        closeButton.setVisibility(View.INVISIBLE);
    }

    private void createWebView(final int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        // Built with the application context; the override swallows a NullPointerException from
        // focus changes so it does not crash the app.
        webView = new WebView(getContext().getApplicationContext()) {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                try {
                    super.onWindowFocusChanged(hasWindowFocus);
                } catch (NullPointerException e) {
                    // ignored: the WebView may throw here while being torn down
                }
            }
        };
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.getSettings().setUserAgentString(DeviceInfo.getUserAgent());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Created before the first bindPassportBridge call so the initial page can receive the
        // bridge.
        jsPassport = new JSPassport(getOwnerActivity(), loginType);
        // The initial load goes through the same origin check as later redirects.
        bindPassportBridge(webView, url);
        webView.loadUrl(url);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Requests focus on touch so keyboard input reaches page fields; returning false lets the
        // WebView still handle the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                return false;
            }
        });
        webView.setWebChromeClient(new AuthChromeClient());
        webView.getSettings().setSupportMultipleWindows(false);
        // Inset by the close-button margin so the button overlaps the page corner instead of
        // covering the content edge.
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(webView);
        webViewContainer.setBackgroundColor(Color.TRANSPARENT);
        container.addView(webViewContainer);
    }


    //传入URL
    public AuthWebDialog(Context context, int theme, CompletionCallback listener, int loginType) {
        super(context, theme == NO_THEME ? DEFAULT_THEME :  theme);
        // The URL is base plus "/v5/", a provider path and query with GameSDK.appId and channelId;
        // only type 5 adds isToken=1, and types other than 5, 8 and 10 leave url unset.
        String url = ApiEndpoints.getBaseUrl() + "/v5/";
        switch (loginType) {
            case 5: // Facebook
                this.url = url + "facebook/init_login.do?appId=" + GameSDK.appId + "&isToken=1&from=android&channelId=" + GameSDK.channelId;
                break;
            case 8: // Google
                this.url = url + "google/init_login.do?appId=" + GameSDK.appId + "&from=android&channelId=" + GameSDK.channelId;
                break;
            case 10: // LINE
                this.url = url + "line/init_login.do?appId=" + GameSDK.appId + "&from=android&channelId=" + GameSDK.channelId;
                break;
        }
        this.listener = listener;
        this.loginType = loginType;
    }

    private void bindPassportBridge(WebView view, String targetUrl) {
        // Adds the bridge for base-origin targets and removes it otherwise, so a redirect away
        // from the base origin drops it.
        if (jsPassport != null && isBaseOrigin(targetUrl)) {
            view.addJavascriptInterface(jsPassport, "sdk");
        } else {
            view.removeJavascriptInterface("sdk");
        }
    }

    private boolean isBaseOrigin(String targetUrl) {
        // Null target or baseUrl means no match; ports and paths are ignored, and a target with
        // the same host but a different scheme does not match.
        if (targetUrl == null || baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(targetUrl);
        Uri base = Uri.parse(baseUrl);
        String targetHost = target.getHost();
        String targetScheme = target.getScheme();
        return targetHost != null && targetScheme != null
                && targetHost.equalsIgnoreCase(base.getHost())
                && targetScheme.equalsIgnoreCase(base.getScheme());
    }

    //缩放
    private int scaleDimension(int screenSize, final float density, int baseSize, int largeBaseSize) {
        // Convert pixels to density-independent pixels
        int scaledSize = (int) (screenSize / density);
        // Pixels become dp so the thresholds hold across densities.
        double scaleFactor = 1.0;

        // At or below the base, the side is used in full.
        if (scaledSize <= baseSize) {
            scaleFactor = 1.0;
        } else if (scaledSize >= largeBaseSize) {
            scaleFactor = MIN_SCALE;
        } else {
            // Between the bases the factor falls linearly from 1.0 to MIN_SCALE. Example: 1800 px
            // at density 2 is 900 dp; with bases 800 and 1280 the ratio is 380/480, about 0.79,
            // the factor about 0.896, and the result 1612 px.
            double ratio = (double) (largeBaseSize - scaledSize) / (largeBaseSize - baseSize);
            scaleFactor = MIN_SCALE + (ratio * (1.0 - MIN_SCALE));
        }

        // Scale the original value.
        return (int) (screenSize * scaleFactor);
    }


}

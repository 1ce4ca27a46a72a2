/*
 * Bridge object whose methods the web login page calls from JavaScript. The page calls closeWin
 * with a user id, an access token string and a session key string; the login type given to the
 * constructor picks the Facebook, Google or LINE handler, and any other type does nothing. Each
 * handler records the login in preferences and GameSDK.userId, parses the token and session key,
 * syncs WebView cookies and installs the parsed tokens as current. It then posts to the main
 * thread to report a GumpUser to the login listener and finish the hosting Activity.
 */
package com.evvodor.game.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.passport.PassportException;
import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;
import com.evvodor.game.sdk.passport.line.LineAccessToken;

import util.DeviceInfo;
import util.Logger;

public class JSPassport {

    private static final String TAG = "JSPassport";
    private int loginType;
    private Context context;

    /**
     * context must be the Activity that hosts the login page, because every successful login casts
     * it to Activity in order to finish it.
     */
    public JSPassport(Context context, int loginType) {
        this.context = context;
        this.loginType = loginType;
    }

    /**
     * JavaScript interface calls arrive on a WebView thread, not the main thread, which is why the
     * handlers post their listener call and finish through a main-looper Handler.
     */
    @JavascriptInterface
    public void closeWin(String uid, String accessToken, String sessionKey) {
        Logger.log(TAG, "closeWin:" + loginType);
        switch (loginType) {
            case 5:
                fbLoginWork(uid, accessToken, sessionKey);
                break;
            case 8:
                googleLoginWork(uid, accessToken, sessionKey);
                break;
            case 10:
                lineLoginWork(uid, accessToken, sessionKey);
                break;
        }
    }

    private void fbLoginWork(final String uid, String accessToken, String sessionKey) {
        // Preferences and the static user id are written before anything is parsed, so they keep
        // this login even when parsing throws below.
        GumpPreference.getInstance(context).setLoginType(7);
        GumpPreference.getInstance(context).setLastLoginType(7);
        GumpPreference.getInstance(context).setUserId(uid);
        GameSDK.userId = uid;

        try {
            FBAccessToken token = FBAccessToken.createAccessTokenFromString(accessToken);
            // Copies the WebView's cookies to persistent storage before the tokens are installed.
            CookieSyncManager.createInstance(context).sync();
            FBAccessToken.setCurrentAccessToken(token);
            final GumpSessionKey key = GumpSessionKey.createFromString(sessionKey);
            AccessToken.setCurrentAccessToken(key);
            // On the main thread: builds the user from the session key, notifies the listener if
            // one is registered, then finishes the Activity whether or not a listener exists.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (GameSDK.loginStateListener != null) {
                        GumpUser gumpUser = new GumpUser();
                        gumpUser.setUid(uid);
                        gumpUser.setSessionKey(key);
                        gumpUser.setAccountType(5);
                        GameSDK.loginStateListener.onLoginSuccess(gumpUser);
                    }
                    ((Activity) context).finish();
                }
            });
        } catch (PassportException e) {
            // A token or session key that fails to parse is only printed: the listener is not
            // called and the Activity stays open.
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as the Facebook handler, with login type and account type 8.
     */
    private void googleLoginWork(final String uid, String accessToken, String sessionKey) {
        Logger.log(TAG, "google login");
        GumpPreference.getInstance(context).setLoginType(8);
        GumpPreference.getInstance(context).setLastLoginType(8);
        GumpPreference.getInstance(context).setUserId(uid);
        GameSDK.userId = uid;

        try {
            GoogleAccessToken token = GoogleAccessToken.fromString(accessToken);
            CookieSyncManager.createInstance(context).sync();
            AccessToken.setCurrentAccessToken(token);
            final GumpSessionKey key = GumpSessionKey.createFromString(sessionKey);
            AccessToken.setCurrentAccessToken(key);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (GameSDK.loginStateListener != null) {
                        GumpUser gumpUser = new GumpUser();
                        gumpUser.setUid(uid);
                        gumpUser.setSessionKey(key);
                        gumpUser.setAccountType(8);
                        GameSDK.loginStateListener.onLoginSuccess(gumpUser);
                    }
                    ((Activity) context).finish();
                }
            });
        } catch (PassportException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence again for LINE, with login type and account type 10.
     */
    private void lineLoginWork(final String uid, String accessToken, String sessionKey) {
        GumpPreference.getInstance(context).setLoginType(10);
        GumpPreference.getInstance(context).setLastLoginType(10);
        GumpPreference.getInstance(context).setUserId(uid);
        GameSDK.userId = uid;

        try {
            LineAccessToken token = LineAccessToken.fromString(accessToken);
            CookieSyncManager.createInstance(context).sync();
            LineAccessToken.setCurrentAccessToken(token);
            final GumpSessionKey key = GumpSessionKey.createFromString(sessionKey);
            AccessToken.setCurrentAccessToken(key);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (GameSDK.loginStateListener != null) {
                        GumpUser gumpUser = new GumpUser();
                        gumpUser.setUid(uid);
                        gumpUser.setSessionKey(key);
                        gumpUser.setAccountType(10);
                        GameSDK.loginStateListener.onLoginSuccess(gumpUser);
                    }
                    ((Activity) context).finish();
                }
            });
        } catch (PassportException e) {
            e.printStackTrace();
        }
    }

    /**
     * These getters let the page read the SDK's app and channel ids and this device's id.
     */
    @JavascriptInterface
    public String getAppId() {
        return GameSDK.appId;
    }

    @JavascriptInterface
    public String getChannelId() {
        return GameSDK.channelId;
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }
}

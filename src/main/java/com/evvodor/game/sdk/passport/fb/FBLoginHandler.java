/*
 * Exchanges an FB access token with the game server for a session and reports the result through a
 * PassportCallback. login drops duplicate calls while a request is running and rejects expired
 * tokens with code -6; otherwise exchangeToken subscribes to ApiClient.checkFacebookLogin. A
 * successful response saves login details to GumpPreference and GameSDK.userId, registers the
 * session key as the current AccessToken and hands a GumpUser to onActionSucced. A failed response
 * or request error runs logout and reports an error instead.
 */
package com.evvodor.game.sdk.passport.fb;

import android.app.Activity;

import app.passport.PassportResponse;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.http.ApiClient;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.passport.WeChatAccessToken;
import com.evvodor.game.sdk.web.CookiesUtility;

import rx.Subscriber;

import util.Logger;

public class FBLoginHandler {
    private static final String LOG_TAG = "FBLoginHandler";
    private static final String LOG_TAG_CHECK = "FBLoginHandler";

    private Activity activity;
    /**
     * Set before the request and cleared only in onCompleted or onError; while true, login returns
     * without calling the callback.
     */
    private boolean inProgress = false;

    public FBLoginHandler(Activity activity) {
        this.activity = activity;
    }

    public void login(FBAccessToken accessToken, final PassportCallback callback) {
        // A duplicate call is only logged; its callback is never invoked.
        if (inProgress) {
            Logger.debug(LOG_TAG, "FB login result is being uploaded,the task is duplicated.");
            return;
        }
        if (accessToken.isExpired()) {
            if (callback != null) {
                callback.onError(-6, "FB token is expired");
            }
        } else {
            exchangeToken(accessToken.getToken(), callback);
        }
    }

    /*退出*/

    public static void logout(Activity activity) {
        // Registers a WeChatAccessToken built with the FB_TOKEN source as the current token, then
        // clears the provider's cookies through CookiesUtility.
        FBAccessToken.setCurrentAccessToken(new WeChatAccessToken(AccessToken.AccessTokenSource.FB_TOKEN));
        CookiesUtility.clearFacebookCookies(activity.getApplicationContext());
    }

    //将得到的facebooktoken信息，发送给我们自己的服务器，得到用户的id，token信息
    private void exchangeToken(String token, final PassportCallback callback) {
        // Set before subscribing so calls made while the request runs are dropped.
        inProgress = true;
        ApiClient.getInstance().checkFacebookLogin(token)
                .subscribe(new Subscriber<PassportResponse>() {
                    @Override
                    public void onCompleted() {
                        inProgress = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a request error the flow is reset, logout runs and the callback gets
                        // ERROR_NETWORK.
                        inProgress = false;
                        FBLoginHandler.logout(activity);
                        if (callback != null) {
                            callback.onError(PassportCallback.ERROR_NETWORK, "transfer FB token has error");
                        }
                    }

                    @Override
                    public void onNext(PassportResponse passportResponse) {
                        Logger.info(LOG_TAG, "/v5/facebook/checklogin.do response:" + passportResponse);
                        // Success needs a non-null response whose code equals RESULT_OK; anything
                        // else falls to the logout branch.
                        if (passportResponse != null && passportResponse.getCode() == ApiEndpoints.ResultCode.RESULT_OK) {
                            // Stores login type 7 as both current and last login type, along with
                            // nickname and user id, before the session is built.
                            GumpPreference.getInstance(activity).setLoginType(7);
                            GumpPreference.getInstance(activity).setLastLoginType(7);
                            GumpPreference.getInstance(activity).setNickname(passportResponse.getNick());//顺便把昵称本地保存
                            GumpPreference.getInstance(activity).setUserId(passportResponse.getUserId());//保存用户ID
                            GameSDK.userId=passportResponse.getUserId();//顺便把用户ID存上
                            // The session key string is parsed, made the current AccessToken and
                            // attached to a GumpUser with account type 5 and the response user id.
                            GumpSessionKey gumpSessionKey = GumpSessionKey.createFromString(passportResponse.getSessionKey());
                            AccessToken.setCurrentAccessToken(gumpSessionKey);
                            GumpUser gumpUser = new GumpUser();
                            gumpUser.setAccountType(5);
                            gumpUser.setSessionKey(gumpSessionKey);
                            gumpUser.setUid(passportResponse.getUserId());
                            Logger.debug(LOG_TAG, "activity is " + (activity == null ? "" : "not ") + "null");
                            if (callback != null) {
                                callback.onActionSucced(PassportCallback.ACTION_QUICK_LOGIN, gumpUser);
                            }
                        } else {
                            // A non-OK response clears the FB session like a request error but
                            // reports ERROR_GENERAL.
                            FBLoginHandler.logout(activity);
                            if (callback != null) {
                                callback.onError(PassportCallback.ERROR_GENERAL, "transfer FB token response has error");
                            }
                        }
                    }
                });
    }
}

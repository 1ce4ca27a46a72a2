/*
 * Sends a Google token to the game server through ApiClient and turns the reply into a stored
 * session. handleAccessToken rejects a repeat call while an upload is pending and rejects an
 * expired token; otherwise transferToken subscribes to the googleLogin request. On success the
 * handler saves login type 8, the nickname and the user id in GumpPreference, makes the server
 * session key the current token and reports a GumpUser. On any failure it calls logout before
 * reporting the error.
 */
package com.evvodor.game.sdk.passport.google;

import android.app.Activity;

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

import app.passport.PassportResponse;
import util.Logger;

import rx.Subscriber;

public class GoogleLoginHandler {
	
	private static final String TAG="GoogleLoginHandler";
	
	private Activity activity;
	/**
	 * Set when a request starts and cleared only in onCompleted or onError. A second
	 * handleAccessToken call made in between is dropped with a log line.
	 */
	private boolean loginInProgress = false;
	
	public GoogleLoginHandler(Activity activity){
		this.activity=activity;
	}

	public void handleAccessToken(GoogleAccessToken accessToken,final PassportCallback callback) {
	    if (loginInProgress) {
	    	Logger.log(TAG,"Google login result is being uploaded,the task is duplicated.");
	        return;
	    }
	    
	    // accessToken must be non-null. An expired token fails with code -6 without any network
	    // call.
	    if (accessToken.isExpired()) {
	    	if(callback!=null) callback.onError(-6, "Google token is expired");
	    	return;
	    }else {
	        transferToken(accessToken.getToken(),callback);
	    }
	}
	
	public  static void logout(Activity activity) {
		// Replaces the current token with a WeChatAccessToken tagged GOOGLE_TOKEN and clears the
		// Google cookies through the application context.
		AccessToken.setCurrentAccessToken(new WeChatAccessToken(AccessToken.AccessTokenSource.GOOGLE_TOKEN));
		CookiesUtility.clearGoogleCookies(activity.getApplicationContext());
	}

	private void transferToken(String googleToken,final PassportCallback callback){
		//log in  gump_server
				loginInProgress = true;
				ApiClient.getInstance().googleLogin(googleToken)
				.subscribe(new Subscriber<PassportResponse>() {

					@Override
					public void onCompleted() {
						loginInProgress = false;
					}

					@Override
					public void onError(Throwable e) {
						loginInProgress = false;
						GoogleLoginHandler.logout(activity);
						if(callback!=null) callback.onError(PassportCallback.ERROR_NETWORK, "transfer google token has error");
					}

					@Override
					public void onNext(PassportResponse response) {
						// A reply counts as success only when it is non-null and its code equals
						// RESULT_OK. Anything else takes the same logout-then-error path as a
						// failed request, but with ERROR_GENERAL.
						if (response != null && response.getCode() == ApiEndpoints.ResultCode.RESULT_OK) {
							GumpPreference.getInstance(activity).setLoginType(8);
							GumpPreference.getInstance(activity).setLastLoginType(8);
							GumpPreference.getInstance(activity).setNickname(response.getNick());
							GumpPreference.getInstance(activity).setUserId(response.getUserId());
							GumpSessionKey sessionKey=GumpSessionKey.createFromString(response.getSessionKey());
							// Stores the server session key as the current token and mirrors the
							// user id in GameSDK.userId for later SDK calls.
							AccessToken.setCurrentAccessToken(sessionKey);
							GameSDK.userId=response.getUserId();
							GumpUser gumpUser=new GumpUser();
							gumpUser.setAccountType(8);
							gumpUser.setSessionKey(sessionKey);
							gumpUser.setUid(response.getUserId());
							Logger.log(TAG, "activity is "+((activity==null)?"":"not ")+"null");
							if(callback!=null) callback.onActionSucced(PassportCallback.ACTION_QUICK_LOGIN, gumpUser);
						} else {
							GoogleLoginHandler.logout(activity);
							if(callback!=null) callback.onError(PassportCallback.ERROR_GENERAL, "transfer google token response has error");
						}
					}
				});
				
	}
}

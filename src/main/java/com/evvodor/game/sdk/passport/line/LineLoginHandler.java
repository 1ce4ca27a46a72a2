/*
 * Exchanges a stored LINE token with the game server through ApiClient.checkLineLogin and turns
 * the JSON reply into a stored session. login drops a repeat call while a request is pending and
 * refuses a token past its refresh window. transferToken then sends either the access token or the
 * refresh token. The reply is read both as a UserAccount and as a fresh LineAccessToken: the new
 * token is stored whenever present, but the session, login type 10 and the success callback depend
 * only on the UserAccount. Each failure path calls logout before reporting the error.
 */
package com.evvodor.game.sdk.passport.line;

import android.app.Activity;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.http.ApiClient;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.passport.WeChatAccessToken;

import app.account.UserAccount;
import util.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class LineLoginHandler {
	
	private static final String TAG="LineLoginHandler";
	
	private Activity activity;
	/**
	 * True from the start of a request until onCompleted or onError; onNext leaves it set.
	 */
	private boolean loginInProgress = false;
	
	public LineLoginHandler(Activity activity){
		this.activity=activity;
	}

	public static void logout() {
		LineAccessToken.setCurrentAccessToken(new WeChatAccessToken(AccessToken.AccessTokenSource.LINE_TOKEN));
	}

	public void login(LineAccessToken accessToken, final PassportCallback callback) {
		if (loginInProgress) {
			Logger.log(TAG, "FB login result is being uploaded,the task is duplicated.");
			return;
		}

		// accessToken must be non-null. Past the refresh window the call fails with -6 and nothing
		// is sent.
		if (accessToken.isRefreshRequired()) {
			if (callback != null) {
				callback.onError(-6, "Line token is expired");
			}
			return;
		} else {
			transferToken(accessToken, callback);
		}
	}
	
	private void transferToken(LineAccessToken accessToken, final PassportCallback callback) {
		this.loginInProgress = true;
		// Exactly one credential is sent. An expired token sends an empty access token plus its
		// refresh token, while a live one sends the access token plus an empty refresh token; the
		// LINE user id goes with both.
		ApiClient.getInstance().checkLineLogin(accessToken.isExpired()?"":accessToken.getToken(),accessToken.isExpired()?accessToken.getRefreshToken():"",accessToken.getUserId())
		.subscribe(new Subscriber<ResponseBody>() {

			@Override
			public void onCompleted() {
				loginInProgress = false;
			}

			@Override
			public void onError(Throwable e) {
				loginInProgress = false;
				LineLoginHandler.logout();
				if(callback!=null) callback.onError(PassportCallback.ERROR_NETWORK, e.getMessage());
			}

			@Override
			public void onNext(ResponseBody t) {
				// A body that cannot be read or is not valid JSON leaves jsonObject null, which
				// falls through to logout and ERROR_GENERAL below.
				JSONObject jsonObject=null;
				try {
					jsonObject=new JSONObject(t.string());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(jsonObject!=null){
					UserAccount ua=UserAccount.fromJson(jsonObject);
					LineAccessToken lineAccessToken=LineAccessToken.fromLineResponse(jsonObject);
					if(lineAccessToken!=null){
						LineAccessToken.setCurrentAccessToken(lineAccessToken);
					}
					if(ua!=null){
						GumpPreference.getInstance(activity).setLoginType(10);
						GumpPreference.getInstance(activity).setLastLoginType(10);
						GumpPreference.getInstance(activity).setNickname(ua.nick);
						GumpPreference.getInstance(activity).setUserId(ua.userId);
						GumpSessionKey sessionKey=GumpSessionKey.createFromString(ua.sessionKey);
						AccessToken.setCurrentAccessToken(sessionKey);
						GameSDK.userId=ua.userId;
						GumpUser gumpUser=new GumpUser();
						gumpUser.setAccountType(10);
						gumpUser.setSessionKey(sessionKey);
						gumpUser.setUid(ua.userId);
						Logger.log(TAG, "activity is "+((activity==null)?"":"not ")+"null");
						if(callback!=null) callback.onActionSucced(PassportCallback.ACTION_QUICK_LOGIN, gumpUser);
						return;
					}
				}
				
				LineLoginHandler.logout();
				if(callback!=null) callback.onError(PassportCallback.ERROR_GENERAL, "response error");
			}
			
		});
	}

}

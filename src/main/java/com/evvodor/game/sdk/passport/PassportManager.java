/*
 * Runs account sign-in for the SDK: password login, quick login, Facebook, Google and LINE, plus
 * session verification, logout and password reset or change. Each request goes through ApiClient
 * as an Rx observable, and the subscriber turns the server result code into a PassportCallback
 * error or action. The methods share the current GUMP_SESSION AccessToken, the user ID and login
 * type in GumpPreference, and GameSDK.userId. Provider logins first check for an unexpired session
 * and, if one exists, re-verify it with the server instead of starting the provider flow.
 * getInstance must be called first, because the constructor reads the static activity.
 */
package com.evvodor.game.sdk.passport;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.http.ApiClient;
import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.fb.FBLoginHandler;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;
import com.evvodor.game.sdk.passport.google.GoogleLoginHandler;
import com.evvodor.game.sdk.passport.line.LineAccessToken;
import com.evvodor.game.sdk.passport.line.LineLoginHandler;

import java.util.Date;
import java.util.Map;

import app.passport.BaseResponse;
import app.passport.PassportResponse;
import util.Logger;
import util.PasswordEncryptor;
import okhttp3.ResponseBody;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PassportManager {
    private static final String TAG = "Passport";

    private static PassportManager instance;
    /**
     * Replaced on every getInstance call, so verifySession, logout and the provider login paths
     * use whichever activity was passed last.
     */
    private static Activity activity;

    /**
     * Set by dispatchLogin to the wall-clock time in milliseconds; getRemainingDelay measures from
     * this value.
     */
    private long loginStartTime;
    /**
     * A provider handler stays null when its setting was off at construction; the matching login
     * method then does nothing and never calls back.
     */
    private FBLoginHandler fbLogin;
    private GoogleLoginHandler googleLogin;
    private LineLoginHandler lineLogin;
    private Handler mainHandler;
    /**
     * Reads the static activity, so it runs only from getInstance after that field is set; a null
     * activity would throw at getMainLooper.
     */
    private PassportManager() {
        mainHandler = new Handler(activity.getMainLooper());
        if(GameSDK.getSettings().isFbEnable()) {
            fbLogin = new FBLoginHandler(activity);
        }
        
        if(GameSDK.getSettings().isGoogleEnable()) {
        	googleLogin = new GoogleLoginHandler(activity);
        }
        
        if(GameSDK.getSettings().isLineEnable()) {
        	lineLogin = new LineLoginHandler(activity);
        }
    }

    /**
     * Each call overwrites the static activity, but the provider handlers are built only once,
     * from the activity given on the first call.
     */
    public static PassportManager getInstance(Activity act) {
        activity = act;
        Logger.debug(TAG,  "activity="+activity);
        if(instance==null) {
            instance = new PassportManager();
        }
        return instance;
    }

    /**
     * True only when a GUMP_SESSION token exists and is unexpired; the provider logins use this to
     * choose between re-verifying the session and starting the provider flow.
     */
    private boolean isSessionValid(){
        AccessToken token = AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION);
        if(token!=null && !token.isExpired()) {
            return true;
        }
        return false;
    }


    /**
     * Sends the username and the PasswordEncryptor form of the password; no schedulers are set
     * here, so threading follows the observable that ApiClient returns.
     */
    public void resetPassword(Activity activity, String username, String password, final PassportCallback callback) {
        ApiClient.getInstance().resetPassword(username, PasswordEncryptor.encrypt(password)).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(callback!=null) {
                    callback.onError(PassportCallback.ERROR_NETWORK, "network has error");
                }
            }

            @Override
            public void onNext(BaseResponse o) {
                // A null response ends without any callback.
                if(o!=null) {
                    if(o.getCode() == ApiEndpoints.ResultCode.RESULT_OK) {
                        if(callback!=null) {
                            callback.onActionSucced(PassportCallback.ACTION_RESET_PASSWORD, null);
                        }
                    }else if (o.getCode() == 100012) {
                        // Server code 100012 maps to ERROR_USER_NOT_EXISTS here, in
                        // loginWithPassword and in changePassword.
                        if(callback!=null) {
                            callback.onError(PassportCallback.ERROR_USER_NOT_EXISTS, "user is not exists");
                        }
                    }else{
                        if(callback!=null) {
                            callback.onError(PassportCallback.ERROR_GENERAL, "reset password response has error");
                        }
                    }
                }

            }
        });
    }

    /**
     * With a live session, LINE is skipped and the session is checked under account type 10;
     * otherwise the stored LINE token, which may be null, goes to the LINE handler.
     */
    public void loginWithLine(PassportCallback callback) {
        if(!isSessionValid()) {
            if(lineLogin!=null) {
                lineLogin.login((LineAccessToken) AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.LINE_TOKEN), callback);
            }

        }else{
            verifySession(activity, 10, callback);
        }
    }

    /**
     * Reports ACTION_SESSION_VERIFIED as success in every outcome: immediately when no session
     * token exists, and otherwise once the server call either completes or fails.
     */
    public void logout(final PassportCallback callback) {

        String userId = GumpPreference.getInstance(activity).getUserId();
        // The cast assumes the GUMP_SESSION slot holds a GumpSessionKey; any other token type
        // there throws ClassCastException.
        GumpSessionKey token = (GumpSessionKey) AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION);
        if(token==null) {
            if(callback!=null) {
                callback.onActionSucced(PassportCallback.ACTION_SESSION_VERIFIED, null);
            }
            return;
        }
        String sessionKey = token.token;
        // The request runs on the io scheduler and its callbacks run on the Android main thread.
        ApiClient.getInstance().logout(userId, sessionKey).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {
                if(callback!=null) {
                    callback.onActionSucced(PassportCallback.ACTION_SESSION_VERIFIED, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Installs the same fresh GUMP_SESSION token as onNext, so the local session is
                // replaced whether or not the server call succeeded.
                AccessToken.setCurrentAccessToken(new WeChatAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION));
                if(callback!=null) {
                    callback.onActionSucced(PassportCallback.ACTION_SESSION_VERIFIED, null);
                }
            }

            @Override
            public void onNext(ResponseBody o) {
                // Replaces the current session with a new WeChatAccessToken for the GUMP_SESSION
                // source; success is reported later, from onCompleted.
                AccessToken.setCurrentAccessToken(new WeChatAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION));
            }
        });

 
    }
    /**
     * Same branching as loginWithLine: a live session is verified under account type 8, otherwise
     * the stored Google token goes to the Google handler.
     */
    public void loginWithGoogle(PassportCallback callback) {
    	if(!isSessionValid()) {
            if(googleLogin!=null) {
            	googleLogin.handleAccessToken((GoogleAccessToken) AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GOOGLE_TOKEN), callback);
            }

        }else{
            verifySession(activity, 8, callback);
        }
    }
    
    /**
     * Stamps loginStartTime, then routes by account type. Type 1 verifies the stored session, 4
     * runs quickLogin, 5 and 7 go to loginWithFacebook, 8 to Google and 10 to LINE. For types 1
     * and 4, fg.getActivity() supplies the activity. Any other type does nothing, and the callback
     * never fires.
     */
    public void dispatchLogin(Fragment fg, int accountType, PassportCallback callback) {
    	loginStartTime = System.currentTimeMillis();
        Logger.debug(TAG, "dispatchLogin type="+accountType);
        switch(accountType){
	        case 1:{
	            verifySession(fg.getActivity(), accountType, callback);
	            break;
	        }
	        case 5:
	        case 7:{
	            loginWithFacebook(callback);
	            break;
	        }
	        case 4:{
	        	quickLogin(fg.getActivity(), callback);
	        	break;
	        }
	        case 10:{
	            loginWithLine(callback);
	            break;
	        }
	        case 8:{
	        	loginWithGoogle(callback);
	        	break;
	        }
	        default:{
	
	        }
        }

    }
    
    /**
     * Looks the Google token up twice, and both lookups must return a non-null, unexpired token
     * for the result to be true.
     */
    public  boolean isGoogleTokenValid(){
        if(AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GOOGLE_TOKEN)!=null
                && !AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GOOGLE_TOKEN).isExpired()) {
            return true;
        }
        return false;
    }
    
    /**
     * Reads FBAccessToken's own current token, not the FB_TOKEN slot that loginWithFacebook passes
     * to the handler.
     */
    public boolean isFbTokenValid() {
        if(FBAccessToken.getCurrentAccessToken()!=null
           && !FBAccessToken.getCurrentAccessToken().isExpired()) {
            return true;
        }
        return false;

    }
    
    /**
     * Valid means a LINE token can be loaded and its isRefreshRequired is false; each check loads
     * the token again.
     */
    public boolean isLineTokenValid() {
        if(LineAccessToken.loadCurrentToken()==null || LineAccessToken.loadCurrentToken().isRefreshRequired()) {
            return false;
        }

        return true;
    }
    

    /**
     * On success, records login type 4 as both the current and the last type, sets GameSDK.userId,
     * and returns a GumpUser whose session key is parsed from the response. The key travels only
     * in that GumpUser; unlike loginWithPassword, it is not set as the current AccessToken here.
     */
    public void quickLogin(final Activity activity, final PassportCallback callback) {
        ApiClient.getInstance().quickLogin().subscribe(new Subscriber<PassportResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(callback!=null) {
                    callback.onError(PassportCallback.ERROR_NETWORK, "network error");
                }
            }

            @Override
            public void onNext(PassportResponse o) {
                Logger.info(TAG, "quickLogin resp:"+o);
                if(o.getCode() == ApiEndpoints.ResultCode.RESULT_OK) {
                    GameSDK.userId = o.getUserId();
                    GumpPreference.getInstance(activity).setLastLoginType(4);
                    GumpPreference.getInstance(activity).setLoginType(4);
                    GumpUser u = new GumpUser();
                    u.setAccountType(4);
                    u.setSessionKey(GumpSessionKey.createFromString(o.getSessionKey()));
                    u.setUid(o.getUserId());
                    if(callback!=null) {
                        callback.onActionSucced(PassportCallback.ACTION_QUICK_LOGIN, u);
                        return;
                    }
                }else{
                    if(callback!=null) {
                        callback.onError(PassportCallback.ERROR_GENERAL, "quick login respose error");
                    }
                }
            }
        });

    }

    /**
     * Sends the stored session key with the preference user ID to checkSessionKey. On a success
     * code with a positive lifetime, it rebuilds the session token with a new expiry. It then
     * reports ACTION_QUICK_LOGIN with a GumpUser carrying the caller's account type.
     */
    private void verifySession(final Activity activity, int accountType, final PassportCallback callback) {
        final GumpSessionKey accessToken = (GumpSessionKey) AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION);
        // Without a stored session, the server is never contacted and ERROR_GENERAL is reported.
        if(accessToken==null) {
            if(callback!=null) {
                callback.onError(PassportCallback.ERROR_GENERAL, "session is not exists");
            }
            return;
        }

        String userId = GumpPreference.getInstance(activity).getUserId();
        Map<String, Object> params = ApiClient.getInstance().buildCommonParams();
        params.put("sessionKey", accessToken.token);
        params.put("userId", userId);
        ApiClient.getInstance().checkSessionKey(params).subscribe(new Subscriber<PassportResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.logWithContext(activity, "服务器无返回数据！！");
                if(callback!=null) {
                    callback.onError(PassportCallback.ERROR_NETWORK, "network error");
                }
            }

            @Override
            public void onNext(PassportResponse o) {
                if(o.getCode() == ApiEndpoints.ResultCode.RESULT_OK) {
                    // expires counts seconds from now: 3600 gives the current time plus 3,600,000
                    // ms, one hour ahead. A success code with a zero or negative value produces no
                    // callback at all.
                    long expires = o.getExpires();
                    if (expires > 0) {
                        GameSDK.userId = userId;
                        Date newExpires = new Date(expires * 1000 + (new Date()).getTime());
                        // Keeps the same key string and swaps in only the new expiry, then makes
                        // this token the current session.
                        AccessToken token = new GumpSessionKey(accessToken.token, newExpires);
                        AccessToken.setCurrentAccessToken(token);
                        if (callback != null) {
                            GumpUser user = new GumpUser();
                            user.setUid(userId);
                            user.setSessionKey((GumpSessionKey) token);
                            user.setAccountType(accountType);
                            callback.onActionSucced(PassportCallback.ACTION_QUICK_LOGIN, user);
                            return;
                        }
                    }
                }else{
                    // Codes 100015 and 100016 both become ERROR_SESSION_EXPIRED; any other failure
                    // code is logged with the response and becomes ERROR_GENERAL.
                    if(o.getCode() == 100015 || o.getCode() == 100016) {
                        if(callback!=null) {
                            callback.onError(PassportCallback.ERROR_SESSION_EXPIRED, "SessionKey has expired ");
                        }
                    }else{
                        Logger.logWithContext(activity, "response:" + o);
                        if (callback != null) {
                            callback.onError(PassportCallback.ERROR_GENERAL, "verify session response has error");
                        }
                    }
                }
            }
        });
    }

    /**
     * The username is sent under the EMAIL parameter key, and the password only in its
     * PasswordEncryptor form.
     */
    public void loginWithPassword(final Activity activity, final String username, String password, final PassportCallback callback) {
        Map<String, Object> params = ApiClient.getInstance().buildCommonParams();
        params.put(ApiEndpoints.ParamKeys.EMAIL, username);
        params.put(ApiEndpoints.ParamKeys.ENCRYPT, PasswordEncryptor.encrypt(password));
        ApiClient.getInstance().gumpLogin(params).subscribe(new Subscriber<PassportResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if(callback!=null) {
                    callback.onError(PassportCallback.ERROR_NETWORK, "network error");
                }
            }

            @Override
            public void onNext(PassportResponse o) {
                // Preferences, the current session token and GameSDK.userId are all written before
                // the callback check, so they are stored even when the callback is null.
                if(o.getCode() == ApiEndpoints.ResultCode.RESULT_OK) {
                    GumpPreference.getInstance(activity).setLoginType(1);
                    GumpPreference.getInstance(activity).setLastLoginType(1);
                    GumpPreference.getInstance(activity).setUsername(username);
                    GumpPreference.getInstance(activity).setUserId(o.getUserId());
                    GumpSessionKey token = GumpSessionKey.createFromString(o.getSessionKey());
                    AccessToken.setCurrentAccessToken(token);
                    GameSDK.userId = o.getUserId();
                    if(callback!=null) {
                        GumpUser u = new GumpUser();
                        u.setUid(o.getUserId());
                        u.setSessionKey(token);
                        u.setAccountType(1);
                        // Password login also reports ACTION_QUICK_LOGIN, as verifySession and
                        // quickLogin do, with account type 1 on the user.
                        callback.onActionSucced(PassportCallback.ACTION_QUICK_LOGIN, u);
                    }
                }else if(o.getCode() == 100010) {
                    // Code 100010 maps to ERROR_PASSWORD_INVALID here and in changePassword.
                    if(callback!=null) {
                        callback.onError(PassportCallback.ERROR_PASSWORD_INVALID, "password is invilad");
                    }
                }else if(o.getCode() == 100012) {
                    if(callback!=null) {
                        callback.onError(PassportCallback.ERROR_USER_NOT_EXISTS, "user is not exists");
                    }
                } else {
                    if(callback!=null) {
                        callback.onError(PassportCallback.ERROR_GENERAL, "login response error");
                    }
                    // Unmapped codes are logged with the full response after the callback has run.
                    Logger.logWithContext(activity, "response:" + o);
                }

            }
        });
    }

    /**
     * Both the old and the new password are encrypted before sending; success is reported as
     * ACTION_ACCOUNT_LOGIN with a null result.
     */
    public void changePassword(final Activity activity, String username, String oldPassword, String newPassword, final PassportCallback callback) {
        ApiClient.getInstance().modifyPassword(username, PasswordEncryptor.encrypt(oldPassword), PasswordEncryptor.encrypt(newPassword)).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(PassportCallback.ERROR_NETWORK, "network has error");
                }
            }

            @Override
            public void onNext(BaseResponse o) {
                switch(o.getCode()){
                    case 100010:{
                        if(callback!=null) {
                            callback.onError(PassportCallback.ERROR_PASSWORD_INVALID, "password is invalid");
                        }
                        break;
                    }
                    case ApiEndpoints.ResultCode.RESULT_OK:{
                        if(callback!=null) {
                            callback.onActionSucced(PassportCallback.ACTION_ACCOUNT_LOGIN, null);
                        }
                        break;
                    }
                    case 100012:{
                        if(callback!=null) {
                            callback.onError(PassportCallback.ERROR_USER_NOT_EXISTS, "user is not exists");
                        }
                        break;
                    }
                    default:{
                        if(callback!=null) {
                            callback.onError(PassportCallback.ERROR_GENERAL, "modpass response has error");
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * A live session is always verified under account type 5, even when dispatchLogin was called
     * with type 7; otherwise the stored FB_TOKEN goes to the Facebook handler.
     */
    public void loginWithFacebook(final PassportCallback callback) {
        if(!isSessionValid()) {
            if(fbLogin!=null) {
                fbLogin.login((FBAccessToken) AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.FB_TOKEN), callback);
            }
        }else{
            verifySession(activity, 5, callback);
        }
    }

    // Time left until 3 seconds have passed since the last dispatched login, never below zero.
    private long getRemainingDelay() {
        // Example: with loginStartTime 1,200 ms ago this gives 1,800; after 4,000 ms it gives
        // -1,000, which is clamped to zero.
        long remaining = 3000L - (System.currentTimeMillis() - loginStartTime);
        if(remaining < 0L) {
            return 0L;
        }
        return remaining;
    }

}

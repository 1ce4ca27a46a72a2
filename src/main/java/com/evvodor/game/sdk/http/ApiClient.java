/*
 * Lazily builds one Retrofit client for the SDK's HTTP API and wraps each remote call in a method.
 * Most methods start from the shared fields returned by buildCommonParams, add their own fields,
 * and return a cold Observable that sends nothing until it is subscribed. All but logout run the
 * request on the RxJava IO scheduler and deliver results on the Android main thread, so
 * subscribers may update UI directly. A few methods send a caller-built map unchanged and add no
 * shared fields.
 */
package com.evvodor.game.sdk.http;

import android.widget.Toast;

import app.passport.BaseResponse;

import app.passport.PassportResponse;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;

import util.DeviceInfo;
import util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiClient {
    /**
     * The same limit applies to connect, read and write, so a stalled server can hold a request
     * for up to 60 seconds per phase.
     */
    private static final long TIMEOUT_SECONDS = 60;
    /**
     * Created on the first getInstance call and reused afterwards; the single OkHttp client and
     * its connection pool are shared by every request.
     */
    private static ApiClient instance;

    /**
     * The Retrofit proxy for SdkService; every public call goes through it.
     */
    private SdkService api;

    /**
     * Private so that instances only come from getInstance. The base URL is read once here, so a
     * later change to ApiEndpoints.getBaseUrl() has no effect on an existing instance.
     */
    private ApiClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Logger.log("retrofit", message);
                    }
                });
        // Request line only: bodies carry passwords, tokens and session keys
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();

        // Gson turns JSON replies into BaseResponse or PassportResponse; methods typed
        // ResponseBody get the raw body instead.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(ApiEndpoints.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        api = retrofit.create(SdkService.class);
    }

    /**
     * Returns DeviceInfo's connectivity flag and shows the net_error toast when offline.
     */
    private boolean isNetworkAvailable() {
        boolean isNetworkAvailable = DeviceInfo.isNetworkConnected();
        if (!isNetworkAvailable) {
            Toast.makeText(GameSDK.getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
        }
        return isNetworkAvailable;
    }


    /**
     * Builds the client on first use and returns the same one on each later call.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }


    /**
     * Returns a new HashMap on each call, so callers can add or overwrite keys without touching
     * other requests. It holds appId, channelId, the device id and from=android; a later put with
     * one of these keys replaces the shared value.
     */
    public Map<String, Object> buildCommonParams() {
        Map<String, Object> httpMap = new HashMap<>();
        httpMap.put("appId", GameSDK.appId);
        httpMap.put("channelId", GameSDK.channelId);
        httpMap.put(ApiEndpoints.ParamKeys.DEVICE_ID, DeviceInfo.getDeviceId());
        httpMap.put("from", "android");
        return httpMap;
    }

    /**
     * Sends the email with the old and new passwords on top of the common fields. subscribeOn(io)
     * moves the network work off the caller's thread, and observeOn(mainThread) hands the result
     * back on the UI thread.
     */
    public rx.Observable<BaseResponse> modifyPassword(String email, String oldPwd, String newPwd) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put(ApiEndpoints.ParamKeys.EMAIL, email);
        httpMap.put(ApiEndpoints.ParamKeys.OLD_PASSWORD, oldPwd);
        httpMap.put(ApiEndpoints.ParamKeys.NEW_PASSWORD, newPwd);
        return api.modifyPassword(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the caller's map; the common fields are not added here.
     */
    public rx.Observable<PassportResponse> gumpLogin(Map<String, Object> map) {
        return api.gumpLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the common fields alone, with no credentials.
     */
    public rx.Observable<PassportResponse> quickLogin() {
        Map<String, Object> httpMap = buildCommonParams();
        return api.quickLogin(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the common fields and returns the raw body unparsed.
     */
    public rx.Observable<ResponseBody> initGoogle() {
        Map<String, Object> httpMap = buildCommonParams();
        return api.initGoogle(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Adds package name, game version and OS to the common fields.
     */
    public rx.Observable<ResponseBody> contentDisplaySwitch(String packageName, String gameVer, String os) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put(ApiEndpoints.ParamKeys.PACKAGE_NAME, packageName);
        httpMap.put(ApiEndpoints.ParamKeys.GAME_VERSION, gameVer);
        httpMap.put(ApiEndpoints.ParamKeys.OS, os);
        return api.contentDisplaySwitch(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The purchase data goes under "purchase" and its signature under "sig".
     */
    public rx.Observable<ResponseBody> googlePay(String orderInfo, String sign) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put("purchase", orderInfo);
        httpMap.put("sig", sign);
       return api.googlePay(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the caller's map as given; no common fields are merged in.
     */
    public rx.Observable<PassportResponse> checkSessionKey(Map<String, Object> httpMap) {
        return api.checkSessionKey(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends orderId and purchaseID on top of the common fields, as URL query parameters (see
     * SdkService).
     */
    public rx.Observable<ResponseBody> samsungPay(String orderId, String purchaseId) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put("orderId", orderId);
        httpMap.put("purchaseID", purchaseId);
        return api.samsungPay(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No schedulers are applied here, so the request runs on whatever thread subscribes, and
     * results arrive there too. The two values go as form fields without the common fields.
     */
    public Observable<ResponseBody> logout(String userId, String sessionKey) {
       return api.logout(userId, sessionKey);
    }

    /**
     * Sends the email and new password; no old password is included.
     */
    public rx.Observable<BaseResponse> resetPassword(String email, String pwd) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put(ApiEndpoints.ParamKeys.EMAIL, email);
        httpMap.put(ApiEndpoints.ParamKeys.NEW_PASSWORD, pwd);
        return api.resetPassword(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The access token goes under the key "token".
     */
    public rx.Observable<PassportResponse> checkFacebookLogin(String accessToken) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put("token", accessToken);
       return api.checkFacebookLogin(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the gp3Result endpoint; the caller's order id goes under "orderId" alongside the
     * purchase and signature.
     */
    public rx.Observable<ResponseBody> gpResult(String orderInfo, String sign, String cpOrderId) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put("purchase", orderInfo);
        httpMap.put("sig", sign);
        httpMap.put("orderId", cpOrderId);
        return api.gp3Result(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The password is sent under the ENCRYPT key, not the NEW_PASSWORD key used by the password
     * methods.
     */
    public rx.Observable<PassportResponse> gumpRegister(String email, String pwd) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put(ApiEndpoints.ParamKeys.EMAIL, email);
        httpMap.put(ApiEndpoints.ParamKeys.ENCRYPT, pwd);
        return api.gumpRegister(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Adds the access token, refresh token and user id under camel-case keys.
     */
    public rx.Observable<ResponseBody> checkLineLogin(String token, String refreshToken, String lineUserID) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put("accessToken", token);
        httpMap.put("refreshToken", refreshToken);
        httpMap.put("lineUserId", lineUserID);
        return api.checkLineLogin(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * GET variant of order generation; the caller's map becomes the query string as given.
     */
    public rx.Observable<ResponseBody> generateOrderGet(Map<String, Object> httpMap) {
        return api.generateOrderGet(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the common fields.
     */
    public rx.Observable<ResponseBody> checkSdkOpen() {
        Map<String, Object> httpMap = buildCommonParams();
        return api.checkSdkOpen(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like checkFacebookLogin, this puts the token under "token".
     */
    public rx.Observable<PassportResponse> googleLogin(String googleToken) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put("token", googleToken);
        return api.googleLogin(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the caller's map.
     */
    public rx.Observable<ResponseBody> isPackageOnline(Map<String, Object> httpMap) {
        return api.isPackageOnline(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Adds user, server, role and package identifiers to the common fields.
     */
    public Observable<ResponseBody> isShowPayWindow(String userId, String serverId, String roleId, String packageName) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put("userId", userId);
        httpMap.put("serverId", serverId);
        httpMap.put("roleId", roleId);
        httpMap.put("packageName", packageName);
        return api.isShowPayWindow(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * POST variant of order generation; the caller's map is sent unchanged as query parameters.
     */
    public rx.Observable<ResponseBody> generateOrder(Map<String, Object> httpMap) {
        return api.generateOrder(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Six caller values are added to the common fields; the null handling of each value is left to
     * Retrofit's query map handling.
     */
    public rx.Observable<ResponseBody> getPayInfo(String userId, String subPayGateId, String extraInfo, String product, String serverId,
                                                  String roleId) {
        Map<String, Object> httpMap = buildCommonParams();
        httpMap.put("userId", userId);
        httpMap.put("subPayGateId", subPayGateId);
        httpMap.put("extraInfo", extraInfo);
        httpMap.put("product", product);
        httpMap.put("serverId", serverId);
        httpMap.put("roleId", roleId);
        return api.getPayInfo(httpMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

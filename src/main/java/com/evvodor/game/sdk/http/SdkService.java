/*
 * Declares the Retrofit endpoints that ApiClient calls; Retrofit builds the implementation from
 * these annotations. Each path starts with "/", so it resolves from the host root of the base URL
 * and drops any path the base URL carries. Methods marked @FormUrlEncoded send their map as a form
 * body. The @POST methods with @QueryMap send their parameters in the URL query string instead.
 */
package com.evvodor.game.sdk.http;

import app.passport.BaseResponse;

import app.passport.PassportResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface SdkService {
    /**
     * The only GET; every map entry becomes a query parameter.
     */
    @GET("/v1/order/generate.do")
    rx.Observable<ResponseBody> generateOrderGet(@QueryMap Map<String, Object> params);

    /**
     * Form body built from the whole map; this is the path ApiClient.gpResult uses.
     */
    @FormUrlEncoded
    @POST("/v1/pay/gp3/result.do")
    rx.Observable<ResponseBody> gp3Result(@FieldMap Map<String, Object> params);

    /**
     * Returns the parsed PassportResponse, as do the other login, register and session calls.
     */
    @FormUrlEncoded
    @POST("/v5/gump/login.do")
    rx.Observable<PassportResponse> gumpLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/gump/reg.do")
    rx.Observable<PassportResponse> gumpRegister(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/facebook/checklogin.do")
    rx.Observable<PassportResponse> checkFacebookLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/google/client_login.do")
    rx.Observable<PassportResponse> googleLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/check/line_login.do")
    rx.Observable<ResponseBody> checkLineLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v2/package/is_online.do")
    rx.Observable<ResponseBody> isPackageOnline(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/check/session_key.do")
    rx.Observable<PassportResponse> checkSessionKey(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v1/init_google.do")
    rx.Observable<ResponseBody> initGoogle(@FieldMap Map<String, Object> params);

    /**
     * No version segment, unlike most paths here.
     */
    @FormUrlEncoded
    @POST("/content_display_switch.do")
    rx.Observable<ResponseBody> contentDisplaySwitch(@FieldMap Map<String, Object> params);

    @POST("/v2/order/generate.do")
    rx.Observable<ResponseBody> generateOrder(@QueryMap Map<String, Object> params);

    @POST("/v1/pay/samsung.do")
    rx.Observable<ResponseBody> samsungPay(@QueryMap Map<String, Object> params);

    @POST("/sdkh5activity/sdk_open_judge/index.do")
    rx.Observable<ResponseBody> checkSdkOpen(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v1/pay/gp.do")
    rx.Observable<ResponseBody> googlePay(@FieldMap Map<String, Object> params);

    /**
     * Order-related values such as product and extraInfo travel in the URL query.
     */
    @POST("/pay/get_pay_info.do")
    rx.Observable<ResponseBody> getPayInfo(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/loginout/session_key.do")
    rx.Observable<ResponseBody> logout(@Field("userId")String userId, @Field("sessionKey") String sessionKey);

    @POST("/pay/is_show_pay_win.do")
    rx.Observable<ResponseBody> isShowPayWindow(@QueryMap Map<String, Object> params);

    /**
     * Both password calls return a BaseResponse rather than a PassportResponse.
     */
    @FormUrlEncoded
    @POST("/v5/user/mod_passwd.do")
    rx.Observable<BaseResponse> modifyPassword(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/user/reset_passwd.do")
    rx.Observable<BaseResponse> resetPassword(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/quick/reg_login.do")
    rx.Observable<PassportResponse> quickLogin(@FieldMap Map<String, Object> params);

}

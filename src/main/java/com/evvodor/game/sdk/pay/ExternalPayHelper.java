/*
 * Hands a purchase off to a separate billing app reached through an explicit intent.
 * checkOnlineStatus asks the server whether a package is online and stores the package name from
 * the reply in targetPackage. createPayIntent, isPayAppInstalled and openMarket all aim at that
 * stored package, so the status check needs to succeed first. startExternalPay asks the server for
 * an order, then launches the billing app for a result, and handleActivityResult passes that
 * result to the callback saved by startExternalPay. All state is static, so only one pending
 * payment is tracked at a time.
 */
package com.evvodor.game.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.http.ApiClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class ExternalPayHelper {
    private final static String TAG = "ExternalPayHelper";
    public static final int REQUEST_CODE = 38470;
    /**
     * Read by every method that builds an intent; it stays null until a status check succeeds, and
     * each later successful check overwrites it.
     */
    public static String targetPackage;
    /**
     * Set by startExternalPay and read in handleActivityResult; a second startExternalPay before
     * the result arrives replaces it.
     */
    private static ActionCallback pendingCallback;

    public static void checkOnlineStatus(String packageName, final ActionCallback callback) {
        Map<String, Object> params = ApiClient.getInstance().buildCommonParams();
        params.put("packageName", packageName);
        ApiClient.getInstance().isPackageOnline(params).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseBody.string());
                    // Only a RESULT_OK reply updates targetPackage and reaches the callback; a
                    // failed request, a non-OK code or an unparsable body leaves both untouched.
                    if (ApiEndpoints.ResultCode.RESULT_OK == jsonObject.optInt("code")) {
                        boolean isOnline = jsonObject.optBoolean("isOnline");
                        targetPackage = jsonObject.optString("packageName");
                        if (null != callback) {
                            // The callback gets a single result, the online flag boxed as a
                            // Boolean.
                            callback.onActionDone(ActionCallback.ACTION_ONLINE_CHECKED, isOnline);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void startExternalPay(final Activity activity, Bundle bundle, ActionCallback callback) {
        pendingCallback = callback;
        // Values are joined as plain text, so a missing Bundle field ends up as the literal text
        // "null".
        String rawQuery = "appId=" + GameSDK.appId + "&userId=" + GameSDK.userId + "&channelId=" + GameSDK.channelId;
        String serverId = bundle.getString(ApiEndpoints.ParamKeys.SERVER_ID);
        String extraInfo = bundle.getString(ApiEndpoints.ParamKeys.EXTRA_INFO, "");
        String roleId = bundle.getString(ApiEndpoints.ParamKeys.ROLE_ID);
        String product = bundle.getString(ApiEndpoints.ParamKeys.PRODUCT);
        // getFloat returns 0.0f for an absent key, giving "0.0"; a stored 4.99f gives "4.99".
        String amount = String.valueOf(bundle.getFloat(ApiEndpoints.ParamKeys.AMOUNT));
        rawQuery += "&" + ApiEndpoints.ParamKeys.SERVER_ID + "=" + serverId;
        // Product and extra info are URL-encoded so an '&' or '=' inside them cannot break the
        // split below; a null product makes URLEncoder.encode throw.
        rawQuery += "&" + ApiEndpoints.ParamKeys.PRODUCT + "=" + URLEncoder.encode(product);
        rawQuery += "&" + ApiEndpoints.ParamKeys.EXTRA_INFO + "=" + URLEncoder.encode(extraInfo);
        rawQuery += "&sdk_ver=" + GameSDK.VERSION_NAME;
        rawQuery += "&" + ApiEndpoints.ParamKeys.AMOUNT + "=" + amount;
        rawQuery += "&payType=Google";
        rawQuery += "&" + ApiEndpoints.ParamKeys.SUB_PAY_GATE_ID + "=1003000";
        rawQuery += "&" + ApiEndpoints.ParamKeys.ROLE_ID + "=" + roleId;
        rawQuery += "&from=android_pack";

        rawQuery = rawQuery.replace("?", "");
        // The query is split back into a map for the request. For example, "extraInfo=" splits
        // into a single piece because split drops trailing empty strings, and the length check
        // then stores "" for it.
        String[] params = rawQuery.split("&");
        Map<String, Object> paramsMap = new HashMap<>();
        for (String param : params) {
            String[] paramBox = param.split("=");
            paramsMap.put(paramBox[0], paramBox.length > 1 ? paramBox[1] : "");
        }

        ApiClient.getInstance().generateOrder(paramsMap).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Error generating order. " + e.getMessage());
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (null != responseBody) {
                    Log.i(TAG, "/v1/order/generate.do response:" + responseBody);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseBody.string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The billing app is launched only when the order reply parses and carries
                    // RESULT_OK; otherwise nothing starts and no callback fires.
                    if (null != jsonObject && jsonObject.optInt("code") == ApiEndpoints.ResultCode.RESULT_OK) {
                        String orderId = jsonObject.optJSONObject("data").optString("orderId");
                        String payKitProductId = jsonObject.optJSONObject("data").optString("payKitProductId");
                        Intent intent = createPayIntent();
                        intent.putExtra("appId", GameSDK.appId);
                        intent.putExtra("channelId", GameSDK.channelId);
                        intent.putExtra("skuId", payKitProductId);
                        intent.putExtra("orderId", orderId);
                        // The result returns through the host activity's onActivityResult, which
                        // must forward it to handleActivityResult.
                        activity.startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the request code is this helper's, telling the caller the result is
     * handled. The raw resultCode goes to the callback as its only result.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (null != pendingCallback) {
                pendingCallback.onActionDone(ActionCallback.ACTION_PAY_RESULT, resultCode);
            }
            return true;
        }
        return false;
    }

    private static Intent createPayIntent() {
        Intent intent = new Intent("gpt.game.tool.BILLING");
        // While targetPackage is still null, setPackage(null) sets no package restriction, so any
        // app handling the action can match.
        intent.setPackage(targetPackage);
        return intent;
    }

    public static void openMarket(Activity activity) {
        try {
            if (!TextUtils.isEmpty(targetPackage)) {
                // Opens the stored package's page in the Play Store app. Nothing happens when no
                // package is stored, and any failure to launch is swallowed.
                Uri uri = Uri.parse("market://details?id=" + targetPackage);
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                goMarket.setPackage("com.android.vending");
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(goMarket);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isPayAppInstalled(Context context) {
        Intent internalIntent = createPayIntent();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(internalIntent, 0);
        // True when at least one activity answers the billing intent.
        return null != activities && activities.size() > 0;
    }

    /**
     * One callback type serves both async steps; the action constant tells which step fired.
     */
    public interface ActionCallback {
        int ACTION_ONLINE_CHECKED = 1;
        int ACTION_PAY_RESULT = 2;

        void onActionDone(int action, Object... results);
    }
}

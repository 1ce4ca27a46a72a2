/*
 * Static entry point through which a game sets up the SDK and opens its screens. init stores
 * appId, channelId and an application context in static fields that the other methods read later,
 * so it has to run first. The login, payment and store calls start activities and keep the
 * caller's RechargeCallback in the shared static rechargeCallback field. The server checks send
 * RxJava requests through ApiClient and pass the parsed result to a callback. logout resets the
 * stored login type, ends the last social session where one applies, and notifies the
 * LoginStateListener.
 */
package com.evvodor.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.callback.OpenJudgeCallback;
import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.callback.ResultCallback;
import com.evvodor.game.sdk.http.ApiClient;
import com.evvodor.game.sdk.passport.AccessTokenManager;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.passport.fb.FBLoginHandler;
import com.evvodor.game.sdk.passport.google.GoogleLoginHandler;
import com.evvodor.game.sdk.pay.ExternalPayHelper;
import com.evvodor.game.sdk.pay.ISamsungPay;

import util.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class GameSDK {

    private static final String TAG = "GameSDK";

    public static final int SDK_CODE = 86;
    public static final String VERSION_NAME = "5.0.0";

    /**
     * Global and mutable: the pay overload that takes puid overwrites userId, and iapUsable and
     * DiscountGiftH5Activity both read it.
     */
    public static String appId;
    public static String userId;

    private static Context appContext;
    /**
     * The two-argument init also passes 1000, so channelId stays 1000 unless a caller supplies
     * another value.
     */
    public static String channelId = "1000";
    /**
     * Each is a single static slot: setUserStateListener replaces the listener, and every pay, iap
     * or smIap call replaces the recharge callback.
     */
    public static LoginStateListener loginStateListener;
    public static RechargeCallback rechargeCallback;

    /**
     * Created when the class loads; every caller of getSettings receives this same instance.
     */
    private static final SDKSettings settings = new SDKSettings();

    /**
     * Same as the three-argument init with channel 1000.
     */
    public static void init(Context context, String appId) {
        init(context, appId, "1000");
    }

    public static void init(Context context, String appId, String channelId) {
        Logger.info(TAG, "GameSDK " + VERSION_NAME + " initializing...");
        Logger.info(TAG, "appId=" + appId);
        GameSDK.appId = appId;
        GameSDK.channelId = channelId;
        // Keeping the application context instead of the given one means the static field never
        // keeps an Activity from being freed.
        appContext = context.getApplicationContext();
        GumpPreference.getInstance(context).setAppId(appId);
        // Every init calls AccessTokenManager.clearAll, which reloads each saved token from the
        // cache.
        AccessTokenManager.getInstance().clearAll();
    }

    public static void setUserStateListener(LoginStateListener listener) {
        loginStateListener = listener;
    }

    /**
     * Starts PassportActivity with the stored login type as action_type and ui_type 0; login2 does
     * the same with ui_type 1.
     */
    public static void login(Activity activity) {
        int loginType = GumpPreference.getInstance(activity).getLoginType();
        Intent intent = new Intent(activity, PassportActivity.class);
        intent.putExtra("action_type", loginType);
        intent.putExtra("ui_type", 0);
        activity.startActivity(intent);
    }

    public static void login2(Activity activity) {
        int loginType = GumpPreference.getInstance(activity).getLoginType();
        Intent intent = new Intent(activity, PassportActivity.class);
        intent.putExtra("action_type", loginType);
        intent.putExtra("ui_type", 1);
        activity.startActivity(intent);
    }

    /**
     * The callback is kept in the static field rather than in the intent, so a second pay call
     * made before the first one finishes replaces it. inflateView true tells this path apart from
     * iap, which passes false.
     */
    public static void pay(Activity act, Bundle payInfo, RechargeCallback purchaseCallback) {
        rechargeCallback = purchaseCallback;
        Intent intent = new Intent(act, RechargeActivity.class);
        intent.putExtra("inflateView", true);
        intent.putExtra(ApiEndpoints.ParamKeys.PAY_INFO, payInfo);
        act.startActivity(intent);
    }

    /**
     * Sets the global userId to puid before paying, so any later code that reads GameSDK.userId
     * sees this value.
     */
    public static void pay(Activity act, Bundle payInfo, String puid, RechargeCallback purchaseCallback) {
        userId = puid;
        pay(act, payInfo, purchaseCallback);
    }

    /**
     * Relies on getApplicationContext, so init must have run already or context is null here.
     */
    public static void iap(Activity act, Bundle payInfo, RechargeCallback purchaseCallback) {
        rechargeCallback = purchaseCallback;
        Context context = GameSDK.getApplicationContext();
        // The result arrives later through the callback. Only ACTION_ONLINE_CHECKED is handled, and
        // args[0] must be a Boolean or the cast throws.
        ExternalPayHelper.checkOnlineStatus(context.getPackageName(), new ExternalPayHelper.ActionCallback() {
            @Override
            public void onActionDone(int actionType, Object... args) {
                if (actionType == ExternalPayHelper.ActionCallback.ACTION_ONLINE_CHECKED) {
                    boolean online = (boolean) args[0];
                    // For example, online true opens RechargeActivity; online false with the pay
                    // app installed also opens it; only online false without the app shows the
                    // install dialog.
                    boolean showInstallDialog = !online && !ExternalPayHelper.isPayAppInstalled(getApplicationContext());
                    if (!showInstallDialog) {
                        Intent intent = new Intent(act, RechargeActivity.class);
                        intent.putExtra("inflateView", false);
                        intent.putExtra("online", online);
                        intent.putExtra(ApiEndpoints.ParamKeys.PAY_INFO, payInfo);
                        act.startActivity(intent);
                    } else {
                        // The dialog is built on act, so act must still be a live Activity when
                        // the check completes.
                        Dialog dialog = new Dialog(act, R.style.NotesDialog);
                        dialog.setContentView(R.layout.dialog_external_package);
                        View view = dialog.findViewById(R.id.launch);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExternalPayHelper.openMarket(act);
                                dialog.cancel();
                            }
                        });

                        // The purchase is reported as canceled as soon as the dialog appears,
                        // without waiting for the user to tap launch.
                        dialog.show();
                        if (rechargeCallback != null) {
                            rechargeCallback.onPurchaseCanceled();
                        }
                    }
                }
            }
        });
    }

    /**
     * The helper is loaded by class name through reflection, and any reflection failure, such as a
     * missing class, reaches the caller as one of the declared exceptions. The class must have a
     * public constructor taking Context and RechargeCallback and must implement ISamsungPay.
     */
    public static void smIap(Activity act, Bundle payInfo, RechargeCallback purchaseCallback) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        rechargeCallback = purchaseCallback;
        ISamsungPay samsungPayHelper = (ISamsungPay) Class.forName("com.evvodor.game.sdk.channel.pay.SamsungPayHelper").getConstructor(Context.class, RechargeCallback.class).newInstance(act, purchaseCallback);
        samsungPayHelper.startPay(payInfo);
    }

    /**
     * Asks the server whether to show the pay window and reports the opposite: the callback gets
     * true when isShowPayWin is false or missing. On a request error, a null body or bad JSON only
     * a stack trace is printed, so the callback does not fire.
     */
    public static void iapUsable(Context act, String packageName, String key, ResultCallback callback) {
        ApiClient.getInstance().isShowPayWindow(GameSDK.userId, packageName, key, act.getPackageName())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ResponseBody result) {
                        try {
                            if (result != null) {
                                // In OkHttp, string() reads the whole body and then closes it.
                                JSONObject json = new JSONObject(result.string());
                                Logger.debug(TAG, "/content_display_switch.do==>" + json.toString());
                                boolean realPay = json.optBoolean("isShowPayWin", false);
                                if (callback != null) {
                                    callback.onResult(!realPay);
                                }
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * The request sends the package name, the app's version name and the OS release joined to the
     * device model by a slash, for example 13/X. The callback receives the server's data flag,
     * which defaults to false when missing. Failures only print a stack trace and leave the
     * callback uncalled.
     */
    public static void inspectRiskLevel(Context con, ResultCallback callback) {
        PackageInfo info = null;
        try {
            // Only versionName is used.
            info = con.getPackageManager().getPackageInfo(con.getPackageName(), PackageManager.GET_ACTIVITIES);
            String versionName = info.versionName;
            ApiClient.getInstance().contentDisplaySwitch(con.getPackageName(), versionName, Build.VERSION.RELEASE + "/" + Build.MODEL)
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(ResponseBody result) {
                            try {
                                if (result != null) {
                                    JSONObject json = new JSONObject(result.string());
                                    Logger.debug(TAG, "/content_display_switch.do==>" + json.toString());
                                    boolean danger = json.optBoolean("data", false);
                                    if (callback != null) {
                                        callback.onResult(danger);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void logout(Activity activity) {

        // The login type is written before the server logout starts, so it is reset even if that
        // call later fails.
        GumpPreference.getInstance(activity).setLoginType(-1);

        int lastLoginType = GumpPreference.getInstance(activity).getLastLoginType();
        // Last login types 7 and 8 also sign out of the Facebook or Google session. Any other type
        // skips this step.
        if (lastLoginType == 7) {
            FBLoginHandler.logout(activity);
        } else if (lastLoginType == 8) {
            GoogleLoginHandler.logout(activity);
        }

        PassportManager.getInstance(activity).logout(new PassportCallback() {
            @Override
            public void onActionSucced(int action, Object result) {
                // The listener fires only for ACTION_SESSION_VERIFIED. Errors are dropped.
                if (action == PassportCallback.ACTION_SESSION_VERIFIED) {
                    if (loginStateListener != null) {
                        loginStateListener.onLogout();
                    }
                }
            }

            @Override
            public void onError(int errCode, String msg) {

            }
        });
    }

    /**
     * Asks the server which stores to open and passes store1 and store2 to the callback. Either
     * value is 0 when its key is missing. reply lets the error paths answer with 0, 0, while the
     * success path calls the callback directly.
     */
    public static void sdkOpenJudge(Context cxt, OpenJudgeCallback callback) {
        ApiClient.getInstance().checkSdkOpen().subscribe(new Subscriber<ResponseBody>() {

            // Set by the first reply, so an error reported after an earlier failure reply does not
            // call the callback a second time.
            private boolean replied = false;

            private void reply(int store1, int store2) {
                if (!replied) {
                    replied = true;
                    if (callback != null) {
                        callback.onResult(store1, store2);
                    }
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                reply(0, 0);
            }

            @Override
            public void onNext(ResponseBody result) {
                if (result == null) {
                    reply(0, 0);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.string());
                    Logger.debug(TAG, "sdk_open_judge==>" + json.toString());
                    // For example, {"store1":1} gives onResult(1, 0).
                    int store1 = json.optInt("store1", 0);
                    int store2 = json.optInt("store2", 0);
                    if (callback != null) {
                        callback.onResult(store1, store2);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    reply(0, 0);
                } finally {
                    // Closing in finally releases the body on both the success path and the
                    // failure path.
                    result.close();
                }
            }
        });
    }

    /**
     * Returns null until init has run.
     */
    public static Context getApplicationContext() {
        return appContext;
    }

    public static SDKSettings getSettings() {
        return settings;
    }

    public static String getVersion() {
        return VERSION_NAME;
    }

    /**
     * The page receives roleId and the module id through the AC_INFO bundle; for example, moduleId
     * 5 becomes the string "5", which DiscountGiftH5Activity URL-encodes into its query.
     */
    public static void doshowsuperstore(Activity activity, int moduleId, String roleId) {
        Intent intent = new Intent(activity, DiscountGiftH5Activity.class);
        Bundle bundle = new Bundle();
        // moduleId is stored under EXTRA_INFO. SERVER_ID is not set, so DiscountGiftH5Activity
        // appends the text "null" for it.
        bundle.putString(ApiEndpoints.ParamKeys.ROLE_ID, roleId);
        bundle.putString(ApiEndpoints.ParamKeys.EXTRA_INFO, "" + moduleId);
        intent.putExtra(ApiEndpoints.ParamKeys.AC_INFO, bundle);
        activity.startActivity(intent);
    }
}

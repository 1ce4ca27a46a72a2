/*
 * Declares, with no behaviour of its own, every entry point a Unity-side SDK has to supply. The
 * lifecycle hooks take the Activity they come from, and the script calls take plain strings,
 * booleans or a Context.
 */
package com.soldaren.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What a Unity game calls on its SDK: the game's activity forwards its lifecycle, and Unity's
 * scripts call the rest.
 */
public abstract class MoleSDKApi {
    public abstract void ExitGame();

    public abstract void onStart(Activity activity);

    public abstract void Login();

    public abstract void Logout();

    public abstract void SwitchAccount();

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     * Returns text that Unity can read directly. GetVersion does the same.
     */
    public abstract String GetChannel();

    /**
     * Callers in this code pass the order as the text of a JSON object with keys such as pay_type,
     * item_id, real_price, bill_number, server_id and role_id.
     */
    public abstract void PayItem(String payMsg);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void InitSDK();

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    public abstract void onPause(Activity activity);

    /**
     * The example game sends a JSON object here with data_type, user_id and the role's id, name
     * and level.
     */
    public abstract void SubmitGameData(String gameData);

    /**
     * A single flag shows or hides the toolbar.
     */
    public abstract void ShowToolBar(boolean isShow);

    /**
     * Each push call takes a Context rather than an Activity. RemoveAllLocalPush takes no message.
     */
    public abstract void AddLocalPush(Context context, String notificationMsg);

    public abstract void RemoveLocalPush(Context context, String notificationMsg);

    public abstract void RemoveAllLocalPush(Context context);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract String GetVersion();

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onConfigurationChanged(Activity activity, Configuration configuration);

    public abstract void onResume(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onBackPressed(Activity activity);

    /**
     * The key picks the action by name and msg carries its JSON arguments, for example
     * "DoShowSuperStore" with {"shop_id":"3"}.
     */
    public abstract void CallDoAnyFunction(String key, String msg);

    /**
     * Unlike the other lifecycle hooks, this one is given no Activity.
     */
    public abstract void onSaveInstanceState(Bundle outState);
}

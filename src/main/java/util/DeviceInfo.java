/*
 * Each call fetches the application context from GameSDK again, so GameSDK.init must already have
 * run. The id, operator and network checks turn a missing system service or value into "" or false
 * instead of null.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebSettings;

import com.evvodor.game.sdk.GameSDK;

/**
 * Facts about the device, read from the context that GameSDK.init stored.
 */
public class DeviceInfo {

    private static Context context() {
        return GameSDK.getApplicationContext();
    }

    /**
     * The device's Android id, or "" where the device gives none: never null, since request
     * parameters may not be null.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "", so callers can put the result straight into a request map.
        return id == null ? "" : id;
    }

    public static String getOperator() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null, and so can the operator name. Either way the result is
        // "".
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing manager, no active network, or a network that is not yet connected all count
        // as offline.
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getUserAgent() {
        // Unlike the getters above, this returns the platform's value without changing it.
        return WebSettings.getDefaultUserAgent(context());
    }

    /**
     * Whether the Play Store app is installed.
     */
    public static boolean hasGooglePlay() {
        try {
            // Looking up the package is the whole check: a NameNotFoundException means it is
            // absent, and the flags value 0 asks for no extra package data.
            context().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

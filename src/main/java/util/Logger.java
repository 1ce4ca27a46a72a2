package util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evvodor.game.sdk.GameSDK;

/**
 * The SDK's logger. debug prints only while logLevel is debugLevel, which
 * SDKSettings.enableDebugLogging switches; the other levels always print.
 */
public class Logger {
    public static final int debugLevel = 0;
    public static final int normalLevel = 1;
    public static int logLevel = normalLevel;

    public static void debug(String tag, String msg) {
        if (logLevel <= debugLevel) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs the text and, while the settings' debug toast is on, also shows it on the context.
     */
    public static void logWithContext(Context context, String msg) {
        log("SDK", msg);
        if (GameSDK.getSettings().isDebugToast() && context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}

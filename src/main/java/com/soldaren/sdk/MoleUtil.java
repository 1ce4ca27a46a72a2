package com.soldaren.sdk;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the Unity bridge: the assets it reads and the messages it sends to Unity.
 */
public class MoleUtil {
    /**
     * The Unity game object that receives every SDK message.
     */
    private static final String UNITY_GAME_OBJECT = "MoleSDK";

    /**
     * The asset's text, "" when it can't be read.
     */
    public static String getFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            MoleLog.e("getFromAssets " + fileName + ": " + e);
            return "";
        }
    }

    public static void SendUnityEvent(String event, String data) {
        MoleLog.i("SendUnityEvent " + event + ": " + data);
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, event, data);
    }
}

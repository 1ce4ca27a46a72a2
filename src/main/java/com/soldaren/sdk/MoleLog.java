/*
 * Writes the Unity bridge's info and error lines to Android's log under one fixed tag.
 */
package com.soldaren.sdk;

import android.util.Log;

/**
 * The Unity bridge's log.
 */
public class MoleLog {
    private static final String TAG = "MoleSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

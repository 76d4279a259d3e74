/*
 * Sends debug-level messages to logcat, all under one fixed tag.
 */
package com.rentato.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "rentato";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}

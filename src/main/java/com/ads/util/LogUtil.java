/*
 * Writes debug messages to Android's log under a single fixed tag.
 */
package com.ads.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "DBT-ADS";

    public static void LogDByDebug(String message) {
        Log.d(TAG, message);
    }
}

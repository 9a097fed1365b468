/*
 * Thin wrappers over android.util.Log under one tag; only debug output obeys
 * BuildVars.LOGS_ENABLED, and warnings and errors are always written.
 */
package org.solbevan.messenger;

import android.util.Log;

public class FileLog {
    private static final String TAG = "messenger";

    public static void d(String message) {
        if (BuildVars.LOGS_ENABLED) Log.d(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}

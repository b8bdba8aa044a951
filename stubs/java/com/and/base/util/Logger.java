// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util;

import android.util.Log;

/** Logging through android.util.Log. */
public class Logger {
    private static final String DEFAULT_TAG = "Logger";

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

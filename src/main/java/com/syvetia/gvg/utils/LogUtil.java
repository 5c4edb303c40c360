/*
 * Static logging helpers that forward to Android's Log at info, debug, error or verbose level only
 * while Constants.isDebug is true; otherwise every call does nothing. One-argument forms use a
 * fixed tag, two-argument forms the caller's tag.
 */
package com.syvetia.gvg.utils;

import android.util.Log;

import com.syvetia.gvg.contant.Constants;

public class LogUtil {
    private static final String TAG = "LogUtil";

    /**
     * Throws even when reached through reflection, so only the static methods are used.
     */
    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * All callers of the one-argument forms share the same tag.
     */
    public static void i(String msg) {
        if (Constants.isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (Constants.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (Constants.isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (Constants.isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String tag,String msg) {
        if (Constants.isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag,String msg) {
        if (Constants.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag,String msg) {
        if (Constants.isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag,String msg) {
        if (Constants.isDebug) {
            Log.v(tag, msg);
        }
    }
}

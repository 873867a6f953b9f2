/*
 * Thin wrappers over android.util.Log so the controller classes log through one place; d, i, w and
 * e always print, while o adds the debug switch and the fixed tag.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.util.Log;

import com.xj.gamesir.sdk.InputInterceptor;

/**
 * Logging of the controller layer. o() is the trace output and prints only while
 * InputInterceptor.isDebug is set.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void o(String msg) {
        if (InputInterceptor.isDebug) {
            Log.d(GamesirUtil.LOGTAG, msg);
        }
    }
}

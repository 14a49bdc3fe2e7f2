/*
 * Wraps android.util.Log so that a call is dropped unless the shared static isDebug flag is true.
 * Each level d, e, i, v and w has three overloads: message only, under a fixed default tag; tag
 * plus message; and tag, message and Throwable, which Log prints along with its stack trace.
 */
package com.nornezo.sdk.utils;

import android.util.Log;

/**
 * 这个Log类， 可以根据开关来控制是否打印日志<br>
 * 本类不根据渠道和编译类型来随意打开log，所以需要调用者 手动调用
 */
public class LogUtil {

    /**
     * Starts true, so logging is on until a caller sets it to false; it is read on every call, so
     * changing it takes effect at once.
     */
    public static boolean isDebug = true;

    /**
     * The caller still evaluates the arguments when isDebug is false, so building the message
     * string costs time even though nothing is logged.
     */
    public static void d(String msg) {
        if (isDebug) {
            Log.d("wasu_model_log", msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.d(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e("wasu_model_log", msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.e(tag, msg, tr);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i("wasu_model_log", msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.i(tag, msg, tr);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v("wasu_model_log", msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.v(tag, msg, tr);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w("wasu_model_log", msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.w(tag, msg, tr);
        }
    }

}

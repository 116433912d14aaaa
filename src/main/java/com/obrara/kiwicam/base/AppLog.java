package com.obrara.kiwicam.base;

import android.util.Log;

/**
 * Static log helpers over android.util.Log. Not final: BaseShell and the other log names extend it
 * and so carry the same statics.
 */
public class AppLog {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * A caught failure the code works around, such as a missing optional API.
     */
    public static void log(String tag, String msg, Exception e) {
        Log.w(tag, msg, e);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void exception(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void logError(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}

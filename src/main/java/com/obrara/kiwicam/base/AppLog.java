package com.obrara.kiwicam.base;

import android.util.Log;

import com.obrara.imageframework.util.Logger;

/**
 * Static log helpers over android.util.Log: the image library's Logger and the app's own forms. Not
 * final: BaseShell and the other log names extend it and so carry the same statics.
 */
public class AppLog extends Logger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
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

package cn.draritro.gamesdk.base.util;

import android.util.Log;

import cn.draritro.gamesdk.base.util.log.LogMode;

/**
 * The SDK's log, under the tag "KKKGameSdk". d lines are written while DEBUG is true (a channel's
 * setDebug may change it); e lines always.
 */
public class Logger {

    public static final String TAG = "KKKGameSdk";

    public static boolean DEBUG = true;

    public static void d(String msg) {
        d(LogMode.NONE, msg);
    }

    public static void d(LogMode mode, String msg) {
        if (DEBUG) {
            Log.d(TAG, format(mode, msg));
        }
    }

    public static void e(String msg) {
        e(LogMode.NONE, msg);
    }

    public static void e(LogMode mode, String msg) {
        Log.e(TAG, format(mode, msg));
    }

    private static String format(LogMode mode, String msg) {
        return mode == null || mode == LogMode.NONE ? String.valueOf(msg) : "[" + mode + "] " + msg;
    }
}

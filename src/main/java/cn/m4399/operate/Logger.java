/*
 * Formats the arguments with String.format and logs at debug, warning or error level under the tag
 * m4399. Formatting happens even when that level is filtered.
 */
package cn.m4399.operate;

import android.util.Log;

/**
 * printf-style log lines under the SDK's tag.
 */
public class Logger {
    static final String TAG = "m4399";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}

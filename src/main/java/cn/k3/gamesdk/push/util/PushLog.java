/*
 * Routes all push logging to the Android log under the KKKGamePush tag, gated by two static flags.
 * Errors always print. logVerbose and logDebug print when either flag is set, and the DebugOnly
 * variants print only when debugEnabled is set. Null or empty messages are dropped by every
 * method.
 */
package cn.k3.gamesdk.push.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 集中管理日志的支持、改进日志级别
 */
public class PushLog {

    /**
     * Both flags default to false, so only errors are logged until a setter is called.
     */
    private static boolean verboseEnabled = false;
    private static boolean debugEnabled = false;

    public static void setVerboseEnabled (boolean enabled) {
        verboseEnabled = enabled;
    }

    public static void setDebugEnabled (boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * VERBOSE log
     * 详细
     * @param string
     */
    public static void logVerbose (String string) {
        if ((verboseEnabled || debugEnabled)  && !TextUtils.isEmpty(string)) {
            Log.v("KKKGamePush", string);
        }
    }

    /**
     * DEBUG log
     * 调试
     * @param string
     */
    public static void logDebug (String string) {
        if ((verboseEnabled || debugEnabled)  && !TextUtils.isEmpty(string)) {
            Log.d("KKKGamePush", string);
        }
    }

    /**
     * ERROR log
     * 错误
     * @param string
     */
    public static void logError (String string) {
        if (!TextUtils.isEmpty(string)) {
            Log.e("KKKGamePush", string);
        }
    }

    /**
     * VERBOSE log (debug 模式下才打印)
     * 详细
     * @param string
     */
    public static void logVerboseDebugOnly (String string) {
        // With only verboseEnabled set, this prints nothing, unlike logVerbose.
        if (debugEnabled && !TextUtils.isEmpty(string)) {
            Log.v("KKKGamePush", string);
        }
    }


    /**
     * DEBUG log (debug 模式下才打印)
     * 调试
     * @param string
     */
    public static void logDebugOnly (String string) {
        if (debugEnabled && !TextUtils.isEmpty(string)) {
            Log.d("KKKGamePush", string);
        }
    }
}

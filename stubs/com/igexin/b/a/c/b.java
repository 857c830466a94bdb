// Stand-in for the Getui push core's log (com.igexin.b.a.c.b): each line goes to the debug logger that the app sets
// with com.igexin.sdk.PushManager.setDebugLogger.
package com.igexin.b.a.c;

import com.igexin.sdk.IUserLoggerInterface;

public class b {
    public static IUserLoggerInterface logger;

    public static void a(String s) {
        if (logger != null) {
            logger.log(s);
        }
    }
}

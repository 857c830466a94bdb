// Stand-in for the OPPO game center SDK's process helper (com.nearme.game.sdk.common.util.AppUtil):
// ends the game, its activity first, then its process.
package com.nearme.game.sdk.common.util;

import android.app.Activity;
import android.os.Process;

public class AppUtil {

    public static void exitGameProcess(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}

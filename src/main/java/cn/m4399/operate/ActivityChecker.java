package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

/**
 * Whether a context can still show a screen or a dialog.
 */
public class ActivityChecker {

    /**
     * False for null, and for an activity that is finishing or destroyed.
     */
    public static boolean isValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}

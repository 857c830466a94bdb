/*
 * Shows short toasts through SdkContext's application context, by string resource id or by text.
 * It also starts an activity from a given activity.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class ToastUtils {

    public static void show(int stringResId) {
        show(ResUtils.getString(stringResId));
    }

    public static void show(String text) {
        Toast.makeText(SdkContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

// Stand-in for the HeyTap (OPPO) push SDK's entry point (com.heytap.msp.push.HeytapPushManager):
// register answers the callback on the main looper with a register id for this device, package and
// app key.
package com.heytap.msp.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static final String SDK_VERSION = "2.1.0";

    private static Context appContext;
    private static ICallBackResultService callback;
    private static String registerId;

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void init(Context context, boolean needLog) {
        appContext = context.getApplicationContext();
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callBackResultService) {
        callback = callBackResultService;
        if (appContext == null) {
            answerRegister(-1, "init not called");
        } else if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            answerRegister(-1, "appKey or appSecret is empty");
        } else {
            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = Build.BRAND + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
            }
            registerId = UUID.nameUUIDFromBytes((androidId + "|" + appContext.getPackageName() + "|" + appKey)
                    .getBytes()).toString().replace("-", "");
            answerRegister(0, registerId);
        }
    }

    /**
     * Answers the current register id again, once register has given one.
     */
    public static void getRegister() {
        if (registerId != null) {
            answerRegister(0, registerId);
        }
    }

    /**
     * When the app's notifications are off, opens their settings page for the user.
     */
    public static void requestNotificationPermission() {
        if (appContext == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && !manager.areNotificationsEnabled()) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, appContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    private static void answerRegister(final int code, final String result) {
        final ICallBackResultService target = callback;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onRegister(code, result);
            }
        });
    }
}

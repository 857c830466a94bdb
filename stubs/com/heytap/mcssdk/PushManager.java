/*
 * Stand-in for the HeyTap (OPPO) mcs push SDK's manager (com.heytap.mcssdk.PushManager). Push is supported on
 * OPPO, OnePlus and realme devices. register answers the callback with a register id for this device, package and
 * app key; the push status and the notification status (0 on, 1 off, as the device's notification setting says)
 * answer the same callback. Answers arrive on the main looper.
 */
package com.heytap.mcssdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.Arrays;
import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    private Context context;
    private PushCallback callback;
    private String registerId;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public static boolean isSupportPush(Context context) {
        return Arrays.asList("OPPO", "ONEPLUS", "REALME").contains(Build.BRAND.trim().toUpperCase());
    }

    /** Android asks the user for notifications itself for apps that target below 33 (this app targets 30): nothing to request. */
    public void requestNotificationPermission() {
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            answer(() -> callback.onRegister(-1, null));
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = UUID.nameUUIDFromBytes((androidId + "|" + context.getPackageName() + "|" + appKey).getBytes())
                .toString().replace("-", "");
        answer(() -> callback.onRegister(0, id));
    }

    public String getPushVersionName() {
        return "3.1.0";
    }

    public int getPushVersionCode() {
        return 310;
    }

    public void setRegisterID(String registerId) {
        this.registerId = registerId;
    }

    public String getRegisterID() {
        return registerId;
    }

    /** Push is on once registered. */
    public void getPushStatus() {
        final boolean on = registerId != null;
        answer(() -> callback.onGetPushStatus(on ? 0 : -1, on ? 0 : 1));
    }

    public void getNotificationStatus() {
        answer(() -> callback.onGetNotificationStatus(0,
                context.getSystemService(NotificationManager.class).areNotificationsEnabled() ? 0 : 1));
    }

    public void openNotificationSettings() {
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void answer(Runnable answer) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}

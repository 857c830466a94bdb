// Stand-in for the Xiaomi push SDK's entry point (com.xiaomi.mipush.sdk.MiPushClient): registerPush
// gives this device a register id and delivers the "register" result, on the main looper, to the
// PushMessageReceiver subclass that the app's manifest declares (if any); arrived notification
// messages go there the same way.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    private static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext();
        final MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.<String>emptyList(), 1L,
                    "appId or appKey is empty");
        } else {
            // The register id is made on the device, a name-based UUID of ANDROID_ID (or
            // brand/model/fingerprint), package name and app id with hyphens removed, so it stays
            // the same for one device, package and app id; the SDK gets its register id from
            // Xiaomi's push service.
            String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = Build.BRAND + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
            }
            String regId = UUID.nameUUIDFromBytes((androidId + "|" + app.getPackageName() + "|" + appId)
                    .getBytes()).toString().replace("-", "");
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L, null);
        }
        Logger.log("registerPush -> " + result);
        deliver(app, result);
    }

    /**
     * Not an SDK call: the Xiaomi push service's side. A notification message that the system has
     * shown arrives; the SDK hands it to the manifest's PushMessageReceiver.
     */
    public static void notificationArrived(Context context, MiPushMessage message) {
        Logger.log("notification arrived -> " + message);
        deliver(context.getApplicationContext(), message);
    }

    private static void deliver(final Context app, final Object message) {
        final Class<?> receiverClass = findReceiver(app);
        if (receiverClass == null) {
            Logger.log("no PushMessageReceiver declared in manifest");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The receiver is built by reflection and called directly on the main looper,
                    // not through a broadcast; in the SDK a broadcast reaches the receiver's
                    // onReceive, which calls these methods.
                    PushMessageReceiver receiver = (PushMessageReceiver) receiverClass.getDeclaredConstructor().newInstance();
                    if (message instanceof MiPushCommandMessage) {
                        receiver.onReceiveRegisterResult(app, (MiPushCommandMessage) message);
                    } else {
                        receiver.onNotificationMessageArrived(app, (MiPushMessage) message);
                    }
                } catch (Exception e) {
                    Logger.log("deliver to receiver failed, " + e);
                }
            }
        });
    }

    private static Class<?> findReceiver(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS);
            if (info.receivers == null) {
                return null;
            }
            for (ActivityInfo receiverInfo : info.receivers) {
                try {
                    Class<?> cls = Class.forName(receiverInfo.name);
                    if (PushMessageReceiver.class.isAssignableFrom(cls)) {
                        return cls;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}

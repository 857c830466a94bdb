// Stand-in for the HeyTap (OPPO) push SDK's entry point (com.heytap.msp.push.HeytapPushManager):
// register answers the callback on the main looper with a register id for this device, package and
// app key; data messages go to the data message service that the app's manifest declares.
package com.heytap.msp.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.heytap.msp.push.service.DataMessageCallbackService;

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

    /**
     * Not an SDK call: the push service's side. A data message arrives; the SDK hands it, on the main
     * looper, to the manifest's DataMessageCallbackService subclass, or on a device with the older
     * ColorOS push service (legacy) to its CompatibleDataMessageCallbackService subclass.
     */
    public static void deliverDataMessage(Context context, String content, final boolean legacy) {
        final Context app = context.getApplicationContext();
        final DataMessage message = new DataMessage(content);
        final Class<?> service = findService(app, legacy ? CompatibleDataMessageCallbackService.class
                : DataMessageCallbackService.class);
        if (service == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Object instance = service.getDeclaredConstructor().newInstance();
                    if (legacy) {
                        ((CompatibleDataMessageCallbackService) instance).processMessage(app, message);
                    } else {
                        ((DataMessageCallbackService) instance).processMessage(app, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static Class<?> findService(Context context, Class<?> base) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            for (ServiceInfo serviceInfo : info.services == null ? new ServiceInfo[0] : info.services) {
                try {
                    Class<?> cls = Class.forName(serviceInfo.name);
                    if (base.isAssignableFrom(cls)) {
                        return cls;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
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

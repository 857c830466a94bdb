// Stand-in for the Getui push SDK's entry point (com.igexin.sdk.PushManager): initialize gives this
// device a client id and hands it, asynchronously and once per process, to the GTIntentService
// subclass that the app's manifest declares; pass-through messages go there the same way. The first initialize in a
// process starts the push core (com.igexin.push.core.a.e) with its timer tasks; the SDK's and the core's log lines go
// to the debug logger through the core's log (com.igexin.b.a.c.b).
package com.igexin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final String VERSION = "2.14.2.0";

    private static PushManager instance;

    private String clientId;
    private boolean clientIdDelivered;
    private int sequence;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        final Context app = context.getApplicationContext();
        String appId = getMetaString(app, "PUSH_APPID");
        if (TextUtils.isEmpty(appId)) {
            log("initialize failed, PUSH_APPID missing in manifest");
            return;
        }
        if (clientId == null) {
            clientId = UUID.nameUUIDFromBytes((deviceKey(app) + "|" + app.getPackageName() + "|" + appId)
                    .getBytes()).toString().replace("-", "");
            com.igexin.push.core.a.e.a().start(app);
        }
        log("initialize, clientid = " + clientId);
        if (clientIdDelivered) {
            return;
        }
        final Class<? extends GTIntentService> serviceClass = findIntentService(app);
        if (serviceClass == null) {
            log("no GTIntentService declared in manifest, clientid not delivered");
            return;
        }
        clientIdDelivered = true;
        final String cid = clientId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    serviceClass.getDeclaredConstructor().newInstance().onReceiveClientId(app, cid);
                } catch (Exception e) {
                    log("deliver clientid failed, " + e);
                }
            }
        });
    }

    /**
     * Not an SDK call: the Getui server's side. A pass-through message for this client arrives and
     * is handed, on the main looper, to the manifest's GTIntentService subclass.
     */
    public void transmit(Context context, byte[] payload) {
        final Context app = context.getApplicationContext();
        final Class<? extends GTIntentService> serviceClass = findIntentService(app);
        if (clientId == null || serviceClass == null) {
            log("transmit: sdk not initialized or no GTIntentService declared");
            return;
        }
        sequence++;
        final GTTransmitMessage message = new GTTransmitMessage(getMetaString(app, "PUSH_APPID"), "GT_TASK_" + sequence,
                UUID.nameUUIDFromBytes((clientId + "|" + sequence).getBytes()).toString().replace("-", ""),
                app.getPackageName(), clientId, payload);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    serviceClass.getDeclaredConstructor().newInstance().onReceiveMessageData(app, message);
                } catch (Exception e) {
                    log("deliver message failed, " + e);
                }
            }
        });
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        com.igexin.b.a.c.b.logger = logger;
        log("setDebugLogger, sdk version = " + VERSION);
    }

    public String getVersion(Context context) {
        return VERSION;
    }

    /**
     * Feedback for a pass-through message; action ids 90001-90999 are the app-defined range.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        boolean ok = clientId != null && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId)
                && actionId >= 90001 && actionId <= 90999;
        log("sendFeedbackMessage taskid = " + taskId + ", messageid = " + messageId + ", actionid = " + actionId
                + " -> " + ok);
        return ok;
    }

    private void log(String s) {
        com.igexin.b.a.c.b.a(s);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends GTIntentService> findIntentService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo serviceInfo : info.services) {
                try {
                    Class<?> cls = Class.forName(serviceInfo.name);
                    if (GTIntentService.class.isAssignableFrom(cls)) {
                        return (Class<? extends GTIntentService>) cls;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    private static String getMetaString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String deviceKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = Build.BRAND + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        }
        return androidId;
    }
}

/*
 * Connects the app's push layer to the igexin PushManager. Both initApplication and init start the
 * SDK with the given context, and the Application path also sends SDK debug logs into PushLog's
 * debug-only verbose output. The channel reports its SDK version and lists the runtime permissions
 * it needs. The static checkIntegration only diagnoses setup: it probes for the required SDK and
 * game classes by reflection, then reads the package's manifest meta-data and its declared
 * receivers, activities, services and providers, and logs each missing item as an error. It
 * changes no state.
 */
package cn.k3.gamesdk.push.impl.gt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cn.k3.gamesdk.push.impl.IPushChannel;
import cn.k3.gamesdk.push.util.PushLog;

import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;

public class GTPushChannel implements IPushChannel {
    @Override
    public void initApplication(Application context) {
        // 个推初始化
        PushManager.getInstance().initialize(context);
        // 设置Debug模式
        PushManager.getInstance().setDebugLogger(context, new IUserLoggerInterface() {
            @Override
            public void log(String s) {
                PushLog.logVerboseDebugOnly(s);
            }
        });
    }

    @Override
    public void init(Activity activity) {
        // Calls initialize again, this time with the Activity; nothing here tracks whether
        // initApplication already did so.
        PushManager.getInstance().initialize(activity);
    }

    @Override
    public ArrayList<String> getDangerousPermissions() {
        // A fresh list is built on each call, so callers may change it freely; the four entries
        // are runtime-granted permissions for phone state, external storage, and fine and coarse
        // location.
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("android.permission.READ_PHONE_STATE");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        return permissions;
    }

    @Override
    public String getChannelVersion(Context context) {
        return PushManager.getInstance().getVersion(context);
    }

    // 检查个推SDK及清单配置的接入情况，只输出日志
    public static boolean checkIntegration(Context context) {
        // The probes stop at the first class not found; the shared catch logs one message and
        // returns at once, skipping every manifest check below.
        try {
            Class.forName("com.igexin.sdk.IUserLoggerInterface");
            Class.forName("com.igexin.sdk.PushManager");
            Class.forName("com.igexin.sdk.GTIntentService");
            Class.forName("com.igexin.sdk.message.GTTransmitMessage");
            Class.forName("com.igexin.sdk.message.GTNotificationMessage");
            Class.forName("com.igexin.sdk.message.GTCmdMessage");
        } catch (ClassNotFoundException e) {
            PushLog.logError("===================== 接入检查 start =========================");
            PushLog.logError("没有GetuiSDK2.14.2.0.jar代码，请检查");
            PushLog.logError("===================== 接入检查 end=========================");
            return false;
        }

        try {
            // The game's own receiver class must also be present before the manifest is read, and
            // its absence ends the check the same way.
            Class.forName("cn.k3.game.push.GamePushReceiver");
        } catch (ClassNotFoundException e) {
            PushLog.logError("===================== 接入检查 start =========================");
            PushLog.logError("没有找到cn.k3.game.push.GamePushReceiver类，请按文档接入");
            PushLog.logError("===================== 接入检查 end=========================");
            return false;
        }

        try {
            // Any failure from here on, such as the package not being found, goes to the outer
            // handler, which prints the trace and logs a generic error instead of a list of
            // missing items.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // result collects missing meta-data keys joined by 、, and isEmpty tells the first
            // missing key from later ones. For example, with only KKK_PUSH_APPKEY and
            // PUSH_APPSECRET absent, result ends as KKK_PUSH_APPKEY、PUSH_APPSECRET.
            String result = null;
            String errorMeta = "KKK_PUSH_APPID";
            if (bundle.get(errorMeta) == null) {
                result = errorMeta;
            }

            errorMeta = "KKK_PUSH_APPKEY";
            if (bundle.get(errorMeta) == null) {
                result = TextUtils.isEmpty(result) ? errorMeta : result + "、" + errorMeta;
            }

            errorMeta = "PUSH_APPID";
            if (bundle.get(errorMeta) == null) {
                result = TextUtils.isEmpty(result) ? errorMeta : result + "、" + errorMeta;
            }

            errorMeta = "PUSH_APPKEY";
            if (bundle.get(errorMeta) == null) {
                result = TextUtils.isEmpty(result) ? errorMeta : result + "、" + errorMeta;
            }

            errorMeta = "PUSH_APPSECRET";
            if (bundle.get(errorMeta) == null) {
                result = TextUtils.isEmpty(result) ? errorMeta : result + "、" + errorMeta;
            }

            // Missing meta-data keys are only logged; the component checks below still run.
            if (!TextUtils.isEmpty(result)) {
                PushLog.logError("===================== 接入检查 start =========================");
                PushLog.logError("AndroidManifest.xml清单文件缺少" + result + "配置，请检查");
                PushLog.logError("===================== 接入检查 end=========================");
            }

            String pkg = context.getApplicationContext().getPackageName();
            PackageManager pm = context.getApplicationContext().getPackageManager();

            // Each expected component starts as its full class name and is cleared to an empty
            // string once the package declares it, so after the loops only the missing names stay
            // non-empty.
            String classGameReceiver = "cn.k3.game.push.GamePushReceiver";
            String classPushReceiver = "com.igexin.sdk.PushReceiver";
            PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_RECEIVERS);
            ActivityInfo[] activities = packageInfo.receivers;
            if (activities != null && activities.length > 0) {
                // The else-if chain lets one declared entry clear at most one name; a duplicate
                // entry just clears the same name again.
                for (ActivityInfo activityInfo : activities) {
                    if (TextUtils.equals(activityInfo.name, classGameReceiver)) {
                            classGameReceiver = "";
                    } else if (TextUtils.equals(activityInfo.name, classPushReceiver)) {
                        classPushReceiver = "";
                    }
                }
            }

            String classPermActivity = "cn.k3.gamesdk.push.util.permission.PushPermsGrantActivity";
            String classPushActivity = "com.igexin.sdk.PushActivity";
            String classGActivity = "com.igexin.sdk.GActivity";
            // Each getPackageInfo call fills only the array for its own flag, so activities,
            // services and providers each need a separate lookup.
            packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            activities = packageInfo.activities;
            if (activities != null && activities.length > 0) {
                for (ActivityInfo activityInfo : activities) {
                    if (TextUtils.equals(activityInfo.name, classPermActivity)) {
                        classPermActivity = "";
                    } else if (TextUtils.equals(activityInfo.name, classPushActivity)) {
                        classPushActivity = "";
                    } else if (TextUtils.equals(activityInfo.name, classGActivity)) {
                        classGActivity = "";
                    }
                }
            }

            String classPushService = "com.igexin.sdk.PushService";
            String classGTPushService = "cn.k3.gamesdk.push.impl.gt.GTPushService";
            String classGTIntentService = "cn.k3.gamesdk.push.impl.gt.GTPushIntentService";
            packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES);
            ServiceInfo[] serviceInfos = packageInfo.services;
            if (serviceInfos != null && serviceInfos.length > 0) {
                for (ServiceInfo serviceInfo : serviceInfos) {
                    if (TextUtils.equals(serviceInfo.name, classPushService)) {
                        classPushService = "";
                    } else if (TextUtils.equals(serviceInfo.name, classGTPushService)) {
                        classGTPushService = "";
                    } else if (TextUtils.equals(serviceInfo.name, classGTIntentService)) {
                        classGTIntentService = "";
                    }
                }
            }

            String classProvider = "cn.k3.gamesdk.push.util.KKKPushContentProvider";
            packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_PROVIDERS);
            ProviderInfo[] providerInfos = packageInfo.providers;
            if (providerInfos != null && providerInfos.length > 0) {
                for (ProviderInfo providerInfo : providerInfos) {
                    if (TextUtils.equals(providerInfo.name, classProvider)) {
                        classProvider = "";
                    }
                }
            }

            if (!TextUtils.isEmpty(classGameReceiver) || !TextUtils.isEmpty(classPushReceiver) ||
                    !TextUtils.isEmpty(classPermActivity) || !TextUtils.isEmpty(classPushActivity) || !TextUtils.isEmpty(classGActivity) ||
                    !TextUtils.isEmpty(classPushService) || !TextUtils.isEmpty(classGTPushService) || !TextUtils.isEmpty(classGTIntentService) ||
                    !TextUtils.isEmpty(classProvider)) {

                // Joining all nine names leaves just the missing ones, run together. The two
                // replace calls put a CRLF before each com. and cn. prefix so every name lands on
                // its own line. For example, a missing GamePushReceiver and PushService give
                // \r\ncn.k3.game.push.GamePushReceiver\r\ncom.igexin.sdk.PushService.
                String mCurError = classGameReceiver + classPushReceiver + classPermActivity + classPushActivity + classGActivity + classPushService +
                        classGTPushService + classGTIntentService + classProvider;
                mCurError = mCurError.replace("com.", "\r\ncom.");
                mCurError = mCurError.replace("cn.", "\r\ncn.");
                PushLog.logError("===================== 接入检查 start =========================");
                PushLog.logError("清单文件缺少以下配置：" + mCurError);
                PushLog.logError("===================== 接入检查 end=========================");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.logError("检查异常");
        }
        return false;
    }
}

/*
 * Plugs MiPush into the IPushChannel interface. isPushConfigured gates the channel: the MiPush SDK
 * classes must be on the classpath, and the manifest meta-data must hold an app ID, an app key and
 * an enable flag. initApplication registers with MiPush from the main process only, using the same
 * two meta-data values, and routes the SDK logger into PushLog. init only logs. The channel also
 * reports the runtime permissions it needs and a fixed version string.
 */
package cn.k3.gamesdk.push.impl.xm;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.k3.gamesdk.push.impl.IPushChannel;
import cn.k3.gamesdk.push.util.PushLog;
import cn.k3.gamesdk.push.util.PushUtils;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 小米推送端实现
 */
public class XMPushChannelImpl implements IPushChannel {

    /**
     * 检查小米推送是否可用
     * 1，是否有小米推送代码
     * 2，是否有小米推送相关的配置
     * @param context
     * @return
     */
    public static boolean isPushConfigured(Context context) {

        // 第一步  检测小米的推送代码是否存在于工程中
        try {
            // Class.forName throws ClassNotFoundException for a missing class, so one absent SDK
            // class makes the whole check return false.
            Class.forName("com.xiaomi.mipush.sdk.MiPushClient");
            Class.forName("com.xiaomi.mipush.sdk.MiPushCommandMessage");
            Class.forName("com.xiaomi.mipush.sdk.MiPushMessage");
            Class.forName("com.xiaomi.mipush.sdk.PushMessageReceiver");
            Class.forName("com.xiaomi.mipush.sdk.ErrorCode");
        } catch (ClassNotFoundException error) {
            PushLog.logVerboseDebugOnly("XMPushChannelImpl check -> 无小米推送代码");
            return false;
        }

        boolean checked = false;

        // 第二步 检测 AndroidManifest.xml 是否存在小米推送相关设置
        try {
            // If the manifest declares no meta-data at all, metaData is null; the
            // NullPointerException from the get call below is caught and yields false.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            Object obj;

            // 检查 PUSH_XIAOMI_APP_ID
            obj = metaData.get("PUSH_XIAOMI_APP_ID");
            // Only a missing value or an empty String fails here; a present value of another type
            // passes.
            if (obj == null) {
                PushLog.logVerboseDebugOnly("XMPushChannelImpl check -> 无小米推送配置PUSH_XIAOMI_APP_ID");
                return false;
            } else if (obj instanceof String && TextUtils.isEmpty((String) obj)) {
                PushLog.logVerboseDebugOnly("XMPushChannelImpl check -> 小米推送配置PUSH_XIAOMI_APP_ID值为空");
                return false;
            }

            // 检查 PUSH_XIAOMI_APP_KEY
            obj = metaData.get("PUSH_XIAOMI_APP_KEY");
            if (obj == null) {
                PushLog.logVerboseDebugOnly("XMPushChannelImpl check -> 无小米推送配置PUSH_XIAOMI_APP_KEY");
                return false;
            } else if (obj instanceof String && TextUtils.isEmpty((String) obj)) {
                PushLog.logVerboseDebugOnly("XMPushChannelImpl check -> 小米推送配置PUSH_XIAOMI_APP_KEY值为空");
                return false;
            }

            // 检查 PUSH_XIAOMI_ENABLE
            obj = metaData.get("PUSH_XIAOMI_ENABLE");
            if (obj == null) {
                PushLog.logVerboseDebugOnly("XMPushChannelImpl check -> 无小米推送配置PUSH_XIAOMI_ENABLE");
                return false;
            } else if (obj instanceof Boolean) {
                boolean enableVal = (boolean) obj;
                if (!enableVal) {
                    PushLog.logVerboseDebugOnly("XMPushChannelImpl check -> 小米推送配置PUSH_XIAOMI_ENABLE != true");
                    return false;
                }
            } else {
                PushLog.logVerboseDebugOnly("XMPushChannelImpl check -> 小米推送配置PUSH_XIAOMI_ENABLE != true");
                return false;
            }

            checked = true;

        } catch (Exception e) {
            PushLog.logVerboseDebugOnly("XMPushChannelImpl check -> 小米推送配置检查异常");
            e.printStackTrace();
            return false;
        }

        return checked;
    }


    @Override
    public void initApplication(Application application) {
        // 读取 AndroidManifest 中的参数并去除空格
        String mPushXiaomiAppId = PushUtils.getMetaData(application, "PUSH_XIAOMI_APP_ID").trim();
        String mPushXiaomiAppKey = PushUtils.getMetaData(application, "PUSH_XIAOMI_APP_KEY").trim();
        // 只在主进程中注册
        if(isMainProcess(application)) {
            PushLog.logVerboseDebugOnly("PUSH_XIAOMI_APP_ID=" + mPushXiaomiAppId);
            PushLog.logVerboseDebugOnly("PUSH_XIAOMI_APP_KEY=" + mPushXiaomiAppKey);
            MiPushClient.registerPush(application, mPushXiaomiAppId, mPushXiaomiAppKey);
        }
        Logger.setLogger(application, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                // Only the throwable's message is logged, not its stack trace.
                PushLog.logVerboseDebugOnly(content + " 异常：" + t.getMessage());
            }

            @Override
            public void log(String content) {
                PushLog.logVerboseDebugOnly("小米日志：" + content);
            }
        });
    }

    /**
     * Looks up this process in the running-process list by pid and accepts it only if its name
     * equals the package name. A secondary process named like "package:remote" has a suffix and
     * yields false, and so does a pid missing from the list.
     */
    private boolean isMainProcess(Application application) {
        boolean isMainProcess = false;
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }
        return isMainProcess;
    }

    @Override
    public void init(Activity activity) {
        PushLog.logVerboseDebugOnly("小米初始化");
    }

    @Override
    public ArrayList<String> getDangerousPermissions() {
        // Both are dangerous permissions the caller has to request at runtime. A new list is built
        // on each call.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        return permissions;
    }

    @Override
    public String getChannelVersion(Context context) {
        // A fixed string that is not read from the SDK at runtime.
        return "3.8.5";
    }
}

/*
 * Huawei HMS push channel for the SDK's IPushChannel contract. The static isAvailable check
 * decides whether the channel may be used: it needs the HMS classes on the classpath,
 * agconnect-services.json in the assets root, and PUSH_HUAWEI_APP_ID plus a true
 * PUSH_HUAWEI_ENABLE in the manifest meta-data. initApplication must run first so that AGConnect
 * reads its config from assets. init then fetches a token on a background thread, hands a
 * non-empty token to PushManager2.registerDevice, and asks HMS to turn push on.
 */
package cn.k3.gamesdk.push.impl.hw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.k3.gamesdk.push.impl.IPushChannel;
import cn.k3.gamesdk.push.impl.PushManager2;
import cn.k3.gamesdk.push.util.PushLog;
import cn.k3.gamesdk.push.util.PushUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 华为第三方推送
 */
public class HwPushChannel implements IPushChannel {

    /**
     * 检测是否可用华为推送
     * 1.检测是否有华为推送代码
     * 2.检测是否有agconnect-services.json文件
     * 3.检测是否meta-data中是否配置好
     */
    public static boolean isAvailable(Context context) {
        //1.检测是否有华为推送代码
        try {
            // Loading each class by name detects whether the HMS push libraries are packaged; the
            // first missing one makes the channel unavailable.
            Class.forName("com.huawei.hms.aaid.HmsInstanceId");
            Class.forName("com.huawei.hms.push.HmsMessaging");
            Class.forName("com.huawei.hms.push.HmsMessageService");
            Class.forName("com.huawei.hms.push.RemoteMessage");
            Class.forName("com.huawei.hms.push.SendException");
            Class.forName("com.huawei.hms.common.ApiException");
        } catch (ClassNotFoundException e) {
            PushLog.logVerboseDebugOnly("HWPushChannelImpl check -> 无华为推送代码");
            return false;
        }
        //2.检测是否有agconnect-services.json文件
        if (!hasAgconnectConfig(context)) {
            PushLog.logVerboseDebugOnly("HWPushChannelImpl check -> 无华为agconnect-services.json文件不存在");
            return false;
        }
        //3.检测是否meta-data中是否配置好
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all; the
            // NullPointerException from get() is then caught below and also reports false.
            Bundle metaData = appInfo.metaData;
            //PUSH_HUAWEI_APP_ID = 华为官方平台AppId
            Object appId = metaData.get("PUSH_HUAWEI_APP_ID");
            if (appId == null) {
                PushLog.logVerboseDebugOnly("HWPushChannelImpl check -> 无华为推送配置PUSH_HUAWEI_APP_ID");
                return false;
            }
            // Only an empty String is rejected here; the manifest parser turns a numeric value
            // into an Integer, which passes this check.
            if (appId instanceof String && TextUtils.isEmpty((String) appId)) {
                PushLog.logVerboseDebugOnly("HWPushChannelImpl check -> 华为推送配置PUSH_HUAWEI_APP_ID值为空");
                return false;
            }

            //PUSH_HUAWEI_ENABLE = true/false
            Object enable = metaData.get("PUSH_HUAWEI_ENABLE");
            if (enable == null) {
                PushLog.logVerboseDebugOnly("HWPushChannelImpl check -> 无华为推送配置PUSH_HUAWEI_ENABLE");
                return false;
            }
            // The manifest parser stores android:value="true" as a Boolean, so a String such as
            // "yes" fails the type test and only a Boolean true passes.
            if (enable instanceof Boolean != true) {
                PushLog.logVerboseDebugOnly("HWPushChannelImpl check -> 华为推送配置PUSH_HUAWEI_ENABLE != true");
                return false;
            } else if (!(Boolean) enable) {
                PushLog.logVerboseDebugOnly("HWPushChannelImpl check -> 华为推送配置PUSH_HUAWEI_ENABLE != true");
                return false;
            }

        } catch (Exception e) {
            PushLog.logVerboseDebugOnly("HWPushChannelImpl check -> 华为推送配置检查异常");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static boolean hasAgconnectConfig(Context mContext) {
        AssetManager assetManager = mContext.getAssets();
        try {
            // Listing "" returns the names at the top level of assets, so the file is found only
            // there and not in a subfolder; an IOException counts as absent.
            String[] files = assetManager.list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equals("agconnect-services.json")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * App初始化
     *
     * @param application
     */
    @Override
    public void initApplication(Application application) {
        //华为推送，初始化AGConnect
        AGConnectServicesConfig.fromContext(application).overlayWith(new LazyInputStream(application) {
            @Override
            public InputStream get(Context context) {
                // Returns null when the asset cannot be opened; the exception is only printed.
                InputStream in = null;
                try {
                    in = context.getAssets().open("agconnect-services.json");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return in;
            }
        });
        // Registers the Application with HMS after the AGConnect config overlay has been set up.
        HuaweiMobileServicesUtil.setApplication(application);
    }

    /**
     * 初始化推送通道
     *
     * @param activity
     */
    @Override
    public void init(Activity activity) {
        // 华为推送
        String PUSH_HUAWEI_APP_ID = PushUtils.getMetaData(activity, "PUSH_HUAWEI_APP_ID");
        // The app id comes from the meta-data checked in isAvailable and is passed straight to the
        // token request.
        PushLog.logVerboseDebugOnly("PUSH_HUAWEI_APP_ID=" + PUSH_HUAWEI_APP_ID);

        // 获取华为Push通道凭证
        requestToken(activity, PUSH_HUAWEI_APP_ID);

        // 开关华为通道
        switchPush(activity, true);
    }

    /**
     * 设置危险权限
     */
    @Override
    public ArrayList<String> getDangerousPermissions() {
        // A new list is built on each call, holding the two external storage permissions.
        ArrayList<String> dangerousPermissions = new ArrayList<>();
        dangerousPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        dangerousPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
        return dangerousPermissions;
    }

    @Override
    public String getChannelVersion(Context context) {
        // A fixed string, not read from the HMS library at runtime.
        return "4.0.3.302";
    }

    /**
     * 获取华为Push通道凭证
     *
     * @param activity
     * @param appId
     */
    private void requestToken(final Activity activity, final String appId) {
        // Each call starts its own thread for the token request, so init returns before the token
        // is known, and registration with PushManager2 happens later on that thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 1.获取token
                    String token = HmsInstanceId.getInstance(activity).getToken(appId, "HCM");
                    PushLog.logVerboseDebugOnly("huawei get token:" + token);
                    // An empty or null token is logged but not registered; an ApiException is
                    // logged as an error and nothing is retried.
                    if (!TextUtils.isEmpty(token)) {
                        PushManager2.getInstance().registerDevice(activity, token);
                    }
                } catch (ApiException e) {
                    PushLog.logError("huawei get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * 开关华为Push
     *
     * @param activity
     * @param enable
     */
    private void switchPush(final Activity activity, final boolean enable) {
        // The result arrives asynchronously through the listener, which only logs success or the
        // failure message.
        if (enable) {
            HmsMessaging.getInstance(activity).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        PushLog.logDebugOnly("turnOnPush Complete");
                    } else {
                        // On failure the task's exception supplies the message that is logged.
                        String err = "turnOnPush failed: cause=" + task.getException().getMessage();
                        PushLog.logDebugOnly(err);
                    }
                }
            });
        } else {
            HmsMessaging.getInstance(activity).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        PushLog.logDebugOnly("turnOffPush Complete");
                    } else {
                        String err = "turnOffPush  failed: cause =" + task.getException().getMessage();
                        PushLog.logDebugOnly(err);
                    }
                }
            });
        }
    }
}

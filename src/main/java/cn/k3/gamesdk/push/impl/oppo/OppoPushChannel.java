/*
 * OPPO (HeyTap) push channel for the IPushChannel contract. isAvailable requires the HeyTap
 * classes plus the manifest meta-data PUSH_OPPO_APP_KEY, PUSH_OPPO_APP_SECRET and a Boolean true
 * PUSH_OPPO_ENABLE. initApplication stores the Application, initialises HeyTap and registers with
 * the key and secret. Registration results come back asynchronously to callbackService, which on
 * success passes the register id to PushManager2.registerDevice using the stored Application. init
 * only hooks the given activity's lifecycle, so that each resume asks HeyTap for notification
 * permission one second later.
 */
package cn.k3.gamesdk.push.impl.oppo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.k3.gamesdk.push.impl.IPushChannel;
import cn.k3.gamesdk.push.impl.PushManager2;
import cn.k3.gamesdk.push.util.ActivityLifecycleManager;
import cn.k3.gamesdk.push.util.ActivityStateListener;
import cn.k3.gamesdk.push.util.PushLog;
import cn.k3.gamesdk.push.util.PushUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.ArrayList;

/**
 * OPPO第三方推送
 */
public class OppoPushChannel implements IPushChannel {
    /**
     * 检测是否可用OPPO推送
     * 1.检测是否有OPPO推送代码
     * 2.检测是否meta-data中是否配置好
     */
    public static boolean isAvailable(Context context) {
        //1.检测是否有OPPO推送代码
        try {
            // Each lookup confirms a HeyTap class the channel or its services use; the first
            // missing one makes the channel unavailable.
            Class.forName("com.heytap.msp.push.HeytapPushManager");
            Class.forName("com.heytap.msp.push.service.DataMessageCallbackService");
            Class.forName("com.heytap.msp.push.service.CompatibleDataMessageCallbackService");
            Class.forName("com.heytap.msp.push.callback.ICallBackResultService");
            Class.forName("com.heytap.msp.push.mode.DataMessage");
        } catch (ClassNotFoundException e) {
            PushLog.logVerboseDebugOnly("OppoPushChannelImpl check -> 无OPPO推送代码");
            return false;
        }
        //2.检测是否meta-data中是否配置好
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data yields a null bundle; the NullPointerException from
            // get() falls into the catch below and returns false.
            Bundle metaData = appInfo.metaData;
            //PUSH_OPPO_APP_KEY
            Object appKey = metaData.get("PUSH_OPPO_APP_KEY");
            if (appKey == null) {
                PushLog.logVerboseDebugOnly("OppoPushChannelImpl check -> 无OPPO推送配置PUSH_OPPO_APP_KEY");
                return false;
            }
            // Only an empty String is rejected; a value the manifest parser stored as another
            // type, such as an Integer, passes.
            if (appKey instanceof String && TextUtils.isEmpty((String) appKey)) {
                PushLog.logVerboseDebugOnly("OppoPushChannelImpl check -> OPPO推送配置PUSH_OPPO_APP_KEY值为空");
                return false;
            }
            //PUSH_OPPO_APP_SECRET
            Object appSecret = metaData.get("PUSH_OPPO_APP_SECRET");
            if (appSecret == null) {
                PushLog.logVerboseDebugOnly("OppoPushChannelImpl check -> 无OPPO推送配置PUSH_OPPO_APP_SECRET");
                return false;
            }
            if (appSecret instanceof String && TextUtils.isEmpty((String) appSecret)) {
                PushLog.logVerboseDebugOnly("OppoPushChannelImpl check -> OPPO推送配置PUSH_OPPO_APP_SECRET值为空");
                return false;
            }
            //PUSH_OPPO_ENABLE = true/false
            Object enable = metaData.get("PUSH_OPPO_ENABLE");
            if (enable == null) {
                PushLog.logVerboseDebugOnly("OppoPushChannelImpl check -> 无OPPO推送配置PUSH_OPPO_ENABLE");
                return false;
            }
            // The flag must be a Boolean and true; a String value fails the type test first.
            if (enable instanceof Boolean != true) {
                PushLog.logVerboseDebugOnly("OppoPushChannelImpl check -> OPPO推送配置PUSH_OPPO_ENABLE != true");
                return false;
            } else if (!(Boolean) enable) {
                PushLog.logVerboseDebugOnly("OppoPushChannelImpl check -> OPPO推送配置PUSH_OPPO_ENABLE != true");
                return false;
            }
        } catch (Exception e) {
            PushLog.logVerboseDebugOnly("OppoPushChannelImpl check -> OPPO推送配置检查异常");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * App初始化
     *
     * @param application
     */
    @Override
    public void initApplication(Application application) {
        try {
            // Stored before registration because callbackService reads this field when onRegister
            // fires.
            this.application = application;
            PushLog.logDebugOnly("OPush推送服务SDK版本：" + HeytapPushManager.getSDKVersion());
            String appKey = PushUtils.getMetaData(application, "PUSH_OPPO_APP_KEY");
            String appSecret = PushUtils.getMetaData(application, "PUSH_OPPO_APP_SECRET");
            // The secret is masked in the log; only the key is printed.
            PushLog.logDebugOnly("appKey=" + appKey + " appSecret=***");
            //初始化OPPO推送
            HeytapPushManager.init(application, true);
            HeytapPushManager.register(application,
                    appKey, appSecret, callbackService);
        } catch (Exception e) {
            // Any failure during setup is only printed, so the channel can stay unregistered
            // without the caller being told.
            e.printStackTrace();
        }
    }

    /**
     * Receives HeyTap's asynchronous results; apart from onRegister, every callback only logs its
     * codes.
     */
    private ICallBackResultService callbackService = new ICallBackResultService() {
        @Override
        public void onRegister(int responseCode, String registerID) {
            // Code 0 means success: the id is kept in registerId and, when non-empty, registered
            // with PushManager2 through the Application saved in initApplication.
            if (responseCode == 0) {
                registerId = registerID;
                PushLog.logDebugOnly("OPPO注册成功，registerId:" + registerID);
                if (!TextUtils.isEmpty(registerID)) {
                    PushManager2.getInstance().registerDevice(application, registerID);
                }
            } else {
                PushLog.logDebugOnly("OPPO注册失败，code=" + responseCode + ",msg=" + registerID);
                // On failure the second argument carries the error message, which is logged, and
                // then HeytapPushManager.getRegister() is called.
                HeytapPushManager.getRegister();
            }
        }

        @Override
        public void onUnRegister(int responseCode) {
            if (responseCode == 0) {
                PushLog.logDebugOnly("注销成功, code=" + responseCode);
            } else {
                PushLog.logDebugOnly("注销失败, code=" + responseCode);
            }
        }

        @Override
        public void onGetPushStatus(final int code, int status) {
            // Both code and status must be 0 to be logged as normal; any other pair is logged as
            // an error.
            if (code == 0 && status == 0) {
                PushLog.logDebugOnly("Push状态正常, code=" + code + "," + "status=" + status);
            } else {
                PushLog.logDebugOnly("Push状态错误, code=" + code + "," + "status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(final int code, int status) {
            if (code == 0 && status == 0) {
                PushLog.logDebugOnly("通知状态正常, code=" + code + "," + "status=" + status);
            } else {
                PushLog.logDebugOnly("通知状态错误, code=" + code + "," + "status=" + status);
            }
        }

        /**
         * 设置推送时间回调
         *
         * @param code   错误码
         * @param result 结果
         */
        @Override
        public void onSetPushTime(int code, String result) {
            // The set-push-time result is only summarised into a debug log.
            final String summary = "SetPushTime, code=" + code + ",result:" + result;
            PushLog.logDebugOnly(summary);
        }

    };

    private String registerId;
    private Application application;

    /**
     * 初始化推送通道
     *
     * @param activity
     */
    @Override
    public void init(Activity activity) {
        try {
            //OPPO-弹框处理
            Handler handler = new Handler() {
                @Override
                public void dispatchMessage(@NonNull Message msg) {
                    super.dispatchMessage(msg);
                    if (msg.what == 111) {
                        HeytapPushManager.requestNotificationPermission();
                    }
                }
            };
            // The listener is registered in ActivityLifecycleManager under the given activity's
            // class name.
            ActivityLifecycleManager.getInstance().registerListener(activity.getClass().getName(), new ActivityStateListener() {
                @Override
                public void onActivityStarted(Activity activity) {
                    PushLog.logVerboseDebugOnly("onActivityStarted " + activity.getClass().getName());
                }

                // Every resume queues another message 111 one second later, so each return to the
                // activity triggers a new notification permission request; the other callbacks
                // only log.
                @Override
                public void onActivityResumed(Activity activity) {
                    PushLog.logVerboseDebugOnly("onActivityResumed " + activity.getClass().getName());
                    // 延迟1s 请求通知权限
                    handler.sendEmptyMessageDelayed(111, 1000L);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    PushLog.logVerboseDebugOnly("onActivityPaused " + activity.getClass().getName());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    PushLog.logVerboseDebugOnly("onActivityStopped " + activity.getClass().getName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    PushLog.logVerboseDebugOnly("onActivitySaveInstanceState " + activity.getClass().getName());
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    PushLog.logVerboseDebugOnly("onActivityDestroyed " + activity.getClass().getName());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置危险权限
     */
    @Override
    public ArrayList<String> getDangerousPermissions() {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public String getChannelVersion(Context context) {
        // Read from the HeyTap SDK at runtime, unlike the fixed version string of the Huawei
        // channel.
        return HeytapPushManager.getSDKVersion();
    }
}

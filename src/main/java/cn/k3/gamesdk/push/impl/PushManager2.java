package cn.k3.gamesdk.push.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.k3.gamesdk.push.IKKKPush;
import cn.k3.gamesdk.push.KKKPushCallback;
import cn.k3.gamesdk.push.api.PushRegistrar;
import cn.k3.gamesdk.push.api.TokenCallback;
import cn.k3.gamesdk.push.entity.KKKAlarmMessage;
import cn.k3.gamesdk.push.impl.gt.GTPushChannel;
import cn.k3.gamesdk.push.impl.hw.HwPushChannel;
import cn.k3.gamesdk.push.impl.oppo.OppoPushChannel;
import cn.k3.gamesdk.push.impl.xm.XMPushChannelImpl;
import cn.k3.gamesdk.push.util.ActivityLifecycleManager;
import cn.k3.gamesdk.push.util.PushBroadcastHelper;
import cn.k3.gamesdk.push.util.PushLog;
import cn.k3.gamesdk.push.util.PushUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Process-wide facade that picks one vendor push channel and forwards calls to it.
 */
public class PushManager2 implements IKKKPush{

    private static PushManager2 instance = null;
    private IPushChannel channel;
    private Activity activity;
    private String channelName = null;
    private String deviceId; //设备id
    private String token; //推送渠道的token

    private PushManager2() {
    }

    /**
     * Lazily created singleton. Its state, including the chosen channel, lasts for the whole
     * process.
     */
    public static PushManager2 getInstance() {
        if (instance == null) {
            instance = new PushManager2();
        }
        return instance;
    }

    /**
     * 调用初始化
     *
     * @param application
     */
    @Override
    public void initApplication(Application application) {
        PushLog.setDebugEnabled(PushUtils.isOwnDebug(application));
        PushLog.logVerbose("调用接口：initApplication");
        PushLog.logVerbose("start initializing sdk");
        PushLog.logVerbose("acme push sdk version = 2.0.2");
        //检查推送相关配置
        GTPushChannel.checkIntegration(application);
        if (PushUtils.isMainProcess(application)) {
            PushLog.logVerbose("在主进程");
            // Lifecycle tracking is registered only in the main process. Other processes get none.
            application.registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        } else {
            PushLog.logVerbose("在非主进程");
        }
        //1、确定推送渠道
        channelName = resolveChannel(application);
        //2、根据渠道创建实例对象
        switch (channelName) {
            // resolveChannel only ever yields one of these four names, so a channel is always
            // created here.
            case "getui":
                channel = new GTPushChannel();
                break;
            case "huawei":
                channel = new HwPushChannel();
                break;
            case "xiaomi":
                channel = new XMPushChannelImpl();
                break;
            case "oppo":
                channel = new OppoPushChannel();
                break;
        }
        PushLog.logVerboseDebugOnly("推送渠道：" + channelName);
        //3、调用对应推送渠道的初始化方法
        if (channel != null)
            channel.initApplication(application);
    }

    /**
     * 推送的基本初始化操作
     *
     * @param activity
     */
    @Override
    public void init(Activity activity) {
        PushLog.logVerbose("调用接口：init");
        if (activity == null) {
            PushLog.logError("init调用失败，参数activity不能为空");
        } else {
            this.activity = activity;
            // channel stays null until initApplication has run. In that case init only stores the
            // Activity.
            if (channel != null)
                channel.init(activity);
        }
    }

    /**
     * 绑定标签
     */
    @Override
    public void bindTag(Context context, List<Integer> tags, KKKPushCallback callback) {
        PushLog.logVerbose("调用接口：bindTag");
        if (context == null) {
            PushLog.logError("bindTag调用失败，参数activity不能为空");
            if (callback != null)
                callback.finish(false, "绑定标签失败，参数tag不能为空");
        } else if (tags == null || tags.size() <= 0) {
            // Null and empty tag lists are both rejected before any request is made.
            PushLog.logError("bindTag调用失败，参数tags不能为空");
            if (callback != null)
                callback.finish(false, "绑定标签失败，参数tags不能为空");
        } else {
            // Tags are sent with the cached channel name, token and device id. The device id can
            // still be null before registration completes.
            String channel = resolveChannel(context);
            PushRegistrar.bindTags(context, channel, getToken(context), getDeviceId(context), tags, callback);
        }
    }

    /**
     * 解绑标签
     *
     * @param context
     * @param tags     标签
     * @param callback 解绑结果回调
     */
    @Override
    public void unbindTag(Context context, List<Integer> tags, KKKPushCallback callback) {
        PushLog.logVerbose("调用接口：unbindTag");
        if (context == null) {
            PushLog.logError("unbindTag调用失败，参数activity不能为空");
            if (callback != null)
                callback.finish(false, "解绑标签失败，参数tag不能为空");
        } else if (tags == null || tags.size() <= 0) {
            PushLog.logError("unbindTag调用失败，参数tags不能为空");
            if (callback != null)
                callback.finish(false, "解绑标签失败，参数tags不能为空");
        } else {
            String channel = resolveChannel(context);
            PushRegistrar.unbindTags(context, channel, getToken(context), getDeviceId(context), tags, callback);
        }
    }

    /**
     * 设置定时器
     *
     * @param context
     * @param alarmMessage  闹钟message
     * @param triggerTime   到点触发的时间
     * @param isCycle       是否循环触发
     * @param notifyType    通知类型，取值0-3
     */
    @Override
    public void setAlarm(Context context, KKKAlarmMessage alarmMessage, Calendar triggerTime, boolean isCycle, int notifyType) {
        PushLog.logVerbose("调用接口：setAlarm");
        // Checks run in this order and the first failure is only logged. There is no callback, so
        // the caller gets no result.
        if (context == null) {
            PushLog.logError("setAlarm调用失败，参数context不能为空");
        }else if (alarmMessage == null) {
            PushLog.logError("setAlarm调用失败，参数alarmMessage不能为空");
        }else if (TextUtils.isEmpty(alarmMessage.getMessageId())) {
            PushLog.logError("setAlarm调用失败，参数alarmMessage->messageId不能为空");
        }else if (triggerTime == null) {
            PushLog.logError("setAlarm调用失败，参数triggerTime不能为空");
        }else if ((Calendar.getInstance().getTimeInMillis() > triggerTime.getTimeInMillis())) {
            PushLog.logError("setAlarm调用失败，参数triggerTime不能小于当前时间");
        }else if ((notifyType < 0) || (notifyType > 3)) {
            PushLog.logError("setAlarm调用失败，参数notifyType取值范围不能超过0-3");
        }else {
            PushBroadcastHelper.scheduleAlarm(context, alarmMessage, triggerTime,  isCycle, notifyType);
        }
    }

    /**
     * 取消定时器
     *
     * @param context
     * @param alarmMessageId  message唯一标识Id
     */
    @Override
    public void cancelAlarm(Context context, String alarmMessageId) {
        PushLog.logVerbose("调用接口：cancelAlarm");
        if (context == null) {
            PushLog.logError("cancelAlarm调用失败，参数context不能为空");
        } else if (TextUtils.isEmpty(alarmMessageId)) {
            PushLog.logError("cancelAlarm调用失败，参数alarmMessageId不能为空");
        } else {
            PushBroadcastHelper.cancelAlarm(context, alarmMessageId);
        }
    }

    /**
     * 是否开启debug模式
     *
     * @param isDebug true：打印日志
     */
    @Override
    public void setDebugMode(boolean isDebug) {
        // Logging is enabled first so that this call itself appears when debug is turned on.
        PushLog.setVerboseEnabled(isDebug);
        PushLog.logVerbose("调用接口：setDebugMode " + isDebug);
    }

    /**
     * 检查并设置对应推送渠道
     *
     * @param context
     */

    public String resolveChannel(Context context) {
        // The first result is cached, so brand detection and the availability checks run once per
        // process.
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        PushLog.logVerboseDebugOnly("手机品牌：" + Build.BRAND);
        // The brand is trimmed and upper-cased, so " Honor" matches "HONOR" and goes through the
        // Huawei check.
        switch (Build.BRAND.trim().toUpperCase()) {
            case "HONOR":
            case "HUAWEI":
                // A vendor brand without a usable vendor SDK falls back to getui.
                if (HwPushChannel.isAvailable(context))
                    channelName = "huawei";
                else
                    channelName = "getui";
                break;
            case "XIAOMI":
                if (XMPushChannelImpl.isPushConfigured(context))
                    channelName = "xiaomi";
                else
                    channelName = "getui";
                break;
            case "OPPO":
                if (OppoPushChannel.isAvailable(context))
                    channelName = "oppo";
                else
                    channelName = "getui";
                break;
        }
        // Brands not listed in the switch also end up on getui.
        if (TextUtils.isEmpty(channelName))
            channelName = "getui";
        return channelName;
    }

    /**
     * 设置并缓存deviceId
     *
     * @param context
     * @param deviceId
     */
    public void setDeviceId(Context context, String deviceId) {
        // A null context or empty id is ignored and the previous value is kept. The id is
        // persisted so getDeviceId can restore it in a later run.
        if (context != null && !TextUtils.isEmpty(deviceId)) {
            this.deviceId = deviceId;
            PushUtils.saveCache(context, "qwert", this.deviceId);
        }
    }

    public String getDeviceId(Context context) {
        // Memory is checked first, then the persisted cache. Returns null if nothing was ever
        // stored.
        if (!TextUtils.isEmpty(this.deviceId)) return this.deviceId;
        if (context != null) {
            this.deviceId = PushUtils.getCache(context, "qwert", null);
        }
        return this.deviceId;
    }

    /**
     * 设置并缓存token
     *
     * @param context
     * @param token
     */
    public void setToken(Context context, String token) {
        if (context != null && !TextUtils.isEmpty(token)) {
            this.token = token;
            PushUtils.saveCache(context, "asdfg", this.token);
        }
    }

    public String getToken(Context context) {
        if (!TextUtils.isEmpty(this.token)) return this.token;
        if (context != null) {
            this.token = PushUtils.getCache(context, "asdfg", null);
        }
        return this.token;
    }

    /**
     * 注册设备
     *
     * @param context
     * @param token   推送渠道的token
     */
    public void registerDevice(Context context, String token) {
        long currentTime = System.currentTimeMillis();
        // This is read before setToken below, so the comparison is against the previous token.
        String oldToken = getToken(context);
        //防抖-两次请求注册时间间隔太短，并且token相同，则不走注册逻辑
        long lastRegisterTime = PushUtils.getCacheLong(context, "lastregistertime", 0L);
        // Debounce: a call with the same token within 2000 ms is skipped. With the last call at
        // 10000, a call at 11999 is skipped and one at 12000 runs. A different token always runs,
        // and the very first call sees 0 and proceeds.
        if (currentTime - lastRegisterTime < 2000 && TextUtils.equals(oldToken, token)) {
            return;
        }
        //存储token
        setToken(context, token);
        //存储时间
        PushUtils.saveCacheLong(context, "lastregistertime", currentTime);
        // The time is saved before the request, so even a failed registration blocks a repeat with
        // the same token for 2 s.
        String channel = resolveChannel(context);
        PushRegistrar.register(context, channel, token, new TokenCallback() {
            @Override
            public void onResult(String deviceId) {
                // The returned id is cached and broadcast. An empty id is not cached but is still
                // broadcast.
                setDeviceId(context, deviceId);
                //发广播
                PushBroadcastHelper.sendDeviceIdCallback(context, deviceId);
            }
        });
    }

    /**
     * 设置别名
     *
     * @param context
     * @param alias   别名号码
     * @param pushFunction 推送的方式
     */
    public void bindAlias(Context context, String alias, int pushFunction) {
        String channel = resolveChannel(context);
        // Alias requests carry only the token, not the device id.
        PushRegistrar.bindAlias(context, channel, getToken(context), alias, pushFunction);
    }

    /**
     * This is null until resolveChannel has run.
     */
    public String getChannelName() {
        return channelName;
    }
}

/*
 * Holds one lazily created KKKPushSdk whose methods each pass their arguments straight to
 * PushManager2.getInstance(), adding no checks or state of their own. The game calls getInstance()
 * first and then the IKKKPush methods.
 */
package cn.k3.gamesdk.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.k3.gamesdk.push.entity.KKKAlarmMessage;
import cn.k3.gamesdk.push.impl.PushManager2;

import java.util.Calendar;
import java.util.List;

/**
 * Public entry of the push SDK. Every call goes to the process-wide PushManager2.
 */
public class KKKPushSdk implements IKKKPush {

    /**
     * Created on the first getInstance call; the private constructor keeps other classes from
     * making further instances.
     */
    private static KKKPushSdk instance = null;

    private KKKPushSdk() {
    }

    public static KKKPushSdk getInstance() {
        if (instance == null) {
            instance = new KKKPushSdk();
        }
        return instance;
    }

    @Override
    public void initApplication(Application application) {
        PushManager2.getInstance().initApplication(application);
    }

    @Override
    public void init(Activity activity) {
        PushManager2.getInstance().init(activity);
    }

    @Override
    public void bindTag(Context context, List<Integer> tags, KKKPushCallback callback) {
        // tags is a list of integer ids, for example [1, 2, 3] as PushExample.parseTags builds it
        // from "1,2,3".
        PushManager2.getInstance().bindTag(context, tags, callback);
    }

    @Override
    public void unbindTag(Context context, List<Integer> tags, KKKPushCallback callback) {
        PushManager2.getInstance().unbindTag(context, tags, callback);
    }

    /**
     * isCycle is handed on unchanged as PushManager2's fourth argument; PushExample passes its
     * notifyForeground value into this slot.
     */
    @Override
    public void setAlarm(Context context, KKKAlarmMessage alarmMessage, Calendar triggerTime, boolean isCycle, int notifyType) {
        PushManager2.getInstance().setAlarm(context, alarmMessage, triggerTime, isCycle, notifyType);
    }

    @Override
    public void cancelAlarm(Context context, String alarmMessageId) {
        PushManager2.getInstance().cancelAlarm(context, alarmMessageId);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        PushManager2.getInstance().setDebugMode(isDebug);
    }
}

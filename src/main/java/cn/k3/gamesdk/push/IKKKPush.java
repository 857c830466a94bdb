package cn.k3.gamesdk.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.k3.gamesdk.push.entity.KKKAlarmMessage;

import java.util.Calendar;
import java.util.List;

/**
 * Push calls offered to the game: setup, tags and local alarms.
 */
public interface IKKKPush {
    //初始化application
    void initApplication(Application application);

    //初始化activity
    void init(Activity activity);

    //绑定标签
    void bindTag(Context context, List<Integer> tags, KKKPushCallback callback);

    //解绑标签
    void unbindTag(Context context, List<Integer> tags, KKKPushCallback callback);

    //设置定时器
    void setAlarm(Context context, KKKAlarmMessage alarmMessage, Calendar triggerTime, boolean isCycle, int notifyType);

    //取消定时器
    void cancelAlarm(Context context, String alarmMessageId);

    //是否开启debug模式
    void setDebugMode(boolean isDebug);
}

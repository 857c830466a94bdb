/*
 * Delivers push SDK events to the game's receiver as explicit broadcasts, and schedules or cancels
 * alarm broadcasts. Each callback or click intent carries an "execMethod" extra naming the event
 * and the action "<package>.kkkpush.MESSAGE". Its component is the class that getReceiverClass
 * loads by name; if that class is absent, the event is logged and dropped. Message data goes into
 * extras through PushDataParser.buildIntent or KKKAlarmMessage.toIntent. Alarms target
 * PushAlarmReceiver with the action "<package>.kkkpush.ALARM" and the message id as intent data,
 * which lets cancelAlarm rebuild a matching PendingIntent.
 */
package cn.k3.gamesdk.push.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.k3.gamesdk.push.entity.KKKAlarmMessage;
import cn.k3.gamesdk.push.entity.KKKPushMessage;
import cn.k3.gamesdk.push.entity.NotificationStyle;
import cn.k3.gamesdk.push.util.alarm.PushAlarmReceiver;

import java.util.Calendar;

public class PushBroadcastHelper {

    /**
     * 设备ID回调
     */
    public static void sendDeviceIdCallback(Context context, String deviceId) {
        PushLog.logDebug( "callbackOnReceiveDeviceId");
        if(context == null) {
            PushLog.logError("callbackOnReceiveDeviceId. context is null");
            return;
        }

        // The receiver class is resolved by reflection on every call, so a missing class costs a
        // logged stack trace each time.
        Class recvClass = getReceiverClass();
        if(recvClass != null) {
            Intent targetIntent = new Intent();
            // The values used in this class are onReceiveDeviceId, onReceiveForegroundPushMessage,
            // onPushMessageClicked, onReceiveAlarmMessage and onAlarmMessageClicked.
            targetIntent.putExtra("execMethod", "onReceiveDeviceId");
            targetIntent.putExtra("deviceId", deviceId);
            targetIntent.setAction(context.getPackageName() + ".kkkpush.MESSAGE");
            // An explicit component sends the broadcast only to that class in this package,
            // whatever else listens for the action.
            targetIntent.setComponent(new ComponentName(context, recvClass));
            context.sendBroadcast(targetIntent);
        }
    }


    /**
     * 接收到前台通知回调
     */
    public static void sendForegroundMessageCallback(Context context, KKKPushMessage pushMessage,
                                                     NotificationStyle notificationStyle) {
        PushLog.logDebug( "callbackOnForegroundReceivePushMessage");
        if(context == null) {
            PushLog.logError("callbackOnForegroundReceivePushMessage. context is null");
            return;
        }
        if(pushMessage == null) {
            PushLog.logError("callbackOnForegroundReceivePushMessage. pushMessage is null");
            return;
        }
        if(notificationStyle == null) {
            PushLog.logError("callbackOnForegroundReceivePushMessage. notificationStyle is null");
            return;
        }

        Class recvClass = getReceiverClass();
        if(recvClass != null) {
            Intent targetIntent = PushDataParser.buildIntent(pushMessage, notificationStyle);
            targetIntent.putExtra("execMethod", "onReceiveForegroundPushMessage");
            targetIntent.setAction(context.getPackageName() + ".kkkpush.MESSAGE");
            targetIntent.setComponent(new ComponentName(context, recvClass));
            context.sendBroadcast(targetIntent);
        }
    }

    /**
     * 创建点击PUSH通知的Intent
     */
    public static PendingIntent buildPushClickIntent(Context context, KKKPushMessage pushMessage,
                                                     NotificationStyle notificationStyle, int notifyId) {
        // notificationStyle may be null here; buildIntent then writes only the message extras.
        if(context == null || pushMessage == null) {
            return null;
        }

        PendingIntent pendingIntent = null;
        Class recvClass = getReceiverClass();
        if(recvClass != null) {
            Intent intent = PushDataParser.buildIntent(pushMessage, notificationStyle);
            intent.putExtra("execMethod", "onPushMessageClicked");
            intent.setAction(context.getPackageName() + ".kkkpush.MESSAGE");
            intent.setComponent(new ComponentName(context, recvClass));
            // Intents that differ only in extras count as equal for PendingIntent. A shared
            // request code with FLAG_UPDATE_CURRENT would make older notifications carry the
            // newest extras; ids 7 and 9, for example, keep two separate intents.
            pendingIntent = PendingIntent.getBroadcast(context, notifyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    /**
     * 点击通知栏后回调
     */
    public static void sendPushClickedCallback(Context context, KKKPushMessage pushMessage,
                                               NotificationStyle notificationStyle) {
        PushLog.logDebug( "callbackOnPushMessageClicked");
        if(context == null) {
            PushLog.logError("callbackOnPushMessageClicked. context is null");
            return;
        }

        if(pushMessage == null) {
            PushLog.logError("callbackOnPushMessageClicked. pushMessage is null");
            return;
        }

        if(notificationStyle == null) {
            PushLog.logError("callbackOnPushMessageClicked. notificationStyle is null");
            return;
        }

        Class recvClass = getReceiverClass();
        if(recvClass != null) {
            // Same intent shape as buildPushClickIntent, but broadcast right away instead of
            // wrapped for later.
            Intent targetIntent = PushDataParser.buildIntent(pushMessage, notificationStyle);
            targetIntent.putExtra("execMethod", "onPushMessageClicked");
            targetIntent.setAction(context.getPackageName() + ".kkkpush.MESSAGE");
            targetIntent.setComponent(new ComponentName(context, recvClass));
            context.sendBroadcast(targetIntent);
        }
    }

    /**
     * 闹铃时间到的回调
     */
    public static void sendAlarmCallback(Context context, KKKAlarmMessage alarmMessage) {
        PushLog.logDebug( "callbackOnReceiveAlarmMessage");
        if(context == null) {
            PushLog.logError("callbackOnReceiveAlarmMessage. context is null");
            return;
        }
        if(alarmMessage == null) {
            PushLog.logError("callbackOnReceiveAlarmMessage. alarmMessage is null");
            return;
        }

        Class recvClass = getReceiverClass();
        if(recvClass != null) {
            Intent targetIntent = new Intent();
            targetIntent.putExtra("execMethod", "onReceiveAlarmMessage");
            alarmMessage.toIntent(targetIntent);
            targetIntent.setAction(context.getPackageName() + ".kkkpush.MESSAGE");
            targetIntent.setComponent(new ComponentName(context, recvClass));
            context.sendBroadcast(targetIntent);
        }
    }

    /**
     * Returns null, without logging, when an argument is null or the receiver class is missing.
     */
    public static PendingIntent buildAlarmClickIntent(Context context, KKKAlarmMessage alarmMessage,
                                                int notifyId) {
        if(context == null || alarmMessage == null) {
            return null;
        }
        PendingIntent pendingIntent = null;
        Class recvClass = getReceiverClass();
        if(recvClass != null) {
            Intent intent = new Intent();
            intent.putExtra("execMethod", "onAlarmMessageClicked");
            alarmMessage.toIntent(intent);
            intent.setAction(context.getPackageName() + ".kkkpush.MESSAGE");
            intent.setComponent(new ComponentName(context, recvClass));
            pendingIntent = PendingIntent.getBroadcast(context, notifyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    public static Class getReceiverClass() {
        Class recvClass = null;
        try {
            // The class name is fixed and must exist in the host game for any callback to be
            // delivered.
            recvClass = Class.forName("cn.k3.game.push.GamePushReceiver");
        } catch (Exception e1) {
            e1.printStackTrace();
            PushLog.logError("没有找到cn.k3.game.push.GamePushReceiver类");
        }
        return recvClass;
    }

    public static void scheduleAlarm(Context context, KKKAlarmMessage alarmMessage, Calendar startTime,
                                     boolean notifyForeground, int notifyType) {
        // The message id is required because it becomes the intent data that identifies this alarm
        // when scheduling again or cancelling.
        if(context == null || alarmMessage == null || startTime == null || TextUtils.isEmpty(alarmMessage.getMessageId())) {
            return;
        }

        // The package name is set on the message before it is serialized, so the receiver gets it
        // in the extras.
        alarmMessage.setPackageName(context.getPackageName());

        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".kkkpush.ALARM");
        alarmMessage.toIntent(intent);
        intent.putExtra("notifyForeground", notifyForeground);
        intent.putExtra("notifyType", notifyType);

        intent.setComponent(new ComponentName(context.getPackageName(), PushAlarmReceiver.class.getName()));
        // Intent data is part of intent matching, so alarms with ids "a1" and "a2" get separate
        // PendingIntents despite sharing request code 0. Scheduling "a1" again replaces its
        // earlier alarm.
        intent.setData(Uri.parse(alarmMessage.getMessageId()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From KITKAT, set() may be delayed, so setExact is used. From M,
        // setExactAndAllowWhileIdle also fires during Doze.
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        //设置Alarm开始时间
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //低于4.4的版本
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), pendingIntent);
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //4.4到6.0之前的版本
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), pendingIntent);
        } else {
            //6.0及以上版本
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), pendingIntent);
        }

        // Calendar.MONTH is zero-based and HOUR is 12-hour, so 15:00 on January 5 logs as month 0,
        // day 5, hour 3.
        String debugStr = String.format(
                "设置闹钟：alarmMessageId=%s  %d-%d-%d %d:%d:%d",
                alarmMessage.getMessageId(),
                startTime.get(Calendar.YEAR),
                startTime.get(Calendar.MONTH),
                startTime.get(Calendar.DAY_OF_MONTH),
                startTime.get(Calendar.HOUR),
                startTime.get(Calendar.MINUTE),
                startTime.get(Calendar.SECOND)
        );

        PushLog.logDebug(debugStr);
    }

    /**
     * 取消闹钟
     */
    public static void cancelAlarm(Context context, String alarmMessageId) {
        // An empty id would give a PendingIntent that matches no scheduled alarm, so the call
        // returns early.
        if(context == null || TextUtils.isEmpty(alarmMessageId)) {
            return;
        }
        // 取消alarm，Intent须与设置闹钟时的一致
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".kkkpush.ALARM");
        intent.setComponent(new ComponentName(context.getPackageName(), PushAlarmReceiver.class.getName()));
        intent.setData(Uri.parse(alarmMessageId));
        // Extras are ignored when intents are matched, so action, component, data and request code
        // 0 are enough to find the scheduled alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling an id with no scheduled alarm has no effect.
        alarmManager.cancel(pendingIntent);

        String debugStr = "取消闹钟：alarmMessageId=" + alarmMessageId;
        PushLog.logDebug(debugStr);
    }
}

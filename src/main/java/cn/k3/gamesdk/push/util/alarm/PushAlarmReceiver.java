/*
 * Handles alarm broadcasts. It builds a KKKAlarmMessage from the intent, shows a notification when
 * the settings allow it, and then always sends the alarm callback broadcast.
 */
package cn.k3.gamesdk.push.util.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.k3.gamesdk.push.entity.KKKAlarmMessage;
import cn.k3.gamesdk.push.util.NotificationSender;
import cn.k3.gamesdk.push.util.PushBroadcastHelper;
import cn.k3.gamesdk.push.util.PushLog;
import cn.k3.gamesdk.push.util.PushUtils;

public class PushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        PushLog.logDebug("闹钟接收器");
        if (null == intent) {
            PushLog.logDebug("闹钟接收器，intent=null");
            return;
        }

        final KKKAlarmMessage message = new KKKAlarmMessage(intent);
        // The default is true, so without this extra the notification is shown even when the app
        // is in the foreground. When it is false, the notification appears only while the app is
        // not in the foreground.
        final boolean fore = intent.getBooleanExtra("notifyForeground", true);
        final int notifyType = intent.getIntExtra("notifyType", 0);
        PushLog.logDebug("闹钟接收器参数：\r\n" + message.getMessageId() + "\r\ntitle=" + message.getTitle() + "\r\ncontent=" + message.getContent() + "\r\npayload=" + message.getPayload());

        // 通知展示
        if (fore || !PushUtils.isForeground(context)) {
            NotificationSender sender = new NotificationSender();
            sender.sendAlarmNotification(context, message, notifyType);
            PushLog.logDebug("闹钟接收器 -> 通知展示");
        }

        // Runs whether or not a notification was shown.
        PushBroadcastHelper.sendAlarmCallback(context, message);
    }

}

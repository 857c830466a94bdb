/*
 * Receives callbacks from the igexin push service and turns them into app-level push actions. A
 * pass-through payload is acknowledged with a feedback call and parsed by PushDataParser into a
 * message and a notification style. When the style asks for it, the message is bound to an alias
 * through PushManager2. It is then either handed to the foreground app by broadcast or shown as a
 * notification. A new client id is registered with PushManager2, and the other callbacks only log.
 */
package cn.k3.gamesdk.push.impl.gt;

import android.content.Context;

import cn.k3.gamesdk.push.entity.KKKPushMessage;
import cn.k3.gamesdk.push.entity.NotificationStyle;
import cn.k3.gamesdk.push.impl.PushManager2;
import cn.k3.gamesdk.push.util.NotificationSender;
import cn.k3.gamesdk.push.util.PushBroadcastHelper;
import cn.k3.gamesdk.push.util.PushDataParser;
import cn.k3.gamesdk.push.util.PushLog;
import cn.k3.gamesdk.push.util.PushUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GTPushIntentService extends GTIntentService {
    private static int cnt = 0;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        PushLog.logVerbose("onReceiveServicePid -> " + pid + "（推送进程启动成功）");
    }

    /**
     * 接收透传消息，解析后在前台回调或以通知展示
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        PushLog.logVerboseDebugOnly("onReceiveMessageData 进程ID=" + android.os.Process.myPid());
        // Feedback is sent before the payload is checked, so even an empty message is
        // acknowledged; the result only feeds the debug log.
        boolean sended = PushManager.getInstance().sendFeedbackMessage(context, message.getTaskId(), message.getMessageId(), 90001);
		PushLog.logVerboseDebugOnly("call sendFeedbackMessage = " + (sended ? "success" : "failed"));

        PushLog.logVerboseDebugOnly("onReceiveMessageData -> GT_AppId = " + message.getAppid() + "\nGT_TaskId = " + message.getTaskId() + "\nGT_MessageId = " + message.getMessageId() +
                "\npkg = " + message.getPkgName() + "\nGT_Token = " + message.getClientId());

        byte[] payloadByte = message.getPayload();
        if (payloadByte == null) {
            // 接收到的透传消息无内容
            PushLog.logVerboseDebugOnly("onReceiveMessageData -> GT_Payload = null");
            return;
        }
        // Decodes with the platform default charset, which on Android is UTF-8.
        String pushMessage = new String(payloadByte);
        PushLog.logVerboseDebugOnly("onReceiveMessageData -> GT_Payload = " + pushMessage);
        // Only a two-element result is used, with the KKKPushMessage at index 0 and the
        // NotificationStyle at index 1; null or any other shape drops the message without a log
        // line.
        Object[] ret = PushDataParser.parseMessage(context, pushMessage);
        if (ret != null && ret.length == 2) {
            KKKPushMessage kkkPushMessage = (KKKPushMessage) ret[0];
            NotificationStyle style = (NotificationStyle) ret[1];

            // A receipt type of 2 triggers the alias binding before delivery, whichever delivery
            // path follows.
            if (style.getReceiptType() == 2) {
                PushManager2.getInstance().bindAlias(context, kkkPushMessage.getTaskId(), 3);
            }

            // In the foreground the message goes to a broadcast callback instead of
            // NotificationSender, so no notification is posted in that case.
            if (PushUtils.isForeground(context)) {
                PushBroadcastHelper.sendForegroundMessageCallback(context, kkkPushMessage, style);
            } else {
                new NotificationSender().sendPushNotification(context, kkkPushMessage, style);
            }
        }
    }

    /**
     * 接收到个推clientid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        PushLog.logVerboseDebugOnly("onReceiveClientId -> clientid = " + clientid);
        // Each client id the SDK reports is passed to PushManager2 for device registration.
        PushManager2.getInstance().registerDevice(context, clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        PushLog.logVerboseDebugOnly("onReceiveOnlineState -> " + (online ? "设备在线" : "设备离线"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        PushLog.logVerboseDebugOnly("onReceiveCommandResult -> " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // Arrival and click of notifications shown by the SDK are only logged; no app action
        // follows.
        PushLog.logVerboseDebugOnly("onNotificationMessageArrived 进程ID=" + android.os.Process.myPid());
        PushLog.logVerboseDebugOnly("onNotificationMessageArrived -> GT_Appid = " + msg.getAppid() + "\nGT_Taskid = " + msg.getTaskId() + "\nGT_Messageid = " + msg.getMessageId() +
                "\npkg = " + msg.getPkgName() + "\nGT_Token = " + msg.getClientId() + "\nGT_Title = " + msg.getTitle() + "\nGT_Content = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        PushLog.logVerboseDebugOnly("onNotificationMessageClicked 进程ID=" + android.os.Process.myPid());
        PushLog.logVerboseDebugOnly("onNotificationMessageClicked -> GT_Appid = " + msg.getAppid() + "\nGT_TaskId = " + msg.getTaskId() + "\nGT_MessageId = " + msg.getMessageId() +
                "\npkg = " + msg.getPkgName() + "\nGT_Token = " + msg.getClientId() + "\nGT_Title = " + msg.getTitle() + "\nGT_Content = " + msg.getContent());
    }
}

/*
 * Receives vivo push SDK callbacks for notification clicks and registration IDs. Both handlers
 * only write debug-mode log lines, with the click's skip content and message ID or the given
 * registration ID, and pass nothing on to the rest of the push module.
 */
package cn.k3.gamesdk.push.impl.vivo;

import android.content.Context;

import cn.k3.gamesdk.push.util.PushLog;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * vivo 消息接受器端实现
 */
public class VivoPushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage notification) {
        String customContentString = notification.getSkipContent();
        PushLog.logDebugOnly("通知点击 msgId " + notification.getMsgId() + " ;customContent=" + customContentString);
    }

    /**
     * 返回客户端注册id
     * @param context
     * @param regId
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushLog.logDebugOnly("onReceiveRegId regId = " + regId);
    }
}

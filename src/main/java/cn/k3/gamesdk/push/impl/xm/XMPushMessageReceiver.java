/*
 * Receives MiPush broadcasts. A registration result passes the device token to
 * PushManager2.registerDevice. An arriving notification is parsed by PushDataParser into a message
 * and style, acknowledged through bindAlias when its receipt type asks for it, and broadcast to
 * observers only while the app is in the foreground. Pass-through messages, clicks and other
 * command results are only logged at debug level.
 */
package cn.k3.gamesdk.push.impl.xm;

import android.content.Context;
import android.text.TextUtils;

import cn.k3.gamesdk.push.entity.KKKPushMessage;
import cn.k3.gamesdk.push.entity.NotificationStyle;
import cn.k3.gamesdk.push.impl.PushManager2;
import cn.k3.gamesdk.push.util.PushBroadcastHelper;
import cn.k3.gamesdk.push.util.PushDataParser;
import cn.k3.gamesdk.push.util.PushLog;
import cn.k3.gamesdk.push.util.PushUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XMPushMessageReceiver extends PushMessageReceiver {
    /**
     * Set from the first argument of a successful register command.
     */
    private String mRegId;

    /**
     * 接口说明：收到透传信息回调
     *
     * @param context
     * @param message
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushLog.logVerboseDebugOnly("onReceivePassThroughMessage is called.  \r\n" + message.toString());
    }

    /**
     * 接口说明：收到通知回调，用户点击了
     * @param context
     * @param message
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        PushLog.logVerboseDebugOnly("onNotificationMessageClicked is called. \n" + message.toString());
    }

    /**
     * 接口说明：收到通知回调，用户收到了
     * @param context
     * @param message
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        PushLog.logVerboseDebugOnly("onNotificationMessageArrived is called. \r\n" + message.toString());
        // Uses the same PushDataParser.parseMessage call as XMNotificationClickedActivity. A null
        // result, or one that is not exactly two elements long, is ignored.
        Object[] params = PushDataParser.parseMessage(context, message.getContent());
        if (params != null && params.length == 2) {
            KKKPushMessage pushMessage = (KKKPushMessage) params[0];
            NotificationStyle style = (NotificationStyle) params[1];
            // Receipt type 2 triggers bindAlias with code 3 on arrival, while a click on the same
            // message passes 4.
            if(style.getReceiptType() == 2) {
                PushManager2.getInstance().bindAlias(context, pushMessage.getTaskId(), 3);
            }
            if(PushUtils.isForeground(context)) {
                // 仅在前台时通知观察者
                PushBroadcastHelper.sendForegroundMessageCallback(context, pushMessage, style);
            }
        }
    }

    /**
     * 接口说明：命令消息结果回调
     * @param context
     * @param message
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        PushLog.logVerboseDebugOnly("onCommandResult is called. " + message.toString());
    }

    /**
     * 接口说明：注册结果回调
     * @param context
     * @param message
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        PushLog.logVerboseDebugOnly("onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The register command carries the token as its first argument; a null or empty argument
        // list leaves cmdArg null.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 means success. The token is stored even when empty, but only a
            // non-empty one is sent to registerDevice.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg;
                PushLog.logVerboseDebugOnly("xiaomi get token:" + cmdArg);
                if(!TextUtils.isEmpty(cmdArg)) {
                    PushManager2.getInstance().registerDevice(context, cmdArg);
                }
            } else {
                PushLog.logError("xiaomi get token fail.");
            }
        } else {
            String cmdReason = message.getReason();
        }
    }
}

package cn.k3.game.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.k3.gamesdk.push.entity.NotificationStyle;
import cn.k3.gamesdk.push.impl.PushManager2;
import cn.k3.gamesdk.push.util.PushUtils;

import platform.k3wan.android.k3wanMirrorActivity;

/**
 * The game's receiver of push events. The push SDK sends it explicit broadcasts whose "execMethod"
 * extra names the event.
 */
public class GamePushReceiver extends BroadcastReceiver {
    private static final String TAG = "KKKGamePush";

    @Override
    public void onReceive(Context context, Intent intent) {
        String execMethod = intent.getStringExtra("execMethod");
        if ("onReceiveDeviceId".equals(execMethod)) {
            String deviceId = intent.getStringExtra("deviceId");
            Log.i(TAG, "GamePushReceiver onReceiveDeviceId -> " + deviceId);
            k3wanMirrorActivity.g_sDeviceId = deviceId == null ? "" : deviceId;
        } else {
            Log.i(TAG, "GamePushReceiver " + execMethod + " -> title=" + intent.getStringExtra("title")
                    + " payload=" + intent.getStringExtra("payload"));
            if ("onPushMessageClicked".equals(execMethod) || "onAlarmMessageClicked".equals(execMethod)) {
                onClicked(context, intent, "onAlarmMessageClicked".equals(execMethod));
            }
        }
    }

    /**
     * A tap on the SDK's own notification (alarms; push messages on the getui channel) comes only here:
     * the game comes to the front, then the receipt and the message's target. A vendor's click activity
     * has done those already; the game comes up only if the message has no target.
     */
    private void onClicked(Context context, Intent intent, boolean alarm) {
        boolean own = alarm || "getui".equals(PushManager2.getInstance().getChannelName());
        NotificationStyle style = new NotificationStyle(intent);
        if (own || style.getClickType() == 0) {
            PushUtils.startApp(context, TAG);
        }
        if (!own) {
            return;
        }
        if (style.getReceiptType() == 2) {
            PushManager2.getInstance().bindAlias(context, intent.getStringExtra("taskId"), 4);
        }
        if (style.getClickType() == 1) {
            PushUtils.openUrl(context, style.getClickUrl());
        } else if (style.getClickType() == 2) {
            PushUtils.openPage(context, style.getClickUrl());
        }
    }
}

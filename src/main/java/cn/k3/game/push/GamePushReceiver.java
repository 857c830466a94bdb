package cn.k3.game.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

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
        } else if ("onPushMessageClicked".equals(execMethod) || "onAlarmMessageClicked".equals(execMethod)) {
            Log.i(TAG, "GamePushReceiver " + execMethod);
            PushUtils.startApp(context, TAG);
        } else {
            Log.i(TAG, "GamePushReceiver " + execMethod + " -> title=" + intent.getStringExtra("title")
                    + " payload=" + intent.getStringExtra("payload"));
        }
    }
}

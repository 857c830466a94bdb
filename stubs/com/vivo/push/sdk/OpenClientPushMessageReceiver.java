// Stand-in for the vivo push SDK's receiver base (com.vivo.push.sdk.OpenClientPushMessageReceiver):
// the app declares a subclass in its manifest for the action com.vivo.pushclient.action.RECEIVE; the
// vivo push service's broadcast names its event in the extra "method" ("onReceiveRegId" with
// "reg_id", "onNotificationMessageClicked" with "msg_id" and "skip_content").
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        if ("onReceiveRegId".equals(method)) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else if ("onNotificationMessageClicked".equals(method)) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getLongExtra("msg_id", 0L),
                    intent.getStringExtra("skip_content")));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}

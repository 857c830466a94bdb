/*
 * Handles a tap on a MiPush notification whose intent data URI carries a "data" query parameter.
 * PushDataParser turns that parameter into a message and its style. If the style asks for a
 * receipt, bindAlias is called with the task ID. A clicked broadcast then goes out, and a URL or
 * an in-app page is opened according to the click type. Every path ends in finish(), so the
 * activity never stays on screen.
 */
package cn.k3.gamesdk.push.impl.xm;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.k3.gamesdk.push.entity.KKKPushMessage;
import cn.k3.gamesdk.push.entity.NotificationStyle;
import cn.k3.gamesdk.push.impl.PushManager2;
import cn.k3.gamesdk.push.util.PushBroadcastHelper;
import cn.k3.gamesdk.push.util.PushDataParser;
import cn.k3.gamesdk.push.util.PushUtils;

/**
 * 小米通知点击后打开的 Activity
 */
public class XMNotificationClickedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("KKKGamePush", "XMNotificationClickedActivity onCreate");

        // Without an intent or a URI there is nothing to parse, so finishing here keeps an empty
        // activity from being shown.
        if (getIntent() == null) {
            Log.v("KKKGamePush", "XMNotificationClickedActivity onCreate -> intent = null");
            finish();
            return;
        }

        if (getIntent().getData() == null) {
            Log.v("KKKGamePush", "XMNotificationClickedActivity onCreate -> intent.data = null");
            finish();
            return;
        }

        String data = getIntent().getData().getQueryParameter("data");
        if (TextUtils.isEmpty(data)) {
            Log.v("KKKGamePush", "XMNotificationClickedActivity onCreate -> 参数data为空");
            finish();
            return;
        }

        Log.v("KKKGamePush", "XMNotificationClickedActivity onCreate -> 参数data = " + data);

        // Only a two-element result is used, with the message at index 0 and the style at index 1.
        // A null result or any other length counts as unparseable.
        Object[] params = PushDataParser.parseMessage(this, data);
        if (params != null && params.length == 2) {
            KKKPushMessage message = (KKKPushMessage) params[0];
            NotificationStyle style = (NotificationStyle) params[1];
            // Receipt type 2 reports the click through bindAlias with code 4, while the arrival
            // path in XMPushMessageReceiver passes 3.
            if(style.getReceiptType() == 2) {
                PushManager2.getInstance().bindAlias(this, message.getTaskId(), 4);
            }
            PushBroadcastHelper.sendPushClickedCallback(this, message, style);
            if (style.getClickType() == 1) {
                // 打开网页
                PushUtils.openUrl(this, style.getClickUrl());
            } else if (style.getClickType() == 2) {
                // 打开应用内页面
                PushUtils.openPage(this, style.getClickUrl());
            }
            finish();

        } else {
            Log.v("KKKGamePush", "XMNotificationClickedActivity onCreate -> getKKKPushMessageFormJsonData返回为空");
            finish();
        }
    }
}

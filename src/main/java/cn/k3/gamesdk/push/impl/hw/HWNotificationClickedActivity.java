/*
 * Handles a tap on a Huawei notification. It reads the payload from the launch Intent's URI query
 * parameter data and parses it with PushDataParser into a message and its notification style. It
 * then may bind an alias, broadcasts the click, and opens a URL or an app page. Each exit path,
 * including the failure ones, calls finish(), so the activity never stays on screen.
 */
package cn.k3.gamesdk.push.impl.hw;

import android.app.Activity;
import android.net.Uri;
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
 * 接收华为通知栏消息点击事件
 */
public class HWNotificationClickedActivity extends Activity {
    private static final String TAG = "KKKGamePush";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "HWNotificationClickedActivity onCreate");
        // 1.检测Intent
        if (getIntent() == null) {
            Log.v(TAG, "HWNotificationClickedActivity onCreate -> intent = null");
            finish();
            return;
        }
        // The payload travels in the Intent data URI, not in extras, so a launch without a URI
        // ends here.
        Uri intentUri = getIntent().getData();
        if (intentUri == null) {
            Log.v(TAG, "HWNotificationClickedActivity onCreate -> intent.data = null");
            finish();
            return;
        }
        // 2.获取参数
        String data = getIntent().getData().getQueryParameter("data");
        if (TextUtils.isEmpty(data)) {
            Log.v(TAG, "HWNotificationClickedActivity onCreate -> 参数data为空");
            finish();
            return;
        }
        Log.v(TAG, "HWNotificationClickedActivity onCreate -> 参数data = " + data);
        // 3.解析参数
        Object[] resultArray = PushDataParser.parseMessage(this, data);
        // The parser's result is used only when it has exactly two elements, the message at index
        // 0 and the style at index 1; anything else, including null, is logged and dropped.
        if (resultArray != null && resultArray.length == 2) {
            KKKPushMessage kkkPushMessage = (KKKPushMessage) resultArray[0];
            NotificationStyle notificationStyle = (NotificationStyle) resultArray[1];

            // 4.绑定别名
            if (notificationStyle.getReceiptType() == 2) {
                // Receipt type 2 triggers an alias binding with the message's task id and the
                // constant 4.
                PushManager2.getInstance().bindAlias(this, kkkPushMessage.getTaskId(), 4);
            }

            // 5.通知渠道透传点击
            PushBroadcastHelper.sendPushClickedCallback(this, kkkPushMessage, notificationStyle);
            // 6.点击打开URL处理
            if (notificationStyle.getClickType() == 1) {
                // 打开H5页面
                PushUtils.openUrl(this, notificationStyle.getClickUrl());
            } else if (notificationStyle.getClickType() == 2) {
                // 跳转App指定页面
                PushUtils.openPage(this, notificationStyle.getClickUrl());
            }
            finish();
        } else {
            Log.v(TAG, "HWNotificationClickedActivity onCreate -> getKKKPushMessageFormJsonData为空");
            finish();
        }
    }
}

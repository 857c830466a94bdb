/*
 * Handles a tap on an OPPO notification. It reads the payload from the Intent's string extra data,
 * parses it with PushDataParser, may bind an alias, broadcasts the click, and opens a URL or an
 * app page depending on the style's click type. Every path ends in finish().
 */
package cn.k3.gamesdk.push.impl.oppo;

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

public class OppoNotificationClickedActivity extends Activity {
    private static final String TAG = "KKKGamePush";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "OppoNotificationClickedActivity onCreate");
        if (getIntent() == null) {
            Log.v(TAG, "OppoNotificationClickedActivity onCreate -> intent = null");
            finish();
            return;
        }
        // Unlike the Huawei handler, the payload is an extra rather than a URI query parameter;
        // null and empty both end the activity.
        String data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            Log.v(TAG, "OppoNotificationClickedActivity onCreate -> 参数data为空");
            finish();
            return;
        }
        Log.v(TAG, "OppoNotificationClickedActivity onCreate -> 参数data = " + data);
        // 1.解析参数
        Object[] resultArray = PushDataParser.parseMessage(this, data);
        // Exactly two elements are required: the message first and its notification style second.
        if (resultArray != null && resultArray.length == 2) {
            KKKPushMessage kkkPushMessage = (KKKPushMessage) resultArray[0];
            NotificationStyle notificationStyle = (NotificationStyle) resultArray[1];

            // 2. 绑定别名
            if (notificationStyle.getReceiptType() == 2) {
                // Receipt type 2 binds an alias using the message's task id and the constant 4.
                PushManager2.getInstance().bindAlias(this, kkkPushMessage.getTaskId(), 4);
            }

            // 3. 透传点击
            PushBroadcastHelper.sendPushClickedCallback(this, kkkPushMessage, notificationStyle);

            // 4. 处理点击跳转
            if (notificationStyle.getClickType() == 1) {
                // 打开H5页面:
                PushUtils.openUrl(this, notificationStyle.getClickUrl());
            } else if (notificationStyle.getClickType() == 2) {
                // 跳转App指定页面:
                PushUtils.openPage(this, notificationStyle.getClickUrl());
            }
            Log.v(TAG, "OppoNotificationClickedActivity onCreate -> com.k3.k3_push.demo.DeepLinkActivity");
            // Click types other than 1 or 2 fall through to here without opening anything.
            finish();
        } else {
            Log.v(TAG, "OppoNotificationClickedActivity onCreate -> getKKKPushMessageFormJsonData为空");
            finish();
        }
    }
}

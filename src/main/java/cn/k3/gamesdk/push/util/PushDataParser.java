/*
 * Turns a push JSON string into a KKKPushMessage and NotificationStyle pair, and writes such a
 * pair into Intent extras. parseMessage fills both objects from the JSON fields, the device id
 * from PushManager2 and the app id from the "KKK_PUSH_APPID" value read by PushUtils.getMetaData.
 * It returns null for empty input or on any exception. buildIntent is the serializer that
 * PushBroadcastHelper uses for every push-related broadcast.
 */
package cn.k3.gamesdk.push.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.k3.gamesdk.push.entity.KKKPushMessage;
import cn.k3.gamesdk.push.entity.NotificationStyle;
import cn.k3.gamesdk.push.impl.PushManager2;

import org.json.JSONObject;

/**
 * Push消息解析器
 *
 */
public class PushDataParser {

    /**
     * 解析JSON数据
     * @return  [ KKKPushMessage(Object), NotificationStyle(Object) ]
     */
    public static Object[] parseMessage(Context context, String json){
        Object[] messageArray = null;
        try {
            if(!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                String task_id = jsonObject.optString("task_id");
                String title = jsonObject.optString("title");
                String body = jsonObject.optString("body");
                String big_text = jsonObject.optString("big_text");
                String payload = jsonObject.optString("payload");
                // getInt throws when notify_type or receipt_type is missing or not convertible to
                // an int. The catch below then drops the whole message and null is returned.
                int notify_type = jsonObject.getInt("notify_type");
                int receipt_type = jsonObject.getInt("receipt_type");
                int clickType = 0;
                String clickUrl = null;
                String icon = null;

                // Without "extra", clickType stays 0 and clickUrl and icon stay null. With it,
                // missing keys give 0 or an empty string.
                JSONObject extra = jsonObject.optJSONObject("extra");
                if (extra != null){
                    clickType = extra.optInt("click_type");
                    clickUrl = extra.optString("click_url");
                    icon = extra.optString("icon");
                }

                String deviceId = PushManager2.getInstance().getDeviceId(context);
                String appId = PushUtils.getMetaData(context, "KKK_PUSH_APPID");

                KKKPushMessage kkkPushMessage = new KKKPushMessage();
                kkkPushMessage.setAppId(appId);
                kkkPushMessage.setPackageName(context.getPackageName());
                kkkPushMessage.setDeviceId(deviceId);
                kkkPushMessage.setTaskId(task_id);
                kkkPushMessage.setTitle(title);
                kkkPushMessage.setContent(body);
                kkkPushMessage.setPayload(payload);

                NotificationStyle notificationStyle = new NotificationStyle();
                notificationStyle.setTitle(title);
                notificationStyle.setBody(body);
                notificationStyle.setBigText(big_text);
                notificationStyle.setNotifyType(notify_type);
                notificationStyle.setReceiptType(receipt_type);
                notificationStyle.setClickType(clickType);
                notificationStyle.setClickUrl(clickUrl);
                notificationStyle.setIcon(icon);
                notificationStyle.setPackageName(context.getPackageName());
                // Position matters: index 0 holds the message and index 1 the style.
                messageArray = new Object[]{kkkPushMessage, notificationStyle};
            }

        }catch (Exception e){
            PushLog.logError("parse data failed. errMsg=" + e.getMessage());
            e.printStackTrace();
        }
        return messageArray;
    }

    /**
     * 并装载数据到Intent
     */
    public static Intent buildIntent(KKKPushMessage pushMessage, NotificationStyle notificationStyle) {
        Intent intent = new Intent();
        // Either argument may be null; a null part simply adds no extras.
        if(pushMessage != null) {
            pushMessage.toIntent(intent);
        }
        if(notificationStyle != null) {
            notificationStyle.writeToIntent(intent);
        }
        return intent;
    }
}

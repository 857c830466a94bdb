/*
 * Posts a local notification built from a broadcast's "title", "msg" and "idx" extras, unless
 * CCMirrorUtil.IsAppAlive returns a positive value for this package. The extras are checked first.
 * A high-importance channel is created on Android 8.0 and later, and tapping the notification
 * opens the package's launch activity. The "idx" extra also serves as the notification id, so a
 * later broadcast with the same index replaces the earlier notification instead of adding a second
 * one.
 */
package com.solrodor.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class CCNotificationReceiver extends BroadcastReceiver {

    private static String TAG = "Unity";

    @Override
    public void onReceive(Context context, Intent intent) {
        /*判断App的状态*/
        int IsAppAlive = CCMirrorUtil.IsAppAlive(context, context.getPackageName());

        Log.i(TAG, " local receiver begin");

        // Any positive value ends the receiver before the notification manager is fetched; zero or
        // a negative value lets it go on.
        if (IsAppAlive > 0) {
            return;
        }

        /*创建管理器*/
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        // A missing "idx" extra reads as 0, which the check below rejects, so senders must pass a
        // nonzero index.
        int index  = intent.getIntExtra("idx", 0);

        Log.i(TAG, "  local receiver index " + index + "|title|" + msg);

        // A null or empty title or message, or index 0, drops the broadcast with only a log line.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(msg) || index==0){
            Log.i(TAG,"  local  receiver notification is valid, " + index + "|" + title + "|" + msg);
            return;
        }

        // Android8.0需要设置Notification Channel
        String channelId = "notification";
        String channelName = "消息订阅";
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Running this on every broadcast does not duplicate anything, because Android keeps a
            // channel that already exists with the same id.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, every notification from here shares one
        // PendingIntent, which is refreshed each time it is built.
        PendingIntent pi = PendingIntent.getActivity(context,
                0,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The app's launcher icon is used as both the small and the large icon. The vibration
        // pattern waits 1000 ms and then vibrates for 1000 ms. The light blinks green, 3000 ms on
        // and 3000 ms off.
        builder = new Notification.Builder(context)
                .setContentIntent(pi)
                .setContentTitle(title)
                .setContentText(msg)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setVibrate(new long[] {1000, 1000})
                .setLights(Color.GREEN, 3000, 3000)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);//设置标志 FLAG_AUTO_CANCEL，该通知能被状态栏的清除按钮给清除掉

        // Android8.0需要设置channelId来启动通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder.setChannelId(channelId);
        }

        // 发通知
        manager.notify(index, builder.build());

        Log.e(TAG, " local receiver end");
    }
}

/*
 * Builds and posts status-bar notifications for push messages and alarm messages. Both public
 * entry points pick a random notification id and get a click PendingIntent from
 * PushBroadcastHelper that uses the same id. They then hand off to showNotification.
 * showNotification turns the notify type into sound, vibration and light switches and resolves an
 * optional "/raw/" small icon. From JELLY_BEAN it uses a platform Notification.Builder, which from
 * O also creates one channel per notify type; older releases use NotificationCompat. The
 * NotificationManager is looked up once and cached in an instance field.
 */
package cn.k3.gamesdk.push.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.k3.gamesdk.push.entity.KKKAlarmMessage;
import cn.k3.gamesdk.push.entity.KKKPushMessage;
import cn.k3.gamesdk.push.entity.NotificationStyle;

import java.util.Random;

public class NotificationSender {

    /**
     * Filled lazily by getNotificationManager and reused by both showNotification and channel
     * creation.
     */
    private NotificationManager notificationManager;

    /**
     * 显示PUSH类通知
     */
    public void sendPushNotification(Context context, KKKPushMessage pushMessage, NotificationStyle notificationStyle) {
        if(context == null || pushMessage == null || notificationStyle == null) {
            return;
        }
        PushLog.logDebug("sendNotification -> " + pushMessage.toString() + " " + notificationStyle.toString());

        Random rd = new Random();
        // A random id normally gives each message its own status-bar entry. It is also the
        // PendingIntent request code, so each click intent keeps its own extras.
        int notifyid = rd.nextInt();

        // Returns null when the receiver class cannot be loaded; the notification is then posted
        // with no click action.
        PendingIntent pendingIntent = PushBroadcastHelper.buildPushClickIntent(context, pushMessage,
                notificationStyle, notifyid);
        showNotification(context, pendingIntent, notificationStyle, notifyid);
    }

    /**
     * 显示闹铃通知
     */
    public void sendAlarmNotification(Context context, KKKAlarmMessage alarmMessage, int notifyType) {
        if(context == null || alarmMessage == null) {
            return;
        }
        PushLog.logDebug("sendNotification -> " + alarmMessage.toString() + "  notifyType=" + notifyType);

        Random rd = new Random();
        int notifyid = rd.nextInt();

        PendingIntent pendingIntent = PushBroadcastHelper.buildAlarmClickIntent(context, alarmMessage, notifyid);
        // Alarm messages carry no style, so a minimal one is built from the title, content and
        // caller's notify type. No icon is set, so the application icon is used.
        NotificationStyle notificationStyle = new NotificationStyle();
        notificationStyle.setTitle(alarmMessage.getTitle());
        notificationStyle.setBody(alarmMessage.getContent());
        notificationStyle.setNotifyType(notifyType);

        showNotification(context, pendingIntent, notificationStyle, notifyid);
    }

    private void showNotification(Context context, PendingIntent pendingIntent,
                                  NotificationStyle notificationStyle, int notifyId) {
        // notificationStyle is not checked here; both callers have already rejected a null style
        // or built one themselves.
        if(context == null) {
            return;
        }
        boolean enableSound;
        boolean enabledVibrate;
        // Light starts true, so types 0 and 3 keep it on without assigning it. Any type other than
        // 0 to 3, such as 5 or -1, falls to the all-off branch.
        boolean enabledLight = true;

        if(notificationStyle.getNotifyType() == 0) {
            // 声音、振动、灯光全开
            enableSound = true;
            enabledVibrate = true;
        } else if(notificationStyle.getNotifyType() == 1) {
            // 有声音，无振动和灯光
            enableSound = true;
            enabledVibrate = false;
            enabledLight = false;
        } else if(notificationStyle.getNotifyType() == 2) {
            // 有振动，无声音和灯光
            enableSound = false;
            enabledVibrate = true;
            enabledLight = false;
        } else if(notificationStyle.getNotifyType() == 3) {
            // 仅灯光
            enableSound = false;
            enabledVibrate = false;
        } else {
            // 全部关闭
            enableSound = false;
            enabledVibrate = false;
            enabledLight = false;
        }

        String rawSmallIcon = null;
        //游戏客户端传递过来要配置的消息栏小图标
        if (!TextUtils.isEmpty(notificationStyle.getIcon())) {
            // Only the "/raw/<name>" form is recognised: "/raw/push_small" yields "push_small" by
            // dropping the five-character prefix. Any other value leaves rawSmallIcon null, and
            // the application icon is used.
            if (notificationStyle.getIcon().startsWith("/raw/")) {
                rawSmallIcon = notificationStyle.getIcon().substring(5);
            }
        }
        PushLog.logDebug("sendNotification -> rawSmallIcon=" + rawSmallIcon);

        Notification notification = null;
        // Pre-JELLY_BEAN devices take the NotificationCompat path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // The channel id is the package name followed by the notify type, so package "a.b"
            // with type 2 gives "a.b2". Each type gets its own channel because the app cannot
            // change a channel's sound or vibration once it has been created.
            Notification.Builder builder = buildNotificationBuilder(
                    context, context.getPackageName()+notificationStyle.getNotifyType(), "推送消息", rawSmallIcon,
                    enableSound, enabledVibrate, enabledLight);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(notificationStyle.getTitle());
            builder.setContentText(notificationStyle.getBody());
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = buildCompatBuilder(
                    context, rawSmallIcon, enableSound, enabledVibrate, enabledLight);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(notificationStyle.getTitle());
            builder.setContentText(notificationStyle.getBody());
            notification = builder.build();
        }

        // Assigning flags replaces whatever the builder set, so FLAG_AUTO_CANCEL is added again in
        // both branches. These LED fields also override the 3000 ms timing set in
        // buildNotificationBuilder's pre-O branch with 1 s on and 1 s off.
        if (enabledLight) {
            // 0x00000001    FLAG_SHOW_LIGHTS
            // 0x00000010    FLAG_AUTO_CANCEL
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 1000;
        } else {
            // 0x00000010    FLAG_AUTO_CANCEL
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        }

        NotificationManager notificationManager = getNotificationManager(context);
        // Posting with an id already on screen replaces that notification.
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Caches the system service on first use, so later calls ignore the context passed in.
     */
    private NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Channel calls are guarded by a runtime SDK check, and the lint warning for newer APIs is
     * suppressed.
     */
    @SuppressLint("NewApi")
    private Notification.Builder buildNotificationBuilder(Context context, String channelId, String channelName,
                                                          String rawSmallIcon,
                                                          boolean enableSound, boolean enabledVibrate, boolean enabledLight) {
        // Created without a channel; on O and later the channel id is set below.
        Notification.Builder builder = new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        int iconResId = 0;
        // getIdentifier returns 0 when no raw resource has that name, and 0 selects the fallback
        // below.
        if (!TextUtils.isEmpty(rawSmallIcon)) {
            iconResId = ReflectUtils.getResourceId(context, rawSmallIcon, "raw");
        }
        if (iconResId != 0){
            builder.setSmallIcon(iconResId);
        } else {
            // Falls back to the application icon. If that lookup throws, the stack trace is
            // printed and no small icon is set.
            try {
                ApplicationInfo info = context.getPackageManager().
                        getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                builder.setSmallIcon(info.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //Android8.0以后，需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setBypassDnd(true);
            notificationChannel.canBypassDnd(); //检测是否绕过免打扰模式
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏时不显示通知
            notificationChannel.shouldShowLights();
            notificationChannel.enableLights(true); //闪光
            notificationChannel.canShowBadge(); //查询是否显示桌面角标
            notificationChannel.getAudioAttributes();
            notificationChannel.getGroup();

            // The sound branch also switches vibration on or off. The enabledVibrate block below
            // runs afterwards and decides the final state, so type 1 (sound, no vibration) ends
            // with vibration off.
            if (enableSound) {
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION) //设置通知模式
                                .build());  //有声音，默认
                //通知渠道被关闭时，提示用户去设置打开
                if( notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());
                    context.startActivity(intent);
                    Toast.makeText(context, "请手动将通知打开", Toast.LENGTH_SHORT ).show();
                }

                notificationChannel.enableVibration(true);
                // Pattern in milliseconds: 0 delay, 500 vibrate, 500 pause, 500 vibrate.
                notificationChannel.setVibrationPattern(new long[]{0, 500, 500, 500});
            }else{
                //未设置有声音，需要进行静音
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(null);
            }

            if(enabledVibrate) {
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0, 500, 500, 500});
            }else{
                //关闭振动
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(null);
            }

            if(enabledLight) {
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableLights(true);
            }else{
                notificationChannel.enableLights(false);
            }

            NotificationManager notificationManager = getNotificationManager(context);
            // If a channel with this id already exists, its sound and vibration are not changed by
            // this call. The first creation for each notify type therefore fixes those settings.
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            // Before O there are no channels, so sound, vibration and lights go directly on the
            // builder.
            if(enableSound) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                builder.setSound(null);
            }

            if(enabledVibrate) {
                long[] pattern = {0, 500, 500, 500};
                builder.setVibrate(pattern);
            } else {
                builder.setVibrate(null);
            }

            if(enabledLight) {
                // The 3000 ms on/off timing is replaced by showNotification's 1000 ms LED fields
                // whenever light is enabled.
                builder.setLights(Color.GREEN, 3000, 3000);
            }
        }

        return builder;
    }

    /**
     * Used only below JELLY_BEAN. It mirrors the pre-O branch of buildNotificationBuilder with
     * NotificationCompat.
     */
    private NotificationCompat.Builder buildCompatBuilder(Context context, String rawSmallIcon,
                                                          boolean enableSound, boolean enabledVibrate, boolean enabledLight) {
        // Lights are set here for every type. When light is off, showNotification's flag
        // assignment drops FLAG_SHOW_LIGHTS, so the LED does not blink.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setLights(Color.GREEN, 1000, 1000);

        int iconResId = 0;
        // Same icon resolution and fallback as in buildNotificationBuilder.
        if (!TextUtils.isEmpty(rawSmallIcon)) {
            iconResId = ReflectUtils.getResourceId(context, rawSmallIcon, "raw");
        }
        if (iconResId != 0){
            builder.setSmallIcon(iconResId);
        } else {

            try {
                ApplicationInfo info = context.getPackageManager().
                        getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                builder.setSmallIcon(info.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(enableSound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else {
            builder.setSound(null);
        }

        if(enabledVibrate) {
            long[] pattern = {0, 500, 500, 500};
            builder.setVibrate(pattern);
        } else {
            builder.setVibrate(null);
        }

        if(enabledLight) {
            builder.setLights(Color.GREEN, 1000, 1000);
        }

        return builder;
    }
}

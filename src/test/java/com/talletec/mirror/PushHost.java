/*
 * Turns "push ..." script lines into the events a vendor push service would cause on the device.
 * handle splits off the first word and dispatches. "data" and "vivo" hand a payload straight to
 * the Heytap entry point or to the vivo receiver broadcast. "channels" prints each notification
 * channel's settings. Any other word sends the whole line to deliver, which asks PushManager2 for
 * the active channel and either transmits through the Getui client or posts its own notification,
 * and "tap" later finds the newest notification and runs the click activity its intent names.
 */
package com.talletec.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import cn.k3.gamesdk.push.impl.PushManager2;

import com.heytap.msp.push.HeytapPushManager;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The push vendors' side of the start command's host events (their push services and servers):
 * `push JSON` (the active vendor channel delivers a message: Getui passes it through; Huawei, Xiaomi and
 * OPPO show their own notification, whose tap starts their click activity with the message as data),
 * `push tap`, `push data [legacy] TEXT` (OPPO), `push vivo regid ID|click MSGID TEXT`, `push channels`.
 */
final class PushHost {

    /**
     * Joined with a vendor subpackage and class name to form the click activity's full name, e.g.
     * IMPL + "hw.HWNotificationClickedActivity".
     */
    private static final String IMPL = "cn.k3.gamesdk.push.impl.";
    /**
     * Pre-incremented before each use, so the first delivered notification gets id 9001; that
     * number is also the PendingIntent request code, so each notification keeps its own intent
     * under FLAG_UPDATE_CURRENT.
     */
    private static int lastId = 9000;

    private PushHost() {
    }

    /** Runs a host event; false when the command is not one of these. */
    static boolean handle(AppHarness h, String command, String rest) throws Exception {
        // Other commands are left to other hosts, which the false result tells the caller.
        if (!command.equals("push")) return false;
        // The limit of 2 keeps spaces inside the argument: "data legacy intent:#Intent;end" gives
        // w[0] = "data" and arg = "legacy intent:#Intent;end"; with no space, arg is empty.
        String[] w = rest.trim().split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        NotificationManager nm = h.app.getSystemService(NotificationManager.class);
        switch (w[0]) {
            case "tap": tap(h, nm); break;
            case "data":
                // Strips the 7 characters of "legacy " and passes the flag on, so "legacy X"
                // delivers X with legacy true.
                boolean legacy = arg.startsWith("legacy ");
                HeytapPushManager.deliverDataMessage(h.app, legacy ? arg.substring(7) : arg, legacy);
                break;
            case "vivo":
                // The limit of 3 keeps spaces in the click text: "click 42 skip" gives ["click",
                // "42", "skip"]. v[1] must exist, and for a click it must parse as a long, or the
                // exception reaches the caller.
                String[] v = arg.split(" ", 3);
                // The package set on the intent confines the broadcast to this app's receivers.
                Intent i = new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(h.app.getPackageName());
                // Only "regid" picks the reg-id method; any other first word is handled as a
                // click.
                if (v[0].equals("regid")) i.putExtra("method", "onReceiveRegId").putExtra("reg_id", v[1]);
                else i.putExtra("method", "onNotificationMessageClicked").putExtra("msg_id", Long.parseLong(v[1]))
                        .putExtra("skip_content", v.length > 2 ? v[2] : "");
                h.app.sendBroadcast(i);
                break;
            case "channels":
                for (NotificationChannel c : nm.getNotificationChannels()) {
                    h.print("channel: " + c.getId() + " name=" + c.getName() + " sound=" + (c.getSound() != null) + " vibration="
                            + c.shouldVibrate() + " lights=" + c.shouldShowLights());
                }
                break;
            // The message is the whole trimmed rest, not arg, so JSON containing spaces reaches
            // deliver intact.
            default: deliver(h, nm, rest.trim());
        }
        // True even for an unknown subcommand, because the default branch treats it as a message.
        return true;
    }

    private static void deliver(AppHarness h, NotificationManager nm, String message) throws Exception {
        String channel = PushManager2.getInstance().getChannelName();
        // The Getui path returns before any channel or notification is made; what is shown is left
        // to that SDK.
        if ("getui".equals(channel)) {
            PushManager.getInstance().transmit(h.app, message.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (Exception e) {
            // Parsing only feeds title and body: on bad JSON both become "" through optString,
            // while the raw text still travels in the click intent, so the click activity sees the
            // broken data.
            json = new JSONObject(); // the server passes it on as it is
        }
        String title = json.optString("title"), body = json.optString("body");
        // NEW_TASK is needed because the click activity is started from a notification, outside
        // any activity task.
        Intent click = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if ("oppo".equals(channel)) {
            click.setClassName(h.app, IMPL + "oppo.OppoNotificationClickedActivity").putExtra("data", message);
        } else {
            // Any channel that reaches here and is not "huawei" uses the xm class.
            String cls = "huawei".equals(channel) ? "hw.HWNotificationClickedActivity" : "xm.XMNotificationClickedActivity";
            click.setClassName(h.app, IMPL + cls).setData(Uri.parse("kkkpush://" + channel + "?data=" + Uri.encode(message)));
        }
        // The channel id is the channel name, and creating a channel whose id already exists does
        // not fail, so this can run on every delivery.
        nm.createNotificationChannel(new NotificationChannel(channel, channel + " push", NotificationManager.IMPORTANCE_DEFAULT));
        // The platform requires a mutability flag for PendingIntents on recent Android versions,
        // hence FLAG_IMMUTABLE.
        PendingIntent tap = PendingIntent.getActivity(h.app, ++lastId, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Posted under the same lastId as the request code; auto-cancel removes it once tapped.
        nm.notify(lastId, new Notification.Builder(h.app, channel).setSmallIcon(h.app.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(body).setContentIntent(tap).setAutoCancel(true).build());
        // Only "xiaomi" also reports the arrival to its client, so that SDK's arrived-message path
        // runs as well.
        if ("xiaomi".equals(channel)) MiPushClient.notificationArrived(h.app, new MiPushMessage(title, body, message));
    }

    /** The newest notification is tapped (the SDK's own have random ids); a click activity it starts runs, as on Android. */
    private static void tap(AppHarness h, NotificationManager nm) throws Exception {
        StatusBarNotification newest = null;
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            // With >=, a later entry with an equal post time wins the tie.
            if (newest == null || n.getPostTime() >= newest.getPostTime()) newest = n;
        }
        if (newest == null) throw new IllegalStateException("no notification to tap");
        // Kept before the device host handles the tap; its saved intent then decides whether a
        // click activity must be built here.
        PendingIntent pi = newest.getNotification().contentIntent;
        // Reuses the device host's "notification tap ID" command for the tap itself.
        DeviceHost.handle(h, "notification", "tap " + newest.getId());
        Intent intent = shadowOf(pi).getSavedIntent();
        // Stops when the intent is not for an activity or targets the app's launcher activity, so
        // only other activities, such as the vendor click activities, are built below.
        if (!shadowOf(pi).isActivityIntent() || intent.getComponent().equals(
                h.app.getPackageManager().getLaunchIntentForPackage(h.app.getPackageName()).getComponent())) return;
        // The class name comes from the manifest entry for the component and is then loaded by
        // reflection.
        String name = h.app.getPackageManager().getActivityInfo(intent.getComponent(), 0).name;
        // setup() drives create, start and resume with the saved intent as the activity's intent.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        // Lets posted work run so that the activity can call finish on itself.
        h.settle();
        boolean finished = c.get().isFinishing();
        // Prints the simple name, e.g. "activity: XMNotificationClickedActivity finished", which
        // the tests count.
        h.print("activity: " + name.substring(name.lastIndexOf('.') + 1) + (finished ? " finished" : " stays open"));
        // Only a finished activity is torn down; one that stays open is left resumed.
        if (finished) c.pause().stop().destroy();
    }
}

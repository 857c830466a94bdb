package com.talletec.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore.MediaColumns;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device's side of the start command: host events `background`/`foreground` (process importance),
 * `notification tap ID`, `alarms` (the due ones fire), `screenshot`, `store` (an app store that opens
 * market:// links gets installed), `network off|on` (the device loses its network, or gets Wi-Fi), `hwid realname
 * adult|minor|none` (the Huawei ID's real-name state); and what the device shows: `notification:`, `alarm:`, and
 * `exit: killed` when the app kills its own process.
 */
final class DeviceHost {

    private static final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private static boolean killed;

    private DeviceHost() {
    }

    /** What a device has: install-time permissions, DCIM/Screenshots, MediaStore, disk space, a decoder that refuses non-images. */
    static void start(AppHarness h) throws Exception {
        seen.clear();
        killed = false;
        for (String p : h.app.getPackageManager().getPackageInfo(h.app.getPackageName(), 4096 /* GET_PERMISSIONS */).requestedPermissions) {
            // the manifest's dangerous permissions wait for the user
            if (!List.of("CAMERA", "READ_PHONE_STATE", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE").contains(p.replace("android.permission.", ""))) {
                shadowOf(h.app).grantPermissions(p);
            }
        }
        shots().mkdirs();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File root = new File("/");
        ShadowStatFs.registerStats("/", (int) (root.getTotalSpace() >> 12), (int) (root.getFreeSpace() >> 12), (int) (root.getUsableSpace() >> 12));
    }

    /** Runs a host event; false when the command is not one of these. */
    static boolean handle(AppHarness h, String command, String rest) throws Exception {
        switch (command) {
            case "background": case "foreground": importance(h, command.equals("foreground")); return true;
            case "notification": tap(h, Integer.parseInt(rest.replace("tap", "").trim())); return true;
            case "alarms":
                for (ScheduledAlarm a : alarms(h).getScheduledAlarms()) {
                    if (due(a) <= 0) alarms(h).fireAlarm(a);
                }
                return true;
            case "screenshot":
                DisplayMetrics dm = h.app.getResources().getDisplayMetrics();
                String name = "Screenshot_" + System.currentTimeMillis() + ".png";
                screenshot(h, name, name, dm.widthPixels, dm.heightPixels, System.currentTimeMillis());
                return true;
            case "network":
                shadowOf(h.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(rest.trim().equals("off") ? null
                        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
                return true;
            case "hwid": standin.hms.HmsAccount.setRealName(h.app, rest.replace("realname", "").trim()); return true;
            case "store":
                ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
                IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addDataScheme("market");
                shadowOf(h.app.getPackageManager()).addActivityIfNotPresent(store);
                shadowOf(h.app.getPackageManager()).addIntentFilterForActivity(store, filter);
                return true;
            default: return false;
        }
    }

    /** Prints each newly posted notification and scheduled alarm; after the app killed its process, the run ends. */
    static void report(AppHarness h) {
        for (StatusBarNotification n : h.app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (seen.add(n.getNotification())) h.print("notification: " + n.getId() + " " + n.getNotification().extras
                    .getCharSequence(Notification.EXTRA_TITLE) + " | " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (ScheduledAlarm a : alarms(h).getScheduledAlarms()) {
            if (!seen.add(a) || a.operation == null) continue;
            Intent i = shadowOf(a.operation).getSavedIntent();
            h.print("alarm: in " + Math.round(due(a) / 1000.0) + " s" + (a.interval > 0 ? ", every " + a.interval / 1000 + " s" : "") + ": "
                    + (i.getAction() != null ? i.getAction() : i.getComponent().getShortClassName()) + " " + i.getExtras());
        }
        if (killed && !h.exited) {
            h.exited = true;
            h.print("exit: killed");
        }
        killed = ShadowProcess.wasKilled(Process.myPid()); // printed by the next report, after this one's started: lines
    }

    /** A PNG named file appears in DCIM/Screenshots, MediaStore's newest image row names row; the observer's 1 s wait passes. */
    static void screenshot(AppHarness h, String file, String row, int w, int hgt, long taken) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(shots(), file))) {
            Bitmap.createBitmap(w, hgt, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaColumns.DATA, new File(shots(), row).getPath());
        v.put(MediaColumns.WIDTH, w);
        v.put(MediaColumns.HEIGHT, hgt);
        v.put(MediaColumns.DATE_TAKEN, taken);
        h.app.getContentResolver().insert(Uri.parse("content://media/external/file"), v);
        for (long end = SystemClock.uptimeMillis() + 1100; SystemClock.uptimeMillis() < end; ) h.waitMs(50); // the looper's clock
    }

    /** Foreground (as Robolectric starts the app) or cached in the background. */
    private static void importance(AppHarness h, boolean foreground) {
        RunningAppProcessInfo p = new RunningAppProcessInfo(h.app.getPackageName(), Process.myPid(), null);
        p.uid = Process.myUid();
        p.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(h.app.getSystemService(android.app.ActivityManager.class)).setProcesses(new ArrayList<>(List.of(p)));
    }

    /** A tap: the content intent is sent, an auto-cancel notification goes, the app comes to the front. */
    private static void tap(AppHarness h, int id) throws Exception {
        NotificationManager nm = h.app.getSystemService(NotificationManager.class);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() != id) continue;
            PendingIntent pi = n.getNotification().contentIntent;
            pi.send();
            // Robolectric files this start as one for a result under the PendingIntent's request code: none comes back
            if (h.game != null && shadowOf(pi).isActivityIntent() && shadowOf(pi).getRequestCode() >= 0) {
                shadowOf(h.game.get()).getNextStartedActivityForResult();
            }
            if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(n.getTag(), id);
            importance(h, true);
            return;
        }
        throw new IllegalStateException("no notification " + id);
    }

    /** Milliseconds until the alarm is due, on the clock of its type. */
    private static long due(ScheduledAlarm a) {
        boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
        return a.triggerAtTime - (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
    }

    private static ShadowAlarmManager alarms(AppHarness h) {
        return shadowOf(h.app.getSystemService(AlarmManager.class));
    }

    private static File shots() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");
    }

    /** MediaStore's files table as far as a query for the newest image needs. */
    public static final class MediaStoreStandIn extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            if (rows.isEmpty()) return c;
            Object[] newest = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) newest[i] = rows.get(rows.size() - 1).get(columns[i]);
            c.addRow(newest);
            return c;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            getContext().getContentResolver().notifyChange(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}

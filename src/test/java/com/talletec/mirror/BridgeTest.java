/*
 * Tests the bridge through script lines run on one AppHarness per test. run() starts and launches
 * the app on first use, turns a "Br." prefix into a call on CCMirrorBridge and returns what the
 * last call returned, while seen() and last() count and read printed lines by prefix. The tests
 * check what reached the game as "unity:" lines and what the device showed: toasts, dialogs,
 * notifications, alarms, started intents and the screen layout. Some tests call bridge helpers
 * directly, and tearDown closes the harness so the exit guard, console tee and server do not carry
 * over to the next test.
 */
package com.talletec.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solrodor.android.CCMirrorActivity;
import com.solrodor.android.CCMirrorUtil;
import com.solrodor.android.CCPermissionUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The Unity bridge's own jobs (com.solrodor.android) from the start command, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ShadowProcessMemory.class)
public class BridgeTest {

    /**
     * The watch flag is the argument's last field, so WATCH + 1 turns watching on and WATCH + 0
     * turns it off.
     */
    private static final String WATCH = "call k3wanMirrorActivity.SdkCallStatic\tSdkSysShotWatch{#t2}";
    /**
     * Made lazily by run(); stays null in a test that never calls it, which tearDown allows for.
     */
    private AppHarness h;

    @After
    public void tearDown() {
        if (h != null) h.close();
    }

    /** Runs script lines on the started game; returns what the last call returned. */
    private Object run(String... lines) throws Exception {
        // start(null) keeps the default brand and leaves the manifest meta-data unchanged.
        if (h == null) h = AppHarness.start(null).launch();
        Object r = null;
        for (String l : lines) r = h.exec(l.startsWith("Br.") ? "call CCMirrorBridge." + l.substring(3) : l);
        return r;
    }

    private int seen(String prefix) {
        return h.lines(prefix).size();
    }

    private String last(String prefix) {
        // Unlike AppHarness.last, keeps the prefix and fails with an index error when no line has
        // it.
        return h.lines(prefix).get(seen(prefix) - 1);
    }

    @Test
    public void getters() throws Exception {
        String[] memory = ((String) run("Br.GetMemoryStatus")).split(",");
        // Only the first and fourth comma-separated memory figures are checked, and only for being
        // positive.
        assertTrue(Double.parseDouble(memory[0]) > 0 && Double.parseDouble(memory[3]) > 0);
        assertEquals("mirror|Mirror|1.0.0|52", run("Br.GetPfTitle") + "|" + run("Br.GetAppName") + "|" + run("Br.GetVersionName")
                + "|" + run("Br.GetVersionCode"));
        assertEquals(true, run("Br.IsAssetFileExist\tkkk_res/kkk_splash.png"));
        assertEquals(false, run("Br.IsAssetFileExist\tnone.png"));
        assertEquals(true, run("Br.CheckPermission\tandroid.permission.INTERNET")); // granted at install
        assertEquals(false, run("Br.CheckPermissionCode\t1"));
        assertNull(run("Br.GetImei")); // READ_PHONE_STATE (code 1) is not granted
        run("Br.ReportUserData\tlevel\t12");
        // The value is logged with the key as its tag, so tag "level" carries message "12".
        assertEquals("12", ShadowLog.getLogsForTag("level").get(0).msg);
    }

    @Test
    public void toastsAndAMessageWindowWhoseOkRestartsTheApp() throws Exception {
        // With no lines, run() only starts the game, so the thread snapshot below leaves out the
        // start-up threads.
        run();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        run("Br.ShowToast", "Br.MessageBox\ttext\ttitle\ttrue");
        List<Thread> toastThreads = new ArrayList<>(Thread.getAllStackTraces().keySet());
        toastThreads.removeAll(before);
        // Only threads with the default "Thread-" names are taken to belong to the toast.
        toastThreads.removeIf(t -> !t.getName().startsWith("Thread-"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the toast is long over
        // Waits at most 2 s for each; the next check fails if any is still alive.
        for (Thread t : toastThreads) t.join(2000);
        assertTrue(toastThreads.stream().noneMatch(Thread::isAlive));
        run("Br.MessageWnd\tbody\thead", "dialog click ok");
        assertEquals(1, seen("toast: "));
        // The toast joins title and text as "[title]text".
        assertEquals(1, seen("toast: [title]text"));
        assertEquals(1, seen("dialog: head | body | [ok]"));
        assertTrue(last("started: ").contains("flg=0x10008000 pkg=com.talletec.mirror cmp=com.talletec.mirror/.CCMirrorGame"));
        assertEquals(1, seen("exit: killed"));
    }

    @Test
    public void notchFitAnswersAndAnUnknownTypeFallsBackToFullScreen() throws Exception {
        run("Br.OnNotchFit\tCUSTOM", "Br.OnNotchFit\tnonsense", "Br.OnNotchFitUnUse");
        // Two of the three calls give this exact answer; an unknown type is logged as FULL_SCREEN.
        assertEquals(2, seen("unity: OnNotchFit false|0|0|robolectric"));
        assertEquals(1, seen("log: I/CCMirrorBridge: NotchScreenType=FULL_SCREEN"));
        assertEquals(2, h.game.get().getWindow().getAttributes().layoutInDisplayCutoutMode); // NEVER
    }

    @Test
    public void localNotificationsShowInTheBackgroundAndATapOpensTheGame() throws Exception {
        // "alarms" prints the scheduled alarms; while the game is in front nothing is shown.
        run("Br.SetLocalNotification\t1\tEnergy\tfull\t0", "alarms"); // the game is in front: nothing shows
        // Five ids are set, one of them then removed, before the game goes to the background.
        run("Br.SetLocalNotification\t1\tEnergy\tfull\t0", "Br.SetRepeatLocalNotification\t2\tDaily\tback\t0\t60",
                "Br.SetLocalNotification\t3\tGone\tx\t0", "Br.RemoveLocalNotification\t3", "Br.SetLocalNotification\t0\tZero\tx\t0",
                "Br.SetLocalNotification\t4\tEmpty\t\t0", "background", "alarms");
        assertEquals(2, seen("notification: "));
        assertEquals(1, seen("notification: 1 Energy | full"));
        assertEquals(2, h.lines("alarm: ").stream().filter(l -> l.contains(" s, every 60 s: com.solrodor.android.notification") && l.contains("idx=2")).count());
        run("notification tap 1");
        assertTrue(last("started: ").contains("cmp=com.talletec.mirror/.CCMirrorGame"));
        NotificationManager nm = h.app.getSystemService(NotificationManager.class);
        // After the tap one notification is still active, until RemoveAllLocalNotifications clears
        // them.
        assertEquals(1, nm.getActiveNotifications().length);
        run("Br.RemoveAllLocalNotifications");
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void aScreenshotReachesTheGameOnlyWhileWatchedAndInFront() throws Exception {
        // Four screenshots are taken; only the first and the third fall while watching is on and
        // the game is resumed.
        run(WATCH + 1, "screenshot", "pause", "screenshot", "resume", "screenshot", WATCH + 0, "screenshot");
        assertEquals(2, seen("unity: OnSysScreenShot"));
    }

    @Test
    public void savePngToPhotoWritesScansAndTells() throws Exception {
        // The second source, pom.xml, is not an image; both still send a media scan broadcast, but
        // only the first toasts and reports true.
        run("Br.SavePngToPhoto\tsrc/main/assets/kkk_res/kkk_splash.png\t/Pictures/m/a.png\tSaved", "Br.SavePngToPhoto\tpom.xml\t/Pictures/m/b.png\tSaved");
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/m/a.png").length() > 0);
        assertEquals(2, shadowOf(h.app).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith("SCANNER_SCAN_FILE")).count());
        assertEquals(1, seen("toast: Saved"));
        assertEquals(1, seen("unity: OnSavePngToPhoto true"));
        assertEquals(1, seen("unity: OnSavePngToPhoto false"));
    }

    @Test
    public void theStoreOpensWhenOneIsInstalledAndTheQqGroupLinkIsStarted() throws Exception {
        assertEquals(false, run("Br.OpenAppStore\tcom.other.game\tcom.example.store"));
        // The "store" line comes first; the same store that answered false before now opens, even
        // with an empty package.
        assertEquals(true, run("store", "Br.OpenAppStore\t\tcom.example.store"));
        assertTrue(last("started: ").contains("dat=market:"));
        assertEquals(true, run("call k3wanMirrorActivity.SdkJoinQQGroup\tmqqapi://card/show_pslcard?uin=1"));
        assertTrue(last("started: ").contains("dat=mqqapi:"));
        // An argument holding only a field separator gives false and starts nothing.
        assertEquals(false, run("call k3wanMirrorActivity.SdkJoinQQGroup\t{#t2}"));
    }

    @Test
    public void theWebViewLoadsOverTheGameMovesHidesAndGoes() throws Exception {
        run("Br.WebViewCreate");
        run("Br.WebViewLoadUrl\t" + h.server.baseUrl() + "/ucenter", "Br.WebViewSetMargins\t1\t2\t3\t4", "Br.WebViewSetVisibility\tfalse");
        // Child 1 of the content view, after the game's own view at index 0.
        WebView web = (WebView) ((ViewGroup) h.game.get().findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(h.server.baseUrl() + "/ucenter", shadowOf(web).getLastLoadedUrl());
        // Margins are passed as left, top, right, bottom, so the fourth argument, 4, is the bottom
        // margin.
        assertEquals(4, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).bottomMargin);
        assertEquals(android.view.View.GONE, web.getVisibility());
        assertTrue(last("screen: ").endsWith(", WebView]"));
        run("Br.WebViewDestroy");
        assertTrue(!last("screen: ").contains("WebView"));
    }

    @Test
    public void rotationResizesTheScreen() throws Exception {
        run("rotate");
        // The resize line carries the new width and height as the activity's static fields hold
        // them.
        assertEquals(1, seen("unity: OnScreenResize " + CCMirrorActivity.screenWidth + "|" + CCMirrorActivity.screenHeight));
        assertTrue(CCMirrorActivity.screenWidth > CCMirrorActivity.screenHeight);
    }

    @Test
    public void backRequestReachesTheActivity() throws Exception {
        run("Br.onBackPressed");
        assertEquals(1, seen("log: I/CCMirrorActivity: onBackPressed"));
    }

    @Test
    public void exitEndsTheRun() throws Exception {
        run("Br.Exit");
        assertTrue(h.exited);
        assertEquals(1, seen("exit: 0"));
    }

    @Test
    public void argsDecodeAndEncodeEdgeCases() {
        assertArrayEquals(new String[]{""}, CCMirrorUtil.ArgsDecode(null));
        assertArrayEquals(new String[]{""}, CCMirrorUtil.ArgsDecode(""));
        // Only separators decode to an empty array, while null or "" decode to one empty string.
        assertArrayEquals(new String[]{}, CCMirrorUtil.ArgsDecode("{#t2}{#t2}"));
        // A whole {empty} field becomes "", the leading empty field is kept and the trailing one
        // is dropped.
        assertArrayEquals(new String[]{"", "a", ""}, CCMirrorUtil.ArgsDecode("{#t2}a{#t2}{empty}{#t2}{#t2}"));
        // {empty} inside a longer field and a {#t1} field stay literal.
        assertArrayEquals(new String[]{"x{empty}", "{#t1}"}, CCMirrorUtil.ArgsDecode("x{empty}{#t2}{#t1}"));
        assertEquals("F{#t1}", CCMirrorUtil.EncodeBridgeMessage("F"));
        // Null encodes as "null", and each argument, empty ones included, is followed by {#t2}.
        assertEquals("F{#t1}null{#t2}{#t2}a{#t2}", CCMirrorUtil.EncodeBridgeMessage("F", null, "", "a"));
    }

    @Test
    public void aScreenshotMatchesByNameSizeAndTime() throws Exception {
        run();
        long before = System.currentTimeMillis(); // wall clock, as the app reads it
        run(WATCH + 1);
        long t = System.currentTimeMillis(); // the watch began in between
        int w = CCMirrorActivity.screenWidth, ht = CCMirrorActivity.screenHeight;
        // Each case below is rejected: wrong name, newest file differs, wrong size, too early or
        // too old.
        DeviceHost.screenshot(h, "notes.txt", "notes.txt", w, ht, t);   // no image name
        DeviceHost.screenshot(h, "a.png", "b.png", w, ht, t);           // MediaStore's newest is another file
        DeviceHost.screenshot(h, "c.png", "c.png", w + 1, ht + 1, t);   // both sides differ
        DeviceHost.screenshot(h, "d.png", "d.png", w, ht + 201, t);     // far too tall
        DeviceHost.screenshot(h, "e.png", "e.png", w, ht, before - 1);  // taken before the watch began
        // Waits until just over 10 s after t before the last rejected case.
        h.waitMs(t + 10100 - System.currentTimeMillis());
        DeviceHost.screenshot(h, "f.png", "f.png", w, ht, t);           // over 10 s old when looked up
        assertEquals(0, seen("unity: OnSysScreenShot"));
        // One side 200 short is accepted here, as is a ScreenCap name 200 taller, while 201 taller
        // was rejected above.
        DeviceHost.screenshot(h, "g.jpg", "g.jpg", w - 200, ht, System.currentTimeMillis());
        DeviceHost.screenshot(h, "ScreenCap_h", "ScreenCap_h", w, ht + 200, System.currentTimeMillis());
        assertEquals(2, seen("unity: OnSysScreenShot"));
    }

    @Test
    public void permissionResultsGrantOrLeadToTheSettingsPage() throws Exception {
        run();
        Class<?> type = Class.forName("com.solrodor.android.CCPermissionUtil$PermissionGrant");
        List<Object> granted = new ArrayList<>();
        // The proxy records the first argument of every callback call, i.e. the request code of
        // each grant.
        Object grant = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> granted.add(a[0]));
        Method route = CCPermissionUtil.class.getMethod("requestPermissionsResult", Activity.class, int.class, String[].class, int[].class, type);
        String[] two = {"android.permission.CAMERA", "android.permission.READ_PHONE_STATE"};
        // Both granted: the callback runs with 999.
        route.invoke(null, h.game.get(), 999, two, new int[]{0, 0}, grant);
        // keepMessage holds message, positive and negative labels split by "|||".
        CCPermissionUtil.keepMessage = "Needed|||Settings|||Later";
        // One result denied: a dialog with the message appears and the callback is not called.
        route.invoke(null, h.game.get(), 999, two, new int[]{0, -1}, grant);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Needed", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(h.app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.talletec.mirror", settings.getAction() + " " + settings.getData());
        // Empty arrays do not call the callback, so granted stays [999], yet a new dialog still
        // appears.
        route.invoke(null, h.game.get(), 999, new String[0], new int[0], grant); // an interrupted request
        assertEquals(List.of(999), granted);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        CCPermissionUtil.keepMessage = "";
        CCPermissionUtil.class.getMethod("requestPermission", Activity.class, String.class, String.class, type)
                .invoke(null, h.game.get(), "android.permission.CAMERA", "Camera|||Settings|||Later", grant);
        // With keepMessage empty, the denial shows the message given to requestPermission, here
        // "Camera".
        route.invoke(null, h.game.get(), 0, new String[]{"android.permission.CAMERA"}, new int[]{-1}, grant);
        assertEquals("Camera", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}

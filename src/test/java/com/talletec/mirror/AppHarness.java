/*
 * Runs the app under Robolectric as one scripted session. start() resets leftover statics, brings
 * up a local K3Server and points the SDK hosts at it, then creates the Application, and launch()
 * builds the manifest's launcher activity. exec() runs one script line, then settle() or waitMs()
 * pumps the main looper through step(). step() prints new own-tag log lines, toasts, dialogs,
 * screen changes and started intents, and drives the activities the game starts. Everything
 * printed reaches out through the console tee, where lines(), last() and ${unity:Func:N} read it
 * back; close() must follow start() to undo the exit guard and the tee.
 */
package com.talletec.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.draritro.gamesdk.base.http.HostBase;
import cn.k3.gamesdk.push.api.PushRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.k3.K3Server;

/**
 * Starts the app as a device would (server stand-in first, then the Application and the launcher
 * activity from the manifest) and plays Unity's and the user's part one script line at a time.
 * Every line a user or the game would see is printed and kept in {@link #out}. Used by the start
 * command (ScriptRunner) and by the tests.
 */
public class AppHarness {

    /** Log tags of the app's own code. */
    static final Set<String> OWN_TAGS = new HashSet<>(Arrays.asList("Unity", "kkk_sdk", "Application",
            "KKKGameSdk", "KKKGamePush", "AcmeGamePush", "CCMirrorUtil", "CCMirrorBridge", "CCMirrorActivity",
            "commonsdk", "ReflectUtils", "GamePushReceiver", "m4399"));
    /**
     * Prefixes that findClass tries in this order; the empty one comes first so a fully qualified
     * name is tried as written before a short name such as CCMirrorBridge is tried under each
     * package.
     */
    static final String[] PACKAGES = {"", "com.solrodor.android.", "platform.k3wan.android.", "com.talletec.mirror.",
            "cn.draritro.gamesdk.", "cn.k3.gamesdk.push.", "cn.k3.game.push."};

    /** A Unity SdkPay argument: 600 (6.00 yuan) for 60 Gems (gem60), role r1 (Hero, level 10) on server s1. */
    static final String PAY = "600{#t2}10{#t2}60{#t2}gem60{#t2}Gems{#t2}{empty}{#t2}cb{#t2}http://game.example/cb{#t2}s1{#t2}S1"
            + "{#t2}r1{#t2}Hero{#t2}10{#t2}1{#t2}0{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}sign{#t2}c1";
    /** SdkRoleCollect's fields after the type: role r1 (Hero, level 10) on server s1. */
    static final String ROLE = "{#t2}s1{#t2}S1{#t2}r1{#t2}Hero{#t2}10{#t2}1{#t2}0{#t2}1700000000{#t2}{empty}{#t2}1"
            + "{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}x";

    /** Thrown in place of System.exit, which ends the run. */
    public static final class ExitCalled extends SecurityException {
        /**
         * The code given to System.exit; exec prints it as "exit: N" and stops the line there.
         */
        final int status;
        ExitCalled(int status) { super("System.exit(" + status + ")"); this.status = status; }
    }

    /**
     * Synchronized because the console tee adds lines from whatever thread prints; iterating still
     * needs the list's lock, which lines() takes.
     */
    public final List<String> out = Collections.synchronizedList(new ArrayList<>());
    public K3Server server;
    public Application app;
    /**
     * Set by launch(); the lifecycle script words (pause, resume, stop, restart, destroy,
     * newintent, focus, rotate) act on this controller only.
     */
    public ActivityController<? extends Activity> game;
    /**
     * Set when a script line ended in System.exit; later lines can still run.
     */
    public boolean exited;

    /**
     * Captured before teeConsole replaces System.out, so the tee can echo to the real console and
     * close() can put it back.
     */
    private final PrintStream console = System.out;
    /**
     * Activities built by driveStandIns, newest last; top() treats the last one as the screen in
     * front.
     */
    private final List<ActivityController<? extends Activity>> standIns = new ArrayList<>();
    /**
     * Keyed by identity: the intent each activity was started with when the game asked for a
     * result, so the result can be handed back when it finishes.
     */
    private final Map<Activity, Intent> standInRequests = new IdentityHashMap<>();
    /**
     * Identity set, so each shown dialog is printed and given focus once, even if two dialogs
     * compare equal.
     */
    private final Set<Dialog> seenDialogs = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Index of the next ShadowLog entry not yet reported; start() clears the log so index 0
     * matches its first entry.
     */
    private int logIndex;
    /**
     * A change in Robolectric's shown-toast count means new toasts; only the newest text is
     * printed, so two toasts within one step yield one line.
     */
    private int toastCount;
    private String screen = "";
    /**
     * The request last answered, so a permissions line cannot answer the same request twice.
     */
    private ShadowActivity.PermissionsRequest answeredPermissions;

    /**
     * Server up, hosts pointed at it, the device brand set, the manifest meta-data changed (key, value
     * pairs; a null value removes the key; KKK_CHANNEL picks the channel), then the Application is created.
     */
    public static AppHarness start(String brand, String... meta) throws Exception {
        AppHarness h = new AppHarness();
        // The tee goes in first so the server's log and everything the start prints land in out.
        h.teeConsole();
        // Runs before anything creates the singletons, so no state from an earlier run is picked
        // up.
        resetStatics();
        // Both checkPermission overrides allow everything, so only System.exit is intercepted; it
        // throws ExitCalled, which exec catches.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new ExitCalled(status); }
        });
        try {
            h.server = K3Server.start();
            h.server.setLog(line -> h.print("server: " + line));
            // All three host lists, and the push host below, point at the local server, so every
            // request the SDK makes reaches it.
            HostBase.DEFAULT_3K_HOST_LIST = h.server.hostList();
            HostBase.MAJIA_3K_HOST_LIST = h.server.hostList();
            HostBase.DEFAULT_3K_HOST_TEST_LIST = h.server.hostList();
            PushRegistrar.PUSH_HOST = h.server.baseUrl();
            // A null or empty brand keeps Robolectric's default Build.BRAND.
            if (brand != null && !brand.isEmpty()) {
                ShadowBuild.setBrand(brand);
            }
            // Cleared before the Application is fetched, so logIndex 0 lines up with the app's
            // first log entry.
            ShadowLog.clear();
            h.app = RuntimeEnvironment.getApplication();
            if (meta.length > 0) {
                android.os.Bundle data = shadowOf(h.app.getPackageManager())
                        .getInternalMutablePackageInfo(h.app.getPackageName()).applicationInfo.metaData;
                // Walks key, value pairs; with an odd count the trailing key is ignored because i
                // + 1 must stay below the length, e.g. ("A", "1", "B") applies only A=1.
                for (int i = 0; i + 1 < meta.length; i += 2) {
                    if (meta[i + 1] == null) data.remove(meta[i]); else data.putString(meta[i], meta[i + 1]);
                }
                // as a build carrying these values would: the Application attaches and inits the SDK with them
                java.lang.reflect.Field f = cn.draritro.gamesdk.KKKGameSdk.class.getDeclaredField("instance");
                f.setAccessible(true);
                // The facade's static instance is cleared first, so the two calls below attach and
                // initialise it again against the changed meta-data.
                f.set(null, null);
                cn.draritro.gamesdk.KKKGameSdk.getInstance().attachBaseContext(h.app, h.app.getBaseContext());
                cn.draritro.gamesdk.KKKGameSdk.getInstance().initApplication(h.app);
            }
            DeviceHost.start(h);
            // Runs the work posted during start-up, so start returns with the main looper quiet.
            h.settle();
        } catch (Exception | Error e) {
            h.close(); // a failed start must not leave the exit guard and the server behind
            throw e;
        }
        return h;
    }

    /** Statics outlive a test: singletons, the game's session values and the resolved hosts. */
    static void resetStatics() throws Exception {
        // Each entry is a class name with an optional "#field"; without one the static field
        // "instance" is nulled, e.g. "X#b" sets X.b to null. A missing class or field throws and
        // so aborts start().
        for (String name : new String[]{"cn.draritro.gamesdk.KKKGameSdk", "cn.k3.gamesdk.push.impl.PushManager2",
                "cn.k3.gamesdk.push.KKKPushSdk", "cn.k3.gamesdk.push.util.ActivityLifecycleManager",
                "com.igexin.sdk.PushManager", "com.nearme.game.sdk.GameCenterSDK", "com.heytap.mcssdk.PushManager",
                "cn.uc.gamesdk.UCGameSdk", "com.igexin.b.a.b.c", "com.igexin.push.core.a.e", "com.igexin.push.e.b",
                "com.igexin.push.h.b.f", "com.igexin.push.h.b.a#b", "com.igexin.push.h.b.b#a", "com.igexin.b.a.c.b#logger",
                "cn.m4399.operate.OperateCenter", "cn.m4399.operate.SdkCore"}) {
            String[] cf = name.split("#");
            java.lang.reflect.Field f = Class.forName(cf[0]).getDeclaredField(cf.length > 1 ? cf[1] : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Only non-final static fields of the mirror activity are reset: booleans to false,
        // strings to "" except three names given "0" or "1"; fields of other types keep their
        // values.
        for (java.lang.reflect.Field f : platform.k3wan.android.k3wanMirrorActivity.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            if (f.getType() == boolean.class) f.set(null, false);
            if (f.getType() == String.class) f.set(null, f.getName().equals("g_sUserAge") || f.getName().equals("g_sAgreementState") ? "0"
                    : f.getName().equals("g_sHasCheck") ? "1" : "");
        }
        // Chained assignment: every named host field becomes null.
        HostBase.GNSDK_HOST = HostBase.GNUSER_HOST = HostBase.GNPAY_HOST = null;
        HostBase.KKK_UCENTER_HOST = HostBase.KKK_KPAY_HOST = HostBase.KKK_RED_DOT = HostBase.BASIC_URL_DOWNTIME = null;
        cn.draritro.gamesdk.base.entity.CommonBackLoginInfo.getInstance().userId = "";
        cn.draritro.gamesdk.base.util.Logger.DEBUG = true;
        com.jolo.sdk.JoloSDK.setPaid(false);
        com.gionee.gamesdk.floatwindow.GamePayManager.setPaid(false);
        com.sqwan.msdk.SQwanCore.setPaid(false);
        com.qxyx.game.common.QxSDK.setPaid(false);
        com.huawei.hms.iap.Iap.setPaid(false);
    }

    /** The channel adapter that the facade created. */
    static Object adapter() throws Exception {
        // Reads the private "adapter" field of the facade that getInstance currently returns.
        java.lang.reflect.Field adapter = cn.draritro.gamesdk.KKKGameSdk.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        return adapter.get(cn.draritro.gamesdk.KKKGameSdk.getInstance());
    }

    /** Starts the launcher activity that the manifest names. */
    public AppHarness launch() throws Exception {
        // Resolved from the manifest's launcher entry; getLaunchIntentForPackage gives null when
        // there is none, and the next line then fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric's setup() takes the activity through create, start, postCreate and resume
        // and makes it visible.
        game = Robolectric.buildActivity(cls, launch).setup();
        settle();
        return this;
    }

    /**
     * Also works after a failed start, when server may still be null.
     */
    public void close() {
        // Removing the manager lets System.exit end the JVM again after the run.
        System.setSecurityManager(null);
        System.setOut(console);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Goes through System.out, so while the tee is installed the line is echoed to the console and
     * also kept in out.
     */
    public void print(String line) {
        System.out.println(line);
    }

    /** Lines printed so far that start with the prefix. */
    public List<String> lines(String prefix) {
        List<String> found = new ArrayList<>();
        // Iterating a synchronized list needs its lock, since other threads may add lines at the
        // same time.
        synchronized (out) {
            for (String l : out) {
                if (l.startsWith(prefix)) {
                    found.add(l);
                }
            }
        }
        return found;
    }

    /** The newest line that starts with the prefix, less the prefix. */
    public String last(String prefix) {
        List<String> found = lines(prefix);
        // An AssertionError, so a missing line fails a test directly.
        if (found.isEmpty()) throw new AssertionError("no line " + prefix);
        // E.g. last("toast: ") with newest line "toast: Saved" gives "Saved".
        return found.get(found.size() - 1).substring(prefix.length());
    }

    /** Signs in on the channel's sign-in screen, as the user does. */
    void signIn() throws Exception {
        exec("call k3wanMirrorActivity.SdkLogin");
        // Relies on the sign-in screen being a dialog with a visible clickable view labelled
        // exactly "Sign in".
        exec("dialog click Sign in");
    }

    /** Passes the game's auth check with the newest login's code, as the game does after its server verified it; returns the user id. */
    String auth() throws Exception {
        // The code is the first '|' field of the newest OnSdkLoginSuccess line, e.g. "unity:
        // OnSdkLoginSuccess abc|..." gives "abc"; the user id is read from the login info
        // singleton.
        String code = last("unity: OnSdkLoginSuccess ").split("\\|")[0];
        String user = cn.draritro.gamesdk.base.entity.CommonBackLoginInfo.getInstance().userId;
        // A tab separates the call target from its single String argument, whose fields are joined
        // with {#t2}.
        exec("call k3wanMirrorActivity.SdkLoginAuth\t" + code + "{#t2}" + user + "{#t2}3{#t2}g1{#t2}18{#t2}1700000000");
        return user;
    }

    /** Runs one script line, then lets the app settle. Returns what a call returned, else null. */
    public Object exec(String line) throws Exception {
        // Order matters: ${server} is replaced first, then ${unity:...} references, then leading
        // whitespace and trailing spaces and line breaks are cut, and the line splits at its first
        // space into command and rest; trailing tabs are kept, so empty final call arguments
        // survive.
        String[] words = received(line.replace("${server}", server.baseUrl())).replaceAll("^\\s+|[\\r\\n ]+$", "").split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Object result = null;
        try {
            switch (words[0]) {
                // For call, rest keeps its tabs, which separate the target from the arguments.
                case "call": result = call(rest); break;
                case "wait": waitMs(Long.parseLong(rest.trim())); break;
                case "key":
                    if (!rest.trim().equals("back")) throw new IllegalArgumentException("key " + rest);
                    // Back goes to top(), the newest activity in standIns, or the game when none
                    // is open.
                    Activity top = top();
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "rotate": rotate(); break;
                case "pause": game.pause(); break;
                case "resume": game.resume(); break;
                case "stop": game.stop(); break;
                case "restart": game.restart(); break;
                case "destroy": game.destroy(); break;
                // An explicit intent for the game's own class, with no extras.
                case "newintent": game.newIntent(new Intent(app, game.get().getClass())); break;
                // Any text other than "off" gives the window focus.
                case "focus": game.windowFocusChanged(!rest.trim().equals("off")); break;
                case "dialog": dialog(rest); break;
                case "permissions": permissions(rest.trim().equals("grant")); break;
                case "longpress": longPress(rest.trim()); break;
                case "wechat": WeChatHost.exec(this, rest.trim()); break;
                // Unknown words go to DeviceHost, then PushHost; each returns whether it took the
                // line, and only when neither did is it an error.
                default:
                    if (!DeviceHost.handle(this, words[0], rest) && !PushHost.handle(this, words[0], rest)) throw new IllegalArgumentException("unknown line: " + line);
            }
            // Only runs when the line succeeded; a throw skips it.
            settle();
        } catch (Throwable t) {
            // ExitCalled may arrive wrapped, e.g. inside the InvocationTargetException of a
            // reflective call, so the whole cause chain is searched; an exit is recorded and
            // printed rather than rethrown.
            if (exitOf(t) != null) {
                exited = true;
                print("exit: " + exitOf(t).status);
                return null;
            }
            throw t;
        }
        return result;
    }

    /** ${unity:Func:N} stands for field N of the newest {@code unity: Func a|b|...} line. */
    private String received(String line) {
        // E.g. ${unity:OnSdkLoginSuccess:1} with newest line "unity: OnSdkLoginSuccess abc|u1|x"
        // becomes "u1".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{unity:(\\w+):(\\d+)}").matcher(line);
        StringBuilder s = new StringBuilder();
        while (m.find()) {
            List<String> got = lines("unity: " + m.group(1) + " ");
            if (got.isEmpty()) throw new IllegalStateException("the game has received no " + m.group(1));
            // The -1 limit keeps empty fields, so "a||b" has three; an index past the last field
            // throws.
            String[] fields = got.get(got.size() - 1).substring(("unity: " + m.group(1) + " ").length()).split("\\|", -1);
            // quoteReplacement keeps any $ or backslash in the field literal instead of being read
            // as a group reference.
            m.appendReplacement(s, java.util.regex.Matcher.quoteReplacement(fields[Integer.parseInt(m.group(2))]));
        }
        return m.appendTail(s).toString();
    }

    private static ExitCalled exitOf(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof ExitCalled) return (ExitCalled) t;
        }
        return null;
    }

    /** call Class.method arg... (tab-separated); a public static method, arguments converted. */
    Object call(String spec) throws Exception {
        // The -1 limit keeps empty arguments, e.g. "X.f\t\tb" gives the arguments "" and "b".
        String[] parts = spec.split("\t", -1);
        String target = parts[0].trim();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // The class part is everything before the last dot, so "CCMirrorBridge.ShowToast" names
        // class CCMirrorBridge and method ShowToast.
        int dot = target.lastIndexOf('.');
        Class<?> cls = findClass(target.substring(0, dot));
        String name = target.substring(dot + 1);
        // getMethods lists public methods only, inherited ones included, in no set order; the
        // first static one with the right name and argument count is called, so overloads with the
        // same count are not told apart.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] types = m.getParameterTypes();
            String[] given = args;
            // A one-String method called with no argument gets "", so "call Br.ShowToast" works
            // without a trailing tab.
            if (types.length == 1 && types[0] == String.class && args.length == 0) given = new String[]{""};
            if (types.length != given.length) continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) values[i] = convert(given[i], types[i]);
            Object r = m.invoke(null, values);
            // Any non-void result is printed, null included, as "returned: null".
            if (m.getReturnType() != void.class) print("returned: " + r);
            return r;
        }
        throw new NoSuchMethodException(target + " with " + args.length + " arguments");
    }

    /** The app's own class (built from src/main/java) of that name; Unity reaches no stand-in. */
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        // A class counts only if it both loads and has a source file under src/main/java relative
        // to the working directory, so classes that exist only on the test classpath are skipped.
        for (String p : PACKAGES) {
            try {
                Class<?> cls = Class.forName(p + name);
                // Nested class names lose everything from '$', e.g. a.B$C is looked up as
                // src/main/java/a/B.java.
                if (Files.exists(Paths.get("src/main/java", cls.getName().replaceAll("\\$.*", "").replace('.', '/') + ".java"))) {
                    return cls;
                }
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(name + " (not a class of the app's own code)");
    }

    private static Object convert(String s, Class<?> t) {
        if (t == String.class) return s;
        if (t == int.class || t == Integer.class) return Integer.parseInt(s.trim());
        if (t == long.class || t == Long.class) return Long.parseLong(s.trim());
        // True for "true" in any case or for "1"; anything else is false. The number types throw
        // NumberFormatException on text that does not parse.
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(s.trim()) || s.trim().equals("1");
        if (t == float.class || t == Float.class) return Float.parseFloat(s.trim());
        if (t == double.class || t == Double.class) return Double.parseDouble(s.trim());
        throw new IllegalArgumentException("cannot pass " + s + " as " + t);
    }

    /** Real time passes while the main looper runs, its clock kept in step. */
    public void waitMs(long ms) throws InterruptedException {
        // Each round sleeps 50 ms of real time and moves the looper clock 50 ms, so delayed work
        // comes due roughly in step with wall time, which the app also reads; e.g. waitMs(200)
        // runs about four rounds, and zero or less runs none.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            step();
        }
    }

    /** Runs the main looper until nothing more happens for a while. */
    public void settle() throws InterruptedException {
        // Stops after 15 quiet steps in a row, about 300 ms of 20 ms sleeps, or after 15 s in all;
        // any step that prints or leaves work pending starts the count again.
        long deadline = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() < deadline) {
            quiet = step() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    private boolean step() {
        // Comparing out's size also counts lines printed by other threads, such as the server's
        // log, as activity.
        int before = out.size();
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            // idle() runs the tasks already due at the current looper time; later delayed tasks
            // wait for waitMs to move the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
        report();
        driveStandIns();
        return out.size() != before || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            if (OWN_TAGS.contains(item.tag)) {
                // Android log priorities 2 to 7 map to V, D, I, W, E and A; Math.max sends any
                // lower value to V.
                print("log: " + "VDIWEA".charAt(Math.max(0, item.type - 2)) + "/" + item.tag + ": " + item.msg);
            }
        }
        if (ShadowToast.shownToastCount() != toastCount) {
            toastCount = ShadowToast.shownToastCount();
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (seenDialogs.add(d)) {
                d.onWindowFocusChanged(true); // a shown dialog gets the window focus, as on a device
                print("dialog: " + describe(d));
            }
        }
        // The screen is described only once the game has a window, starting from its content view,
        // and printed only when the description changes.
        if (game != null && game.get().getWindow() != null) {
            String now = describeScreen(game.get().findViewById(android.R.id.content));
            if (!now.equals(screen)) {
                screen = now;
                print("screen: " + now);
            }
        }
        DeviceHost.report(this);
        Intent started;
        // Drains the application-level queue of started intents, one line each; driveStandIns
        // reads the game activity's own queue separately.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            print("started: " + started);
        }
    }

    /**
     * Runs the stand-in SDK screens that were started for a result and hands their results back, and
     * the app's own inner screens (not exported) that it starts.
     */
    private void driveStandIns() {
        if (game != null) {
            ShadowActivity.IntentForResult r;
            // Robolectric records plain starts in this queue too, with a negative request code;
            // those are only run when the target is not exported.
            while ((r = shadowOf(game.get()).getNextStartedActivityForResult()) != null) {
                // Implicit intents have no component to resolve and are skipped.
                if (r.intent.getComponent() == null) continue;
                try {
                    // Throws NameNotFoundException when the manifest lists no such activity, which
                    // the catch below ignores.
                    ActivityInfo info = app.getPackageManager().getActivityInfo(r.intent.getComponent(), 0);
                    if (r.requestCode < 0 && info.exported) continue;
                    Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, r.intent).setup();
                    standIns.add(c);
                    // Only starts that asked for a result are remembered, so only those get a
                    // result back.
                    if (r.requestCode >= 0) standInRequests.put(c.get(), r.intent);
                } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                    // not a screen of this app: nothing answers it
                }
            }
        }
        // Walks backwards so remove(i) does not skip the next entry.
        for (int i = standIns.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = standIns.get(i);
            Activity a = c.get();
            if (!a.isFinishing()) continue;
            standIns.remove(i);
            ShadowActivity sa = shadowOf(a);
            Intent request = standInRequests.remove(a);
            // The finished activity is taken through pause, stop and destroy before its result
            // reaches the game.
            c.pause().stop().destroy();
            // receiveResult matches the original intent and delivers the result code and data to
            // the game's onActivityResult.
            if (request != null) shadowOf(game.get()).receiveResult(request, sa.getResultCode(), sa.getResultIntent());
            else print("activity: " + a.getClass().getName().substring(a.getClass().getName().lastIndexOf('.') + 1) + " finished");
        }
    }

    /** Answers the newest permission request of the top screen, as the user would in the system dialog. */
    private void permissions(boolean grant) {
        Activity top = top();
        ShadowActivity.PermissionsRequest req = shadowOf(top).getLastRequestedPermission();
        // Compared by identity: once answered, the same request cannot be answered again until the
        // app asks anew.
        if (req == null || req == answeredPermissions) throw new IllegalStateException("no permission request");
        answeredPermissions = req;
        if (grant) {
            // Grants or denies in the application too, so later permission checks agree with the
            // answer.
            shadowOf(app).grantPermissions(req.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(req.requestedPermissions);
        }
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The answer is packed with the same extras the platform's permission dialog returns.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public API, so it is called by reflection; it
        // delivers the answer to the activity as the system dialog would.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, top, "dispatchRequestPermissionsResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, req.requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    /** longpress TEXT: the user presses and holds the view showing TEXT on the top screen. */
    private void longPress(String text) {
        // shows() finds the first TextView with that exact text in depth-first order; the loop
        // then climbs to the nearest long-clickable ancestor, stopping at the topmost View if none
        // is.
        View v = shows(top().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalArgumentException("nothing shows " + text);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
    }

    /**
     * Depth-first and parent first, so the first match in layout order wins; contentEquals
     * compares the text as characters, whatever CharSequence holds it.
     */
    private static View shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shows(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private Activity top() {
        // Screens started by the game cover it, so the newest one is in front.
        return standIns.isEmpty() ? game.get() : standIns.get(standIns.size() - 1).get();
    }

    private void rotate() {
        // Switches between portrait and landscape; the leading "+" changes only the orientation
        // qualifier and keeps the rest of the configuration.
        boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        // Only the game receives the change; activities in standIns do not.
        game.configurationChange(app.getResources().getConfiguration());
    }

    /** dialog click LABEL | dialog input N TEXT: on the newest dialog that is showing. */
    private void dialog(String rest) {
        Dialog d = null;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back, because dismissed dialogs stay in Robolectric's
        // list.
        for (int i = shown.size() - 1; i >= 0 && d == null; i--) {
            if (shown.get(i).isShowing()) d = shown.get(i);
        }
        if (d == null) throw new IllegalStateException("no dialog is showing");
        String[] w = rest.split(" ", 2);
        if (w[0].equals("click")) {
            // find() returns the first visible Button or clickable TextView whose text equals the
            // label exactly.
            View v = find(d.getWindow().getDecorView(), w[1], null);
            if (v == null) throw new IllegalArgumentException("no button " + w[1]);
            v.performClick();
        } else if (w[0].equals("input")) {
            String[] nt = w[1].split(" ", 2);
            List<EditText> fields = new ArrayList<>();
            find(d.getWindow().getDecorView(), null, fields);
            // N counts visible EditTexts from 0 in depth-first order, e.g. "dialog input 1 abc"
            // fills the second field; with no text the field is cleared.
            fields.get(Integer.parseInt(nt[0])).setText(nt.length > 1 ? nt[1] : "");
        } else {
            throw new IllegalArgumentException("dialog " + rest);
        }
    }

    /**
     * One walk serves both jobs: with a label it returns the first matching clickable text view,
     * and with a list it gathers visible EditTexts and returns null.
     */
    private static View find(View v, String label, List<EditText> fields) {
        // A view that is not VISIBLE hides its whole subtree from both searches.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof EditText) {
            if (fields != null) fields.add((EditText) v);
        } else if (label != null && v instanceof TextView && label.contentEquals(((TextView) v).getText())
                && (v instanceof Button || v.isClickable())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), label, fields);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Title, then message for alert dialogs, then each visible field hint and button text, e.g.
     * "head | body | [ok]".
     */
    private static String describe(Dialog d) {
        StringBuilder s = new StringBuilder();
        if (d instanceof AlertDialog) {
            ShadowAlertDialog sd = shadowOf((AlertDialog) d);
            s.append(sd.getTitle()).append(" | ").append(sd.getMessage());
        } else {
            s.append(shadowOf(d).getTitle());
        }
        List<String> texts = new ArrayList<>();
        collect(d.getWindow().getDecorView(), texts);
        for (String t : texts) s.append(" | ").append(t);
        return s.toString();
    }

    /** The views over the game: each view's class, an image's size, and a group's children. */
    static String describeScreen(View v) {
        if (v == null) return "";
        StringBuilder s = new StringBuilder(v.getClass().getSimpleName());
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) v).getDrawable();
            s.append(' ').append(d.getIntrinsicWidth()).append('x').append(d.getIntrinsicHeight());
        }
        // A WebView's own children are left out; e.g. a layout holding a surface and a web view
        // reads "FrameLayout[SurfaceView, WebView]".
        if (v instanceof ViewGroup && !(v instanceof android.webkit.WebView)) {
            ViewGroup g = (ViewGroup) v;
            List<String> kids = new ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) kids.add(describeScreen(g.getChildAt(i)));
            if (!kids.isEmpty()) s.append(kids);
        }
        return s.toString();
    }

    /**
     * EditTexts add their hint in angle brackets and Buttons their text in square brackets; other
     * views add nothing but are still walked.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            texts.add("<" + ((EditText) v).getHint() + ">");
        } else if (v instanceof Button) {
            texts.add("[" + ((Button) v).getText() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }

    /** Keeps every console line, from any thread, in {@link #out} as well. */
    private void teeConsole() {
        // Bytes wait here until a '\n' ends the line, then are decoded as UTF-8 in one go, so
        // multi-byte characters are never split; a line with no final newline stays pending.
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                if (b == '\n') {
                    String line = new String(pending.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
                    pending.reset();
                    if (line.startsWith("Intent = ") && line.contains("Matching wrappers")) return; // Robolectric's own
                    out.add(line);
                    // Echoed to the console captured before the tee, not to System.out, which
                    // would loop back here.
                    console.println(line);
                } else {
                    pending.write(b);
                }
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
    }
}

/*
 * Exercises the 4399 operate module. Most tests issue OperateExample methods as exec commands on a
 * launched app, then read its I/m4399 log lines, toasts, dialogs and server lines back from the
 * harness. Other tests call module classes such as TimeUtils, OrderRecordRow, RequestSender and
 * HttpRequestBuilder directly, some after handing SdkCore the game activity. The HTTP tests use
 * the harness server and also two local sockets: a port that is closed before use, to force a
 * connection failure, and a JDK HttpServer that echoes what the builder sent.
 */
package com.talletec.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import cn.m4399.operate.OperateExample;
import cn.m4399.operate.PermissionResult;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.TimeUtils;
import cn.m4399.operate.recharge.model.RechargeRecord;
import cn.m4399.operate.recharge.ui.widget.OrderRecordRow;
import cn.m4399.operate.support.network.HttpRequestBuilder;
import cn.m4399.operate.support.network.RequestSender;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The 4399 pieces, run by their example caller (cn.m4399.operate.OperateExample) on the started app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class M4399Test {
    private static final String EXAMPLE = "call cn.m4399.operate.OperateExample.";
    /**
     * One day in milliseconds (86,400,000), used to step across midnight boundaries in the
     * time-format test.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start(null).launch();
    }

    @After
    public void tearDown() {
        h.close();
    }

    /**
     * Lines are matched by prefix, so an empty prefix returns every I/m4399 log line.
     */
    private List<String> log(String prefix) {
        return h.lines("log: I/m4399: " + prefix);
    }

    @Test
    public void layoutWatcherReportsSizeAndLifecycleAndDetachesAfterDestroy() throws Exception {
        h.exec(EXAMPLE + "watchLayout");
        // The display size is read after the rotation, and the first layout entry must end with
        // that width x height.
        h.exec("rotate");
        int w = h.app.getResources().getDisplayMetrics().widthPixels;
        assertTrue(log("layout ").get(0).endsWith(" " + w + "x" + h.app.getResources().getDisplayMetrics().heightPixels));
        h.exec("stop");
        h.exec("restart");
        h.exec("destroy");
        List<String> lifecycle = new ArrayList<>();
        // Drops the layout lines and strips the tag, which leaves the lifecycle events in order;
        // the restart is reported as "started".
        for (String l : log("")) if (!l.contains(" layout ")) lifecycle.add(l.substring("log: I/m4399: ".length()));
        assertEquals(List.of("stopped CCMirrorGame", "started CCMirrorGame", "destroyed CCMirrorGame"), lifecycle);
        // Reads the Application's private callback list by reflection. No ActivityLayoutWatcher
        // may remain registered once the activity is destroyed.
        List<?> callbacks = ReflectionHelpers.getField(h.app, "mActivityLifecycleCallbacks");
        for (Object c : callbacks) assertFalse(c.getClass().getName().endsWith("ActivityLayoutWatcher"));
    }

    @Test
    public void screenshotOfASignedInUserPostsItsPathOnlyWithThePermission() throws Exception {
        h.exec(EXAMPLE + "watchScreenshots");
        // Before login, a screenshot must not start the permission-request activity.
        h.exec("screenshot");
        assertTrue("not signed in: nothing asked", h.lines("started:").stream().noneMatch(l -> l.contains("PermissionRequester")));
        h.exec(EXAMPLE + "login");
        h.exec("screenshot");
        // Denying the permission shows the toast and posts no message. The next screenshot asks
        // again and, once granted, posts message 2002 with the image path.
        h.exec("permissions deny");
        assertEquals("toast: Screenshots cannot be shared without the storage permission", last("toast:"));
        assertTrue(log("screenshot message").isEmpty());
        h.exec("screenshot");
        h.exec("permissions grant");
        assertTrue(log("screenshot message 2002 ").get(0).matches(".*/DCIM/Screenshots/Screenshot_\\d+\\.png"));
    }

    /**
     * Unlike h.last, returns the whole last matching line with its prefix, and fails the test with
     * the prefix named when nothing matches.
     */
    private String last(String prefix) {
        List<String> l = h.lines(prefix);
        assertFalse("no " + prefix, l.isEmpty());
        return l.get(l.size() - 1);
    }

    @Test
    public void screenshotNeedsAnImageNameWithAKeywordAndAScreenSize() throws Exception {
        // Storage permission is granted up front, so each MediaStore entry below is judged only on
        // its path and size.
        shadowOf(h.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        h.exec(EXAMPLE + "login");
        h.exec(EXAMPLE + "watchScreenshots");
        int w = h.app.getResources().getDisplayMetrics().widthPixels;
        int ht = h.app.getResources().getDisplayMetrics().heightPixels;
        // the whole path counts, folders too; a row whose file does not decode counts as screen-sized
        String[][] rows = {{"/sdcard/DCIM/Camera/IMG_1.png", "no"}, {"/sdcard/DCIM/Camera/Screen_Shot_2.JPG", "yes"},
                {"/sdcard/Pictures/screencap/3.jpeg", "yes"}, {"/sdcard/Pictures/screenshot_4.gif", "no"}};
        // Each row inserts a MediaStore entry that holds only a DATA path, and settle lets the
        // observer run. The message count must grow by one for "yes" rows and stay the same
        // otherwise; for example, screencap in a folder name is enough, while IMG_1.png under
        // Camera is not.
        for (String[] r : rows) {
            int before = log("screenshot message").size();
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.DATA, r[0]);
            h.app.getContentResolver().insert(Uri.parse("content://media/external/file"), v);
            h.settle();
            assertEquals(r[0], r[1].equals("yes") ? before + 1 : before, log("screenshot message").size());
        }
        // Each entry is width, height and the expected change in count. Swapped dimensions pass,
        // and a change of 299 pixels in each dimension passes, while 300 more height or 300 less
        // width fails.
        int[][] sizes = {{ht, w, 1}, {w + 299, ht - 299, 1}, {w, ht + 300, 0}, {w - 300, ht, 0}};
        for (int[] size : sizes) {
            int before = log("screenshot message").size();
            // The file name is keyed by the first dimension, so each case uses a different path.
            DeviceHost.screenshot(h, "Screenshot_" + size[0] + ".png", "Screenshot_" + size[0] + ".png", size[0], size[1], 0);
            assertEquals(size[0] + "x" + size[1], before + size[2], log("screenshot message").size());
        }
    }

    @Test
    public void recordRowsAreStripedAndALongPressCopiesTheFullOrderId() throws Exception {
        h.exec(EXAMPLE + "showRecords");
        List<String> rows = log("row ");
        assertEquals(3, rows.size());
        // Row 0 (today) sits on #f6f6f6 and row 1 (yesterday) on #ffffff, so the background
        // alternates by index. The Success state is drawn in #ff7a00, while Processing keeps the
        // body color #333333.
        assertTrue(rows.get(0), rows.get(0).matches(".*: \\| Today \\d\\d:\\d\\d #333333 on #f6f6f6 \\| 202612160001 #333333 on #f6f6f6"
                + " \\| Success #ff7a00 on #f6f6f6 \\| 6.00 #333333 on #f6f6f6"));
        assertTrue(rows.get(1), rows.get(1).matches(".*: \\| Yesterday .* on #ffffff \\| 202612150002 .* \\| Processing #333333 on #ffffff \\| 30.00 .*"));
        // A long press on the order id cell offers a copy. The clipboard must hold the full id
        // RC439920261216000188 although the row showed 202612160001, and the menu dialog closes
        // after the click.
        h.exec("longpress 202612160001");
        assertEquals("dialog:  | [Copy order ID] | [Cancel]", last("dialog:"));
        h.exec("dialog click Copy order ID");
        assertEquals("toast: Order ID copied", last("toast:"));
        assertEquals("RC439920261216000188", h.exec(EXAMPLE + "clipboard"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A long press on the amount cell opens a different dialog, which stays showing until
        // Cancel is clicked.
        h.exec("longpress 30.00");
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        h.exec("dialog click Cancel");
        assertFalse(editor.isShowing());
    }

    @Test
    public void recordTimeFormatIsChosenByDayWithMidnightOpeningEachDay() throws Exception {
        SdkCore.get().setActivity(h.game.get());
        long today = TimeUtils.getTodayStart(h.app);
        // Each time pairs with the pattern at the same index. Tomorrow's start gives the full date
        // with time. From today's start to one millisecond before tomorrow gives Today, and the
        // day before gives Yesterday. One millisecond before yesterday's start gives the date
        // only.
        long[] times = {today + DAY, today + DAY - 1, today, today - 1, today - DAY, today - DAY - 1};
        String[] patterns = {"yyyy-MM-dd HH:mm", "'Today' HH:mm", "'Today' HH:mm", "'Yesterday' HH:mm", "'Yesterday' HH:mm", "yyyy-MM-dd"};
        for (int i = 0; i < times.length; i++) {
            // The timestamp is passed as a millisecond string, and the loop index is the row
            // position.
            RechargeRecord r = new RechargeRecord("RC439920261216000188", String.valueOf(times[i]), new RechargeRecord.State(1, "s"), "1");
            TextView time = new OrderRecordRow(h.game.get(), r, i).findViewById(ResUtils.viewId("tv_record_ptime"));
            // The expected text is formatted with Locale.CHINA for the same instant and pattern.
            assertEquals(new SimpleDateFormat(patterns[i], Locale.CHINA).format(new Date(times[i])), time.getText().toString());
        }
    }

    @Test
    public void screenOfTheSdkShowsItsFragmentWithTitleAndArgsAndBackAsksTheFragment() throws Exception {
        // The arguments are tab-separated: a title and a record count, which the fragment logs.
        h.exec(EXAMPLE + "openScreen\tRecharge records\t3");
        assertEquals(List.of("log: I/m4399: page Recharge records | records: 3"), log("page "));
        // The back key reaches the fragment first, logged as "page back", and then the hosting
        // Screen activity finishes.
        h.exec("key back");
        assertEquals("log: I/m4399: page back", last("log: I/m4399: page"));
        assertEquals("activity: OperateExample$Screen finished", last("activity:"));

        h.exec(EXAMPLE + "showDialog\tNotice");
        // The dialog logs its width, which must equal the module's normal dialog width dimension
        // in pixels.
        int width = h.app.getResources().getDimensionPixelOffset(R.dimen.m4399_dialog_width_normal);
        assertEquals(List.of("log: I/m4399: dialog Notice", "log: I/m4399: dialog width " + width), log("dialog "));
        h.exec("dialog click OK");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void httpGetAndPostRunSyncAsyncAndThroughVolleyAndFailuresGetTheirCodes() throws Exception {
        h.exec(EXAMPLE + "http\tGET\t${server}/m4399/config\tfrom\tx");
        // Counted before the call because the app has already posted its own events, so only the
        // increase is asserted.
        int events = h.lines("server: POST /sdk/event -> 0 ok").size(); // the app's own events come first
        h.exec(EXAMPLE + "http\tPOST\t${server}/sdk/event\tevent\tm4399");
        // Each http call runs the request three ways, sync, async and volley, so each URL is hit
        // three times.
        assertEquals(3, h.lines("server: GET /m4399/config -> 0 ok").size());
        assertEquals(events + 3, h.lines("server: POST /sdk/event -> 0 ok").size());
        // Sync and volley log the parsed reply and async logs the raw status and body, which gives
        // 4 and 2 lines across the two calls.
        assertEquals(4, log("sync: 16 ok  Reply{code=0, msg=ok}").size() + log("volley: 16 ok  Reply{code=0, msg=ok}").size());
        assertEquals(2, log("async: 16 ok  200 {\"code\":0").size());

        int closed;
        // Binding port 0 and then closing the socket yields a port with no listener, so all three
        // ways fail with code 184.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        h.exec(EXAMPLE + "http\tGET\thttp://127.0.0.1:" + closed + "/x\ta\tb");
        for (String way : new String[]{"sync", "async", "volley"}) {
            assertEquals(1, log(way + ": 184 failed No connection to the server").size());
        }
        h.exec(EXAMPLE + "http\tGET\t${server}/ucenter\ta\tb");
        // The /ucenter reply makes sync and volley report 185, the parse code in the table below;
        // async is not counted here.
        assertEquals(2, log("sync: 185 failed").size() + log("volley: 185 failed").size());
    }

    @Test
    public void volleyErrorsMapToTheirOwnCodesSubtypesFirst() throws Exception {
        SdkCore.get().setActivity(h.game.get());
        // toErrorResult is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method map = RequestSender.class.getDeclaredMethod("toErrorResult", VolleyError.class);
        map.setAccessible(true);
        // In Volley, NoConnectionError extends NetworkError and all of these extend VolleyError.
        // Each one must still get its own code, 181 to 187, and only the plain VolleyError maps to
        // 188.
        VolleyError[] errors = {new AuthFailureError(), new ClientError(), new NetworkError(), new NoConnectionError(),
                new ParseError(), new ServerError(), new TimeoutError(), new VolleyError()};
        String[] names = {"auth_failure", "client", "network", "no_connection", "parse", "server", "timeout", "normal"};
        int[] codes = {181, 182, 183, 184, 185, 186, 187, 188};
        for (int i = 0; i < errors.length; i++) {
            PermissionResult<?> r = (PermissionResult<?>) map.invoke(null, errors[i]);
            assertEquals(names[i], codes[i], r.getCode());
            // The message must be the string resource named after the error kind.
            assertEquals(ResUtils.getString("m4399_network_error_" + names[i]), r.getMessage());
        }
    }

    @Test
    public void queryAndFormBodyAreUrlEncoded() throws Exception {
        // Spaces become '+', while '&' and '=' are percent-encoded. A null value gives an empty
        // value, and an existing query is extended with '&', with no doubled '&' when the URL
        // already ends in one.
        assertEquals("http://h/a?q=a+b%26c%3Dd", HttpRequestBuilder.get().url("http://h/a").putParam("q", "a b&c=d").getFullUrl());
        assertEquals("http://h/a?x=1&q=", HttpRequestBuilder.get().url("http://h/a?x=1").putParam("q", null).getFullUrl());
        assertEquals("http://h/a?x=1&q=2", HttpRequestBuilder.get().url("http://h/a?x=1&").putParam("q", "2").getFullUrl());

        List<String> seen = new ArrayList<>();
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The echo handler records method, raw query, body and Content-Type, then replies {} and
        // closes the exchange.
        echo.createContext("/", e -> {
            seen.add(e.getRequestMethod() + " " + e.getRequestURI().getRawQuery() + " "
                    + new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " " + e.getRequestHeaders().getFirst("Content-Type"));
            e.sendResponseHeaders(200, 2);
            e.getResponseBody().write("{}".getBytes());
            e.close();
        });
        echo.start();
        try {
            String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/e";
            HttpRequestBuilder.get().url(url).putParam("q", "a b&c=d").execute();
            HttpRequestBuilder.post().url(url).setParam("q", "a b&c=d").setParam("n", null).execute();
        } finally {
            // Runs in finally so the server stops even if a request throws.
            echo.stop(0);
        }
        // GET sends its params in the query, with an empty body and no Content-Type. POST sends
        // them as a UTF-8 form body, and the null-valued n does not appear in it.
        assertEquals(List.of("GET q=a+b%26c%3Dd  null", "POST null q=a+b%26c%3Dd application/x-www-form-urlencoded; charset=UTF-8"), seen);
    }
}

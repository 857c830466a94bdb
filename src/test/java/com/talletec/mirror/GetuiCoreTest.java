/*
 * Robolectric tests that start the app through AppHarness, sometimes cut or restore its network
 * with device commands, and then move the main looper's clock with advance. They check counters
 * read from the singleton returned by com.igexin.push.e.b.a() and count the "log: " lines the run
 * printed. The fields of m are static, so tests that change them must reset them. tearDown resets
 * m.quietHours and closes the harness after every test.
 */
package com.talletec.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.k3.gamesdk.push.util.PushLog;

import com.igexin.push.config.m;
import com.igexin.push.core.j;
import com.igexin.push.h.b.a;
import com.igexin.push.h.b.c;
import com.igexin.push.h.b.d;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Getui core's timer tasks (heartbeat, polling, ticker) as the Getui SDK starts them, on the scheduler's clock. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GetuiCoreTest {

    /**
     * Read once, when the class loads. Each advance(HEARTBEAT) is expected to cause exactly one
     * heartbeat while the app is online.
     */
    private static final long HEARTBEAT = j.a().b();

    private AppHarness h;

    @After
    public void tearDown() {
        // Reset here rather than only in the test body, so a quiet-hours test that fails early
        // cannot keep polls suppressed in later tests.
        m.quietHours = 0;
        if (h != null) h.close();
    }

    private void start(String... lines) throws Exception {
        h = AppHarness.start(null).launch();
        // Debug output must be on for the "V/KKKGamePush" lines that count() looks for to be
        // printed.
        PushLog.setDebugEnabled(true);
        for (String line : lines) h.exec(line);
    }

    /** The scheduler's clock (the main looper's) moves on. */
    private void advance(long ms) throws Exception {
        // idleFor runs every task that falls due within ms on the main looper's clock, and nothing
        // later; settle then runs before any assertion reads counters or lines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        h.settle();
    }

    private int count(String part) {
        int n = 0;
        // This is a substring match on "log: " lines, so count("heartbeatReq") also counts the
        // full "V/KKKGamePush: heartbeatReq" lines.
        for (String l : h.lines("log: ")) n += l.contains(part) ? 1 : 0;
        return n;
    }

    private static int heartbeats() {
        return com.igexin.push.e.b.a().heartbeats;
    }

    private static int polls() {
        return com.igexin.push.e.b.a().polls;
    }

    /**
     * Counts each call of a(); the interval is simply handed to c's constructor.
     */
    private static final class Check extends c {
        int runs;
        Check(long interval) { super(interval); }
        @Override public void a() { runs++; }
    }

    @Test
    public void whileOnlineAHeartbeatGoesOutAtEachInterval() throws Exception {
        start();
        assertEquals(0, heartbeats());
        advance(HEARTBEAT);
        assertEquals(1, heartbeats());
        advance(HEARTBEAT);
        assertEquals(2, heartbeats());
        // Each heartbeat counted by the singleton also prints one request line, so the two totals
        // agree.
        assertEquals(2, count("V/KKKGamePush: heartbeatReq"));
    }

    @Test
    public void offlineTheHeartbeatOnlyWaitsAnotherInterval() throws Exception {
        start("network off");
        advance(HEARTBEAT);
        advance(HEARTBEAT);
        assertEquals(0, heartbeats());
        // The lost connection is logged once, but the heartbeat task still ran at both intervals,
        // as the next assertion shows.
        assertEquals(1, count("connection lost, no network"));
        assertEquals(2, count("HeartBeatTimerTask doTaskMethod isOnline = false"));
        assertEquals(0, count("heartbeatReq"));
    }

    @Test
    public void offlineWithANetworkThePollReconnectsAndKPutsItAWeekOut() throws Exception {
        start("network off");
        advance(m.G); // the heartbeat finds the connection lost; no network: no poll
        assertEquals(0, polls());
        d.i().k();
        h.exec("network on");
        PushLog.setDebugEnabled(false); // a week of heartbeat lines
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms; stopping 1,000 ms short of that, at 604,799,000,
        // must still show no poll.
        advance(7 * 24 * 3600 * 1000L - 1000);
        PushLog.setDebugEnabled(true);
        assertEquals(0, polls());
        // This brings the clock to 1,000 ms past the week, so the poll after d.i().k() falls
        // inside the window.
        advance(2000); // the poll, and 100 ms later the reconnect task
        assertEquals(1, polls());
        assertEquals(1, count("PollingTimerTask|run = true"));
        assertEquals(1, count("connect, online = true"));
        int before = heartbeats();
        advance(HEARTBEAT);
        assertEquals(before + 1, heartbeats());
        // Now that the app is online again, another m.G brings no second poll.
        advance(m.G);
        assertEquals(1, polls());
    }

    @Test
    public void inQuietHoursThePollWaitsForTheNextInterval() throws Exception {
        // The quiet window starts at the current hour and lasts 2 hours, so three m.G periods pass
        // with the network back on and still no poll.
        m.quietStart = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        m.quietHours = 2;
        start("network off");
        advance(HEARTBEAT);
        h.exec("network on");
        advance(m.G * 3);
        assertEquals(0, polls());
        m.quietHours = 0;
        advance(m.G);
        assertEquals(1, polls());
    }

    @Test
    public void theTickerRunsTheDueChecksAfterAMinuteThenEverySixMinutes() throws Exception {
        start();
        Check always = new Check(0), hourly = new Check(3600000L);
        assertTrue(a.i().a(always));
        assertTrue(a.i().a(hourly));
        // a few seconds' margin: starting the app and settling move the looper's clock a little
        advance(55000);
        assertEquals(0, always.runs);
        // 55,000 + 5,000 = 60,000 ms: the first tick runs both checks; the hourly one runs because
        // this is its first tick.
        advance(5000);
        assertEquals(1, always.runs);
        assertEquals(1, hourly.runs);
        assertEquals(1, count("status: online = true"));
        // 60,000 + 350,000 = 410,000 ms, which is before the next tick at 60,000 + 360,000 =
        // 420,000 ms.
        advance(350000);
        assertEquals(1, always.runs);
        advance(10000);
        assertEquals(2, always.runs);
        // Only 360,000 ms have passed since the hourly check ran, so it does not run again.
        assertEquals(1, hourly.runs);
    }

    @Test
    public void aCheckRegisteredTwiceRunsOnce() throws Exception {
        start();
        Check check = new Check(0);
        assertTrue(a.i().a(check));
        // a.i().a returns false when the same instance is registered twice, and the check still
        // runs only once per tick.
        assertFalse(a.i().a(check));
        advance(60000);
        assertEquals(1, check.runs);
    }
}

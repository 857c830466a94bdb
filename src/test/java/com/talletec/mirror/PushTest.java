/*
 * Drives the push module through AppHarness script lines and direct calls, then counts the lines
 * the harness recorded. Scenario tests use start, which launches the app, turns on push debug
 * logging so SDK log lines can be counted, and runs the given lines in order. msg and click build
 * the message JSON and its push command, while count and tapShown read and act on the recorded
 * output. The later tests call the parser, the notification sender, the alarm API and the crypto
 * helpers directly on a harness that is started but not launched. tearDown closes whichever
 * harness the test made.
 */
package com.talletec.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import cn.k3.gamesdk.push.crypto.Base64Util;
import cn.k3.gamesdk.push.crypto.CipherUtil;
import cn.k3.gamesdk.push.crypto.RsaCipher;
import cn.k3.gamesdk.push.crypto.RsaUtil;
import cn.k3.gamesdk.push.entity.KKKAlarmMessage;
import cn.k3.gamesdk.push.entity.KKKPushMessage;
import cn.k3.gamesdk.push.entity.NotificationStyle;
import cn.k3.gamesdk.push.impl.PushManager2;
import cn.k3.gamesdk.push.util.KKKPushContentProvider;
import cn.k3.gamesdk.push.util.NotificationSender;
import cn.k3.gamesdk.push.util.PushDataParser;
import cn.k3.gamesdk.push.util.PushLog;
import cn.k3.gamesdk.push.util.PushUtils;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Calendar;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Push jobs through the start command's lines (tags, alarms, vendor messages and taps, cache), then their rules. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {

    private AppHarness h;

    @After
    public void tearDown() {
        if (h != null) h.close();
    }

    /**
     * A null brand starts the default device, which registers on the "getui" channel, as StartTest
     * checks.
     */
    private void start(String brand, String... lines) throws Exception {
        h = AppHarness.start(brand).launch();
        PushLog.setDebugEnabled(true);
        for (String line : lines) h.exec(line);
    }

    /**
     * notify_type 0 and receipt_type 2 are fixed. extra is inserted as raw JSON, so msg(null) has
     * no extra key and the parser later reports click type 0 and a null URL.
     */
    private static String msg(String extra) {
        return "{\"task_id\":\"t1\",\"title\":\"Hi\",\"body\":\"There\",\"payload\":\"p1\",\"notify_type\":0,\"receipt_type\":2"
                + (extra == null ? "" : ",\"extra\":" + extra) + "}";
    }

    private static String click(int type, String url) {
        return "push " + msg("{\"click_type\":" + type + ",\"click_url\":\"" + url + "\"}");
    }

    /**
     * Gets every recorded line through h.lines("") and matches part anywhere inside each one.
     */
    private int count(String part) {
        int n = 0;
        for (String l : h.lines("")) n += l.contains(part) ? 1 : 0;
        return n;
    }

    /**
     * For a line "notification: 5 Hi | There", this taps id 5 and returns "Hi | There". Index 14
     * is just past "notification: ", so indexOf finds the space after the id.
     */
    private String tapShown() throws Exception {
        String shown = h.lines("notification: ").get(0);
        h.exec("notification tap " + shown.split(" ")[1]);
        return shown.substring(shown.indexOf(' ', 14) + 1);
    }

    @Test
    public void tagsAreKeptOnTheServerAndAnEmptyListFailsWithoutARequest() throws Exception {
        // The third call passes an empty tag list.
        start(null, "call PushExample.bindTag\t1,2,3", "call PushExample.unbindTag\t2", "call PushExample.bindTag\t");
        // Unbinding 2 from the bound 1,2,3 leaves the server holding [1,3].
        assertEquals(1, count("/push/tags/unbind <- {\"code\":0,\"msg\":\"ok\",\"data\":{\"tags\":[1,3]}}"));
        // The text matches both the bindTag and the unbindTag finish lines, hence 2.
        assertEquals(2, count("Tag finish(true, ok)"));
        assertEquals(1, count("bindTag finish(false, 绑定标签失败，参数tags不能为空)"));
        // Two bindTag calls but one bind request, so the empty list fails before any request is
        // sent.
        assertEquals(1, h.lines("server: POST /push/tags/bind").size());
    }

    @Test
    public void aDueAlarmNotifiesTellsTheGameAndItsTapOpensTheGame() throws Exception {
        // Of six calls only a1 and a2 pass the checks: a3 is in the past, a4 has type 4 and the
        // last has an empty id. a2 is then cancelled, so only a1 can fire.
        start(null, "call PushExample.setAlarm\ta1\tTitle\tText\tpay\t1\ttrue\t0", "call PushExample.setAlarm\ta2\tGone\tx\ty\t1\ttrue\t1",
                "call PushExample.cancelAlarm\ta2", "call PushExample.setAlarm\ta3\tPast\tx\ty\t-1\ttrue\t0",
                "call PushExample.setAlarm\ta4\tType\tx\ty\t1\ttrue\t4", "call PushExample.setAlarm\t\tNoId\tx\ty\t1\ttrue\t0");
        assertEquals(2, h.lines("alarm: ").size());
        // Waits past a1's due time before the "alarms" line runs.
        h.waitMs(1200);
        h.exec("alarms");
        assertEquals(1, count("onReceiveAlarmMessage -> title=Title payload=pay"));
        assertEquals(0, count("onReceiveAlarmMessage -> title=Gone"));
        assertEquals("Title | Text", tapShown());
        assertEquals(1, count("onAlarmMessageClicked -> title=Title"));
        assertEquals(1, h.lines("started: Intent { act=android.intent.action.MAIN").size());
    }

    @Test
    public void getuiMessagesReachTheGameInFrontOrNotifyBehindAndTheTapOpensGameAndUrl() throws Exception {
        // The first message arrives while the game is in front; after "background" the second,
        // carrying a click URL, is shown as a notification instead.
        start(null, "push " + msg(null), "background", click(1, "https://example.com/x"));
        assertEquals(1, count("onReceiveForegroundPushMessage -> title=Hi payload=p1"));
        assertEquals("Hi | There", tapShown());
        assertEquals(1, count("onPushMessageClicked -> title=Hi"));
        assertEquals(1, h.lines("started: Intent { act=android.intent.action.MAIN").size());
        assertEquals(1, h.lines("started: Intent { act=android.intent.action.VIEW dat=https://example.com/").size());
        // The two delivered messages give two type-3 receipts, and only the tapped one gives a
        // type-4 receipt.
        assertEquals(2, count("receipt task_id=t1 type=3 -> code=0"));
        assertEquals(1, count("receipt task_id=t1 type=4 -> code=0"));
    }

    @Test
    public void onXiaomiTheReceiverRegistersAndTakesArrivedMessagesAndTheClickActivityTaps() throws Exception {
        // "push tap" finds the notification that deliver posted for the xiaomi channel and runs
        // its click activity.
        start("XIAOMI", "push " + msg(null), "push tap");
        assertEquals("xiaomi", PushManager2.getInstance().getChannelName());
        assertEquals(1, h.lines("server: POST /push/register").size());
        assertEquals(PushManager2.getInstance().getDeviceId(h.app), h.exec("call k3wanMirrorActivity.SdkGetPushDeviceId"));
        assertEquals(1, count("onReceiveForegroundPushMessage -> title=Hi"));
        assertEquals(1, count("onPushMessageClicked -> title=Hi"));
        assertEquals(1, h.lines("activity: XMNotificationClickedActivity finished").size());
    }

    @Test
    public void theHuaweiClickActivityOpensPageOrUrlAndClosesOnBadData() throws Exception {
        // The third message is cut-off JSON. Its notification has an empty title and body, and its
        // click activity still finishes, but no click callback follows, hence 2 clicks against 3
        // finished activities.
        start("HUAWEI", click(2, "com.talletec.mirror.CCMirrorGame"), "push tap", click(1, "https://example.com/hw"), "push tap",
                "push {\"title\":\"broken\"", "push tap");
        assertEquals(2, count("onPushMessageClicked -> title=Hi"));
        // Click type 2 starts the named activity of the app with flag 0x10000000, which is
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(1, h.lines("started: Intent { flg=0x10000000 cmp=com.talletec.mirror/.CCMirrorGame }").size());
        assertEquals(1, h.lines("started: Intent { act=android.intent.action.VIEW dat=https://example.com/").size());
        assertEquals(3, h.lines("activity: HWNotificationClickedActivity finished").size());
    }

    @Test
    public void oppoDataMessagesReachBothServicesAndTheClickActivityOpensTheUrl() throws Exception {
        // The plain data message and the legacy one go to two different services, each checked by
        // its own log line.
        start("OPPO", "push data {\"title\":\"t\"}", "push data legacy intent:#Intent;end", click(1, "https://example.com/o"), "push tap");
        assertEquals(1, count("OppoDataMessageCallbackService DataMessage{content='{\"title\":\"t\"}'}"));
        assertEquals(1, count("OppoCompatibleDataMessageCallbackService DataMessage{content='intent:#Intent;end'}"));
        assertEquals(1, count("onPushMessageClicked -> title=Hi"));
        assertEquals(1, h.lines("started: Intent { act=android.intent.action.VIEW dat=https://example.com/").size());
        assertEquals(1, h.lines("activity: OppoNotificationClickedActivity finished").size());
    }

    @Test
    public void theVivoReceiverGetsItsRegIdAndClickEvents() throws Exception {
        // A reg-id event for "r-1", then a click with message id 42 and text "skip".
        start(null, "push vivo regid r-1", "push vivo click 42 skip");
        assertEquals(1, count("onReceiveRegId regId = r-1"));
        assertEquals(1, count("通知点击 msgId 42 ;customContent=skip"));
    }

    @Test
    public void deviceIdTokenAndRegisterTimeAreReadBackInANewProcess() throws Exception {
        start(null);
        String id = PushManager2.getInstance().getDeviceId(h.app), token = PushManager2.getInstance().getToken(h.app);
        long time = PushUtils.getCacheLong(h.app, "lastregistertime", 0L);
        // After the reset, the values can only come back from storage, through a provider that is
        // set up fresh under the app's authority.
        AppHarness.resetStatics(); // no push SDK in memory; a new provider opens the app's database file
        Robolectric.setupContentProvider(KKKPushContentProvider.class, h.app.getPackageName() + ".kkkpushprovider");
        assertEquals(32, id.length());
        assertEquals(id + token, PushManager2.getInstance().getDeviceId(h.app) + PushManager2.getInstance().getToken(h.app));
        assertTrue(time > 0 && time == PushUtils.getCacheLong(h.app, "lastregistertime", 0L));
    }

    @Test
    public void theParserReadsAFullMessageAndDropsBrokenOnes() throws Exception {
        h = AppHarness.start(null);
        Object[] r = PushDataParser.parseMessage(h.app, msg("{\"click_type\":1,\"click_url\":\"u\",\"icon\":\"/raw/i\"}"));
        NotificationStyle s = (NotificationStyle) r[1];
        // The fields are printed in the order notify type, receipt type, click type, click URL and
        // icon.
        assertEquals("0 2 1 u /raw/i", s.getNotifyType() + " " + s.getReceiptType() + " " + s.getClickType() + " " + s.getClickUrl() + " " + s.getIcon());
        Intent i = PushDataParser.buildIntent((KKKPushMessage) r[0], s);
        // buildIntent copies task_id, body and payload into extras and adds the app id from the
        // KKK_PUSH_APPID meta-data.
        assertEquals("t1 There p1 " + PushUtils.getMetaData(h.app, "KKK_PUSH_APPID"), i.getStringExtra("taskId") + " "
                + i.getStringExtra("content") + " " + i.getStringExtra("payload") + " " + i.getStringExtra("appId"));
        s = (NotificationStyle) PushDataParser.parseMessage(h.app, msg(null))[1];
        assertEquals("0 null", s.getClickType() + " " + s.getClickUrl());
        // Each input gives null: null, empty, not JSON, an object with only receipt_type, and a
        // non-numeric notify_type.
        for (String bad : new String[]{null, "", "not json", "{\"receipt_type\":1}", "{\"notify_type\":\"x\",\"receipt_type\":0}"}) {
            assertNull(PushDataParser.parseMessage(h.app, bad));
        }
    }

    @Test
    public void notifyTypeSetsSoundVibrationAndLights() throws Exception {
        h = AppHarness.start(null);
        // Entry i is the expected "sound vibration lights" for notify type i.
        String[] expected = {"true true true", "true false false", "false true false", "false false true", "false false false"};
        for (int type = 0; type <= 4; type++) {
            new NotificationSender().sendAlarmNotification(h.app, new KKKAlarmMessage("m", "T", "C", "p"), type);
            // The channel id is the package name plus the type, e.g. "com.talletec.mirror2" for
            // type 2.
            NotificationChannel c = h.app.getSystemService(NotificationManager.class).getNotificationChannel(h.app.getPackageName() + type);
            assertEquals(expected[type], (c.getSound() != null) + " " + c.shouldVibrate() + " " + c.shouldShowLights());
        }
    }

    @Test
    public void setAlarmSchedulesOnlyAFutureAlarmWithAnIdAndATypeFrom0To3() throws Exception {
        h = AppHarness.start(null);
        PushManager2 m = PushManager2.getInstance();
        Calendar later = Calendar.getInstance(), past = Calendar.getInstance();
        later.add(Calendar.MINUTE, 1);
        past.add(Calendar.MINUTE, -1);
        KKKAlarmMessage a = new KKKAlarmMessage("a", "T", "C", "p");
        // These seven calls each break one rule: null context, null message, empty id, null time,
        // past time, type -1 and type 4. None may schedule an alarm.
        m.setAlarm(null, a, later, true, 0);
        m.setAlarm(h.app, null, later, true, 0);
        m.setAlarm(h.app, new KKKAlarmMessage("", "T", "C", "p"), later, true, 0);
        m.setAlarm(h.app, a, null, true, 0);
        m.setAlarm(h.app, a, past, true, 0);
        m.setAlarm(h.app, a, later, true, -1);
        m.setAlarm(h.app, a, later, true, 4);
        AlarmManager am = h.app.getSystemService(AlarmManager.class);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // Schedules a0 to a3, one for each allowed type.
        for (int type = 0; type <= 3; type++) m.setAlarm(h.app, new KKKAlarmMessage("a" + type, "T", "C", "p"), later, false, type);
        m.setAlarm(h.app, new KKKAlarmMessage("a0", "T2", "C", "p"), later, false, 0); // the same id replaces
        // Four alarms, with a0 replaced rather than added; cancelling a1 leaves 3.
        m.cancelAlarm(h.app, "a1");
        assertEquals(3, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void cipherRoundTripsWithItsKeyAndRsaReadsWhatThePrivateKeyEncrypted() throws Exception {
        // A short key and one over 16 bytes must both round-trip the same text.
        for (String key : new String[]{"k3", "a key of more than sixteen bytes"}) {
            assertEquals("推送 payload", CipherUtil.decrypt(key, CipherUtil.encrypt(key, "推送 payload")));
        }
        // 200 bytes, each 'x'.
        byte[] data = new String(new char[200]).replace('\0', 'x').getBytes();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key with PKCS#1 padding encrypts at most 128 - 11 = 117 bytes per block and
        // yields 128 bytes, so 200 bytes split into 117 + 83.
        generator.initialize(1024); // as the embedded key; the server's side holds the private key
        KeyPair pair = generator.generateKeyPair();
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        blocks.write(c.doFinal(data, 0, 117));
        blocks.write(c.doFinal(data, 117, 83));
        // decryptByPublicKey must cut the 256-byte input into 128-byte blocks and join the
        // plaintexts back into the 200 bytes.
        assertArrayEquals(data, RsaCipher.decryptByPublicKey(blocks.toByteArray(), pair.getPublic().getEncoded()));
        // 256 decoded bytes are 2 blocks of 128, matching the 117-byte split of a 200-byte input.
        assertEquals(256, Base64Util.decode(RsaUtil.encrypt(new String(data))).length); // two blocks for the private key
    }
}

/*
 * Checks the UC channel by driving an AppHarness started on channel "uc" with text commands ("call
 * …", "dialog click …", "key back", "destroy") and by asserting on the lines it records, which
 * begin "unity:", "server:", "log:" or "dialog:". setUp gives each test a newly launched harness
 * and tearDown closes it. The static UCGameSdk.setPaid switches whether Pay makes an order, and
 * the UCGameSdk log tag shows which role data reached UC.
 */
package com.talletec.mirror;

import static com.talletec.mirror.AppHarness.ROLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.draritro.gamesdk.base.inter.ICallback;
import cn.draritro.gamesdk.channel.impl.uc.CommonSdkImplUc;
import cn.uc.gamesdk.UCGameSdk;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/** The UC channel's jobs through the facade, on the UC SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UcTest {

    /**
     * Pay fields for SdkPay, joined by "{#t2}". The last test shows that the first field, 650,
     * appears in UC's dialog as "6.50 yuan".
     */
    private static final String PAY = "650{#t2}10{#t2}65{#t2}gem65{#t2}Gems{#t2}{empty}{#t2}cb{#t2}http://game.example/cb{#t2}s1{#t2}S1"
            + "{#t2}r1{#t2}Hero{#t2}10{#t2}1{#t2}0{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}sign{#t2}c1";

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // Init already runs during launch, so tests begin with exactly one OnSdkInit answer
        // recorded.
        h = AppHarness.start(null, "KKK_CHANNEL", "uc").launch();
    }

    @After
    public void tearDown() {
        h.close();
    }

    /**
     * The Pay button's outcome depends on UCGameSdk's paid flag when it is clicked: unpaid posts
     * event 8, and paid posts event 7 with an order.
     */
    private void pay() throws Exception {
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        h.exec("dialog click Pay");
    }

    @Test
    public void initAnswersTheGameAndTheWelcomeInitItsCallback() throws Exception {
        assertEquals(1, h.lines("unity: OnSdkInit true|3|1001").size());
        final List<String> answers = new ArrayList<>();
        // This calls the welcome init directly instead of through the facade. UC answers through a
        // main-looper post, so settle() must run before answers is read.
        new CommonSdkImplUc().initWelcomeActivity(h.game.get(), new ICallback() {
            @Override public void onSuccess(String msg) { answers.add("ok " + msg); }
            @Override public void onFailure(String msg, int code) { answers.add("failed " + code); }
        });
        h.settle();
        // onSuccess was called once, with a null message.
        assertEquals("[ok null]", answers.toString());
    }

    @Test
    public void withoutTheUcKeysInitFails() throws Exception {
        h.close();
        h = AppHarness.start(null, "KKK_CHANNEL", "uc", "KKK_KEY_ID_UC", null).launch();
        // A failed init shows up only in the error log; the game gets no OnSdkInit answer, neither
        // true nor false.
        assertEquals(1, h.lines("log: E/kkk_sdk: sdkInit failed").size());
        assertTrue(h.lines("unity: OnSdkInit").isEmpty());
    }

    @Test
    public void theUcSessionSignsInAndAFailedSignInFails() throws Exception {
        h.signIn();
        assertEquals(1, h.lines("server: POST /user/login -> 0 ok").size());
        assertEquals(1, h.lines("unity: OnSdkLoginSuccess ").size());
        // Cancel in UC's sign-in dialog posts LOGIN_FAILED, which the game receives as
        // OnSdkLoginFailed.
        h.exec("call k3wanMirrorActivity.SdkLogin");
        h.exec("dialog click Cancel");
        assertEquals(1, h.lines("unity: OnSdkLoginFailed ok").size());
    }

    @Test
    public void reLoginLogsOutOfUc() throws Exception {
        h.signIn();
        // Re-login calls UC logout. With a session open, that posts LOGOUT_SUCC.
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        assertEquals(1, h.lines("unity: OnSdkLogoutSuccess ok").size());
    }

    @Test
    public void payAnswersUnpaidAsFailedAndTheUcOrderAsSuccess() throws Exception {
        h.signIn();
        pay();
        assertEquals(1, h.lines("unity: OnSdkPayFailed").size());
        UCGameSdk.setPaid(true);
        // The same order, now paid, succeeds. The failure count stays at one, so a success does
        // not also report a failure.
        pay();
        assertEquals(1, h.lines("unity: OnSdkPaySuccess").size());
        assertEquals(1, h.lines("unity: OnSdkPayFailed").size());
    }

    @Test
    public void exitAndBackAskUcAndOnlyAConfirmedExitCloses() throws Exception {
        assertEquals(true, h.exec("call k3wanMirrorActivity.IsSdkExitView"));
        // Cancel posts EXIT_CANCELED, and the game stays open.
        h.exec("call k3wanMirrorActivity.SdkShowExitView");
        h.exec("dialog click Cancel");
        assertFalse(h.exited);
        h.exec("key back");
        // The back key opens the same UC exit dialog, so this is the second one.
        assertEquals(2, h.lines("dialog: UC | Exit the game?").size());
        h.exec("dialog click Exit");
        assertTrue(h.exited);
        assertTrue(h.game.get().isFinishing());
    }

    @Test
    public void rolesReachUcWithTheirFields() throws Exception {
        h.signIn();
        for (int type = 1; type <= 3; type++) h.exec("call k3wanMirrorActivity.SdkRoleCollect\t" + type + ROLE);
        // submitRoleData logs its params as a TreeMap, so the keys appear sorted. All three types
        // give this same line, so no type field reaches UC.
        String role = "submitRoleData {roleCTime=1700000000, roleId=r1, roleLevel=10, roleName=Hero, zoneId=s1, zoneName=S1}";
        // Role reports arrive later. The loop polls up to 50 times, 100 ms apart (about 5 s),
        // until three lines appear.
        for (int i = 0; i < 50 && ucLogs(role) < 3; i++) h.waitMs(100);
        assertEquals(3, ucLogs(role));
    }

    private static long ucLogs(String msg) {
        // Counts only messages that exactly equal msg.
        return ShadowLog.getLogsForTag("UCGameSdk").stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void destroyStopsTheUcEvents() throws Exception {
        h.signIn();
        h.exec("destroy");
        // After destroy, a logout made straight on UCGameSdk produces no OnSdkLogoutSuccess, so no
        // receiver of the game hears UC events any more.
        UCGameSdk.defaultSdk().logout(h.game.get(), null);
        h.settle();
        assertTrue(h.lines("unity: OnSdkLogoutSuccess").isEmpty());
    }

    @Test
    public void signParamsSortsSkipsSignAndEmptyValuesDropsAmpersandsAndMd5s() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "r&1");
        params.put("amount", "6.50");
        params.put("sign", "old");
        params.put("signType", "MD5");
        params.put("notifyUrl", null);
        // The expected sign follows these rules: keys sorted (amount before roleId); sign,
        // signType and the null notifyUrl skipped; "&" dropped, so "r&1" becomes "r1"; the key
        // appended; MD5 written as 32 lowercase hex digits, zero-padded by %032x.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("amount=6.50roleId=r1key".getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, CommonSdkImplUc.signParams(params, "key"));
    }

    @Test
    public void thePriceIsTheAmountInYuanWithTwoDecimals() throws Exception {
        h.signIn();
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        // Pay is not clicked here; only the dialog text is checked.
        assertTrue(h.lines("dialog: UC pay | Order K3").get(0).endsWith(": 6.50 yuan | [Pay] | [Cancel]"));
    }
}

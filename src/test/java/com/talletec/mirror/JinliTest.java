/*
 * Drives the jinli channel end to end through AppHarness. Each test starts a fresh app with the
 * KKK_CHANNEL meta-data set to jinli. It issues facade calls, dialog clicks and keys as text
 * commands through h.exec, then checks the captured output lines, which are tagged by source: log,
 * unity, dialog, server or toast. The login and pay helpers chain these commands so that tests can
 * compare what reached the test server with what the game callback received. The pay and re-login
 * tests depend on an earlier sign-in having set the user.
 */
package com.talletec.mirror;

import static com.talletec.mirror.AppHarness.PAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.impl.JinliChannelImpl;

import com.gionee.gamesdk.floatwindow.GamePayManager;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Jinli (Gionee) channel through the facade, on the Amigo SDK stand-in: init, sign-in, re-login, pay, quit. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JinliTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // launch() brings up the game activity, so channel init has already run when each test
        // body starts, and the init test relies on that.
        h = AppHarness.start(null, "KKK_CHANNEL", "jinli").launch();
    }

    @After
    public void tearDown() {
        h.close();
    }


    /** Signs in on the Amigo dialog; returns the auth code the game got. */
    private String login() throws Exception {
        h.signIn();
        // The callback payload is pipe-separated; its first field is the auth code, which the
        // re-login test compares across two logins.
        return h.last("unity: OnSdkLoginSuccess ").split("\\|")[0];
    }

    private String pay() throws Exception {
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        h.exec("dialog click Pay");
        // Returns the text logged after the order-creation message, which is the order number; it
        // only appears once the Pay click on the pay dialog has been handled.
        return h.last("log: D/KKKGameSdk: [PAY] jinli charge onCreateOrderSuccess. msg:");
    }

    @Test
    public void initInitsTheAmigoSdkAndTellsTheGame() throws Exception {
        assertEquals(1, h.lines("log: D/KKKGameSdk: [INIT] jinli init").size());
        assertTrue(h.last("unity: OnSdkInit ").startsWith("true|3|"));
    }

    @Test
    public void loginHandsTheAmigoAccountToTheServerAndCancelFails() throws Exception {
        h.exec("call k3wanMirrorActivity.SdkLogin");
        // The dialog line carries the nickname after "Sign in as ", ended by a question mark, so
        // splitting on '?' leaves the name that the server post must echo as channel_uname.
        String nick = h.last("dialog: Amigo account | Sign in as ").split("\\?")[0];
        h.exec("dialog click Sign in");
        // The harness logs each post's JSON body after the URL, so the text after the prefix
        // parses directly as the request sent to /user/login.
        JSONObject sent = new JSONObject(h.last("log: D/KKKGameSdk: post " + h.server.baseUrl() + "/user/login "));
        JSONObject ext = sent.getJSONObject("ext");
        assertEquals(nick, sent.getString("channel_uname"));
        assertTrue(sent.getString("channel_uid").matches("[0-9A-F]{16}"));
        assertTrue(ext.getString("AmigoToken").matches("[0-9a-f]{32}"));
        assertEquals(8, ext.getString("nonce").length());
        assertEquals(3, ext.getInt("platform_api_version"));
        assertEquals(MetaDataUtil.getAppkey(h.app), ext.getString("id"));
        assertTrue(h.last("unity: OnSdkLoginSuccess ").matches("[0-9a-f]{32}\\|.*"));
        // A second login cancelled on the dialog must produce exactly one failure callback.
        h.exec("call k3wanMirrorActivity.SdkLogin");
        h.exec("dialog click Cancel");
        assertEquals(1, h.lines("unity: OnSdkLoginFailed ok").size());
    }

    @Test
    public void reLoginClearsTheUserAndTheNextLoginSignsInAfresh() throws Exception {
        String first = login();
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        assertEquals(1, h.lines("unity: OnSdkLogoutSuccess ok").size());
        // After the reset, the shared login singleton holds an empty user id, so the next login
        // cannot reuse the earlier session.
        assertEquals("", CommonBackLoginInfo.getInstance().userId);
        assertNotEquals(first, login());
        // Two dialog lines and two server logins show that the second login went through the
        // sign-in dialog again.
        assertEquals(2, h.lines("dialog: Amigo account").size());
        assertEquals(2, h.lines("server: POST /user/login -> 0 ok").size());
    }

    @Test
    public void payTakesTheServerOrderToAmigoPayAndAnswersItsResult() throws Exception {
        login();
        String orderNo = pay();
        // The reply log wraps the server data as data=... followed by a closing brace. The regex
        // removes everything through "data=" and the final "}", which leaves the order JSON.
        JSONObject reply = new JSONObject(h.last("log: D/KKKGameSdk: reply " + h.server.baseUrl() + "/pay/order ").replaceAll(".*data=|}$", ""));
        assertEquals(reply.getString("order_id"), orderNo);
        // The first pay is reported as failed because the payment manager starts unpaid.
        // setPaid(true) flips the result for the next call, which must also get a new order
        // number.
        assertEquals(1, h.lines("unity: OnSdkPayFailed").size());
        GamePayManager.setPaid(true);
        assertNotEquals(orderNo, pay());
        assertEquals(1, h.lines("unity: OnSdkPaySuccess").size());
    }

    @Test
    public void anOrderTheServerRefusesShowsItsMessageAndChargesNothing() throws Exception {
        // No login comes before this pay, so the server refuses the order with "unknown user" and
        // the channel never reaches its charge step.
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        assertEquals("unknown user", h.last("toast: "));
        assertEquals(1, h.lines("unity: OnSdkPayFailed").size());
        assertTrue(h.lines("log: D/KKKGameSdk: [PAY] jinli charge").isEmpty());
    }

    @Test
    public void chargeWithoutOrderDataOrWithAFailedOrderShowsWhyAndOpensNoPay() throws Exception {
        // Calling charge directly with a hand-built info bypasses the server. State true with no
        // order data, and state false with a message, each end in a toast and no pay dialog.
        // settle lets the posted UI work run before the toast is read.
        JinliChannelImpl channel = new JinliChannelImpl();
        KKKGameChargeInfo info = new KKKGameChargeInfo();
        info.setState(true);
        channel.charge(h.game.get(), info);
        h.settle();
        assertEquals("\u8ba2\u5355\u5f02\u5e38", h.last("toast: "));
        info.setState(false);
        info.setMsg("order refused");
        channel.charge(h.game.get(), info);
        h.settle();
        assertEquals("order refused", h.last("toast: "));
        assertTrue(h.lines("dialog: Amigo pay").isEmpty());
    }

    @Test
    public void exitViewAndBackKeyAskAndOnlyQuitClosesTheGame() throws Exception {
        // exec returns the facade call's result, and it must be true for this channel.
        assertEquals(true, h.exec("call k3wanMirrorActivity.IsSdkExitView"));
        // The back key opens the quit dialog; Cancel must neither finish the activity nor forward
        // the key to the game.
        h.exec("key back");
        h.exec("dialog click Cancel");
        assertFalse(h.exited || h.game.get().isFinishing());
        assertTrue(h.lines("unity: OnSdkKeyBackDown").isEmpty());
        h.exec("call k3wanMirrorActivity.SdkShowExitView");
        // The count of 2 covers the dialog opened by the back key and the one opened by
        // SdkShowExitView.
        assertEquals(2, h.lines("dialog: Quit game | Quit the game?").size());
        h.exec("dialog click Quit");
        assertTrue(h.exited && h.game.get().isFinishing());
    }
}

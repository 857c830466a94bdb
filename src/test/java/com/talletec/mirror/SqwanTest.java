/*
 * Runs the game's calls with KKK_CHANNEL set to "37" and checks what comes back to Unity, what the
 * dialogs show, what the server and the SDK log record and what is printed as "sqwan:" lines.
 * start puts the channel pair ahead of any extra meta-data pairs and launches the app. login signs
 * in and passes the game's auth check. Every test counts recorded lines, and tearDown closes the
 * harness.
 */
package com.talletec.mirror;

import static com.talletec.mirror.AppHarness.PAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;

import com.sqwan.msdk.SQwanCore;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The 37 channel (SqwanSdk on the SQwan SDK stand-in), from the game's calls through the facade and back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SqwanTest {

    /**
     * Fields are joined by "{#t2}", with "{empty}" for blank ones, and the string is appended
     * after the role-collect type digit, so "2" + ROLE starts "2{#t2}s1". The submitRoleInfo check
     * reads s1, S1, r1, Hero, 10, 2 and 50 as server id, server name, role id, name, level, VIP
     * level and balance.
     */
    private static final String ROLE = "{#t2}s1{#t2}S1{#t2}r1{#t2}Hero{#t2}10{#t2}2{#t2}50{#t2}1700000000{#t2}{empty}{#t2}1"
            + "{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}{empty}{#t2}x";

    private AppHarness h;

    /**
     * Extra meta-data arrives as name/value pairs, copied after the channel pair.
     */
    private void start(String... meta) throws Exception {
        String[] all = new String[meta.length + 2];
        all[0] = "KKK_CHANNEL";
        all[1] = "37";
        System.arraycopy(meta, 0, all, 2, meta.length);
        h = AppHarness.start(null, all).launch();
    }

    @After
    public void tearDown() {
        if (h != null) h.close();
    }

    /** Signs in on the 37 screen and passes the game's auth check; returns the user id. */
    private String login() throws Exception {
        h.signIn();
        return h.auth();
    }


    @Test
    public void initTellsTheGame() throws Exception {
        start();
        assertEquals(1, h.lines("unity: OnSdkInit true|").size());
    }

    @Test
    public void withoutAppKeyInitSendsNothingAndLoginFails() throws Exception {
        // A null value for KKK_APP_KEY: init then reports nothing, and login fails with "ok".
        start("KKK_APP_KEY", null);
        h.exec("call k3wanMirrorActivity.SdkLogin");
        assertEquals(0, h.lines("unity: OnSdkInit").size());
        assertEquals(1, h.lines("unity: OnSdkLoginFailed ok").size());
    }

    @Test
    public void loginHandsTokenIdsAndAppKeyToTheServerAndCancelFails() throws Exception {
        start();
        h.signIn();
        // The success line starts with a 32-character lowercase hex id and a "|".
        assertTrue(h.last("unity: OnSdkLoginSuccess ").matches("[0-9a-f]{32}\\|.*"));
        // The login post's ext must hold pid "1", a numeric gid, a token of two dot-separated
        // numbers followed by 64 hex characters, and the app key value.
        assertTrue(h.last("log: D/KKKGameSdk: post " + h.server.baseUrl() + "/user/login ")
                .matches(".*\"ext\":\\{\"pid\":\"1\",\"gid\":\"\\d+\",\"token\":\"\\d+\\.\\d+\\.[0-9a-f]{64}\",\"3KWAN_Appkey\":\"MIIC.*"));
        assertEquals(1, h.lines("server: POST /user/login -> 0 ok").size());
        h.exec("call k3wanMirrorActivity.SdkLogin");
        // Cancelling the sign-in dialog gives the login-failed callback.
        h.exec("dialog click Cancel");
        assertEquals(1, h.lines("unity: OnSdkLoginFailed ok").size());
    }

    @Test
    public void reLoginChangesToTheOtherAccount() throws Exception {
        start();
        String first = login();
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        h.exec("dialog click Sign in");
        assertEquals(2, h.lines("unity: OnSdkLoginSuccess ").size());
        // Re-login ends on another user, but isChangeUser stays false, unlike the switch through
        // the quit screen below.
        assertNotEquals(first, CommonBackLoginInfo.getInstance().userId);
        assertFalse(CommonBackLoginInfo.getInstance().isChangeUser);
    }

    @Test
    public void switchOnTheQuitScreenSendsReloginThenASwitchLogin() throws Exception {
        start();
        String first = login();
        h.exec("key back");
        h.exec("dialog click Switch account");
        h.exec("dialog click Sign in");
        // The relogin callback carries the first user's id with "|4".
        assertEquals(1, h.lines("unity: OnSdkRelogin " + first + "|4").size());
        assertEquals(2, h.lines("unity: OnSdkLoginSuccess ").size());
        assertEquals(1, h.lines("log: D/kkk_sdk: loginOnFinish: code =  1").size());
        // This path sets isChangeUser and keeps the game running.
        assertTrue(CommonBackLoginInfo.getInstance().isChangeUser);
        assertNotEquals(first, CommonBackLoginInfo.getInstance().userId);
        assertFalse(h.exited);
    }

    @Test
    public void payShowsTheServerOrderAndAnswersUnpaidUnlessPaid() throws Exception {
        start();
        String user = login();
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        // Takes the K3-prefixed order id out of the server's reply, so the dialog text can be
        // checked against it.
        String order = h.last("log: D/KKKGameSdk: reply " + h.server.baseUrl() + "/pay/order ").replaceAll(".*\"order_id\":\"(K3\\d+)\".*", "$1");
        assertEquals(1, h.lines("dialog: 37 pay | Pay 6 yuan for Gems, order " + order + "?").size());
        h.exec("dialog click Pay");
        // The first Pay answers failed because setPaid(true) has not been called yet.
        assertEquals(1, h.lines("unity: OnSdkPayFailed " + user).size());
        SQwanCore.setPaid(true);
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        h.exec("dialog click Pay");
        assertEquals(1, h.lines("unity: OnSdkPaySuccess " + user).size());
    }

    @Test
    public void exitViewAndBackKeyAskBeforeQuitting() throws Exception {
        start();
        assertEquals(true, h.exec("call k3wanMirrorActivity.IsSdkExitView"));
        h.exec("call k3wanMirrorActivity.SdkShowExitView");
        h.exec("dialog click Cancel");
        assertFalse(h.exited);
        h.exec("key back");
        h.exec("dialog click Quit");
        // The exit view and the back key both show the same quit dialog, so it appears twice; only
        // the second, confirmed, leads to exit 0.
        assertEquals(2, h.lines("dialog: 37 | Quit the game?").size());
        assertEquals(1, h.lines("exit: 0").size());
    }

    @Test
    public void rolesReachSQwanAndRoleLoginWaitsForALogin() throws Exception {
        start();
        // Before login, type 2 gives no submitRoleInfo and type 1 gives one creatRole.
        h.exec("call k3wanMirrorActivity.SdkRoleCollect\t2" + ROLE);
        h.exec("call k3wanMirrorActivity.SdkRoleCollect\t1" + ROLE);
        assertEquals(1, h.lines("sqwan: creatRole s1").size());
        login();
        h.exec("call k3wanMirrorActivity.SdkRoleCollect\t2" + ROLE);
        // Gives the post-login submission time to arrive before the count.
        h.waitMs(200);
        assertEquals(h.lines("sqwan: submitRoleInfo").toString(), 1, h.lines("sqwan: submitRoleInfo {balance=50, partyName=, "
                + "roleId=r1, roleLevel=10, roleName=Hero, serverId=s1, serverName=S1, vipLevel=2}").size());
        // Exactly one submitRoleInfo overall shows that the pre-login type-2 call sent nothing.
        assertEquals(1, h.lines("sqwan: submitRoleInfo").size());
    }

    @Test
    public void lifecycleReachesSQwan() throws Exception {
        start();
        h.signIn();
        for (String event : new String[]{"newintent", "pause", "resume", "pause", "stop", "destroy"}) h.exec(event);
        // This result line comes from the sign-in itself, before the lifecycle events run.
        assertEquals(1, h.lines("sqwan: onActivityResult 3701 -1").size());
        assertEquals(1, h.lines("sqwan: onNewIntent").size());
        assertEquals(2, h.lines("sqwan: onPause").size());
        assertEquals(2, h.lines("sqwan: onResume").size());
        assertEquals(1, h.lines("sqwan: onStop").size());
        assertEquals(1, h.lines("sqwan: onDestroy").size());
    }
}

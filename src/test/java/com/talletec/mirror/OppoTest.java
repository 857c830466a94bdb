/*
 * Runs the oppo channel through AppHarness on a device reported as OPPO, with KKK_CHANNEL set to
 * oppo plus any extra meta-data pairs a test adds. start sets the NotificationManager's enabled
 * flag before launch, so app init sees it. Tests then drive login, pay, exit and role reports
 * through exec commands and GameCenterSDK's static switches. They read the JSON that the channel
 * posted to /user/login back from the log. Some tests call the channel class directly: its static
 * helpers, or a private method through reflection.
 */
package com.talletec.mirror;

import static com.talletec.mirror.AppHarness.PAY;
import static com.talletec.mirror.AppHarness.ROLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import cn.draritro.gamesdk.base.inter.ICallback;
import cn.draritro.gamesdk.channel.impl.OppoChannel;

import com.nearme.game.sdk.GameCenterSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Oppo channel's jobs through the facade, on the game center and mcs push stand-ins of an OPPO device. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OppoTest {

    private static final String LOG = "log: D/KKKGameSdk: ";

    private AppHarness h;

    /** The app on an OPPO device carrying the Oppo channel, with the app's notifications on or off. */
    private void start(boolean notifications, String... meta) throws Exception {
        // The extra meta is appended as key and value pairs after the channel pair; a null value,
        // as in the init test, is passed on unchanged.
        List<String> all = new ArrayList<>(Arrays.asList("KKK_CHANNEL", "oppo"));
        all.addAll(Arrays.asList(meta));
        h = AppHarness.start("OPPO", all.toArray(new String[0]));
        // Must run between start and launch, because the notification check during init reads this
        // flag.
        shadowOf(h.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(notifications);
        h.launch();
    }

    @After
    public void tearDown() {
        // h stays null if start failed before the harness was created, so close is guarded.
        if (h != null) h.close();
    }

    /** Signs in on the Oppo dialog; returns how many logins the game got. */
    private int login() throws Exception {
        h.signIn();
        // Returns the running count of login callbacks, so a second call shows whether another
        // success arrived.
        return h.lines("unity: OnSdkLoginSuccess ").size();
    }

    private JSONObject serverLogin() throws Exception {
        List<String> posts = h.lines(LOG + "post " + h.server.baseUrl() + "/user/login ");
        // Takes the latest post and parses from its first brace, where the JSON body begins.
        String line = posts.get(posts.size() - 1);
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    private JSONObject serverLoginExt() throws Exception {
        return serverLogin().getJSONObject("ext");
    }

    @Test
    public void appInitRegistersPushAndNotificationsOffAskForTheSettings() throws Exception {
        start(false);
        assertEquals(1, h.lines(LOG + "onRegister code : 0").size());
        // With notifications off, init shows a two-button prompt; accepting it opens the app's
        // notification settings.
        assertEquals(1, h.lines("dialog:  | 为了您能及时收到游戏内通知，需您同意授权通知权限 | [同意] | [不同意]").size());
        h.exec("dialog click 同意");
        assertEquals(1, h.lines("started: Intent { act=android.settings.APP_NOTIFICATION_SETTINGS").size());
    }

    @Test
    public void initSucceedsWithTheKeysAndCreatesThePushChannelAndFailsWithoutThem() throws Exception {
        start(true);
        assertEquals(1, h.lines("unity: OnSdkInit true|3|").size());
        // Init creates a notification channel whose id ends with Mirror and whose name is Mirror,
        // and no prompt appears when notifications are on.
        assertEquals("Mirror", h.app.getSystemService(NotificationManager.class).getNotificationChannel("30012345Mirror").getName().toString());
        assertTrue(h.lines("dialog:").isEmpty());
        h.close();
        // With KKK_KEY_ID_MI set to null, init sends no callback and registers no push, and a
        // later check reports false.
        start(true, "KKK_KEY_ID_MI", null);
        assertTrue(h.lines("unity: OnSdkInit").isEmpty());
        assertTrue(h.lines(LOG + "onRegister").isEmpty());
        h.exec("call k3wanMirrorActivity.SdkCheckSdkInit");
        assertEquals(1, h.lines("unity: OnSdkCheckInit false").size());
    }

    @Test
    public void loginFetchesTokenAndAgeThenTheServerVerifiesWithTheAdAndReLoginRunsItAgain() throws Exception {
        start(true);
        assertEquals(1, login());
        JSONObject ext = serverLoginExt();
        assertEquals(32, ext.getString("token").length());
        // A verified account gives an age of 18 or above. The ext_ad block carries a single-digit
        // channel and an id starting with "ad".
        assertTrue(ext.getInt("age") >= 18);
        assertEquals(1, h.lines("server: POST /user/login -> 0 ok").size());
        JSONObject ad = serverLogin().getJSONObject("ext_ad");
        assertTrue(ad.getString("channel").matches("[1-9]") && ad.getString("adId").startsWith("ad"));
        // Re-login shows the sign-in dialog again, and the server must receive the same ssoid as
        // before.
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        h.exec("dialog click Sign in");
        assertEquals(2, h.lines("unity: OnSdkLoginSuccess ").size());
        assertEquals(ext.getString("ssoid"), serverLoginExt().getString("ssoid"));
    }

    @Test
    public void notVerifiedLogsInWithAgeZeroWithoutAdDataAndANonNumericAgeGivesNoResult() throws Exception {
        start(true);
        // With attribution off and verified code 1012, the login still succeeds, but with age 0
        // and no ext_ad key.
        GameCenterSDK.setAdAttributed(false);
        GameCenterSDK.setVerifiedInfo(1012, "not verified");
        assertEquals(1, login());
        assertEquals(0, serverLoginExt().getInt("age"));
        assertFalse(serverLogin().has("ext_ad"));
        // With code 0 and a non-numeric text, the success count stays at 1 and no failure callback
        // arrives, so the game gets no result.
        GameCenterSDK.setVerifiedInfo(0, "adult");
        assertEquals(1, login());
        assertTrue(h.lines("unity: OnSdkLoginFailed").isEmpty());
    }

    @Test
    public void loginDataWithoutAUserNameFailsTheLogin() throws Exception {
        start(true);
        // handleLoginResult is private and takes the data JSON and an age. Data with no user name
        // must fail before any server call.
        java.lang.reflect.Method handle = OppoChannel.class.getDeclaredMethod("handleLoginResult", String.class, int.class);
        handle.setAccessible(true);
        handle.invoke(AppHarness.adapter(), "{\"channel\":3}", 18);
        h.settle();
        assertEquals(1, h.lines("unity: OnSdkLoginFailed").size());
        assertTrue(h.lines("server: POST /user/login").isEmpty());
    }

    @Test
    public void failedRealNameFailsTheLoginAndItsTipClosesTheGame() throws Exception {
        start(true);
        // Code 1013 ends the login without a server call and shows a tip whose only button closes
        // the game.
        GameCenterSDK.setVerifiedInfo(1013, "real name failed");
        login();
        assertEquals(1, h.lines("unity: OnSdkLoginFailed").size());
        assertTrue(h.lines("server: POST /user/login").isEmpty());
        assertEquals(1, h.lines("dialog: 提示 | 实名认证失败,不允许继续游戏 | [确定]").size());
        h.exec("dialog click 确定");
        assertTrue(h.exited && h.game.get().isFinishing());
    }

    @Test
    public void payAnswersUnpaidUntilPaid() throws Exception {
        start(true);
        assertEquals(1, login());
        String user = h.auth();
        // Paying before setPaid reports a failure for the signed-in user; both attempts still
        // create a server order.
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        assertEquals(1, h.lines("unity: OnSdkPayFailed " + user).size());
        GameCenterSDK.setPaid(true);
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        assertEquals(1, h.lines("unity: OnSdkPaySuccess " + user).size());
        assertEquals(2, h.lines("server: POST /pay/order -> 0 ok").size());
    }

    @Test
    public void backKeyAndExitViewShowTheOppoExitThatClosesTheGame() throws Exception {
        start(true);
        h.exec("key back");
        h.exec("dialog click Cancel");
        assertFalse(h.exited);
        h.exec("call k3wanMirrorActivity.SdkShowExitView");
        // The count of 2 covers the dialog opened by the back key and the one opened by
        // SdkShowExitView.
        assertEquals(2, h.lines("dialog: OPPO game center | Leave the game?").size());
        h.exec("dialog click Exit");
        assertTrue(h.exited && h.game.get().isFinishing());
    }

    @Test
    public void rolesAreReportedToOppoAndRoleLoginRefreshesTheToken() throws Exception {
        start(true);
        login();
        // Reports role types 1 to 3. Across them, two game-data reports succeed and one role login
        // fetches the user info again.
        for (int type = 1; type <= 3; type++) h.exec("call k3wanMirrorActivity.SdkRoleCollect\t" + type + ROLE);
        assertEquals(2, h.lines(LOG + "[LOGIN_REGISTER] doReportUserGameInfoData.onSuccess").size());
        assertEquals(1, h.lines(LOG + "[LOGIN_REGISTER] roleLogin doGetUserInfo.onSuccess.ssoid = ").size());
    }

    @Test
    public void forumAndVipGradeAnswerAndDestroyEndsTheProcess() throws Exception {
        start(true);
        // Called before login; on success it logs a URL. getVipGrade must answer exactly once with
        // one digit, after settle has let the callbacks run, and destroy must mark the harness
        // exited.
        OppoChannel.callOppoForum();
        login();
        final List<String> grade = new ArrayList<>();
        OppoChannel.getVipGrade(new ICallback() {
            @Override public void onSuccess(String msg) { grade.add(msg); }
            @Override public void onFailure(String msg, int code) { grade.add("failed " + code); }
        });
        h.settle();
        assertEquals(1, h.lines(LOG + "callOppoForum onSuccess msg = https://").size());
        assertTrue(grade.toString(), grade.size() == 1 && grade.get(0).matches("[0-9]"));
        h.exec("destroy");
        assertTrue(h.exited);
    }
}

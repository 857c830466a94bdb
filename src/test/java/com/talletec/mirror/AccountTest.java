/*
 * Drives the game-facing calls through a harness and asserts on the text lines it records, grouped
 * by prefixes such as "server:", "unity:", "log:", "dialog:", "started:" and "toast:". A call is
 * written as "call Target.Method", then a tab, then arguments joined by "{#t2}". setUp launches a
 * harness for every test and tearDown closes it. The helpers sign in and read the auth code, pull
 * the server's JSON reply out of a debug log line, fill and submit a dialog form, and write an
 * image file for sharing.
 */
package com.talletec.mirror;

import static com.talletec.mirror.AppHarness.PAY;
import static com.talletec.mirror.AppHarness.ROLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.http.HostBase;

import com.jolo.sdk.JoloSDK;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The KKK account, pay and extension jobs on the Jolo channel, from the game's calls to the server and back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // A new harness is started and launched before every test.
        h = AppHarness.start(null).launch();
    }

    @After
    public void tearDown() {
        h.close();
    }

    /** Signs in on the Jolo screen; returns the auth code the game got. */
    private String login() throws Exception {
        h.signIn();
        // The success line reads "code|user|...", as the relogin check shows with
        // code|user|g1|18|1. Its first field is the auth code; the pipe is escaped because split
        // takes a regular expression.
        return h.last("unity: OnSdkLoginSuccess ").split("\\|")[0];
    }



    private JSONObject reply(String path) throws Exception {
        // Takes the latest reply log line for this exact URL. The text after "data=" (five
        // characters), minus the line's last character, is the JSON.
        String line = h.last("log: D/KKKGameSdk: reply " + h.server.baseUrl() + path + " ");
        return new JSONObject(line.substring(line.indexOf("data=") + 5, line.length() - 1));
    }

    private void form(String... values) throws Exception {
        // Value i goes into dialog input i, in order from 0, and the form is submitted once after
        // all of them.
        for (int i = 0; i < values.length; i++) h.exec("dialog input " + i + " " + values[i]);
        h.exec("dialog click Submit");
    }

    private String shareImage() throws Exception {
        File image = new File(h.app.getCacheDir(), "share.png");
        // The file only needs to exist and hold a few bytes that begin a PNG header.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return image.getPath();
    }

    @Test
    public void loginVerifiesTheChannelLoginOnTheServerAndCancelFails() throws Exception {
        // The auth code is 32 lowercase hex characters, and exactly one login POST succeeds on the
        // server.
        assertTrue(login().matches("[0-9a-f]{32}"));
        assertEquals(1, h.lines("server: POST /user/login -> 0 ok").size());
        h.exec("call k3wanMirrorActivity.SdkLogin");
        // Cancelling the sign-in dialog reports a login failure to the game.
        h.exec("dialog click Cancel");
        assertEquals(1, h.lines("unity: OnSdkLoginFailed ok").size());
    }

    @Test
    public void loginAuthAcceptsOnlyTheIssuedCodeChecksTheUserAndReplays() throws Exception {
        String code = login();
        String user = CommonBackLoginInfo.getInstance().userId;
        // A code the server did not issue leaves the user logged out. The later success line
        // carries the code, the user, g1, 18 and 1, but not the 3.
        h.exec("call k3wanMirrorActivity.SdkLoginAuth\tstale{#t2}" + user + "{#t2}3{#t2}g1{#t2}18{#t2}1");
        assertEquals(false, h.exec("call k3wanMirrorActivity.IsSdkLogined"));
        h.exec("call k3wanMirrorActivity.SdkLoginAuth\t" + code + "{#t2}" + user + "{#t2}3{#t2}g1{#t2}18{#t2}1");
        assertEquals(true, h.exec("call k3wanMirrorActivity.IsSdkLogined"));
        assertEquals(1, h.lines("server: POST /user/check -> 0 ok").size());
        // After a successful auth, SdkLogin answers from the stored login: the success line
        // repeats the same fields and no second /user/login POST is made.
        h.exec("call k3wanMirrorActivity.SdkLogin");
        assertEquals(code + "|" + user + "|g1|18|1", h.last("unity: OnSdkLoginSuccess "));
        assertEquals(1, h.lines("server: POST /user/login").size());
    }

    @Test
    public void reLoginSignsInAgainWithANewCode() throws Exception {
        String first = login();
        h.waitMs(1600);
        // After the reset, signing in again gives a second success with a different code.
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        h.exec("dialog click Sign in");
        assertEquals(2, h.lines("unity: OnSdkLoginSuccess ").size());
        assertNotEquals(first, h.last("unity: OnSdkLoginSuccess ").split("\\|")[0]);
    }

    @Test
    public void payCreatesTheOrderAndAnswersTheJoloResult() throws Exception {
        h.signIn();
        String user = h.auth();
        // Without a paid flag on the channel SDK, the order is still created on the server but the
        // game gets a failure naming the user.
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        assertEquals(1, h.lines("server: POST /pay/order -> 0 ok").size());
        assertEquals(1, h.lines("unity: OnSdkPayFailed " + user).size());
        // Once payments succeed, the same pay arguments give a success for the user.
        JoloSDK.setPaid(true);
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        assertEquals(1, h.lines("unity: OnSdkPaySuccess " + user).size());
        // Three pay calls lead to two /pay/order POSTs in all.
        h.exec("call k3wanMirrorActivity.SdkPay\t600{#t2}10");
        assertEquals(2, h.lines("server: POST /pay/order").size());
    }

    @Test
    public void rolesReachTheServerByType() throws Exception {
        login();
        // Types 1 through 4 are sent, yet only three role POSTs succeed, and one post body carries
        // type "levelup".
        for (int type = 1; type <= 4; type++) h.exec("call k3wanMirrorActivity.SdkRoleCollect\t" + type + ROLE);
        assertEquals(3, h.lines("server: POST /user/role -> 0 ok").size());
        assertTrue(h.lines("log: D/KKKGameSdk: post").stream().anyMatch(l -> l.contains("/user/role") && l.contains("\"type\":\"levelup\"")));
    }

    @Test
    public void noExitViewOnJoloLeavesBackAndExitToTheGame() throws Exception {
        // On this channel there is no exit view: the check is false, showing it answers 0, and the
        // back key is handed to the game.
        assertEquals(false, h.exec("call k3wanMirrorActivity.IsSdkExitView"));
        h.exec("call k3wanMirrorActivity.SdkShowExitView");
        assertEquals(1, h.lines("unity: OnSdkShowExitView 0").size());
        h.exec("key back");
        assertEquals(1, h.lines("unity: OnSdkKeyBackDown").size());
    }

    @Test
    public void personViewAndGmOpenTheServedPages() throws Exception {
        login();
        h.exec("call k3wanMirrorActivity.SdkShowPersonView");
        // The user centre page is the user-centre host plus "/ucenter?user_id=" and the current
        // user id.
        assertEquals(HostBase.KKK_UCENTER_HOST + "/ucenter?user_id=" + CommonBackLoginInfo.getInstance().userId, loadedUrl());
        h.exec("dialog click Close");
        h.exec("call k3wanMirrorActivity.SdkOpenGm");
        assertEquals(h.server.baseUrl() + "/gm", loadedUrl());
        assertEquals(1, h.lines("dialog: User center").size());
        assertEquals(1, h.lines("dialog: Customer service").size());
    }

    /**
     * Descends through child 0 of each level, starting from the latest dialog's custom frame,
     * until it reaches the WebView, then reads the URL that view last loaded.
     */
    private static String loadedUrl() {
        View content = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        while (!(content instanceof WebView)) content = ((ViewGroup) content).getChildAt(0);
        return shadowOf((WebView) content).getLastLoadedUrl();
    }

    @Test
    public void realNameFormTellsTheGameAgeAndGender() throws Exception {
        login();
        h.exec("call k3wanMirrorActivity.SdkRealName\t0");
        form("Zhang San", "110101200001010010");
        // The expected age counts full years since 2000-01-01, the birth date in the ID number, so
        // the check stays right as today's date moves. The reported line also carries 1, and
        // SdkGetUserAge returns the same age afterwards.
        int age = Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears();
        assertEquals(1, h.lines("unity: OnSdkRealName " + age + "|1").size());
        assertEquals(age, h.exec("call k3wanMirrorActivity.SdkGetUserAge"));
    }

    @Test
    public void bindPhoneFormBindsAndRefusesABadNumber() throws Exception {
        login();
        // The bound-phone state is false before binding and turns true only after a successful
        // bind.
        assertEquals(false, h.exec("call k3wanMirrorActivity.SdkCheckBindPhoneState"));
        h.exec("call k3wanMirrorActivity.SdkBindPhone");
        form("12345", "1234");
        // A bad number gives a failure that carries the reason text and 1.
        assertEquals(1, h.lines("unity: OnSdkBindPhoneFailed on failure | invalid phone number | 1").size());
        h.exec("call k3wanMirrorActivity.SdkBindPhone");
        form("13800138000", "1234");
        assertEquals(1, h.lines("unity: OnSdkBindPhoneSuccess").size());
        assertEquals(true, h.exec("call k3wanMirrorActivity.SdkCheckBindPhoneState"));
    }

    @Test
    public void weChatShareGoesToWeChatAndItsAnswerReachesTheGame() throws Exception {
        h.exec("wechat install");
        // Sharing is enabled only once the share app is installed.
        assertEquals(true, h.exec("call k3wanMirrorActivity.SdkShareWechatEnable"));
        // An image share starts the share app. After it answers ok, the result line has 1 first,
        // the share data as JSON in the middle, and 0 last.
        h.exec("call k3wanMirrorActivity.SdkWXShare\t2{#t2}0{#t2}0{#t2}" + shareImage() + "{#t2}1");
        assertEquals(1, h.lines("started: Intent { flg=0x18000000 cmp=com.tencent.mm/").size());
        h.exec("wechat ok");
        assertTrue(h.last("unity: OnSdkShareResult ").matches("1\\|\\{\"shareResPath\":.*\"shareType\":0}\\|0"));
        // A share by id (here 7) first fetches the share from the server at /sdk/share, then
        // starts the share app a second time.
        h.exec("call k3wanMirrorActivity.SdkWXShare\t1{#t2}7{#t2}1{#t2}{empty}{#t2}{empty}");
        assertEquals(1, h.lines("server: POST /sdk/share -> 0 ok").size());
        assertEquals(2, h.lines("started: Intent { flg=0x18000000 cmp=com.tencent.mm/").size());
        h.exec("wechat ok");
        assertEquals("1|{\"shareId\":7,\"shareType\":1}|0", h.last("unity: OnSdkShareResult "));
    }

    @Test
    public void ageLevelComesFromTheServerAndTheTipShowsIt() throws Exception {
        h.exec("call k3wanMirrorActivity.SdkGetAgeLevel");
        assertEquals(1, h.lines("server: POST /sdk/config -> 0 ok").size());
        // With the server's default config the game gets "true|-3", and the age tip dialog shows
        // the rating text with one OK button.
        assertEquals("true|-3", h.last("unity: OnSdkGetAgeLevel "));
        h.exec("call k3wanMirrorActivity.SdkOpenAgeAppropriatenessView");
        assertEquals(1, h.lines("dialog: Age rating | This game is suitable for players aged 16 and over. | [OK]").size());
    }

    @Test
    public void extensionFunctionsAnswerKnownNamesAndZeroOrFalseOtherwise() throws Exception {
        // Before any login or install, the age is 0 and sharing is off, both directly and through
        // the extension lookups. Unknown names give 0 or false, and the void call only has to
        // return.
        assertEquals(0, h.exec("call k3wanMirrorActivity.SdkGetUserAge"));
        assertEquals(0, h.exec("call k3wanMirrorActivity.SdkExcuteIntFromExtendFunction\tgetUserAge"));
        assertEquals(false, h.exec("call k3wanMirrorActivity.SdkExecuteBoolFromExtendFunction\tshareWechatEnable"));
        assertEquals(false, h.exec("call k3wanMirrorActivity.SdkShareWechatEnable"));
        assertEquals(0, h.exec("call k3wanMirrorActivity.SdkExcuteIntFromExtendFunction\tnoSuchFunction"));
        assertEquals(false, h.exec("call k3wanMirrorActivity.SdkExecuteBoolFromExtendFunction\tnoSuchFunction"));
        h.exec("call k3wanMirrorActivity.SdkExecuteFromExtendFunction\tnoSuchFunction");
    }

    @Test
    public void deniedPermissionWithoutRationaleOpensTheSettingsPage() throws Exception {
        // This argument string starts no system permission request.
        h.exec("call k3wanMirrorActivity.SdkRequestPermisssion\t9{#t2}Need it|||OK|||Cancel");
        assertTrue(h.lines("started: Intent { act=android.content.pm.action.REQUEST_PERMISSIONS").isEmpty());
        h.exec("call k3wanMirrorActivity.SdkRequestPermisssion\t0{#t2}1{#t2}Need it|||OK|||Cancel");
        // After a denial, the log names CAMERA. Pressing OK in the dialog that follows opens the
        // app's details page in settings.
        h.exec("permissions deny");
        assertEquals(1, h.lines("log: D/kkk_sdk: \u62d2\u7edd\u7684\u6743\u9650 = android.permission.CAMERA").size());
        h.exec("dialog click OK");
        assertEquals(1, h.lines("started: Intent { act=android.settings.APPLICATION_DETAILS_SETTINGS").size());
    }

    @Test
    public void grantedPermissionsAreAnsweredAllowedWithoutSettings() throws Exception {
        // A granted request logs the granted permission and shows no dialog at all.
        h.exec("call CCMirrorActivity.DoRequestPermission\t2{#t2}3{#t2}Need it|||OK|||Cancel");
        h.exec("permissions grant");
        assertEquals(1, h.lines("log: D/kkk_sdk: \u540c\u610f\u7684\u6743\u9650 = android.permission.WRITE_EXTERNAL_STORAGE").size());
        assertTrue(h.lines("dialog: ").isEmpty());
    }

    @Test
    public void theGameGetsTheAuthCodeAndUserOfTheServerReply() throws Exception {
        String code = login();
        // The code and user the game received match the auth_code and user_id in the server's
        // login reply.
        JSONObject reply = reply("/user/login");
        assertEquals(reply.getString("auth_code"), code);
        assertEquals(reply.getString("user_id"), CommonBackLoginInfo.getInstance().userId);
    }

    @Test
    public void aLoginTheServerRefusesFailsAndKeepsNoUser() throws Exception {
        h.exec("call k3wanMirrorActivity.SdkLogin");
        // With the server stopped before sign-in completes, the game gets a login failure and the
        // stored user id stays the empty string.
        h.server.stop();
        h.exec("dialog click Sign in");
        assertEquals(1, h.lines("unity: OnSdkLoginFailed ok").size());
        assertEquals("", CommonBackLoginInfo.getInstance().userId);
    }

    @Test
    public void theJoloOrderCarriesTheServerOrderIdAndNotifyUrl() throws Exception {
        login();
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        // The charge log holds the channel order as JSON. Its game_order_id must equal the
        // server's order_id, and its notify_url must point back at the test server.
        JSONObject order = new JSONObject(h.last("log: D/KKKGameSdk: [PAY]  jolo charge. order="));
        assertEquals(reply("/pay/order").getString("order_id"), order.getString("game_order_id"));
        assertEquals(h.server.baseUrl() + "/pay/notify/jolo", order.getString("notify_url"));
    }

    @Test
    public void anOrderTheServerRefusesChargesNothing() throws Exception {
        // Paying without a login is refused by the server with code 1, the game gets a failure,
        // and no channel charge is logged.
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        assertEquals(1, h.lines("server: POST /pay/order -> 1 unknown user").size());
        assertEquals(1, h.lines("unity: OnSdkPayFailed").size());
        assertTrue(h.lines("log: D/KKKGameSdk: [PAY] jolo charge").isEmpty());
    }

    @Test
    public void realNameRefusesAnInvalidIdWithTheServerReasonAndKeepsNoAge() throws Exception {
        login();
        h.exec("call k3wanMirrorActivity.SdkRealName\t0");
        // An ID number that the server rejects shows the server's reason as a toast. The game gets
        // no real-name line, and the age stays 0.
        form("Zhang San", "110101200001010011");
        assertEquals("invalid ID number", h.last("toast: "));
        assertTrue(h.lines("unity: OnSdkRealName").isEmpty());
        assertEquals(0, h.exec("call k3wanMirrorActivity.SdkGetUserAge"));
    }

    @Test
    public void ageLevelsMapToTheGameCodes() throws Exception {
        // Each pair is the server's agreement config and the code the game should get. For
        // example, (1, 12) gives "-2" and (0, 16) gives "0"; the default config in the age-level
        // test above gives "-3".
        int[][] cases = {{1, 8}, {1, 12}, {1, 18}, {0, 16}};
        String[] codes = {"-1", "-2", "18", "0"};
        for (int i = 0; i < cases.length; i++) {
            h.server.setAgreementConfig(cases[i][0], cases[i][1]);
            h.exec("call k3wanMirrorActivity.SdkGetAgeLevel");
            assertEquals("true|" + codes[i], h.last("unity: OnSdkGetAgeLevel "));
        }
    }

    @Test
    public void weChatCancelNoWeChatAndAnUnknownShareIdFailWithWeChatCodes() throws Exception {
        String image = shareImage();
        // Before the share app is installed, the share fails at once: first field 0, last field
        // -3.
        h.exec("call k3wanMirrorActivity.SdkWXShare\t2{#t2}0{#t2}1{#t2}" + image + "{#t2}1");
        assertTrue(h.last("unity: OnSdkShareResult ").matches("0\\|.*\\|-3"));
        h.exec("wechat install");
        h.exec("call k3wanMirrorActivity.SdkWXShare\t2{#t2}0{#t2}1{#t2}" + image + "{#t2}1");
        // Cancelling in the share app gives 0 with -2, and an unknown share id (99) gives 0 with
        // -1.
        h.exec("wechat cancel");
        assertTrue(h.last("unity: OnSdkShareResult ").matches("0\\|.*\"shareType\":1}\\|-2"));
        h.exec("call k3wanMirrorActivity.SdkWXShare\t1{#t2}99{#t2}0{#t2}{empty}{#t2}{empty}");
        assertEquals("0|{\"shareId\":99,\"shareType\":0}|-1", h.last("unity: OnSdkShareResult "));
        // Only the cancelled attempt started the share app; the uninstalled case and the unknown
        // id launched nothing.
        assertEquals(1, h.lines("started: Intent { flg=0x18000000 cmp=com.tencent.mm/").size());
    }
}

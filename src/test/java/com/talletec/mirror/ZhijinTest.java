/*
 * Checks the zhijin channel, where the facade drives QxSDK, by running harness commands and
 * asserting on recorded lines. Two readers add detail. loginExts parses the ext object of each
 * /user/login post that KKKGameSdk logged, in posting order. qx collects the QxSDK log messages
 * that start with a prefix. QxSDK.setPaid and QxSDK's private callBack field, reached through
 * ReflectionHelpers, let tests steer pay results and deliver login answers without dialogs.
 */
package com.talletec.mirror;

import static com.talletec.mirror.AppHarness.PAY;
import static com.talletec.mirror.AppHarness.ROLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.draritro.gamesdk.KKKGameSdk;

import com.qxyx.game.common.QxSDK;
import com.qxyx.game.common.QxSdkCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The Zhijin channel: ZhijinSdk through the facade, on the Qx SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ZhijinTest {

    /**
     * Counting this dialog line shows whether a login went through Qx's sign-in dialog or reused a
     * switched account.
     */
    private static final String SIGN_IN = "dialog: Qx account | Sign in as ";

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // Each test gets a newly launched harness on channel "zhijin".
        h = AppHarness.start(null, "KKK_CHANNEL", "zhijin").launch();
    }

    @After
    public void tearDown() {
        h.close();
    }


    /** The ext of each channel login that the facade sent to the server. */
    private List<JSONObject> loginExts() throws Exception {
        List<JSONObject> exts = new ArrayList<>();
        // The JSON body of each logged post starts at its first '{'.
        for (String l : h.lines("log: D/KKKGameSdk: post " + h.server.baseUrl() + "/user/login ")) {
            exts.add(new JSONObject(l.substring(l.indexOf('{'))).getJSONObject("ext"));
        }
        return exts;
    }

    /** What the Qx SDK stand-in was handed, from its log. */
    private static List<String> qx(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QxSDK")) {
            // This is a prefix match, so qx("on") also picks up onNewIntent and onActivityResult;
            // callers compare exact sublists or counts.
            if (item.msg.startsWith(prefix)) found.add(item.msg);
        }
        return found;
    }

    @Test
    public void initAnswersThroughTheQxSdk() throws Exception {
        assertEquals(1, h.lines("unity: OnSdkInit true|3|1001").size());
        assertEquals(1, h.lines("log: D/KKKGameSdk: [INIT] zhijin initOnFinish. code=0").size());
    }

    @Test
    public void theQxLoginReachesTheServerAndANonZeroCodeFails() throws Exception {
        h.signIn();
        assertEquals(1, h.lines("unity: OnSdkLoginSuccess ").size());
        JSONObject ext = loginExts().get(0);
        // Comparing sorted key lists makes the check independent of JSON key order.
        assertEquals(Arrays.asList("channel", "cp_ext", "game_id", "guid", "new_sign", "timestamp", "userId"), sorted(ext));
        assertEquals("zhijin", ext.getString("channel"));
        assertEquals(1046, ext.getInt("game_id"));
        h.exec("call k3wanMirrorActivity.SdkLogin");
        h.exec("dialog click Cancel");
        assertEquals(1, h.lines("unity: OnSdkLoginFailed ok").size());
    }

    /**
     * sort(null) uses the natural String order.
     */
    private static List<String> sorted(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        keys.sort(null);
        return keys;
    }

    @Test
    public void aSwitchLogsOutAndTheNextLoginUsesTheSwitchedAccountOnce() throws Exception {
        h.signIn();
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        // Choosing "Switch account" logs out and reaches the game as OnSdkLogoutSuccess.
        h.exec("dialog click Switch account");
        assertEquals(1, h.lines("unity: OnSdkLogoutSuccess ok").size());
        // This login uses the switched account without a dialog: a second success, the sign-in
        // dialog still counted once, and a new userId.
        h.exec("call k3wanMirrorActivity.SdkLogin");
        assertEquals(2, h.lines("unity: OnSdkLoginSuccess ").size());
        assertEquals(1, h.lines(SIGN_IN).size());
        List<JSONObject> exts = loginExts();
        assertNotEquals(exts.get(0).getString("userId"), exts.get(1).getString("userId"));
        // The switched account is used only once; the next login opens the dialog again.
        h.exec("call k3wanMirrorActivity.SdkLogin");
        assertEquals(2, h.lines(SIGN_IN).size());
    }

    @Test
    public void payMakesTheOrderAndChargesItOnTheQxPayDialog() throws Exception {
        h.signIn();
        // Pay answers end with this user string.
        String user = h.auth();
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        // The server order is made before the Qx pay dialog opens.
        assertEquals(1, h.lines("server: POST /pay/order -> 0 ok").size());
        h.exec("dialog click Pay");
        assertEquals(1, h.lines("unity: OnSdkPayFailed " + user).size());
        QxSDK.setPaid(true);
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        h.exec("dialog click Pay");
        assertEquals(1, h.lines("unity: OnSdkPaySuccess " + user).size());
        String reply = h.last("log: D/KKKGameSdk: reply " + h.server.baseUrl() + "/pay/order ");
        // The order JSON lies between "data=" (5 characters, hence +5) and the line's last
        // character.
        String orderId = new JSONObject(reply.substring(reply.indexOf("data=") + 5, reply.length() - 1)).getString("order_id");
        String paid = h.last("log: D/KKKGameSdk: [PAY] zhijin chargeOnFinish. code=0, msg=");
        // The server's order_id is the cpOrderId handed to the Qx charge.
        assertEquals(orderId, new JSONObject(paid).getString("cpOrderId"));
    }

    @Test
    public void exitAsksTheQxSdkAndQuitClosesTheGame() throws Exception {
        assertEquals(true, h.exec("call k3wanMirrorActivity.IsSdkExitView"));
        h.exec("call k3wanMirrorActivity.SdkShowExitView");
        h.exec("dialog click Continue");
        assertFalse(h.exited);
        // Waiting 1.1 s lets the back key's exit open a dialog; a second exit within a second is
        // dropped, as the last test shows.
        h.waitMs(1100);
        h.exec("key back");
        assertEquals(2, h.lines("dialog: Qx | Quit the game?").size());
        h.exec("dialog click Quit");
        assertTrue(h.exited);
    }

    @Test
    public void rolesReachTheQxSdkWithTheirType() throws Exception {
        // Types 1, 2 and 3 map, in that order, to RoleCreate, RoleLogin and RoleLevelUp. No
        // sign-in is needed.
        for (int type = 1; type <= 3; type++) h.exec("call k3wanMirrorActivity.SdkRoleCollect\t" + type + ROLE);
        QxSDK qx = QxSDK.getInstance();
        assertEquals(Arrays.asList("setGameRoleInfo " + qx.RoleCreate + " r1", "setGameRoleInfo " + qx.RoleLogin + " r1",
                "setGameRoleInfo " + qx.RoleLevelUp + " r1"), qx("setGameRoleInfo"));
    }

    @Test
    public void lifecycleActivityAndPermissionResultsReachTheQxSdk() throws Exception {
        // Counts the on* calls from launch, so only the ones after it are compared.
        int launched = qx("on").size();
        // restart makes the activity run onRestart then onStart, which gives the five calls
        // checked below.
        for (String line : new String[]{"pause", "stop", "restart", "resume", "newintent"}) h.exec(line);
        Activity game = h.game.get();
        Intent request = new Intent("x.pick");
        game.startActivityForResult(request, 7);
        h.settle();
        // RESULT_OK is -1, hence "onActivityResult 7 -1".
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, null);
        h.exec("call k3wanMirrorActivity.SdkRequestPermisssion\t0{#t2}1{#t2}Need it|||OK|||Cancel");
        // Denying gives -1 for each permission, and the Qx SDK sees request code 8201.
        h.exec("permissions deny");
        h.exec("destroy");
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"), qx("on").subList(launched, launched + 5));
        assertEquals(1, qx("onNewIntent").size());
        assertEquals(Arrays.asList("onActivityResult 7 -1"), qx("onActivityResult"));
        assertEquals(Arrays.asList("onRequestPermissionsResult 8201 [android.permission.CAMERA, android.permission.READ_PHONE_STATE] [-1, -1]"), qx("onRequestPermissionsResult"));
        assertEquals(1, qx("onDestroy").size());
    }

    /** Login data that does not parse reaches neither the server nor the game, and a switch's is used up all the same. */
    @Test
    public void loginDataThatDoesNotParseIsDroppedAndNotReplayed() throws Exception {
        // This is the callback the facade registered with QxSDK.
        QxSdkCallBack sdk = ReflectionHelpers.getField(QxSDK.getInstance(), "callBack");
        sdk.loginOnFinish("{\"userId\":\"1\",\"timestamp\":\"2\"}", 0);
        // Neither answer reaches the server or the game.
        sdk.ReloginOnFinish("not json", 0);
        h.settle();
        // This login uses up the switch data that did not parse. It posts nothing, answers nothing
        // and opens no dialog.
        h.exec("call k3wanMirrorActivity.SdkLogin");
        assertTrue(h.lines("server: POST /user/login").isEmpty());
        assertTrue(h.lines("unity: OnSdkLogin").isEmpty());
        assertTrue(h.lines(SIGN_IN).isEmpty());
        h.exec("call k3wanMirrorActivity.SdkLogin");
        // With the switch data used up, the next login opens the dialog.
        assertEquals(1, h.lines(SIGN_IN).size());
    }

    @Test
    public void aSecondExitWithinASecondIsDropped() throws Exception {
        Activity game = h.game.get();
        assertTrue(KKKGameSdk.getInstance().showExitView(game));
        // Both calls return true, but only the first opens a dialog; a third call after 1.1 s
        // opens another.
        assertTrue(KKKGameSdk.getInstance().showExitView(game));
        h.settle();
        assertEquals(1, h.lines("dialog: Qx | Quit the game?").size());
        h.waitMs(1100);
        KKKGameSdk.getInstance().showExitView(game);
        h.settle();
        assertEquals(2, h.lines("dialog: Qx | Quit the game?").size());
    }
}

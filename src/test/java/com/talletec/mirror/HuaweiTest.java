package com.talletec.mirror;

import static com.talletec.mirror.AppHarness.PAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.draritro.gamesdk.base.http.HostBase;
import cn.draritro.gamesdk.channel.impl.HuaweiChannel;

import com.huawei.hms.iap.Iap;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Huawei channel's jobs through the facade, on the HMS stand-in, from the game's calls to the server and back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HuaweiTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // a delivery left pending by an earlier test ends with its process
        java.lang.reflect.Field pending = HuaweiChannel.class.getDeclaredField("orderPending");
        pending.setAccessible(true);
        pending.set(null, false);
    }

    @After
    public void tearDown() {
        if (h != null) h.close();
    }

    private void start(String... meta) throws Exception {
        // Meta-data travels as key/value pairs. start("KKK_HUAWEI_HMS", null) gives
        // {"KKK_CHANNEL", "huawei", "KKK_HUAWEI_HMS", null}.
        String[] all = new String[meta.length + 2];
        all[0] = "KKK_CHANNEL";
        all[1] = "huawei";
        System.arraycopy(meta, 0, all, 2, meta.length);
        h = AppHarness.start(null, all).launch();
    }

    private String loginPost() {
        List<String> posts = h.lines("log: D/KKKGameSdk: post " + h.server.baseUrl() + "/user/login ");
        // Takes the newest login post, so after a re-login it reflects the latest request. It
        // throws if no login was posted.
        return posts.get(posts.size() - 1);
    }

    /** Pays (the checkout set paid) while the pay server can't be reached: the purchase stays owned, a delivery is pending. */
    private void payWhileThePayServerIsDown() throws Exception {
        Iap.setPaid(true);
        h.call("k3wanMirrorActivity.SdkPay\t" + PAY);
        // Polls for up to 1,500 rounds of 10 ms, stopping as soon as the game activity has started
        // an activity for result, meaning checkout is open.
        for (int i = 0; i < 1500 && shadowOf(h.game.get()).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String payHost = HostBase.GNPAY_HOST;
        // Port 0 binds a free port, and the try block releases it again, so the URL points at a
        // port where nothing listens while delivery runs.
        try (ServerSocket closed = new ServerSocket(0)) {
            HostBase.GNPAY_HOST = "http://127.0.0.1:" + closed.getLocalPort();
        }
        h.settle();
        // Restored only after settle, so the failed delivery has already happened against the
        // closed port.
        HostBase.GNPAY_HOST = payHost;
        assertEquals(1, h.lines("log: D/KKKGameSdk: [PAY] \u8865\u5355\u5931\u8d25 , \u5f00\u542f\u5b9a\u65f6\u5668\u8f6e\u8be2").size());
        // The prefix "unity: OnSdkPay" matches both OnSdkPaySuccess and OnSdkPayFailed, so the
        // game has had no answer at all.
        assertTrue(h.lines("unity: OnSdkPay").isEmpty());
    }

    @Test
    public void initOverlaysTheConfigInitsJosAndFindsNoUpdate() throws Exception {
        start();
        assertEquals(1, h.lines("unity: OnSdkInit true|3|1001").size());
        assertEquals(1, h.lines("log: D/KKKGameSdk: [INIT] huawei init success").size());
        assertEquals(1, h.lines("log: D/KKKGameSdk: [INIT] onUpdateInfo status: 3 ").size());
        assertTrue(h.lines("dialog: ").isEmpty());
    }

    @Test
    public void signInVerifiesThePlayerOnTheServerCancelFailsAndReLoginSignsInAgain() throws Exception {
        start();
        h.signIn();
        assertEquals(1, h.lines("unity: OnSdkLoginSuccess ").size());
        assertEquals(1, h.lines("log: D/KKKGameSdk: [LOGIN_REGISTER] submitGameBegin -> onSuccess. transactionId : ").size());
        // The login body's ext must carry the app and CP ids, a numeric ts, a 12-digit playerId,
        // the sign, hasAdult 1 and platform_api_version 4.
        assertTrue(loginPost().matches(".*\"ext\":\\{\"appId\":\"102400123\",\"cpId\":\"30086000102400123\",\"ts\":\"\\d+\",\"playerId\":\"\\d{12}\","
                + "\"openId\":\"\\w+\",\"playerLevel\":\"1\",\"playerSign\":\"\\S+\",\"hasAdult\":1,\"platform_api_version\":4}}"));
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        // Cancel in the re-login dialog yields a login failure, and signing in again then counts a
        // second success and a second server login.
        h.exec("dialog click Cancel");
        assertEquals(1, h.lines("unity: OnSdkLoginFailed ok").size());
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        h.exec("dialog click Sign in");
        assertEquals(2, h.lines("unity: OnSdkLoginSuccess ").size());
        assertEquals(2, h.lines("server: POST /user/login -> 0 ok").size());
    }

    @Test
    public void aFailedExtraInfoQueryFailsTheLogin() throws Exception {
        start();
        h.signIn();
        Object channel = AppHarness.adapter();
        java.lang.reflect.Field transaction = HuaweiChannel.class.getDeclaredField("transactionId");
        transaction.setAccessible(true);
        // With transactionId replaced by "ended", the private handlePlayerExtraInfo is invoked
        // directly and must end in exactly one OnSdkLoginFailed.
        transaction.set(channel, "ended");
        java.lang.reflect.Method query = HuaweiChannel.class.getDeclaredMethod("handlePlayerExtraInfo");
        query.setAccessible(true);
        query.invoke(channel);
        h.settle();
        assertEquals(1, h.lines("unity: OnSdkLoginFailed").size());
    }

    @Test
    public void payOrdersWithApiVersion4AndTheCheckoutAnswersUnpaidOrPaidThenDeliversAndConsumes() throws Exception {
        start();
        h.signIn();
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        // Before Iap.setPaid(true), checkout answers as a user cancel, so this first order fails.
        assertTrue(h.lines("log: D/KKKGameSdk: post " + h.server.baseUrl() + "/pay/order ").get(0).endsWith("\"extra\":{\"platform_api_version\":4}}"));
        assertEquals(1, h.lines("log: D/KKKGameSdk: [PAY] User cancel payment").size());
        assertEquals(1, h.lines("unity: OnSdkPayFailed").size());
        Iap.setPaid(true);
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        String notice = h.lines("log: D/KKKGameSdk: post " + h.server.baseUrl() + "/pay/notice ").get(0);
        // data is a JSON string inside the JSON body, so its quotes arrive escaped. Hence \\\\\"
        // in the regex matches a backslash followed by a quote around productId, purchaseState 0
        // and developerPayload "cb".
        assertTrue(notice.matches(".*\\{\"data\":\"\\{.*\\\\\"productId\\\\\":\\\\\"gem60\\\\\".*\\\\\"purchaseState\\\\\":0,"
                + "\\\\\"developerPayload\\\\\":\\\\\"cb\\\\\"}\",\"signature\":\"\\S+\"}"));
        assertEquals(1, h.lines("server: POST /pay/notice -> 0 ok").size());
        assertEquals(1, h.lines("log: D/KKKGameSdk: [PAY] \u91ca\u653e\u534e\u4e3a\u8ba2\u5355\u6210\u529f").size());
        assertEquals(1, h.lines("unity: OnSdkPaySuccess ").size());
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY); // consumed: the product can be bought again
        assertEquals(2, h.lines("unity: OnSdkPaySuccess ").size());
    }

    @Test
    public void aNewOrderIsRefusedWhileAnEarlierOneIsStillBeingDelivered() throws Exception {
        start();
        h.signIn();
        payWhileThePayServerIsDown();
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        // Only the first order reached the server; the second was refused in the app.
        assertEquals(1, h.lines("server: POST /pay/order").size());
        assertEquals(1, h.lines("log: E/KKKGameSdk: [PAY] order failed: \u4e0a\u4e2a\u8ba2\u5355\u5c1a\u5728\u5904\u7406\u4e2d").size());
        assertFalse(h.lines("unity: OnSdkPayFailed").isEmpty());
    }

    @Test
    public void unconsumedPurchasesFoundAtLoginAreDeliveredAndConsumed() throws Exception {
        start();
        h.signIn();
        payWhileThePayServerIsDown();
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        h.exec("dialog click Sign in");
        // The pending purchase is delivered at re-login. The notice sent while the server was down
        // never reached the server, so this one is the only one it saw.
        assertEquals(1, h.lines("server: POST /pay/notice -> 0 ok").size());
        assertEquals(1, h.lines("log: D/KKKGameSdk: [PAY] \u91ca\u653e\u534e\u4e3a\u8ba2\u5355\u6210\u529f").size());
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        h.exec("dialog click Sign in");
        // Still one notice in total: once consumed, the purchase is not found again at the next
        // login.
        assertEquals(1, h.lines("server: POST /pay/notice").size());
    }

    @Test
    public void theFloatWindowShowsOnResumeAndHidesOnPauseAndDestroyEndsThePlaySession() throws Exception {
        start();
        h.exec("pause");
        h.exec("resume");
        // After resume, a TextView sits beside the UnityPlayer; after pause it is gone again.
        assertEquals("FrameLayout[UnityPlayer[ImageView 64x64], TextView]", AppHarness.describeScreen(h.game.get().findViewById(android.R.id.content)));
        h.exec("pause");
        assertEquals("FrameLayout[UnityPlayer[ImageView 64x64]]", AppHarness.describeScreen(h.game.get().findViewById(android.R.id.content)));
        h.signIn();
        // destroy needs a signed-in player, so the play session's end event can be submitted.
        h.exec("destroy");
        assertEquals(1, h.lines("log: D/KKKGameSdk: [LOGIN_REGISTER] submit end event success traceId : ").size());
    }

    @Test
    public void withoutTheHmsMetaDataInitFails() throws Exception {
        // A null value for KKK_HUAWEI_HMS makes init fail, and a later SdkLogin then starts no
        // activity.
        start("KKK_HUAWEI_HMS", null);
        assertEquals(1, h.lines("log: E/KKKGameSdk: [INIT] huawei init fail. ").size());
        assertTrue(h.lines("unity: OnSdkInit").isEmpty());
        h.exec("call k3wanMirrorActivity.SdkLogin");
        assertTrue(h.lines("started: ").isEmpty());
    }

    @Test
    public void theAdultStateComesFromTheRealNameStateAndAMinorsExitClosesTheGame() throws Exception {
        start();
        h.exec("hwid realname none");
        h.signIn();
        // With no real-name state, hasAdult is -1; a minor gives 0, and an adult gives 1, as in
        // the sign-in test.
        assertTrue(loginPost().contains("\"hasAdult\":-1"));
        h.exec("hwid realname minor");
        h.exec("call k3wanMirrorActivity.SdkResetRelogin");
        h.exec("dialog click Sign in");
        assertTrue(loginPost().contains("\"hasAdult\":0"));
        assertEquals(1, h.lines("dialog: HUAWEI anti-addiction | Minors have no playing time left today. | [Exit game]").size());
        // Exiting from the anti-addiction dialog marks the harness exited and finishes the game
        // activity.
        h.exec("dialog click Exit game");
        assertTrue(h.exited);
        assertTrue(h.game.get().isFinishing());
    }

    @Test
    public void anOwnedProductIsNotBoughtAgainButDeliveredAndConsumed() throws Exception {
        start();
        h.signIn();
        payWhileThePayServerIsDown();
        String payHost = HostBase.GNPAY_HOST;
        // The pay server stays unreachable while the looper moves on 36 s.
        try (ServerSocket closed = new ServerSocket(0)) {
            HostBase.GNPAY_HOST = "http://127.0.0.1:" + closed.getLocalPort();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36)); // the polling ends, the server still down
        h.settle();
        HostBase.GNPAY_HOST = payHost;
        // Checkout reports the product as already owned. The purchase is delivered and consumed
        // instead, and the game gets no pay callback.
        h.exec("call k3wanMirrorActivity.SdkPay\t" + PAY);
        assertEquals(1, h.lines("log: D/KKKGameSdk: [PAY] \u652f\u4ed8\u5931\u8d25 : product already owned: gem60").size());
        assertEquals(1, h.lines("server: POST /pay/notice -> 0 ok").size());
        assertEquals(1, h.lines("log: D/KKKGameSdk: [PAY] \u91ca\u653e\u534e\u4e3a\u8ba2\u5355\u6210\u529f").size());
        assertTrue(h.lines("unity: OnSdkPay").isEmpty());
    }
}

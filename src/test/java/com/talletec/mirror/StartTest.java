/*
 * Checks the launch path on the default (Jolo) channel: the Application class, the Unity player
 * and splash, host resolution and SDK init, meta-data reads, push channel choice and device
 * registration, and releasing the SDK on destroy. Tests start an AppHarness, often changing static
 * hosts or the installed meta-data Bundle before launch() so init sees the change. Results are
 * read from recorded lines, static fields and Unity calls made through h.exec. tearDown closes the
 * harness after each test.
 */
package com.talletec.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.draritro.gamesdk.base.http.HostBase;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.ping.MyPing;
import cn.k3.gamesdk.push.impl.PushManager2;

import com.solrodor.android.CCMirrorActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import platform.k3wan.android.k3wanMirrorActivity;
import platform.k3wan.android.k3wanMirrorApplication;

/** The start: Application, launcher, SDK init on the Jolo channel, push registration, splash, lifecycle. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    private AppHarness h;

    @After
    public void tearDown() {
        if (h != null) h.close();
    }

    private static Bundle meta(AppHarness h) throws Exception {
        // Returns the installed package's live meta-data Bundle, so edits made before launch, or
        // before a static reset, are what the app reads.
        return shadowOf(h.app.getPackageManager()).getInternalMutablePackageInfo(h.app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void startShowsTheUnityPlayerWithTheAssetSplashAndRecordsTheScreen() throws Exception {
        h = AppHarness.start(null).launch();
        assertTrue(h.app instanceof k3wanMirrorApplication);
        // The content view's first child is the UnityPlayer, and the player's first child is the
        // splash ImageView.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) h.game.get().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) player.getChildAt(0)).getDrawable());
        assertTrue(CCMirrorActivity.screenWidth > 0);
        // The display rect is "width|height" from the sizes the activity recorded.
        assertEquals(CCMirrorActivity.screenWidth + "|" + CCMirrorActivity.screenHeight,
                h.exec("call CCMirrorBridge.GetDeviceDisplayRect"));
    }

    @Test
    public void sdkInitResolvesTheHostsReportsBothEventsAndTellsTheGame() throws Exception {
        h = AppHarness.start(null).launch();
        // The GNSDK host resolves to the harness server.
        assertEquals(h.server.baseUrl(), HostBase.GNSDK_HOST);
        assertFalse(HostBase.isCacheEmpty());
        assertEquals(2, h.lines("server: POST /sdk/event").size());
        assertEquals(1, h.lines("server: POST /sdk/init").size());
        // The init callback carries "true|3|1001"; SdkCheckSdkInit repeats the same values.
        assertEquals(1, h.lines("unity: OnSdkInit true|3|1001").size());
        h.exec("call k3wanMirrorActivity.SdkCheckSdkInit");
        assertEquals(1, h.lines("unity: OnSdkCheckInit true|3|1001").size());
        assertEquals("1001", h.exec("call k3wanMirrorActivity.SdkBeforeInitGetPackageId"));
    }

    @Test
    public void sdkInitFailsWithoutTheJoloAppId() throws Exception {
        h = AppHarness.start(null);
        // Removed before launch, so the Jolo init sees no app id: OnSdkInit never comes and the
        // check reports false.
        meta(h).remove("KKK_APP_ID");
        h.launch();
        h.exec("call k3wanMirrorActivity.SdkCheckSdkInit");
        assertTrue(h.lines("unity: OnSdkInit").isEmpty());
        assertEquals(1, h.lines("unity: OnSdkCheckInit false").size());
    }

    @Test
    public void anUnreachableHostIsSkippedAndATypeWithoutHostsFailsInit() throws Exception {
        // Port 1 on the local host, where no server is expected to accept connections.
        String dead = "http://127.0.0.1:1";
        h = AppHarness.start(null);
        // A dead host is put first in the gnsdk list and becomes the only kpay host. gnsdk falls
        // through to the harness server, but kpay resolves to null and /sdk/init is never sent.
        HostBase.DEFAULT_3K_HOST_LIST = h.server.hostList().replaceFirst("\"gnsdk_domain\":\\[", "$0\"" + dead + "\",")
                .replaceFirst("\"kpay_domain\":\\[[^\\]]*\\]", "\"kpay_domain\":[\"" + dead + "\"]");
        h.launch();
        assertEquals(h.server.baseUrl(), HostBase.GNSDK_HOST);
        assertNull(HostBase.KKK_KPAY_HOST);
        assertTrue(h.lines("unity: OnSdkInit").isEmpty());
        assertTrue(h.lines("server: POST /sdk/init").isEmpty());
    }

    @Test
    public void updateHostCompletesADomainAndFillsTheCrossNamedFields() {
        HostBase.updateHost(new MyPing(MyPing.Type.gnuser, "user.example"));
        HostBase.updateHost(new MyPing(MyPing.Type.halt_notice, "http://cdn.example/notice.json"));
        HostBase.updateHost(new MyPing(MyPing.Type.news, "cdn.example/news.json"));
        assertEquals("https://user.example", HostBase.GNUSER_HOST);
        assertEquals("http://cdn.example/notice.json", HostBase.BASIC_URL_DOWNTIME);
        assertEquals("https://cdn.example/news.json", HostBase.KKK_RED_DOT);
    }

    @Test
    public void metaDataReadsStringsNumbersAndLists() throws Exception {
        h = AppHarness.start(null);
        // "secret|key" is split on "|", so element 1 is "key".
        meta(h).putString("KKK_KEY_ID_MI", "secret|key");
        meta(h).remove("KKK_HUAWEI_HMS");
        meta(h).remove("KKK_CPID");
        assertEquals("20481", MetaDataUtil.getAppIdString(h.app));
        assertEquals(3, MetaDataUtil.getDeployId(h.app));
        assertEquals("key", MetaDataUtil.getKeyIdMi(h.app)[1]);
        // A missing entry reads as null for the HMS value and as 0 for the CPID.
        assertNull(MetaDataUtil.getHuaWeiHMS(h.app));
        assertEquals(0, MetaDataUtil.getCPID(h.app));
    }

    @Test
    public void pushRegistersTheGetuiClientAndTheGameGetsTheDeviceId() throws Exception {
        h = AppHarness.start(null).launch();
        assertEquals("getui", PushManager2.getInstance().getChannelName());
        assertEquals(1, h.lines("server: POST /push/register").size());
        String deviceId = (String) h.exec("call k3wanMirrorActivity.SdkGetPushDeviceId");
        // The device id handed to Unity is 32 characters long and equals PushManager2's own.
        assertEquals(32, deviceId.length());
        assertEquals(deviceId, PushManager2.getInstance().getDeviceId(h.app));
    }

    @Test
    public void aHuaweiDeviceRegistersThroughHuaweiPush() throws Exception {
        h = AppHarness.start("HUAWEI").launch();
        assertEquals("huawei", PushManager2.getInstance().getChannelName());
        assertEquals(1, h.lines("server: POST /push/register").size());
        assertEquals(32, ((String) h.exec("call k3wanMirrorActivity.SdkGetPushDeviceId")).length());
    }

    @Test
    public void anOppoDeviceWithoutOppoPushSettingsFallsBackToGetui() throws Exception {
        h = AppHarness.start("OPPO");
        assertEquals("oppo", PushManager2.getInstance().getChannelName());
        // The key is removed and the statics reset, so resolveChannel works the channel out again
        // and falls back to "getui".
        meta(h).remove("PUSH_OPPO_APP_KEY");
        AppHarness.resetStatics();
        assertEquals("getui", PushManager2.getInstance().resolveChannel(h.app));
    }

    @Test
    public void theSameTokenWithinTwoSecondsRegistersOnce() throws Exception {
        h = AppHarness.start(null).launch();
        PushManager2 manager = PushManager2.getInstance();
        // The second call with the same token inside 2 s sends nothing, so there are 2 requests in
        // all with the one from launch.
        manager.registerDevice(h.app, "token-a");
        manager.registerDevice(h.app, "token-a");
        h.settle();
        assertEquals(2, h.lines("server: POST /push/register").size());
        String first = k3wanMirrorActivity.SdkGetPushDeviceId("");
        // A new token registers again (3 requests) and changes the device id.
        manager.registerDevice(h.app, "token-b");
        h.settle();
        assertEquals(3, h.lines("server: POST /push/register").size());
        assertFalse(first.equals(k3wanMirrorActivity.SdkGetPushDeviceId("")));
    }

    @Test
    public void gameReadyClosesTheSplashAndTheRepeatSplashShowsTheMipmap() throws Exception {
        h = AppHarness.start(null).launch();
        UnityPlayer player = (UnityPlayer) ((ViewGroup) h.game.get().findViewById(android.R.id.content)).getChildAt(0);
        h.exec("call CCMirrorActivity.DoGameReady");
        // After DoGameReady, waiting 2500 ms lets the splash be removed from the player.
        h.exec("wait 2500");
        assertEquals(0, player.getChildCount());
        // Argument 1 shows the repeat splash, which is centred.
        h.exec("call CCMirrorBridge.DoShowSplash\t1");
        ImageView repeat = (ImageView) player.getChildAt(0);
        assertEquals(ImageView.ScaleType.CENTER, repeat.getScaleType());
        assertNotNull(repeat.getDrawable());
        ((CCMirrorActivity) h.game.get()).OnSplashDisappear();
    }

    @Test
    public void destroyReleasesTheJoloSdk() throws Exception {
        h = AppHarness.start(null).launch();
        // Reads JoloSDK's static appId by reflection: it holds "20481" after init and is null
        // after destroy.
        java.lang.reflect.Field appId = com.jolo.sdk.JoloSDK.class.getDeclaredField("appId");
        appId.setAccessible(true);
        assertEquals("20481", appId.get(null));
        h.exec("pause");
        h.exec("stop");
        h.exec("destroy");
        assertNull(appId.get(null));
    }
}

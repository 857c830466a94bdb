/*
 * exec handles two commands. "install" adds WeChat's package to the shadow package manager,
 * carrying the signature the OpenSDK holds. Any other word is an answer. An answer is allowed only
 * while the shares started toward WeChat outnumber the "wechat:" lines already printed, so each
 * share gets at most one answer. The Resp is then sent through MMessageActV2 from a context that
 * reports WeChat's package. The intent this starts is caught from the shadow application, printed,
 * and its activity is built and run.
 */
package com.talletec.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays WeChat, which these machines lack. {@code wechat install}: WeChat's package appears on the
 * device. {@code wechat ok|cancel}: WeChat answers the newest share the app sent it (a
 * {@code started:} line to WeChat's entry that no answer followed), as WeChat does: a
 * SendMessageToWX.Resp sent from WeChat's package through the OpenSDK's own message channel to
 * the app's wxapi.WXEntryActivity, which then runs.
 */
final class WeChatHost {

    /**
     * This one name serves as the installed package, as the sender's identity, and as the match
     * for started intents.
     */
    private static final String WECHAT = MMessageActV2.MM_ENTRY_PACKAGE_NAME;

    private WeChatHost() {
    }

    static void exec(AppHarness h, String what) throws Exception {
        if (what.equals("install")) {
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = WECHAT;
            wechat.applicationInfo = new ApplicationInfo();
            wechat.applicationInfo.packageName = WECHAT;
            // WX_APP_SIGNATURE is a private field of the OpenSDK, so it is read by reflection and
            // becomes the fake package's signature.
            Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            certificate.setAccessible(true);
            wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
            shadowOf(h.app.getPackageManager()).installPackage(wechat);
            return;
        }
        int requests = 0;
        for (String line : h.lines("started: ")) {
            if (line.contains("cmp=" + WECHAT + "/")) requests++;
        }
        // Example: two started shares and one "wechat:" line leave one share waiting; one of each
        // throws.
        if (requests <= h.lines("wechat: ").size()) throw new IllegalStateException("no share is waiting for WeChat");
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        switch (what) {
            case "ok": resp.errCode = BaseResp.ErrCode.ERR_OK; break;
            case "cancel": resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL; break;
            default: throw new IllegalArgumentException("wechat " + what);
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = h.app.getPackageName();
        args.targetClassName = h.app.getPackageName() + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
        args.launchMode = 1;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Only getPackageName changes. MMessageActV2 sees WeChat as the sender, while the activity
        // is still started through the app.
        Context wechat = new ContextWrapper(h.app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        };
        MMessageActV2.send(wechat, args);
        // Robolectric records started activities but does not run them, so the intent is taken
        // from the shadow and its activity is built by hand.
        Intent reply = shadowOf(h.app).getNextStartedActivity();
        h.print("wechat: " + what + " -> " + reply);
        String name = h.app.getPackageManager().getActivityInfo(reply.getComponent(), 0).name;
        ActivityController<? extends Activity> entry = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), reply).setup();
        // An entry activity that finished itself during setup is taken through pause, stop and
        // destroy. One still open is left running.
        if (entry.get().isFinishing()) entry.pause().stop().destroy();
    }
}

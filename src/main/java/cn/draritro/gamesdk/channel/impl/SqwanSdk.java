/*
 * Adapts the SQwanCore channel SDK to the CommonInterface and IActivityCycle contracts, turning
 * its listener results into numeric codes on the stored ImplCallback. init must run first: it
 * stores the callback and app key, and it registers the account-switch listener. Results from
 * login, changeAccount and the switch listener all go through handleLoginBundle, which packs the
 * SDK's token, gid and pid with the app key into one JSON object. Pay, exit and role reports are
 * forwarded to SQwanCore, and the activity lifecycle events are passed straight through.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycle;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SqwanSdk implements CommonInterface, IActivityCycle {

    /**
     * Assigned only in init. Every listener in this class reports through it, so nothing that
     * calls back should run before init.
     */
    protected ImplCallback callback;

    /**
     * Filled in init through MetaDataUtil and sent twice: to SQwanCore.init and, under the
     * "3KWAN_Appkey" field, in each login JSON. A login before init would send the field's initial
     * value.
     */
    private String appKey = "";
    private Activity activity;
    /**
     * Whether the latest login result came from the switch listener. handleLoginBundle copies it
     * into CommonBackLoginInfo.isChangeUser.
     */
    private boolean changeAccount;

    /**
     * The pay result arrives later through the listener: success gives onPayFinish(0) and failure
     * gives onPayFinish(-2). The amount is divided by 100 before it is passed, so 600 becomes 6.
     * The product name fills both the name and the description arguments.
     */
    @Override
    public void charge(Activity activity, KKKGameChargeInfo chargeInfo) {
        this.activity = activity;

        int roleLevel = 1;
        try {
            // The level stays 1 when the role level is null, the literal text "null", or not a
            // number ("abc" throws NumberFormatException, which is caught). The text "12" gives
            // 12.
            if (chargeInfo.getRoleLevel() != null && !chargeInfo.getRoleLevel().equals("null")) {
                roleLevel = Integer.parseInt(chargeInfo.getRoleLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 支付方法
        SQwanCore.getInstance().pay(activity, chargeInfo.getOrderId(),
                chargeInfo.getProductName(),
                chargeInfo.getProductName(),
                chargeInfo.getServerId(),
                chargeInfo.getServerName(),
                chargeInfo.getCallBackInfo(),
                chargeInfo.getRoleId(),
                chargeInfo.getRoleName(),
                roleLevel,
                chargeInfo.getAmount() / 100,
                chargeInfo.getRate(),
                new SQResultListener() {

                    @Override
                    public void onSuccess(Bundle bundle) {
                        callback.onPayFinish(0);
                    }

                    @Override
                    public void onFailture(int statusCode, String msg) {
                        System.out.println("pay onFailed，code:" + statusCode + " msg:" + msg);
                        callback.onPayFinish(-2);
                    }
                });
    }

    @Override
    public void controlFlow(Activity activity, boolean allowed) {
        this.activity = activity;
    }

    @Override
    public String getChannelName() {
        return "37";
    }

    @Override
    public String getChannelVersion() {
        return "2.1.1";
    }

    @Override
    public boolean getAdult(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public String getUserId() {

        // The id comes from the shared CommonBackLoginInfo singleton, not from SQwanCore, so it is
        // whatever was stored there after login.
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public boolean hasExitView() {
        // Returns true so the caller routes exit through showExitView instead of its own dialog.
        return true;
    }

    @Override
    public void init(final Activity activity, KKKGameInitInfo initInfo, ImplCallback callback) {
        this.activity = activity;
        this.callback = callback;
        appKey = MetaDataUtil.getAppkey(activity);
        // Any init failure is reported as -1 with a fixed message; the SDK's code and message are
        // dropped.
        SQwanCore.getInstance().init(activity, appKey, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                callback.initOnFinish(0, "初始化成功");
            }

            @Override
            public void onFailture(int code, String msg) {
                callback.initOnFinish(-1, "初始化失败,获取参数失败");
            }
        });

        // Registered once during init. On success it reports reloginOnFinish with code 4 first and
        // only then delivers the new account as a switch login, so the caller sees the relogin
        // before onLoginSuccess.
        SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                callback.reloginOnFinish(4, "注销成功");
                handleLoginBundle(bundle, true);
            }

            @Override
            public void onFailture(int code, String msg) {
                System.out.println(msg);
                callback.onLoginFail(-1);
            }
        });
    }

    @Override
    public void login(final Activity activity, SdkLoginInfo loginInfo) {
        this.activity = activity;
        SQwanCore.getInstance().login(activity, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // A normal login is passed with isSwitch false, so onLoginSuccess gets null as its
                // fourth argument.
                handleLoginBundle(bundle, false);


            }

            @Override
            public void onFailture(int code, String msg) {
                callback.onLoginFail(-1);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        this.activity = activity;
        // Tearing down the SDK is left to destroySdk, so the lifecycle path and a direct call do
        // the same thing.
        this.destroySdk();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        SQwanCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        SQwanCore.getInstance().onPause();
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        SQwanCore.getInstance().onResume();
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
        SQwanCore.getInstance().onStop();
    }

    @Override
    public void reLogin(Activity activity, SdkLoginInfo loginInfo) {
        this.activity = activity;
        // A successful changeAccount is handled as a first login (isSwitch false), unlike the
        // switch listener, which passes true.
        SQwanCore.getInstance().changeAccount(activity, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleLoginBundle(bundle, false);


            }

            @Override
            public void onFailture(int code, String msg) {
                // A failed or cancelled switch is reported as a login failure with -1.
                System.out.println(msg);
                callback.onLoginFail(-1);
            }
        });

    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData roleData) {
        // Only the server id is passed on role creation; the other role fields are not sent.
        SQwanCore.getInstance().creatRole(activity, roleData.getServerId());
    }

    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData) {

    }

    @Override
    public void roleLogin(final Activity activity, final KKKGameRoleData roleData) {
        this.activity = activity;
        // TextUtils.isEmpty is true for both null and "", so a role login before any user id is
        // stored reports nothing.
        if (!TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this worker thread its own Looper before the SDK call. The looper is
                    // quit after the submit, so loop() returns once the messages already due
                    // are handled and the thread ends.
                    Looper.prepare();
                    // Each value is taken from the role data as is, except partyName, which is
                    // always sent as an empty string.
                    HashMap maps = new HashMap<>();
                    maps.put("serverId", roleData.getServerId()); // 区服ID
                    maps.put("serverName", roleData.getServerName()); // 区服名称
                    maps.put("roleId", roleData.getRoleId()); // 角色ID
                    maps.put("roleName", roleData.getRoleName()); // 角色名称
                    maps.put("roleLevel", roleData.getRoleLevel()); // 角色等级
                    maps.put("balance", roleData.getUserMoney()); // 余额
                    maps.put("partyName", ""); // 帮派名称
                    maps.put("vipLevel", roleData.getVipLevel()); // VIP等级
                    // 调用上报角色信息的接口
                    SQwanCore.getInstance().submitRoleInfo(maps);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();

        }
    }

    @Override
    public boolean showExitView(final Activity activity) {
        this.activity = activity;
        // The exit outcome comes from the logout listener: success gives exitViewOnFinish(0) and
        // failure gives (-1), which lets the game continue.
        SQwanCore.getInstance().logout(activity, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                callback.exitViewOnFinish(0, "游戏退出");
            }

            @Override
            public void onFailture(int code, String msg) {
                callback.exitViewOnFinish(-1, "继续游戏");
            }
        });
        // Returns true at once, before the logout result arrives.
        return true;
    }

    @Override
    public boolean showPersonView(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public void setDebug(boolean debug) {

    }

    /**
     * Reads token, gid and pid from the SDK bundle, adds the app key, and reports them through
     * onLoginSuccess. The first two arguments stay empty because the user id is not taken from the
     * bundle here.
     */
    private void handleLoginBundle(Bundle bundle, boolean isSwitch) {
        changeAccount = isSwitch;
        String token = bundle.getString("token");
        String gid = bundle.getString("gid");
        String pid = bundle.getString("pid");

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pid", pid);
            jsonObj.put("gid", gid);
            jsonObj.put("token", token);
            jsonObj.put("3KWAN_Appkey", appKey);

            CommonBackLoginInfo.getInstance().isChangeUser = changeAccount;
            // A switch login passes "1" as the fourth argument and a first login passes null,
            // matching the isChangeUser flag set just above.
            if (changeAccount) {
                //切换账号后
                callback.onLoginSuccess("", "", jsonObj, "1", null);
            } else {
                //第一次登录
                callback.onLoginSuccess("", "", jsonObj, null, null);
            }
        } catch (JSONException e) {
            // If building the JSON throws, only the stack trace is printed and no login callback
            // is made.
            e.printStackTrace();
        }
    }

    /**
     * 销毁sdk
     */
    public void destroySdk() {
        // Both onDestroy and any direct caller end up here.
        SQwanCore.getInstance().onDestroy();
    }

}

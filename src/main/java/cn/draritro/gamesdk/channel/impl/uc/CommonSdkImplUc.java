/*
 * Connects the common SDK interface to UCGameSdk, where most outcomes arrive as events, not return
 * values. initUcSdk runs from the welcome screen or from init. It registers an SDKEventReceiver
 * whose @Subscribe methods turn order, login, init, exit and logout events into calls on the
 * ImplCallback stored by init, then configures and starts the SDK from metadata ids. charge,
 * login, reLogin and showExitView only start SDK operations, and their results come back through
 * that receiver, so init must have stored the callback first. Role data is submitted on
 * short-lived threads, and payment parameters are signed by signParams with the app key.
 */
package cn.draritro.gamesdk.channel.impl.uc;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.ICallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.tools.encryption.Md5Utils;
import cn.uc.gamesdk.UCGameSdk;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSdkImplUc extends CommonSdkImplUcBase {

    /**
     * Set in init; every receiver handler except onInitSucc reports through this field.
     */
    ImplCallback callback;
    /**
     * Non-null once registration has happened; initUcSdk uses it as its run-once guard.
     */
    private SDKEventReceiver eventReceiver;
    // 是否已经初始化
    private boolean initialized = false;

    @Override
    public void charge(final Activity mActivity, KKKGameChargeInfo chargeInfo) {
        Logger.d(LogMode.PAY, "uc charge");
        Map<String, String> orderPayInfo = new HashMap<String, String>();
        orderPayInfo.put("callbackInfo", chargeInfo.getCallBackInfo());
        orderPayInfo.put("serverId", chargeInfo.getServerId());
        orderPayInfo.put("roleId", chargeInfo.getRoleId());
        orderPayInfo.put("roleName", chargeInfo.getRoleName());
        orderPayInfo.put("grade", chargeInfo.getRoleLevel());
        orderPayInfo.put("notifyUrl", chargeInfo.getChannelNotifyUrl());
        // amount is in cents; 1234 gives 12.34 and is formatted as "12.34", while 50 gives 0.5 and
        // becomes ".50" because the pattern sets no integer digit.
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        String price = decimalFormat.format(chargeInfo.getAmount() / 100.0);
        Logger.d("price = " + price);
        orderPayInfo.put("amount", price);
        orderPayInfo.put("cpOrderId", chargeInfo.getOrderId());
        // Sends the user id kept in the shared login info as the paying account.
        orderPayInfo.put("accountId", CommonBackLoginInfo.getInstance().userId);
        Logger.d("Chargeuid = " + CommonBackLoginInfo.getInstance().userId);
        // signType travels with the order but signParams leaves it out of the signed string.
        orderPayInfo.put("signType", "MD5");
        SDKParams sdkParams = new SDKParams();
        Map<String, Object> mapParams = new HashMap<String, Object>();
        // The String map is copied into an Object-valued map so the same entries can be given to
        // SDKParams.
        mapParams.putAll(orderPayInfo);
        sdkParams.putAll(mapParams);
        // The signature covers orderPayInfo, which holds no sign entry yet, and uses the app key
        // as the secret suffix.
        String sign = signParams(orderPayInfo, MetaDataUtil.getAppkey(mActivity));
        sdkParams.put("sign", sign);
        try {
            // A failure is only printed and no pay result is reported; normal results arrive
            // through receiver events 7 and 8.
            UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void controlFlow(Activity mActivity, boolean show) {

    }

    @Override
    public void setDebug(boolean debug) {
        // Sets a static flag, which changes logging for every Logger user, not just this channel.
        Logger.DEBUG = debug;
    }

    @Override
    public String getUserId() {
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public boolean getAdult(Activity activity) {
        return false;
    }

    @Override
    public boolean hasExitView() {
        return true;
    }

    @Override
    public void init(final Activity mActivity, KKKGameInitInfo gameInfo, ImplCallback callback) {
        this.callback = callback;

        // Skips SDK start-up when initUcSdk has already run, including a run from
        // initWelcomeActivity.
        if (!initialized) {
            initUcSdk(mActivity, null);
        }

        // Success here depends only on whether the UC ids are in metadata; the SDK's own
        // onInitFailed event can later report -1 as well.
        String[] ucInfo = MetaDataUtil.getKeyIdUC(mActivity);
        if (ucInfo == null){
            callback.initOnFinish(-1, "初始化失败");
        } else {
            callback.initOnFinish(0, "初始化成功");
        }
    }

    @Override
    public void initWelcomeActivity(Activity activity, ICallback callback) {
        // The ICallback passed here is the one onInitSucc notifies when the SDK reports success.
        initUcSdk(activity, callback);
    }

    @Override
    public void login(final Activity mActivity, SdkLoginInfo sdkInfo) {
        Logger.d(LogMode.LOGIN_REGISTER,  "uc login");
        try {
            // The login result comes back through receiver events 4 and 5.
            UCGameSdk.defaultSdk().login(mActivity, null);
        } catch (AliLackActivityException e) {
            // Only printed, so no login result is reported for this case.
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
            callback.onLoginFail(-1);
        }
    }

    @Override
    public void onDestroy(Activity mActivity) {
        // eventReceiver is not set back to null, so a later initUcSdk call will not register a
        // receiver again.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    @Override
    public void reLogin(final Activity activity, SdkLoginInfo sdkInfo) {
        Logger.d("uc reLogin");
        try {
            // A successful logout is reported by the receiver's onLogoutSucc handler.
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void roleCreate(final Activity activity, final KKKGameRoleData roleData) {
        Logger.d("uc roleCreate data:" + roleData.toString());
        // Submits on a new thread so the caller does not block on the SDK call.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Gives the worker thread a Looper for the SDK call. Quitting safely before loop()
                // lets loop() handle messages that are already due and then return, so the thread
                // ends.
                Looper.prepare();
                submitRoleData(activity, roleData);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();

    }

    @Override
    public void roleLevelUpdate(final Activity activity, final KKKGameRoleData roleData) {
        Logger.d("uc roleUpdate data:" + roleData.toString());
        // Same one-shot Looper thread as roleCreate.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                submitRoleData(activity, roleData);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();

    }

    @Override
    public void roleLogin(final Activity activity, final KKKGameRoleData roleData) {
        // Same one-shot Looper thread as roleCreate, with the log line written inside the thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                Logger.d("uc submitExtendData data:" + roleData.toString());
                submitRoleData(activity, roleData);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    private static void submitRoleData(final Activity activity, KKKGameRoleData roleData) {
        // An empty creation time is only logged; submission still goes ahead with 0.
        if (TextUtils.isEmpty(roleData.getRoleCTime())) { // 不判空UC审核会被拒!!!
            Log.e("commonsdk", "DATA.GETROLECTIME() IS NULL, UC审核会被拒!!!");
        }
        long roleCTimeLong = 0;
        try {
            // Null, empty or non-numeric text leaves 0; for example "12" becomes 12 and "abc"
            // stays 0.
            roleCTimeLong = Long.valueOf(roleData.getRoleCTime());
        } catch (Exception e) {
        }

        long roleLevelLong = 0;
        try {
            roleLevelLong = Long.valueOf(roleData.getRoleLevel());
        } catch (Exception e) {
        }
        Log.e("commonsdk", "RoleCTime IS " + roleCTimeLong);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleData.getRoleId());
        sdkParams.put("roleName", roleData.getRoleName());
        // The level is sent as a long parsed the same way, so a non-numeric level is sent as 0.
        sdkParams.put("roleLevel", roleLevelLong);
        sdkParams.put("zoneId", roleData.getServerId());
        sdkParams.put("zoneName", roleData.getServerName());
        sdkParams.put("roleCTime", roleCTimeLong);
        try {
            // A failure is logged and printed but is not reported to the callback.
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
            Log.e("commonsdk", "uc submitRoleData");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("commonsdk", "uc submitRoleData exception:" + e.getMessage());
        }
    }

    @Override
    public boolean showExitView(Activity activity) {
        try {
            // Returns true before the user answers; the answer arrives as event 15 (code 0) or
            // event 16 (code -2).
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean showPersonView(Activity activity) {
        return false;
    }

    /**
     * UC sdk初始化，进Welcome页面调用, 仅需调用一次
     */
    private void initUcSdk(final Activity context, final ICallback callback) {

        // Ensures receiver registration and SDK start-up happen at most once per instance.
        if (eventReceiver != null) {
            Logger.d("receiver已经注册初始化，停止再次调用 ");
            return;
        } else {
            // Set before the key check, so init will not try again even when the ids are missing,
            // while a later initUcSdk call still can, because eventReceiver is still null.
            initialized = true;
        }

        String[] keyIdUC = MetaDataUtil.getKeyIdUC(context);
        // Without UC ids this returns silently: no receiver is registered and the SDK is not
        // started.
        if (keyIdUC == null) {
            return;
        }
        // A cpid of 0 leaves the CP id unset on ParamInfo further down.
        int cpid = MetaDataUtil.getCPID(context);

        eventReceiver = new SDKEventReceiver() {
            /**
             * 生成订单成功将会在此接收到通知
             */
            @Subscribe(event = 7)
            private void onCreateOrderSucc(OrderInfo orderInfo) {
                // The order fields are formatted only for this log line.
                Logger.d(getChannelName() + "uc onCreateOrderSucc");
                String orderId = "";
                String orderAmount = "";
                String payWay = "";
                String payWayName = "";
                if (orderInfo != null) {
                    orderId = String.format("'orderId':'%s'", orderInfo.getOrderId());
                    orderAmount = String.format("'orderAmount':'%s'", orderInfo.getOrderAmount());
                    payWay = String.format("'payWay':'%s'", orderInfo.getPayWay());
                    payWayName = String.format("'payWayName':'%s'", orderInfo.getPayWayName());

                    Logger.d(getChannelName() + " create order: " + orderId + orderAmount + payWay + payWayName);
                } else {
                    Logger.d(getChannelName() + " create order: is null");

                }
                // Reports payment finished with code 0 as soon as the order is created.
                CommonSdkImplUc.this.callback.onPayFinish(0);
            }

            /**
             * 用户在支付中心点退出将会在此接收到通知
             */
            @Subscribe(event = 8)
            private void onPayUserExit(OrderInfo orderInfo) {
                Logger.d("uc onPayUserExit");
                String orderId = "";
                String orderAmount = "";
                String payWay = "";
                String payWayName = "";
                if (orderInfo != null) {
                    orderId = String.format("'orderId':'%s'", orderInfo.getOrderId());
                    orderAmount = String.format("'orderAmount':'%s'", orderInfo.getOrderAmount());
                    payWay = String.format("'payWay':'%s'", orderInfo.getPayWay());
                    payWayName = String.format("'payWayName':'%s'", orderInfo.getPayWayName());
                    Logger.d(getChannelName() + " create order: " + orderId + orderAmount + payWay + payWayName);

                }
                // Leaving the pay center is reported as code -2, the same code the Jinli channel
                // uses for a failed payment.
                CommonSdkImplUc.this.callback.onPayFinish(-2);
            }

            /**
             * 初始化失败将会在此接收到回调
             */
            @Subscribe(event = 2)
            private void onInitFailed(String message) {
                Logger.d(LogMode.INIT,  "uc onInitFailed" + "  " + "初始化失败" + " " + "msg=" + message);
                // Can follow the code 0 that init already reported when the metadata ids were
                // present.
                CommonSdkImplUc.this.callback.initOnFinish(-1, "初始化失败");
            }

            /**
             * 初始化成功将会在此接收到回调
             */
            @Subscribe(event = 1)
            private void onInitSucc() {
                Logger.d(LogMode.INIT, "uc onInitSucc" + "  " + "初始化成功");
                // This callback is initUcSdk's ICallback parameter, not the ImplCallback field; it
                // is null when initUcSdk was reached through init.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            /**
             * 登录失败将会在此接收到回调
             */
            @Subscribe(event = 5)
            private void onLoginFailed(String message) {
                Logger.d("uc onLoginFailed" + "  " + "登录失败");
                CommonSdkImplUc.this.callback.onLoginFail(-1);
            }

            /**
             * 登录成功将会在此接收到回调
             */
            @Subscribe(event = 4)
            private void onLoginSucc(String message) {
                Logger.d(LogMode.LOGIN_REGISTER, "uc onLoginSucc" + "  " + "登录成功");
                JSONObject extraData = new JSONObject();
                try {
                    // The SDK's login message is passed on as sid, alongside ids read from
                    // metadata.
                    extraData.put("sid", message); // 服务器端登录的sid
                    extraData.put("cpId", MetaDataUtil.getCPID(context));
                    extraData.put("gameId", MetaDataUtil.getAppId(context));
                    extraData.put("channelId", "0"); // 联运渠道
                    extraData.put("serverId", MetaDataUtil.getServerSeqNum(context));
                    // getChannelName() returns "uc" in this class, so the version key is added
                    // only where it returns "wandou".
                    if (getChannelName().equals("wandou")) {
                        extraData.put("platform_api_version", "2");
                    }
                    // User id and name are passed as empty strings; identity is carried only in
                    // extraData.
                    CommonSdkImplUc.this.callback.onLoginSuccess("", "", extraData, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 退出成功将会在此接收到回调
             */
            @Subscribe(event = 15)
            private void onExit(String message) {
                CommonSdkImplUc.this.callback.exitViewOnFinish(0, "退出成功");
            }

            /**
             * 退出失败将会在此接收到回调
             * 说明: 当用户取消退出请求时会接到此通知
             */
            @Subscribe(event = 16)
            private void onExitCanceled(String message) {
                // A cancelled exit request is reported as code -2.
                CommonSdkImplUc.this.callback.exitViewOnFinish(-2, "退出失败");
            }

            /**
             * 注销成功将会在此接收到回调
             */
            @Subscribe(event = 13)
            private void onLogoutSucc() {
                Logger.d("uc onLogoutSucc "+"账号注销成功");
                CommonSdkImplUc.this.callback.logoutOnFinish(0, "账号注销成功");
            }

            /**
             * 注销失败将会在此接收到回调
             */
            @Subscribe(event = 14)
            private void onLogoutFailed() {
            }

        };
        // 注册SDK事件监听器
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        Logger.d("init uc registerSDKEventReceiver ");

        // 设置SDK的运行参数
        ParamInfo gameParamInfo = new ParamInfo();
        if (cpid != 0) {
            gameParamInfo.setCpId(cpid);
        }
        // A non-numeric entry makes Integer.parseInt throw NumberFormatException, which this
        // method does not catch.
        gameParamInfo.setGameId(Integer.parseInt(keyIdUC[0]));// keyIdUC数组结构保持keyIdUC[0]为uc的id，keyIdUC[1]为服务器id
        gameParamInfo.setServerId(Integer.parseInt(keyIdUC[1]));
        // 设置是否启用充值记录
        gameParamInfo.setEnablePayHistory(true);

        // 不启用切换用户
        gameParamInfo.setEnableUserChange(false);

        // 设置屏幕方向
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In any orientation other than landscape or portrait, no orientation is set on the
            // SDK.
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        }

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        // 启用或禁用调试模式,显示更多错误信息
        sdkParams.put("debugMode", false);
        // 游戏从website唤醒
        String pullupInfo = context.getIntent().getDataString();
        // Null when the launching intent carries no data URI.
        Logger.d("uc pullupInfo " + pullupInfo);
        sdkParams.put("pullup_info", pullupInfo);
        try {
            // Only AliLackActivityException is caught here; other exceptions leave the method.
            UCGameSdk.defaultSdk().initSdk(context, sdkParams);
    
            Logger.d("uc initSdk");
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按key升序拼接参数并追加密钥，去掉"&"后取MD5小写作为签名
     */
    public static String signParams(Map<String, String> paramsMap, String logKey) {
        // 按key升序排列
        Map<String, String> treeMap = new TreeMap<String, String>(paramsMap);
        // 遍历签名参数(key不为sign和signType)

        StringBuilder builder = new StringBuilder(1024);
        // The TreeMap gives ascending key order, and null values are skipped. For example,
        // {amount=1.00, accountId=a1, signType=MD5} becomes "accountId=a1amount=1.00", with no
        // separator between pairs.
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if (!"sign".equals(entry.getKey()) && !"signType".equals(entry.getKey()) && entry.getValue() != null) {
                builder.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        Logger.d("要签名的参数：" + builder.toString());
        // The secret key is appended last, directly after the final value.
        builder.append(logKey);
        // replaceAll removes every '&', including any inside values or the key, before the
        // lowercase MD5 is taken.
        String encodeByMD5 = Md5Utils.encodeByMD5(builder.toString().replaceAll("&", "")).toLowerCase();
        return encodeByMD5;
    }

    @Override
    public String getChannelName() {
        return "uc";
    }

    @Override
    public String getChannelVersion() {
        return "9.3.5.6_7.6.3.9";
    }

}

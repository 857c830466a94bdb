/*
 * Adapts the common game SDK interfaces to the channel's GamePlatform and GamePayManager. init
 * stores the ImplCallback, starts GamePlatform with the app key and reports success at once. login
 * builds a JSON of app key, timestamp, nonce, token and API version from the account and passes it
 * to onLoginSuccess. Payment takes two steps: getOrderId sends order parameters through
 * callback.getOrderId and keeps the returned channel_result in chargeOrderData, and charge then
 * hands that text to GamePayManager.pay and clears it once the payment ends. Most lifecycle hooks
 * only record the latest Activity.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycle;
import cn.draritro.gamesdk.base.inter.IApplication;
import cn.draritro.gamesdk.base.inter.IOrder;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.ToastUtil;
import cn.draritro.gamesdk.base.util.log.LogMode;

import com.gionee.gamesdk.floatwindow.AccountInfo;
import com.gionee.gamesdk.floatwindow.GamePayCallBack;
import com.gionee.gamesdk.floatwindow.GamePayManager;
import com.gionee.gamesdk.floatwindow.GamePlatform;
import com.gionee.gameservice.ui.QuitGameCallback;
import com.gionee.gsp.GnEFloatingBoxPositionModel;
import com.jinli.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JinliChannelImpl implements CommonInterface, IApplication, IActivityCycle, IOrder {

    /**
     * The Activity from the most recent call of any method; init and login read the app key
     * through it.
     */
    private Activity activity;
    /**
     * Filled by the getOrderId response and cleared by charge when a payment ends, so each payment
     * needs a fresh getOrderId first; null makes charge stop with an error toast.
     */
    private String chargeOrderData = null;
    /**
     * Assigned only in init, so init has to run before any method that reports through it.
     */
    ImplCallback callback;

    @Override
    public void attachBaseContext(Application mApplication,Context base) {

    }

    @Override
    public String getChannelName() {
        return "jinli";
    }

    @Override
    public String getChannelVersion() {
        return "5.1.2.d";
    }

    @Override
    public void charge(final Activity mActivity, KKKGameChargeInfo chargeInfo) {
        this.activity = mActivity;
        Logger.d(LogMode.PAY, "jinli charge");
        // getOrderId sets this state to true on response code 0, or to false with the server
        // message otherwise, so a failed order request stops here and shows that message.
        if(!chargeInfo.isState()) {
            ToastUtil.toastInfo(mActivity, chargeInfo.getMsg());
            return;
        }
        // Still null when getOrderId was not called, when its response had no channel_result, or
        // when the previous payment already finished.
        if (chargeOrderData == null){
            ToastUtil.toastInfo(mActivity, "订单异常");
            return;
        }
        Logger.d("充值orderData: " + chargeOrderData);
        // Success reports 0 and failure reports -2. onCreateOrderSuccess only logs, and both end
        // paths drop the stored order data so it cannot be paid twice.
        GamePayManager.getInstance().pay(mActivity, chargeOrderData, new GamePayCallBack() {
            @Override
            public void onCreateOrderSuccess(String outOrderNo) {
                Logger.d(LogMode.PAY, "jinli charge onCreateOrderSuccess. msg:" + outOrderNo);
            }

            @Override
            public void onPayFail(Exception reason) {
                Logger.d(LogMode.PAY, "jinli charge onPayFail. msg:" + reason);
                callback.onPayFinish(-2);
                chargeOrderData = null;
            }

            @Override
            public void onPaySuccess() {
                Logger.d(LogMode.PAY, "jinli charge onPaySuccess");
                callback.onPayFinish(0);
                chargeOrderData = null;
            }
        });
    }

    @Override
    public void controlFlow(Activity mActivity, boolean show) {
        this.activity = mActivity;
    }

    @Override
    public void setDebug(boolean debug) {

    }

    private String userId;

    @Override
    public String getUserId() {
        // Reads the shared CommonBackLoginInfo singleton, which reLogin resets to an empty string.
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public boolean getAdult(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public boolean hasExitView() {
        // Paired with showExitView, which always shows the channel's quit dialog.
        return true;
    }

    @Override
    public void init(final Activity mActivity, KKKGameInitInfo gameInfo, ImplCallback callback) {
        this.activity = mActivity;
        this.callback = callback;

        Logger.d(LogMode.INIT, "jinli init");
        String appKey = MetaDataUtil.getAppkey(activity);
        // The success callback below is sent straight after this call, without waiting for any
        // confirmation from GamePlatform.
        GamePlatform.init(activity, appKey, GnEFloatingBoxPositionModel.RIGHT_TOP);

        // 回调初始化成功
        callback.initOnFinish(0, "初始化成功");
    }

    @Override
    public void login(final Activity mActivity, SdkLoginInfo sdkInfo) {
        Logger.d(LogMode.LOGIN_REGISTER, "jinli login");
        this.activity = mActivity;
        // 授权登录
        GamePlatform.loginAccount(activity, true, new GamePlatform.LoginListener() {

            @Override
            public void onSuccess(AccountInfo account) {
                Logger.d(LogMode.LOGIN_REGISTER, "jinli loginAccount onSuccess");
                String token = account.mToken;
                String userId = account.mUserId;
                // 保存用户ID
                JinliChannelImpl.this.userId = userId;
                // 添加用户数据
                JSONObject data = new JSONObject();
                // Any exception in this block is swallowed, for example from substring on a random
                // string shorter than 8 characters; data then lacks the later keys, but login
                // success is still reported.
                try {
                    // Milliseconds since the epoch, as a decimal string.
                    String ts = "" + System.currentTimeMillis();
                    String nonce = StringUtil.randomStr().substring(0, 8);
                    String appKey = MetaDataUtil.getAppkey(activity);

                    // id carries the app key and AmigoToken the account token;
                    // platform_api_version 3 is also sent with order requests.
                    data.put("id", appKey);
                    data.put("ts", ts);
                    data.put("nonce", nonce);
                    data.put("AmigoToken", token);
                    data.put("platform_api_version", 3);

                } catch (Exception e) {
                }
                // 回调登录成功
                callback.onLoginSuccess(JinliChannelImpl.this.userId, account.mNickName,data, null,null);

            }

            @Override
            public void onError(Object error) {
                // Both an error and a cancel report -1, so the caller cannot tell them apart.
                Logger.d(LogMode.LOGIN_REGISTER, "jinli loginAccount onError. msg:" + error);
                // 回调登录失败
                callback.onLoginFail(-1);
            }

            @Override
            public void onCancel() {
                Logger.d(LogMode.LOGIN_REGISTER, "jinli loginAccount onCancel");
                // 回调登录失败
                callback.onLoginFail(-1);
            }
        });
    }

    @Override
    public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
        this.activity = mActivity;
    }

    @Override
    public void initGamesApi(Application mApplication) {

    }

    @Override
    public void onDestroy(Activity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public void onNewIntent(Activity mActivity, Intent intent) {
        this.activity = mActivity;

    }

    @Override
    public void onPause(Activity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public void onRestart(Activity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public void onResume(Activity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public void onStart(Activity mActivity) {
        this.activity = mActivity;

    }

    @Override
    public void onStop(Activity mActivity) {
        this.activity = mActivity;

    }

    @Override
    public void reLogin(Activity activity, SdkLoginInfo sdkInfo) {
        // Does not call the channel SDK; it only clears the shared user id and reports a finished
        // logout with code 0.
        Logger.d("jinli reLogin");
        this.activity = activity;
        CommonBackLoginInfo.getInstance().userId = "";
        // 回调注销成功
        callback.logoutOnFinish(0, "退出游戏");
    }

    @Override
    public boolean showExitView(Activity mActivity) {
        this.activity = mActivity;
        // Returns true at once, before the user answers; the choice arrives later as 0 for quit or
        // -1 for continue.
        GamePlatform.quitGame(mActivity, new QuitGameCallback() {

            @Override
            public void onQuit() {
                callback.exitViewOnFinish(0, "退出游戏");
            }

            @Override
            public void onCancel() {
                // 回调继续游戏
                callback.exitViewOnFinish(-1, "继续游戏");
            }
        });
        return true;
    }

    @Override
    public boolean showPersonView(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData roleData) {

    }

    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData) {

    }

    @Override
    public void roleLogin(Activity activity, KKKGameRoleData roleData) {

    }

    @Override
    public void getOrderId(Activity activity, final KKKGameChargeInfo chargeInfo, final IRequestCallback requestCallback) {
        // subject uses the charge description and falls back to the product name when the
        // description is empty; expire_time and submit_time both get the current local time from
        // formatTimestamp.
        try {
            JSONObject params = new JSONObject();
            params.put("deliver_type", "1");
            params.put("expire_time", formatTimestamp());
            if(TextUtils.isEmpty(chargeInfo.getDes())){
                params.put("subject", chargeInfo.getProductName());
            }else{
                params.put("subject", chargeInfo.getDes());
            }
            params.put("api_key", MetaDataUtil.getAppkey(activity));
            params.put("deliver_type", "1");
            params.put("submit_time", formatTimestamp());
            params.put("platform_api_version", 3);
            // The server answer is handled in onResponse, which updates chargeInfo and
            // chargeOrderData before passing the result on.
            callback.getOrderId(params,chargeInfo,new IRequestCallback() {

                @Override
                public void onResponse(ResultInfo resultInfo) {
                    if (resultInfo.code == 0) {

                        // State turns true before parsing, so a code-0 response without
                        // channel_result still counts as success and leaves chargeOrderData as it
                        // was.
                        chargeInfo.setState(true);

                        try {
                            JSONObject infoJson = new JSONObject(resultInfo.data);
                            if (infoJson.has("ext_channel_resp")) {
                                JSONObject extJson = infoJson.getJSONObject("ext_channel_resp");
                                if (extJson.has("channel_result")) {
                                    // Stores the whole channel_result object as JSON text, which
                                    // charge later hands to the pay call unchanged.
                                    chargeOrderData = extJson.getString("channel_result");

                                    JSONObject channelResult = extJson.getJSONObject("channel_result");
                                    if (channelResult.has("out_order_no")) {
                                        // SDK订单号
                                        String orderId = channelResult.getString("out_order_no");
                                        // Replaces the order id in chargeInfo with the channel's
                                        // out_order_no.
                                        chargeInfo.setOrderId(orderId);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed; requestCallback below still receives
                            // the result.
                            e.printStackTrace();
                        }
                    } else {
                        chargeInfo.setState(false);
                        chargeInfo.setMsg(resultInfo.msg);
                    }
                    // Runs on both branches, so the caller always gets the server result.
                    requestCallback.onResponse(resultInfo);
                }
            });
        }catch (JSONException e){
            // A failure while building params is only printed, and requestCallback is never
            // called.
            e.printStackTrace();
        }

    }
    /**
     * Builds a new SimpleDateFormat on each call and formats the current time in the device's
     * default time zone as a 14-digit yyyyMMddHHmmss string.
     */
    private static  String formatTimestamp() {
        String timestamp = "" ;
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        timestamp = format.format(now);
        return timestamp ;
    }
}

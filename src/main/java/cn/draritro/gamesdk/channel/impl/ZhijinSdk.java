/*
 * Bridges the QxSDK channel SDK to the CommonInterface, lifecycle, order and permission-result
 * contracts. init registers a single QxSdkCallBack (qxCallBack), whose methods turn the SDK's
 * (msg, code) results into ImplCallback calls. Because the SDK reports asynchronously, charge,
 * reLogin and showExitView only start work, and their outcomes arrive through that object. A
 * successful relogin stores the SDK's login payload in pendingLoginData, and the next login call
 * replays it through handleLoginResult instead of opening the SDK login again. Role reports share
 * one builder, and the activity lifecycle and permission events are passed to QxSDK.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.gowan.commonsdk.entry.CommonSdkChargeInfo;
import cn.gowan.commonsdk.entry.CommonSdkExtendData;
import cn.gowan.commonsdk.entry.CommonSdkInitInfo;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycleExt;
import cn.draritro.gamesdk.base.inter.IActivityOnRequestPermissionsResult;
import cn.draritro.gamesdk.base.inter.IOrder;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.log.LogMode;

import com.qxyx.game.common.QxSDK;
import com.qxyx.game.common.QxSdkCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhijinSdk implements CommonInterface, IActivityCycleExt, IOrder,IActivityOnRequestPermissionsResult {
    /**
     * Updated by most entry points. hasExitView passes it to QxSDK, and handleLoginResult reads
     * the game id from it.
     */
    protected Activity activity;
    /**
     * Set in init. qxCallBack reports through it, and getOrderId passes order requests to it.
     */
    protected ImplCallback callback;
    /**
     * A time in milliseconds from System.currentTimeMillis. It starts at 0, so the first exit
     * request is always accepted.
     */
    private long lastExitViewTime;

    /**
     * 备份登录返回
     */
    private String pendingLoginData;
    /**
     * The only listener handed to QxSDK.init. Each method logs the SDK result, then forwards a
     * fixed code and message.
     */
    private QxSdkCallBack qxCallBack = new QxSdkCallBack() {
        @Override
        public void initOnFinish(String msg, int code) {
            Logger.d(LogMode.INIT, "zhijin initOnFinish. code=" + code + ", msg=" + msg);
            // Codes 0 and 1 are both reported as success. Any other code produces no init callback
            // at all.
            if (code==0) {
                callback.initOnFinish(0, "初始化成功");
            }else if (code==1) {
                callback.initOnFinish(0, "初始化成功");
            }
        }

        @Override
        public void loginOnFinish(String msg, int code) {
            Logger.d(LogMode.LOGIN_REGISTER, "zhijin loginOnFinish. code=" + code + ", msg=" + msg);
            // The stored relogin payload is cleared before the code is checked, so a fresh SDK
            // login result, success or failure, means an older one is never replayed later.
            pendingLoginData = null;
            if (code == 0) {
                handleLoginResult(msg);
            } else {
                callback.onLoginFail(-1);
            }
        }

        @Override
        public void ReloginOnFinish(String msg, int code) {
            Logger.d(LogMode.NONE, "zhijin ReloginOnFinish. code=" + code + ", msg=" + msg);
            if (code == 0) {
                // The payload is kept unparsed for the next login call, and the caller is told the
                // old account is logged out. A non-zero code is only logged.
                pendingLoginData = msg;
                callback.logoutOnFinish(0, "切换账号成功");
            }
        }

        @Override
        public void logoutOnFinish(String msg, int code) {
            Logger.d(LogMode.NONE, "zhijin logoutOnFinish. code=" + code + ", msg=" + msg);
            // Only code 0 is forwarded, for this callback and the exit and relogin callbacks.
            // Other codes are only logged.
            if (code == 0) {
                callback.logoutOnFinish(0, "注销成功");
            }
        }

        @Override
        public void exitViewOnFinish(String msg, int code) {
            Logger.d(LogMode.NONE, "zhijin exitViewOnFinish. code=" + code + ", msg=" + msg);
            if (code==0) {
                callback.exitViewOnFinish(0, "退出游戏");
            }
        }

        @Override
        public void chargeOnFinish(String msg, int code) {
            Logger.d(LogMode.PAY, "zhijin chargeOnFinish. code=" + code + ", msg=" + msg);
            // Any non-zero payment code is reported as -1.
            if (code==0) {
                callback.onPayFinish(0);
            }else {
                callback.onPayFinish(-1);
            }
        }
    };

    /**
     * 支付
     */
    @Override
    public void charge(Activity activity, KKKGameChargeInfo order) {
        // Copies the order field by field into the SDK's charge info. The game's order id becomes
        // the cp order id, and the channel notify URL becomes the callback URL.
        Logger.d(LogMode.PAY, "zhijin charge");
        this.activity = activity;
        CommonSdkChargeInfo info=new CommonSdkChargeInfo();
        info.setRoleId(order.getRoleId());
        info.setRoleName(order.getRoleName());
        info.setRoleLevel(order.getRoleLevel());
        info.setProductName(order.getProductName());
        info.setAmount(order.getAmount());
        info.setRate(order.getRate());
        info.setServerId(order.getServerId());
        info.setServerName(order.getServerName());
        info.setProductId(order.getProductId());
        info.setChargeMount(order.getChargeMount());
        info.setCpOrderId(order.getOrderId());
        info.setCallBackInfo(order.getCallBackInfo());
        info.setVipLevel(order.getVipLevel());
        info.setCallbackURL(order.getChannelNotifyUrl());
        info.setLastMoney(order.getLastMoney());
        info.setSociaty(order.getSociaty());
        // Returns before payment finishes. The result comes back through
        // qxCallBack.chargeOnFinish.
        QxSDK.getInstance().charge(activity,info);
    }

    @Override
    public String getChannelVersion() {
        return "9.0.0";
    }

    @Override
    public String getChannelName() {
        return "zhijin";
    }

    /**
     * 返回该sdk成人未成年的标识
     */
    @Override
    public boolean getAdult(Activity activity) {
        this.activity = activity;

        return false;
    }

    /**
     * 获取该sdk的渠道userId
     */
    @Override
    public String getUserId() {
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public boolean hasExitView() {
        // Uses the activity stored by an earlier call, not one passed in.
        return QxSDK.getInstance().hasExitView(activity);
    }

    /**
     * 初始化
     */
    @Override
    public void init(Activity activity, KKKGameInitInfo initInfo,
                     ImplCallback callback) {
        Logger.d(LogMode.INIT, "zhijin init");
        this.activity = activity;
        this.callback = callback;
        CommonSdkInitInfo info=new CommonSdkInitInfo();
        // Only the landscape flag from the init info reaches the SDK.
        info.setLandScape(initInfo.isLandScape());
        // 调用sdk初始化
        QxSDK.getInstance().init(activity,info,qxCallBack);
    }

    /**
     * 登陆
     */
    @Override
    public void login(Activity activity, SdkLoginInfo loginInfo) {
        Logger.d(LogMode.LOGIN_REGISTER, "zhijin login");
        this.activity = activity;
        // If a relogin left a payload, it is parsed directly and consumed once. If none is stored,
        // the SDK login UI is opened.
        if (pendingLoginData != null) {
            this.handleLoginResult(pendingLoginData);
            pendingLoginData = null;
        } else {
            QxSDK.getInstance().login(activity);
        }
    }


    @Override
    public void reLogin(Activity activity, SdkLoginInfo loginInfo) {
        Logger.d("zhijin reLogin");
        this.activity = activity;
        // Only logs out through QxSDK. The new account's data arrives later through
        // ReloginOnFinish and is picked up by the next login call.
        QxSDK.getInstance().loginOut(activity);
    }

    @Override
    public boolean showExitView(Activity activity) {
        Logger.d("zhijin showExitView");
        //能快速连续点击2下
        if(System.currentTimeMillis()-lastExitViewTime<1000){
            // A call less than 1000 ms after the last accepted one is ignored. For example, with
            // the last accepted call at 5000, a call at 5600 is skipped and one at 6100 opens the
            // view. Either way the method returns true.
            Logger.d("zhijin showExitView 去重");
        }else {
            // The timestamp is updated only on accepted calls, so repeated taps do not keep
            // pushing the window forward.
            lastExitViewTime=System.currentTimeMillis();
            this.activity = activity;
            QxSDK.getInstance().showExitView(activity);
        }

        return true;
    }

    @Override
    public boolean showPersonView(Activity activity) {
        this.activity = activity;
        return true;
    }

    /**
     * 角色创建上报
     */
    @Override
    public void roleCreate(Activity activity, KKKGameRoleData roleData) {
        // Type 0 maps to RoleCreate in reportRoleData; level updates use 2 and role logins use 1.
        reportRoleData(activity, roleData, 0);
    }

    /**
     * 角色等级变化
     */
    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData) {
        reportRoleData(activity, roleData, 2);
    }

    /**
     * 角色登录
     */
    @Override
    public void roleLogin(Activity activity, KKKGameRoleData roleData) {
        reportRoleData(activity, roleData, 1);
    }

    /**
     * Builds the SDK's extend data from the role data, then chooses the report kind from type. Any
     * type other than 0, 1 or 2 builds the object but reports nothing.
     */
    private void reportRoleData(Activity activity, KKKGameRoleData roleData, int type) {
        CommonSdkExtendData info=new CommonSdkExtendData();
        info.setRoleId(roleData.getRoleId());
        info.setRoleName(roleData.getRoleName());
        info.setRoleLevel(roleData.getRoleLevel());
        info.setServceId(roleData.getServerId());
        info.setServceName(roleData.getServerName());
        info.setVipLevel(roleData.getVipLevel());
        info.setUserMoney(roleData.getUserMoney());
        info.setRoleCTime(roleData.getRoleCTime());
        switch (type) {
            case 0:// 角色创建时调用
                // The role-kind constants are read through the QxSDK instance and passed as the
                // third argument.
                QxSDK.getInstance().setGameRoleInfo(activity, info, QxSDK.getInstance().RoleCreate);
                break;
            case 1://角色登录时调用
                QxSDK.getInstance().setGameRoleInfo(activity, info, QxSDK.getInstance().RoleLogin);
                break;
            case 2://角色升级时调用
                QxSDK.getInstance().setGameRoleInfo(activity, info, QxSDK.getInstance().RoleLevelUp);
                break;
            default:
                break;
        }
    }


    @Override
    public void setDebug(boolean debug) {
    }

    /**
     * 控制流程的方法
     */
    @Override
    public void controlFlow(Activity activity, boolean allow) {
    }

    /**
     * 处理登录的返回结果，该方法在登录方法和登录回调里调用
     */
    private void handleLoginResult(String data) {
        // Called both from qxCallBack.loginOnFinish and from login when a stored relogin payload
        // is replayed.
        try {
            Logger.d("渠道登录返回："+data);
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException if a key is missing, so any absent field skips the
            // success callback.
            String userId = jsonObject.getString("userId");
            String timestamp = jsonObject.getString("timestamp");
            String guid = jsonObject.getString("guid");
            String new_sign = jsonObject.getString("new_sign");
            String cp_ext = jsonObject.getString("cp_ext");
            // 只校验字段存在，缺失时抛出JSONException
            jsonObject.getInt("platformChanleId");

            // A new object is built for the caller, keeping the five string fields and adding the
            // channel name and a game id.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("guid", guid);
            jsonObj.put("cp_ext", cp_ext);
            jsonObj.put("timestamp", timestamp);
            jsonObj.put("userId", userId);
            jsonObj.put("new_sign", new_sign);
            jsonObj.put("channel", getChannelName());
            // The game id is read through the stored activity, which init or login has set by this
            // point.
            jsonObj.put("game_id", MetaDataUtil.getGameId(activity));

            // The SDK's userId is passed as the first argument. The second stays empty.
            callback.onLoginSuccess(userId, "",
                    jsonObj, null, null);
        } catch (JSONException e) {
            // On malformed or incomplete data only the stack trace is printed, and no login
            // callback of any kind is made.
            e.printStackTrace();
        }
    }



    @Override
    public void onWindowFocusChanged(Boolean isFocused) {

    }

    @Override
    public void getOrderId(Activity activity, KKKGameChargeInfo order, IRequestCallback callback) {
        // this.callback is the ImplCallback. The parameter callback is the caller's
        // IRequestCallback, passed on with an empty JSON object and the order.
        this.callback.getOrderId(new JSONObject(), order, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        QxSDK.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        QxSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy(Activity activity) {
        QxSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        QxSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        QxSDK.getInstance().onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Integer requestCode, String[] permissions, Integer[] grantResults) {
        // Unboxes each Integer into an int array of the same length. A null element would throw
        // NullPointerException on unboxing, and an empty array gives an empty int array.
        int[] ints = new int[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) {
            ints[i] = grantResults[i];
        }
        // The permission names are passed on unchanged, next to the converted results.
        QxSDK.getInstance().onRequestPermissionsResult(requestCode,permissions,ints);
    }

    @Override
    public void onRestart(Activity activity) {
        // onRestart and onStart are forwarded to the SDK with the activity as well.
        QxSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        QxSDK.getInstance().onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        QxSDK.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        // Like the other lifecycle hooks here, onStop only forwards to QxSDK and keeps no state of
        // its own.
        QxSDK.getInstance().onStop(activity);
    }
}

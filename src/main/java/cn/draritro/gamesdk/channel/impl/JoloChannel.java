/*
 * Adapts JoloSDK to the CommonInterface used by the game layer, and reports outcomes through the
 * ImplCallback stored by init. Init, login and payment each start an SDK call here and finish
 * later in onActivityResult, so the host activity must forward its results. There, request code
 * 1000 means init success, 102 a login result and 103 a payment result. A successful login stores
 * a JoloUserInfo, and charge copies its account and signature into each order, which is then
 * signed with the app key from metadata. Most role, view and lifecycle hooks only record the
 * activity or do nothing.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycle;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.PhoneInfoUtil;
import cn.draritro.gamesdk.base.util.RsaSign;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.channel.entry.JoloPayOrder;
import cn.draritro.gamesdk.channel.entry.JoloUserInfo;
import cn.draritro.tools.MathUtils;

import com.jolo.sdk.JoloSDK;

import org.json.JSONObject;

public class JoloChannel implements CommonInterface,IActivityCycle {

	/**
	 * Most recent activity passed in by any call; charge reads the app id, app name and key
	 * through it.
	 */
	private Activity activity; 
	/**
	 * Time in milliseconds of the last accepted login result; it starts at 0, so the first result
	 * always passes the 1500 ms check.
	 */
	private long lastLoginTime;
	/**
	 * Set only by an accepted login result; charge reads the account and signature from it, so a
	 * login must complete before paying.
	 */
	private JoloUserInfo userInfo;
	/**
	 * Set in init; onActivityResult reports every outcome through it, so init must run first.
	 */
	ImplCallback callback;
	
	@Override
	public void setDebug(boolean isDebug) {
	}
	
	@Override
	public String getChannelName() {
		return "jolo";
	}

	@Override
	public String getChannelVersion() {
		return "6.30.0010";
	}

	@Override
	public void init(Activity context, KKKGameInitInfo gameInfo, ImplCallback callback) {
		// Only a failed init is reported here; a successful one is reported later, when
		// onActivityResult receives request code 1000.
		this.activity = context;
		this.callback = callback;
		String appid = MetaDataUtil.getAppIdString(activity);
		Logger.d(LogMode.INIT,"jolo init. appid="+appid);
		if (TextUtils.isEmpty(appid)) {
			Logger.d(LogMode.INIT,"jolo init fail. ");
			this.callback.initOnFinish(-1, "初始化失败");
			return;
		}
		JoloSDK.initJoloSDK(activity, appid);
	}
	
	@Override
	public void onActivityResult(Activity context, int requestCode,
			int resultCode, Intent data) {
		Logger.d("jolo onActivityResult. requestCode="+requestCode +", resultCode="+resultCode);
		// Request codes not listed here end without any callback.
		switch (requestCode) {
		case 1000:
			Logger.d(LogMode.INIT,"jolo init success. ");
			callback.initOnFinish(0, "初始化成功");
			break;
		case 103://支付
			// -1 is Activity.RESULT_OK; any other result code, or missing data, counts as payment
			// failure -2.
			if(resultCode==-1&&data!=null){
				String resultOrder=data.getStringExtra("pay_resp_order");
				data.getStringExtra("pay_resp_sign");
				// Success needs a non-empty order string in the result; an empty one is reported
				// as failure -2 like any other failure.
				if(!TextUtils.isEmpty(resultOrder)){
					Logger.d(LogMode.PAY,"jolo pay success. ");
					callback.onPayFinish(0);
				}else{
					Logger.d(LogMode.PAY,"jolo pay fail. resultOrder is empty");
					callback.onPayFinish(-2);
				}
			}else{
				Logger.d(LogMode.PAY,"jolo pay fail. ");
				callback.onPayFinish(-2);
			}
			break;
		case 102://登陆页面回调
			if(resultCode==-1&&data!=null){
				Logger.d(LogMode.LOGIN_REGISTER,"jolo login success. ");
				// Results arriving within 1500 ms of the last accepted one are dropped with no
				// callback; e.g. accepted at 10000 ms, a second at 11200 ms gives 1200 < 1500 and
				// is ignored.
				if (System.currentTimeMillis() - lastLoginTime < 1500) {
					Logger.d(LogMode.LOGIN_REGISTER,"jolo login success. 调用登录间隔太快");
					return;
				}
				lastLoginTime = System.currentTimeMillis();
				String joloUserName=data.getStringExtra("user_name");
				String joloUserId=data.getStringExtra("user_id");
				String user_session=data.getStringExtra("user_session");
				String account_sign=data.getStringExtra("game_signature");
				String account=data.getStringExtra("signature_string");
				
				JoloUserInfo joloUserInfo = new JoloUserInfo();
				// 用户登录名称
				joloUserInfo.setUserName(joloUserName);
				// 用户会话
				joloUserInfo.setUserSession(user_session);
				// 用户身份ID
				joloUserInfo.setUserId(joloUserId);
				// 游戏登录签名account_sign
				joloUserInfo.setAccountSign(account_sign);
				// 游戏登录签名原文account
				joloUserInfo.setAccount(account);
				
				this.userInfo = joloUserInfo;
				Logger.d(LogMode.LOGIN_REGISTER,"jolo login success. user_id="+joloUserId+", account="+account+", account_sign="+account_sign);
				// An empty user id still stores userInfo but sends neither success nor failure to
				// the callback.
				if (!TextUtils.isEmpty(joloUserId)) {
					try {
						JSONObject extData = new JSONObject();
						// The session id reaches the game layer in the extra JSON; a JSON error is
						// only printed, leaving the login without a callback.
						extData.put("sessionid", user_session);
						callback.onLoginSuccess(joloUserId + "", joloUserName, extData,null,null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				Logger.d(LogMode.LOGIN_REGISTER,"jolo login fail. ");
				callback.onLoginFail(-1);
			}
			break;
		}
	}

	@Override
	public void login(Activity context, SdkLoginInfo sdkLoginInfo) {
		Logger.d(LogMode.LOGIN_REGISTER,"jolo login");
		this.activity = context;
		JoloSDK.login(context);
	}
	
	
	@Override
	public void reLogin(Activity context, SdkLoginInfo sdkLoginInfo) {
		Logger.d("jolo reLogin");
		this.activity = context;
		JoloSDK.login(context);
	}
	
	@Override
	public String getUserId() {
		// Reads the shared login singleton rather than the id held in userInfo.
		return CommonBackLoginInfo.getInstance().userId;
	}

	@Override
	public boolean hasExitView() {
		return false;
	}
	
	@Override
	public boolean getAdult(Activity context) {
		this.activity = context;
		return false;
	}
	
	@Override
	public boolean showExitView(Activity context) {
		this.activity = context;
		return false;
	}
	
	@Override
	public boolean showPersonView(Activity context) {
		this.activity = context;
		return false;
	}
	
	@Override
	public void controlFlow(Activity context, boolean isShow) {
		this.activity = context;

	}

	@Override
	public void roleLevelUpdate(Activity context, KKKGameRoleData gameRoleData) {
		this.activity = context;

	}

	@Override
	public void roleCreate(Activity context, KKKGameRoleData gameRoleData) {
		this.activity = context;

	}

	@Override
	public void roleLogin(Activity context, KKKGameRoleData gameRoleData) {
		this.activity = context;
	}

	@Override
	public void charge(Activity context, KKKGameChargeInfo gameChargeInfo) {
		Logger.d(LogMode.PAY,"jolo charge");
		this.activity = context;
		// The amount goes through MathUtils.div by 100.0 and MathUtils.mul by the rate, and the
		// int cast drops any fraction.
		int price=(int) MathUtils.mul(MathUtils.div(gameChargeInfo.getAmount(), 100.0),gameChargeInfo.getRate());
		// int plus String concatenates with no separator, e.g. price 60 and product name Gems give
		// 60Gems; it is used only when the charge info has no description.
		String defaultDesc=price+gameChargeInfo.getProductName();
		JoloPayOrder payInfo = new JoloPayOrder();
	    payInfo.setAppId(MetaDataUtil.getAppIdString(activity));
	    payInfo.setGameName(PhoneInfoUtil.getAppName(activity));
	    payInfo.setGameOrderId(gameChargeInfo.getOrderId());
	    payInfo.setNotifyUrl(gameChargeInfo.getChannelNotifyUrl());
	    payInfo.setAmount(""+gameChargeInfo.getAmount());
	    if(TextUtils.isEmpty(gameChargeInfo.getDes())){
		     payInfo.setProductDes(defaultDesc);
	    } else {
			payInfo.setProductDes(gameChargeInfo.getDes());
		}
	    payInfo.setProductName(gameChargeInfo.getProductName());
	    // The id is the amount re-read as a Float, so an amount printing as 600 gives No600.0.
	    payInfo.setProductId("No" + Float.valueOf("" + gameChargeInfo.getAmount()));
	    payInfo.setAccount(userInfo.getAccount());
	    payInfo.setAccountSign(userInfo.getAccountSign());
	    // The order string is signed with the app key from metadata, and both go to
	    // JoloSDK.startPay; its result is handled in onActivityResult under request code 103.
	    String order=payInfo.toOrderString();
		Logger.d(LogMode.PAY," jolo charge. order="+order);
		JoloSDK.startPay(activity, order, RsaSign.sign(order,MetaDataUtil.getAppkey(activity)));
	}

	@Override
	public void onStart(Activity context) {
	}

	@Override
	public void onRestart(Activity context) {
	}

	@Override
	public void onResume(Activity context) {
	}

	@Override
	public void onPause(Activity context) {
	}

	@Override
	public void onStop(Activity context) {
	}

	@Override
	public void onDestroy(Activity context) {
		this.activity = context;
		// Counterpart of initJoloSDK in init.
		JoloSDK.releaseJoloSDK();
	}

	@Override
	public void onNewIntent(Activity context,Intent intent) {
	}

}

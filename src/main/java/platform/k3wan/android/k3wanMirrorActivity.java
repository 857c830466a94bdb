/*
 * Bridges game-side calls to the KKKGameSdk and reports SDK results back through
 * SendMessageToUnity. Most public static Sdk* methods post a message id (plus the encoded argument
 * string) through CCMirrorBridge.DoActiveSendMessage, and OnActivityMessage later makes the real
 * SDK call on the activity. SDK outcomes arrive in sdkCallBack or in per-call KKKCallback objects
 * and are forwarded to the game as named events. Login state lives in static fields shared by all
 * these paths: login stores an auth code, and the game must echo it back through SdkLoginAuth
 * before a user id is set. Activity lifecycle events are also forwarded to k3wanSdkExchange.
 */
package platform.k3wan.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import cn.k3.gamesdk.push.KKKPushSdk;
import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.entry.CommonEvent;

import com.solrodor.android.CCMirrorActivity;
import com.solrodor.android.CCMirrorBridge;
import com.solrodor.android.CCMirrorUtil;
import com.solrodor.android.CCPermissionUtil;
import com.solrodor.android.CCSplashView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specialises CCMirrorActivity by overriding its splash, message and permission hooks, and passes
 * each Android lifecycle callback on to the k3wanSdkExchange singleton.
 */
public class k3wanMirrorActivity extends CCMirrorActivity {

	private static final String TAG = "kkk_sdk";
	/**
	 * Message ids 201 to 219 are matched on msg.what in OnActivityMessage;
	 * ACTIVITY_MESSAGE_SDK_PUSH_INIT reaches an empty case and does nothing.
	 */
	public static final int ACTIVITY_MESSAGE_SDK_INIT                  = 201;
	public static final int ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION    = 202;
	public static final int ACTIVITY_MESSAGE_SDK_LOGIN                 = 203;
	public static final int ACTIVITY_MESSAGE_SDK_PAY                   = 204;
	public static final int ACTIVITY_MESSAGE_SDK_RELOGIN               = 205;
	public static final int ACTIVITY_MESSAGE_SDK_ROLE_COLLECT          = 206;
	public static final int ACTIVITY_MESSAGE_SDK_SHOW_PERSON_VIEW      = 207;
	public static final int ACTIVITY_MESSAGE_SDK_REALNAME              = 208;
	public static final int ACTIVITY_MESSAGE_SDK_BIND_PHONE            = 209;
	public static final int ACTIVITY_MESSAGE_SDK_OPEN_GM               = 210;
	public static final int ACTIVITY_MESSAGE_SDK_WX_SHARE              = 211;
	public static final int ACTIVITY_MESSAGE_SDK_CHECK_INIT            = 212;
	public static final int ACTIVITY_MESSAGE_SDK_EXITVIEW              = 213;
	public static final int ACTIVITY_MESSAGE_SDK_RESET_RELOGIN         = 214;
	public static final int ACTIVITY_MESSAGE_SDK_PUSH_INIT             = 215;
	public static final int ACTIVITY_MESSAGE_SDK_GET_AGE_LEVEL         = 216;
	public static final int ACTIVITY_MESSAGE_SDK_OPEN_AGE_LEVEL_VIEW   = 217;
	public static final int ACTIVITY_MESSAGE_SDK_LOGIN_AUTH            = 218;
	public static final int ACTIVITY_MESSAGE_SDK_SYSSHOT_WATCH         = 219;

	/**
	 * Set by OnSdkInitEnd to the init outcome, including false on failure, and echoed by the
	 * CHECK_INIT message.
	 */
	public static boolean g_isSDKInit = false;
	/**
	 * Starts empty and is returned as-is by SdkGetPushDeviceId.
	 */
	public static String g_sDeviceId = "";
	public static String g_sGuid = "";
	/**
	 * An empty value means not logged in; it is set only by the LOGIN_AUTH message, and cleared by
	 * logout and by relogin codes 0, 1 and 3.
	 */
	public static String g_sUserId = "";
	/**
	 * Filled from the "auth_code" field of a successful login result; LOGIN_AUTH rejects any first
	 * argument that does not equal it.
	 */
	public static String g_sAuthCode = "";
	public static String g_sUserSign = "";
	public static String g_sUserTimestamp = "";
	/**
	 * Set by relogin codes 0 and 3 and cleared on a successful login; while true, the next LOGIN
	 * message calls reLogin instead of login.
	 */
	public static boolean g_bRelogin = false;

	public static String g_sIsChangeUser = "";
	public static String g_sAgreementState = "0";
	public static String g_sCpExt = "";
	public static String g_sIsReward = "";
	public static String g_sIsReguser = "";

	private static String g_sDeployId = "";
	/**
	 * Defaults to "0" and is overwritten by the realName extend-function result or by LOGIN_AUTH
	 * argument 4; it is sent in the login-success and real-name events.
	 */
	private static String g_sUserAge = "0";
	private static String g_sUserGender = "";
	private static String g_sPackageId = "";
	private static String g_sPfChannelId = "";
	public static String g_sHasCheck = "1";

	@Override
	protected void InitSplashInfo() {
		// Splash info for animation.

		super.InitSplashInfo();

		// after super.InitSplashInfo()
		mSplashNameList = new String[]{
				"kkk_res/kkk_splash.png",
		};

		// Parallel to mSplashNameList, so entry i gives the type of splash asset i; both arrays
		// are assigned after super.InitSplashInfo() so they replace whatever the base class set.
		mSplashTypeList = new int[]{
				CCSplashView.SPLASH_IMAGE_ASSET,
		};
	}

	@Override
	protected int GetSdkType() {
		return 1;
	}

	/**
	 * Posts the id alone, because the OPEN_GM case reads no payload.
	 */
	public static void SdkOpenGm(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_OPEN_GM);
	}

	public static void SdkBindPhone(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_BIND_PHONE, sArgs);
	}

	/**
	 * Queries the SDK directly on the calling thread instead of posting a message, so the result
	 * is returned immediately.
	 */
	public static boolean SdkCheckBindPhoneState(String sArgs) {
		return  KKKGameSdk.getInstance().checkBindPhoneState();
	}

	public static void SdkRequestPermisssion(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION, sArgs);
	}

	public static String SdkBeforeInitGetPackageId(String sArgs) {
		return KKKGameSdk.getInstance().getPackageId(CCMirrorBridge.GetActivity());
	}

	public static void SdkRealName(String sArgs) {


		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_REALNAME, sArgs);
	}

	/**
	 * The first decoded argument is parsed as a URI and launched with an implicit Intent that has
	 * no action. If fewer than one argument decodes, or startActivity throws (for example when no
	 * activity matches the URI), the result is false.
	 */
	public static boolean SdkJoinQQGroup(String sArgs) {
		String[] params = CCMirrorUtil.ArgsDecode(sArgs);
		int paramNum = params.length;
		if (paramNum < 1) {
			Log.e(TAG, "joinQQgroup wrong arg . " + sArgs);
			return false;
		}
		String sGroupKey = params[0];

		Intent intent = new Intent();
		intent.setData(Uri.parse(sGroupKey));
		try {
			CCMirrorBridge.GetActivity().startActivity(intent);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public static void SdkResetRelogin(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_RESET_RELOGIN, sArgs);
	}

	/**
	 * The choice between relogin, a cached login and a full SDK login is made later in the LOGIN
	 * case of OnActivityMessage.
	 */
	public static void SdkLogin(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_LOGIN);
	}

	/**
	 * The expected encoded arguments are auth code, user id, deploy id, guid, user age and
	 * timestamp, in that order.
	 */
	public static void SdkLoginAuth(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_LOGIN_AUTH, sArgs);
	}

	public static void SdkCheckSdkInit(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_CHECK_INIT);
	}

	public static void SdkRoleCollect(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_ROLE_COLLECT, sArgs);
	}

	public static void SdkShowPersonView(String sArgs){
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_SHOW_PERSON_VIEW, sArgs);
	}

	public static void SdkPay(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_PAY, sArgs);
	}

	public static void SdkWXShare(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_WX_SHARE, sArgs);
	}

	public static void SdkGetAgeLevel(String sArgs){
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_GET_AGE_LEVEL);
	}

	public static void SdkOpenAgeAppropriatenessView(String sArgs){
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_OPEN_AGE_LEVEL_VIEW);
	}

	/**
	 * Runs the named extend function synchronously with a null parameter. A null result gives 0,
	 * and any result that is not an Integer makes the cast throw ClassCastException.
	 */
	public static int SdkExcuteIntFromExtendFunction(String sArgs) {
		String[] params = CCMirrorUtil.ArgsDecode(sArgs);
		if (params.length < 1) {
			return 0;
		}

		String sFunction = params[0];
		Object callBack = KKKGameSdk.getInstance().extendFunctionExecute(CCMirrorBridge.GetActivity(), sFunction, null);
		if (null == callBack) {
			return 0;
		}
		return (Integer) callBack;
	}

	/**
	 * Same pattern as the int variant, but a null result gives false and the result is unboxed as
	 * a boolean.
	 */
	public static boolean SdkExecuteBoolFromExtendFunction(String sArgs) {
		String[] params = CCMirrorUtil.ArgsDecode(sArgs);
		if(params.length < 1){
			return false;
		}
		String sFunction = params[0];
		Object callBack = KKKGameSdk.getInstance().extendFunctionExecute(CCMirrorBridge.GetActivity(),sFunction,null);
		if(null == callBack){
			return false;
		}
		return (boolean) callBack;
	}

	/**
	 * Runs the named extend function and discards whatever it returns.
	 */
	public static void SdkExecuteFromExtendFunction(String arg) {
		String[] params = CCMirrorUtil.ArgsDecode(arg);
		if(params.length < 1){
			return;
		}
		String sFunction = params[0];
		KKKGameSdk.getInstance().extendFunctionExecute(CCMirrorBridge.GetActivity(),sFunction,null);

	}

	public static boolean SdkShareWechatEnable(String sArgs){
		// Uses a fixed extend-function name, so sArgs is not read.
		Object callBack = KKKGameSdk.getInstance().extendFunctionExecute(CCMirrorBridge.GetActivity(), "shareWechatEnable", null);
		if (null == callBack){
			return false;
		}
		return (boolean) callBack;
	}

	public static int SdkGetUserAge(String sArgs){
		// This asks the SDK directly and does not read the cached g_sUserAge; a null result gives
		// 0.
		Object callBack = KKKGameSdk.getInstance().extendFunctionExecute(CCMirrorBridge.GetActivity(), "getUserAge", null);
		if (null == callBack){
			return 0;
		}
		return (int) callBack;
	}

	/**
	 * True only after LOGIN_AUTH has stored a user id; a successful login callback on its own
	 * leaves this false.
	 */
	public static boolean IsSdkLogined(String sArgs) {
		return !g_sUserId.isEmpty();
	}

	public static void SdkShowExitView(String sArgs) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_EXITVIEW);
	}

	public static boolean IsSdkExitView(String sArgs) {
		if (KKKGameSdk.getInstance().hasExitView(CCMirrorBridge.GetActivity())) {
			return true;
		} else {
			return false;
		}
	}

	public static String SdkGetPushDeviceId(String sArgs) {
		return g_sDeviceId;
	}

	/**
	 * "SdkSysShotWatch" is handled here by posting the whole sArgs, so in the SYSSHOT_WATCH case
	 * params[0] is the function name and params[1] is the flag. Every other name falls through to
	 * the base implementation.
	 */
	public static void SdkCallStatic(String sArgs) {
		String[] params = CCMirrorUtil.ArgsDecode(sArgs);
		if(params.length < 1){
			return;
		}
		String sFuncName = params[0];
		switch(sFuncName){
			case "SdkSysShotWatch":
				CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_SYSSHOT_WATCH, sArgs);
				return ;
		}
		CCMirrorActivity.SdkCallStatic(sArgs);
	}

	/**
	 * On failure the game gets only the failure event. On success k3wanSdkExchange is notified
	 * before the game.
	 */
	private void OnSdkPayEnd(boolean bSuccess) {
		if (!bSuccess) {
			SendMessageToUnity("OnSdkPayFailed",g_sUserId);
			return;
		}
		k3wanSdkExchange.getK3wanInstance().OnSdkPaySuccess(g_sUserId);
		SendMessageToUnity("OnSdkPaySuccess",g_sUserId);

	}

	private void OnSdkShareEnd(int bSuccess ,String data,int code) {
		// The first value is 1 for success and 0 for failure, and the code is 0 on every success.
		SendMessageToUnity("OnSdkShareResult", "" + bSuccess,data,""+code);
	}

	private void OnSdkRealName(){
		SendMessageToUnity("OnSdkRealName", g_sUserAge, g_sUserGender);
	}

	/**
	 * The flag is stored before the failure check, so a later CHECK_INIT reports false. On success
	 * the deploy id (string-concatenated) and the package id are cached so CHECK_INIT can resend
	 * them.
	 */
	private void OnSdkInitEnd(boolean bSuccess, int code) {
		g_isSDKInit = bSuccess;

		if (!bSuccess) {
			Log.e(TAG,"sdkInit failed");
			return;
		}
		g_sDeployId = "" + KKKGameSdk.getInstance().getDeployId(this);
		g_sPackageId = KKKGameSdk.getInstance().getPackageId(this);

		Log.i(TAG,"kkkInitFinish Success");
		SendMessageToUnity("OnSdkInit", String.valueOf(g_isSDKInit), g_sDeployId, g_sPackageId);
	}

	/**
	 * A null result comes from the LOGIN case when a user id is already cached, and resends the
	 * cached values without asking the SDK. Otherwise auth_code is parsed from the JSON result. If
	 * parsing fails, g_sAuthCode keeps its previous value and success is still reported. On a
	 * fresh login g_sUserId is still empty here until the game calls SdkLoginAuth.
	 */
	private void OnSdkLoginEnd(boolean bSuccess, String result) {
		if (!bSuccess) {
			SendMessageToUnity("OnSdkLoginFailed","ok");
			return;
		}
		g_bRelogin = false;

		if (null != result) {
			try {
				JSONObject resJson = new JSONObject(result);
				g_sAuthCode = resJson.getString("auth_code");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			k3wanSdkExchange.getK3wanInstance().OnSdkLoginSuccess(g_sAuthCode);
			SendMessageToUnity("OnSdkLoginSuccess",g_sAuthCode, g_sUserId, g_sGuid, g_sUserAge, g_sUserTimestamp);
			return;
		}

		SendMessageToUnity("OnSdkLoginSuccess",g_sAuthCode, g_sUserId, g_sGuid, g_sUserAge, g_sUserTimestamp);
	}

	/**
	 * Clearing both fields makes IsSdkLogined false and sends the next LOGIN message to a full SDK
	 * login.
	 */
	private void OnSdkLogoutSuccess() {
		g_sUserId = "";
		g_sAuthCode = "";
		SendMessageToUnity("OnSdkLogoutSuccess", "ok");
	}

	private void OnSdkKeyBackDown () {
		SendMessageToUnity("OnSdkKeyBackDown", g_sUserId);
	}

	private void OnSdkRelogin(int code) {
		SendMessageToUnity("OnSdkRelogin", g_sUserId, code + "");
	}

	private void OnSdkBindPhone(boolean bSuccess, String strinfo) {
		if (bSuccess) {
			SendMessageToUnity("OnSdkBindPhoneSuccess");
		} else {
			SendMessageToUnity("OnSdkBindPhoneFailed", strinfo);
		}
	}

	/**
	 * When the SDK has its own exit view, that view is shown and its outcome arrives in
	 * exitViewOnFinish. Otherwise the game is told "0" so that it handles the exit itself.
	 */
	private boolean OnSdkShowExitView() {
		if(KKKGameSdk.getInstance().hasExitView(this)) {
			KKKGameSdk.getInstance().showExitView(this);
			return true;
		}else{
			SendMessageToUnity("OnSdkShowExitView", "0");
			return false;
		}
	}

	/**
	 * Registered with the SDK in the INIT case; every SDK-wide asynchronous result (init, charge,
	 * login, logout, relogin, exit view, extend functions) comes through this object.
	 */
	KKKGameCallBack sdkCallBack = new KKKGameCallBack() {

		@Override
		public void initOnFinish(int code, String msg) {
			// Only code 0 counts as success; every other code reports failure with the same code.
			if(code == 0){
				OnSdkInitEnd(true, code);
			}else{
				OnSdkInitEnd(false, code);
			}
		}

		@Override
		public void chargeOnFinish(int code, String msg) {
			Log.i(TAG,"chargeOnFinish.code" +code + " result" + msg);
			if(code == 0){
				OnSdkPayEnd(true);
			}else{
				OnSdkPayEnd(false);
			}
		}

		@Override
		public void loginOnFinish(int code, String result) {
			Log.d(TAG, "loginOnFinish: code =  " + code + "\tresult = " + result);
			// Codes 0 and 1 count as success; 2 and any other code count as failure.
			switch (code) {
				case 0:
				case 1:
					OnSdkLoginEnd(true, result);
					break;
				case 2:
					OnSdkLoginEnd(false, result);
					break;
				default:
					OnSdkLoginEnd(false, result);
					break;
			}
		}

		@Override
		public void logoutOnFinish(int code, String msg) {
			if(code == 0){
				OnSdkLogoutSuccess();
			}
		}

		@Override
		public void reloginOnFinish(int code, String result) {

			Log.d(TAG, "reloginOnFinish.code=" + code + "  result = " + result);

			// Codes 0 and 3 clear the credentials and set g_bRelogin, so the next SdkLogin calls
			// reLogin. Code 1 clears the credentials without setting the flag, and code 4 only
			// notifies the game. Any other code is ignored. Example: code 3 gives g_sUserId "" and
			// g_bRelogin true, then OnSdkRelogin sends "3".
			switch (code) {

				case 0:
				case 3:
					g_bRelogin = true;
					g_sUserId = "";
					g_sAuthCode = "";
					OnSdkRelogin(code);
					break;
				case 1:
					g_sUserId = "";
					g_sAuthCode = "";
					OnSdkRelogin(code);
					break;
				case 4:
					OnSdkRelogin(code);
					break;
			}
		}

		@Override
		public void exitViewOnFinish(int code, String msg) {
			// Only code 0 ends the activity, and System.exit(0) then terminates the whole process;
			// any other code leaves the game running.
			if (code == 0) {
				k3wanMirrorActivity.this.finish();
				System.exit(0);
			}
		}

		@Override
		public void extendFunctionOnFinish(String functionName,
										   String functionResult) {
			Log.d(TAG, "sdk extendFunctionOnFinish, functionName=" + functionName +"\tfunctionResult = " + functionResult);
			// Only "realName" is handled. getString requires "userAge", so if it is missing the
			// JSONException leaves both cached values unchanged and no event is sent. optString
			// yields "" for a missing gender.
			switch (functionName) {
				case "realName":
					try {
						JSONObject object = new JSONObject(functionResult);
						String age = object.getString("userAge");
						String gender = object.optString("gender");

						g_sUserAge = age;
						g_sUserGender = gender;
						OnSdkRealName();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

			}
		}
	};

	@Override
	protected void OnActivityMessage(Message msg) {
		// The base class handles its own messages first; this switch acts only on the ids declared
		// in this class.
		super.OnActivityMessage(msg);

		switch (msg.what) {
			case ACTIVITY_MESSAGE_SDK_INIT:
			{
				Log.i(TAG,"kkkInit start");
				// The init configuration is fixed here, so changing orientation, float position,
				// rate or debug mode means editing these values.
				KKKGameInitInfo initInfo = new KKKGameInitInfo();
				initInfo.setLandScape(false);
				initInfo.setFloatPosition(4);
				initInfo.setRate(10);
				initInfo.setProductName("\u94bb\u77f3");
				initInfo.setDebug(false);
				initInfo.setNewLoginMode(true);
				// The two game-init events are sent before init is called, and the push SDK is
				// initialised after the game SDK init call.
				KKKGameSdk.getInstance().onEvent(this, CommonEvent.SDK_EVENT_GAME_INIT_BEFORE, null);

				KKKGameSdk.getInstance().onEvent(this, CommonEvent.SDK_EVENT_GAME_INIT_OK, null);

				KKKGameSdk.getInstance().init(this, initInfo, sdkCallBack);

				KKKPushSdk.getInstance().init(this);
			}
			break;
			case ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION:
				OnRequestPermission(msg);
			break;
			case ACTIVITY_MESSAGE_SDK_LOGIN:
			{
				// The order matters: a pending relogin wins over a cached user id, and the cached
				// id avoids a second SDK login screen.
				if (g_bRelogin) {
					Log.i(TAG,"kkkLogin start relogin");
					KKKGameSdk.getInstance().reLogin(this);
					return ;
				}
				if (!g_sUserId.isEmpty()) {
					Log.i(TAG,"kkkLogin start finish");
					OnSdkLoginEnd(true,null);
					return;
				}

				Log.i(TAG,"kkkLogin start login");

				KKKGameSdk.getInstance().login(this);
			}
			break;
			case ACTIVITY_MESSAGE_SDK_LOGIN_AUTH:

				// Requires at least 6 decoded arguments and an auth code equal to the one stored
				// at login. Argument 2 must parse as a decimal int. For example,
				// "abc","1001","5",guid,"18",ts with g_sAuthCode "abc" sets the user id to 1001
				// and the deploy id to 5 before checkUserInfo is called.
				String[] param = CCMirrorUtil.ArgsDecode((String) msg.obj);

				if (param.length < 6) {
					Log.e(TAG,"kkkauth not Enough params . " + msg.obj);
					return;
				}

				String sLoginAuth = param[0];

				if(!sLoginAuth.equals(g_sAuthCode)){
					Log.e(TAG,"authCode not same");
					return;
				}

				g_sUserId = param[1];
				int deployId = Integer.parseInt(param[2]);
				g_sGuid = param[3];
				g_sUserAge = param[4];
				g_sUserTimestamp = param[5];

				KKKGameUserInfo kkkGameUserInfo = new KKKGameUserInfo();
				kkkGameUserInfo.setLoginStatus(true);
				kkkGameUserInfo.setUserId(g_sUserId);
				kkkGameUserInfo.setDeployId(deployId);
				KKKGameSdk.getInstance().checkUserInfo(this, kkkGameUserInfo);

				break;

			case ACTIVITY_MESSAGE_SDK_PAY:
			{
				Log.i(TAG,"kkkCharge start");
				// Requires at least 21 decoded arguments in fixed order: indexes 0 to 2 are ints
				// (amount, rate, charge amount), 3 to 7 describe the product and callback, 8 to 18
				// describe the server and role, and 19 and 20 are the sign and role channel id.
				// Any extra arguments are ignored.
				String[] params = CCMirrorUtil.ArgsDecode((String) msg.obj);
				if (params.length < 21) {
					Log.e(TAG,"kkkCharge " + msg.obj);
					return;
				}
				int amount = Integer.parseInt(params[0]);
				int rate = Integer.parseInt(params[1]);
				int chargeMount = Integer.parseInt(params[2]);
				String productIdCp = params[3];
				String productName = params[4];
				String des = params[5];
				String callBackInfo = params[6];
				String callbackUrl = params[7];
				// server data.
				String serverId = params[8];
				String serverName = params[9];
				String roleId = params[10];
				String roleName = params[11];
				String roleLevel = params[12];
				String vipLevel = params[13];
				String lastMoney = params [14];
				String sociaty = params[15];
				String sociatylevel = params[16];
				String fortlevel = params[17];
				String petlevel = params[18];
				String cpSign = params[19];
				String cpRoleChannelId = params[20];

				KKKGameChargeInfo chargeInfo = new KKKGameChargeInfo();
				chargeInfo.setAmount(amount);
				chargeInfo.setRate(rate);
				chargeInfo.setChargeMount(chargeMount);
				chargeInfo.setProductName(productName);
				chargeInfo.setDes(des);
				chargeInfo.setCallBackInfo(callBackInfo);

				// server data.
				chargeInfo.setServerId(serverId);
				chargeInfo.setRoleId(roleId);
				chargeInfo.setRoleName(roleName);
				chargeInfo.setServerName(serverName);
				chargeInfo.setProductIdCp(productIdCp);
				chargeInfo.setCallbackURL(callbackUrl);
				chargeInfo.setLastMoney(lastMoney);
				chargeInfo.setRoleLevel(roleLevel);
				chargeInfo.setSociaty(sociaty);
				chargeInfo.setSociatylevel(sociatylevel);
				chargeInfo.setFortlevel(fortlevel);
				chargeInfo.setPetlevel(petlevel);
				chargeInfo.setVipLevel(vipLevel);
				chargeInfo.setCpRoleChannelId(cpRoleChannelId);
				chargeInfo.setCpSign(cpSign);

				KKKGameSdk.getInstance().charge(this, chargeInfo);
			}
			break;
			case ACTIVITY_MESSAGE_SDK_RELOGIN:
				KKKGameSdk.getInstance().reLogin(this);
			break;
			case ACTIVITY_MESSAGE_SDK_ROLE_COLLECT:
				{
					Log.i(TAG,"kkk role collect start");
					// Requires at least 22 decoded arguments. Index 0 selects the SDK call: 1
					// means role create, 2 role login and 3 level update; any other value builds
					// the data but makes no call.
					String[] params = CCMirrorUtil.ArgsDecode((String) msg.obj);
					if (params.length < 22) {
						Log.e(TAG,"kkk role collect " + msg.obj);
						return;
					}
					int type = Integer.parseInt(params[0]);
					String serverId = params[1];
					String serverName = params[2];
					String roleId = params[3];
					String roleName = params[4];
					String roleLevel = params[5];
					String vipLevel = params[6];
					String userMoney = params[7];
					String roleCTime = params[8];
					String roleLevelMTime = params[9];
					String gender = params[10];
					String professionId = params[11];
					String profession = params[12];
					String power = params[13];
					String partyId = params[14];
					String partyName = params[15];
					String partyLevel = params[16];
					String fortLevel = params[17];
					String petLevel = params[18];
					String partyRoleId = params[19];
					String partyRoleName = params[20];
					String spare = params[21];

					KKKGameRoleData roleData = new KKKGameRoleData();
					roleData.setRoleId(roleId);
					roleData.setRoleName(roleName);
					roleData.setRoleLevel(roleLevel);
					roleData.setServerId(serverId);
					roleData.setServerName(serverName);
					roleData.setVipLevel(vipLevel);
					roleData.setUserMoney(userMoney);
					roleData.setRoleCTime(roleCTime);
					// The level-change time is set only when it is non-empty, which leaves the SDK
					// field untouched for an empty string.
					if (roleLevelMTime.length() > 0) {
						roleData.setRoleLevelMTime(roleLevelMTime);
					}
					roleData.setGender(gender);
					roleData.setProfessionId(professionId);
					roleData.setProfession(profession);
					roleData.setPower(power);
					roleData.setPartyId(partyId);
					roleData.setPartyName(partyName);

					roleData.setPartyLevel(partyLevel);
					roleData.setFortLevel(fortLevel);
					roleData.setPetLevel(petLevel);

					roleData.setPartyRoleId(partyRoleId);
					roleData.setPartyRoleName(partyRoleName);

					if(type == 1) {
						KKKGameSdk.getInstance().roleCreate(this, roleData);
					}else if(type == 2) {
						KKKGameSdk.getInstance().roleLogin(this, roleData);
					}else if(type == 3){
						KKKGameSdk.getInstance().roleLevelUpdate(this, roleData);
					}
				}
			break;
			case ACTIVITY_MESSAGE_SDK_SHOW_PERSON_VIEW:
				KKKGameSdk.getInstance().showPersonView(this);
			break;
			case ACTIVITY_MESSAGE_SDK_REALNAME:
				// This params is declared at switch scope without braces, so the WX_SHARE and
				// SYSSHOT_WATCH cases reuse it by assignment; wrapping this case in braces would
				// break them.
				String[] params = CCMirrorUtil.ArgsDecode((String) msg.obj);
				if (params.length < 1) {
					Log.e(TAG,"real name " + msg.obj);
					return;
				}

				int realNameSystem = Integer.parseInt(params[0]);
				KKKGameSdk.getInstance().openRealNamePage(this, realNameSystem);
				break;
			case ACTIVITY_MESSAGE_SDK_BIND_PHONE:
				// Only onSuccess with data "1" counts as bound; any other success data is reported
				// as a failure carrying that data.
				KKKGameSdk.getInstance().openBindPhonePage(this, new KKKCallback() {
					@Override
					public void onFailure(String data, int resultCode) {
						k3wanMirrorActivity.this.OnSdkBindPhone(false, "on failure | " + data + " | " + resultCode);
					}

					@Override
					public void onSuccess(String data) {
						if ("1".equals(data)) {
							k3wanMirrorActivity.this.OnSdkBindPhone(true, "");
						} else {
							k3wanMirrorActivity.this.OnSdkBindPhone(false, "on success " + data);
						}
					}
				});
				break;
			case ACTIVITY_MESSAGE_SDK_OPEN_GM:
				KKKGameSdk.getInstance().openGmPage(this);
				break;
			case ACTIVITY_MESSAGE_SDK_WX_SHARE:
				params = CCMirrorUtil.ArgsDecode((String) msg.obj);

				// Needs 5 decoded arguments. Share type 1 sends only shareId, and any other type
				// sends the resource path and location from indexes 3 and 4. Index 2 goes under
				// the "shareType" key. Example: "1","7","2","","" gives
				// {"shareId":7,"shareType":2}. A non-numeric int argument is caught, and no share
				// or callback happens.
				if (params.length < 5) {
					Log.e(TAG,"wx share " + msg.obj);
					return;
				}

				JSONObject jsonObject = new JSONObject();
				try {
					int shareType = Integer.parseInt(params[0]);
					int shareId = Integer.parseInt(params[1]);
					int shareTarget = Integer.parseInt(params[2]);

					if(shareType == 1){
						jsonObject.put("shareId",shareId);
					}else{
						jsonObject.put("shareResPath", params[3]);
						jsonObject.put("shareLocation",params[4]);
					}
					jsonObject.put("shareType",shareTarget);

					KKKGameSdk.getInstance().extendFunctionExecute(this, "share", jsonObject.toString(), new KKKCallback() {
						@Override
						public void onFailure(String data, int code) {
							Log.d(TAG,"\u5206\u4eab\u56de\u8c03\u5931\u8d25");
							k3wanMirrorActivity.this.OnSdkShareEnd(0, data, code);
						}

						@Override
						public void onSuccess(String data) {
							Log.d(TAG,"\u5206\u4eab\u56de\u8c03\u6210\u529f");
							k3wanMirrorActivity.this.OnSdkShareEnd(1, data,0);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NumberFormatException e){
					e.printStackTrace();
				}
				break;
			case ACTIVITY_MESSAGE_SDK_CHECK_INIT:
				// Lets the game fetch the cached init result if it missed the OnSdkInit event.
				SendMessageToUnity("OnSdkCheckInit", String.valueOf(g_isSDKInit), g_sDeployId, g_sPackageId);
				break;
			case ACTIVITY_MESSAGE_SDK_EXITVIEW:
				OnSdkShowExitView();
				break;
			case ACTIVITY_MESSAGE_SDK_RESET_RELOGIN:
				KKKGameSdk.getInstance().reLogin(this);
				break;
			case ACTIVITY_MESSAGE_SDK_PUSH_INIT:
				break;
			case ACTIVITY_MESSAGE_SDK_GET_AGE_LEVEL:
				// On success with visible 1, ageLevel 8, 12 and 16 map to "-1", "-2" and "-3", and
				// any other level is sent as its number. If visible is not 1, "0" is sent.
				// Example: {"visible":1} gives the default 16 and so "-3". A JSON error sends
				// nothing, and SDK failure sends "false","0".
				KKKGameSdk.getInstance().extendFunctionExecute(this, "getAgreementConfig", null, new KKKCallback() {
					@Override
					public void onFailure(String data, int code) {
						SendMessageToUnity("OnSdkGetAgeLevel", "false", "0");
					}

					@Override
					public void onSuccess(String data) {
						try {
							JSONObject jsonObject = new JSONObject(data);
							int visible = jsonObject.optInt("visible", 0);
							int ageLevel = jsonObject.optInt("ageLevel", 16);
							String visibleLevel = visible == 1 ? (ageLevel == 8 ? "-1" : (ageLevel == 12 ? "-2" : (ageLevel == 16 ? "-3" : String.valueOf(ageLevel)))) : "0";
							SendMessageToUnity("OnSdkGetAgeLevel", "true", visibleLevel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case ACTIVITY_MESSAGE_SDK_OPEN_AGE_LEVEL_VIEW:
				// Opens the agreement tip with the fixed parameter "1" and registers no callback.
				KKKGameSdk.getInstance().extendFunctionExecute(this, "openAgreementTip", "1", null);
				break;

			case ACTIVITY_MESSAGE_SDK_SYSSHOT_WATCH:
				params = CCMirrorUtil.ArgsDecode((String) msg.obj);
				if (params.length < 2) {
					Log.e(TAG,"ACTIVITY_MESSAGE_SDK_SYSSHOT_WATCH not Enough params . " + msg.obj);
					return;
				}

				// A flag of "1" opens the screenshot observer, and any other non-null value closes
				// it.
				String sFlag = params[1];
				if (sFlag != null) {
					if (sFlag.equals("1")) {
						openSysShotObserver();
					} else {
						closeSysShotObserver();
					}
				}

				break;
		}


	}

	@Override
	protected void OnExit() {
		super.OnExit();
	}

	@Override
	protected void OnRequestPermission(Message activityMsg) {
		// The decoded arguments are permission category ids followed by one rationale text, so the
		// loop stops before the last entry. Empty ids are skipped, and ids that map to a null or
		// empty name are dropped. Example: "3","","5","text" converts two ids and uses "text" as
		// the rationale. If no name survives, nothing is requested.
		String[] params = CCMirrorUtil.ArgsDecode((String)activityMsg.obj);
		List<String> permissions = new ArrayList<String>();

		// The category is int. Just use the string category ID.
		for (int i = 0; i < params.length -1; i++) {
			String permission = "";

			if ("".equals(params[i])) {
				continue;
			}
			 permission = CCPermissionUtil.GetPermissionName(Integer.parseInt(params[i]));

			if (permission != null && !permission.isEmpty()) {
				permissions.add(permission);
			}
		}

		if(permissions.size() == 0){
			return;
		}
		// The last argument is the message shown when opening the settings page.
		final String permissionRational = params[params.length - 1];
		KKKGameSdk.getInstance().checkPermission(this, permissions.toArray(new String[permissions.size()]), new PermissionCallBack() {
			@Override
			public void checkPermissionResult(String[] allowed, String[] denied) {
				if(allowed != null){
					for (String permission :allowed){
						Log.d(TAG,"\u540c\u610f\u7684\u6743\u9650 = "+permission);
					}
				}
				if(denied != null){
					for (String permission :denied){
						Log.d(TAG,"\u62d2\u7edd\u7684\u6743\u9650 = "+permission);
					}
					// Only the first denied permission is checked; when the SDK reports that no
					// rationale should be shown, the settings page is opened with the rationale
					// text.
					if(!KKKGameSdk.getInstance().shouldShowRequestPermissionRationaleCompat(k3wanMirrorActivity.this, denied[0])) {
						CCPermissionUtil.openSettingActivity(k3wanMirrorActivity.this, permissionRational);
					}
				}
			}
		}, true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Each lifecycle override below runs super before notifying k3wanSdkExchange, except
		// onBackPressed, which notifies first.
		k3wanSdkExchange.getK3wanInstance().ActivityOnWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		k3wanSdkExchange.getK3wanInstance().ActivityOnRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();

		k3wanSdkExchange.getK3wanInstance().ActivityOnStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		k3wanSdkExchange.getK3wanInstance().ActivityOnResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		k3wanSdkExchange.getK3wanInstance().ActivityOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		k3wanSdkExchange.getK3wanInstance().ActivityOnStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		k3wanSdkExchange.getK3wanInstance().ActivityOnDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// k3wanSdkExchange receives the activity before the init message is queued, so it is ready
		// before the SDK init case runs.
		k3wanSdkExchange.getK3wanInstance().ActivityOnCreate(this);

		// Only queues the init; the SDK call itself happens in the INIT case of OnActivityMessage.
		SendActivityMessage(ACTIVITY_MESSAGE_SDK_INIT);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		k3wanSdkExchange.getK3wanInstance().ActiveOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		k3wanSdkExchange.getK3wanInstance().ActivityOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		k3wanSdkExchange.getK3wanInstance().ActivityOnNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		k3wanSdkExchange.getK3wanInstance().ActivityOnBackPressed();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so super.onKeyDown is skipped for it. The SDK exit
		// view is shown when one exists; otherwise the game receives OnSdkKeyBackDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (KKKGameSdk.getInstance().hasExitView(this)) {
				KKKGameSdk.getInstance().showExitView(this);
			}else{
				OnSdkKeyBackDown();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

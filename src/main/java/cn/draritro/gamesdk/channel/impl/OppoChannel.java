/*
 * Connects the game layer to GameCenterSDK for login, payment, exit and role reporting, and to
 * PushManager for push notifications. initGamesApi takes the Application to create the
 * notification channel and register for push; init initialises the game SDK and reports success at
 * once. Login goes through OppoLoginCallback and ends in handleLoginResult, which needs the
 * constants and callback set by init. The token and ssoid fields are shared: roleLogin, charge and
 * handleLoginResult each start an asynchronous doGetTokenAndSsoid that overwrites them, and the
 * next login reads whatever they hold. The activity field is the last one passed in and anchors
 * the notification dialog.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IApplication;
import cn.draritro.gamesdk.base.inter.ICallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Constants;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.PhoneInfoUtil;
import cn.draritro.gamesdk.base.util.Utils;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.channel.DialogUtil;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.callback.PushCallback;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.util.AppUtil;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoChannel implements CommonInterface, IApplication{

	private Activity activity;
	private Constants constants;
	/**
	 * Set in init and used by every result path, including the exit and pay callbacks.
	 */
	protected ImplCallback callback;
	/**
	 * Held in a field so the dialog's own button listeners can dismiss it.
	 */
	Dialog notificationDialog;

	/**
	 * Requests the forum URL; both outcomes are only logged, and nothing is returned to the
	 * caller.
	 */
	public static void callOppoForum() {
		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void onSuccess(String resultMsg) {
				Logger.d("callOppoForum onSuccess msg = " + resultMsg);
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
				Logger.d("callOppoForum onFailure msg = " + resultMsg
						+ " code = " + resultCode);
			}
		};
		GameCenterSDK.getInstance().doGetForumUrl(apiCallback);
	}

	/**
	 * Passes the VIP grade result straight to the listener; a null listener is allowed, and the
	 * result is then only logged.
	 */
	public static void getVipGrade(final ICallback listener) {
		GameCenterSDK.getInstance().doGetVIPGrade(new ApiCallback() {

			@Override
			public void onSuccess(String resultMsg) {
				Logger.d("oppo vipGrade=" + resultMsg);
				if (listener != null) {
					listener.onSuccess(resultMsg);
				}
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
				Logger.d("oppo vip resultMsg=" + resultMsg);
				if (listener != null) {
					listener.onFailure(resultMsg, resultCode);
				}
			}
		});
	}

	@Override
	public void setDebug(boolean isDebug) {
	}
	
	@Override
	public String getChannelName() {
		return "oppo";
	}

	@Override
	public String getChannelVersion() {
		return "3.0.1.004";
	}

	@Override
	public void init(Activity context, KKKGameInitInfo gameInfo, ImplCallback callback) {
		this.activity = context;
		this.callback = callback;
		// Kept so handleLoginResult can later store ad data on it.
		this.constants = gameInfo.getConfig().getConstants();
		String[] keyMi = MetaDataUtil.getKeyIdMi(activity);
		// A null key array means failure -1, and GameCenterSDK is not initialised.
		if (keyMi == null) {
			this.callback.initOnFinish(-1, "初始化失败");
		} else {
			// The array needs at least two entries; element 0 is the one passed to
			// GameCenterSDK.init.
			String appKey = keyMi[1];
			String appSecret = keyMi[0];
			GameCenterSDK.init(appSecret, activity);
			this.callback.initOnFinish(0, "初始化成功");
			// registerId is set only when push registration succeeds in onRegister, so this status
			// query runs only if that happened before init.
			if (!TextUtils.isEmpty(registerId)) {
				PushManager.getInstance().getNotificationStatus();
			}
		}
	}

	@Override
	public void initGamesApi(Application context) {
		// The channel id joins the game id and the app name with no separator, e.g. 123 and Game
		// give 123Game.
		String channelId = MetaDataUtil.getOppoGameId(context)
				+ PhoneInfoUtil.getAppName(context);
		String channelName = PhoneInfoUtil.getAppName(context);
		Logger.d(LogMode.INIT,"push channelId : " + channelId + " , channelName : " + channelName);
		createPushChannel(context, channelId, channelName);
		// 移动推送sdk初始化
		String[] keyMi = MetaDataUtil.getKeyIdMi(context);
		// Without keys no push registration happens, though the channel above has already been
		// created.
		if (keyMi != null) {
			String appKey = keyMi[1];
			String appSecret = keyMi[0];
			Logger.d(LogMode.INIT,"key : " + appKey);
			// Registration is asynchronous; its outcome arrives in pushCallback.onRegister.
			if (PushManager.isSupportPush(context)) {
				PushManager.getInstance().requestNotificationPermission();
				PushManager.getInstance().register(context, appKey, appSecret, pushCallback);
				Logger.d(LogMode.INIT,"Opush versionName : "+PushManager.getInstance().getPushVersionName());
				Logger.d(LogMode.INIT,"Opush versionCode : "+PushManager.getInstance().getPushVersionCode());
			} else {
				Logger.d(LogMode.INIT,"oppo push not support this device");
			}
		}
	}
	/**
	 * Push callbacks chain: a successful onRegister stores registerId and asks for push status,
	 * while the notification-status reply drives the permission dialog.
	 */
	private PushCallback pushCallback = new PushAdapter() {

		@Override
		public void onGetNotificationStatus(final int code, final int status) {
			super.onGetNotificationStatus(code, status);
			Logger.d("onGetNotificationStatus code : " + code
					+ " , status : " + status);
			// Any non-zero code or status prompts the user; agreeing dismisses the dialog and
			// opens the notification settings, refusing only dismisses it.
			if (code != 0 || status != 0) {
				notificationDialog = DialogUtil.createConfirmDialog(activity,"","为了您能及时收到游戏内通知，需您同意授权通知权限"
						,new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						notificationDialog.dismiss();
						PushManager.getInstance().openNotificationSettings();
					}
				},"同意",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notificationDialog.dismiss();
					}
				},"不同意");
				if (null != notificationDialog) {
					notificationDialog.show();
				}

			}
		}

		@Override
		public void onGetPushStatus(final int code, final int status) {
			super.onGetPushStatus(code, status);
			Logger.d("onGetPushStatus code : " + code + " , status : "
					+ status);
		}

		@Override
		public void onRegister(final int code, final String id) {
			super.onRegister(code, id);
			Logger.d("onRegister code : " + code + " , id : " + id);
			if (code == 0) {
				// The id is stored in PushManager and then read back, so registerId holds what
				// PushManager reports.
				PushManager.getInstance().setRegisterID(id);
				registerId = PushManager.getInstance().getRegisterID();
				Logger.d("regId : " + registerId);
				PushManager.getInstance().getPushStatus();
			}
		}
	};
	/**
	 * Empty until push registration succeeds; init checks it.
	 */
	String registerId;

	@Override
	public void attachBaseContext(Application context, Context base) {
	}
	/**
	 * 创建推送channel
	 * @param channelId
	 * @param channelName
	 */
	private void createPushChannel(Context context, String channelId, String channelName){
		try {
			// The helper class and its static method are found by reflection (invoked with a null
			// target), so any lookup or call failure is printed and skipped.
			Class<?>opushUtilClass=Class.forName("com.libraryoppo.OpushUtil");
			Method	createChannel=opushUtilClass.getDeclaredMethod("createNotificationChannel",new Class<?>[]{Context.class,String.class,String.class});
			createChannel.setAccessible(true);
			createChannel.invoke(null,context,channelId,channelName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void login(Activity context, SdkLoginInfo sdkLoginInfo) {
		this.activity = context;
		// OppoLoginCallback gets this channel and the activity; via OppoUserInfoCallback the chain
		// ends in handleLoginResult or showExitDialog.
		GameCenterSDK.getInstance().doLogin(activity, new OppoLoginCallback(this, context));
	}
	
	@Override
	public void reLogin(Activity context, SdkLoginInfo sdkLoginInfo) {
		this.activity = context;
		// reLogin runs the same login as a first login.
		login(context, sdkLoginInfo);
	}
	
	@Override
	public String getUserId() {
		return CommonBackLoginInfo.getInstance().userId;
	}
	
	@Override
	public boolean hasExitView() {
		// true tells callers the SDK supplies its own exit view, shown by showExitView.
		return true;
	}
	
	@Override
	public boolean getAdult(Activity context) {
		this.activity = context;
		return false;
	}
	
	@Override
	public boolean showExitView(Activity context) {
		this.activity = context;
		GameExitCallback exitCallback = new GameExitCallback() {
			@Override
			public void exitGame() {
				callback.exitViewOnFinish(0, "游戏退出");
			}
		};
		// Returns true straight away; the exit result arrives only when the SDK calls exitGame,
		// which reports code 0.
		GameCenterSDK.getInstance().onExit(activity, exitCallback);
	    return true;
	}
	
	@Override
	public boolean showPersonView(Activity context) {
		this.activity = context;
		return false;
	}
	
	@Override
	public void controlFlow(Activity context, boolean isShow) {
	}

	@Override
	public void roleLevelUpdate(Activity context, KKKGameRoleData gameRoleData) {
		this.activity = context;
		// Level changes and role creation both send the same full role report.
		reportRoleData(context, gameRoleData);
	}

	@Override
	public void roleCreate(Activity context, KKKGameRoleData gameRoleData) {
		this.activity = context;
		reportRoleData(context, gameRoleData);
	}

	@Override
	public void roleLogin(Activity context, KKKGameRoleData gameRoleData) {
		this.activity = context;
		// Role login sends no report; it only refreshes token and ssoid, and a failure leaves the
		// old values.
		GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {

			@Override
			public void onSuccess(String resultMsg) {
				try {
					JSONObject obj = new JSONObject(resultMsg);
					token = obj.getString("token");
					ssoid = obj.getString("ssoid");
					Logger.d(LogMode.LOGIN_REGISTER,"roleLogin doGetUserInfo.onSuccess.ssoid = " + ssoid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {

			}
		});
	}

	@Override
	public void charge(final Activity context, final KKKGameChargeInfo gameChargeInfo) {
		this.activity = context;
		PayInfo payInfo = new PayInfo(gameChargeInfo.getOrderId(),
				gameChargeInfo.getCallBackInfo(), gameChargeInfo.getAmount());
		String desc = Utils.getDes(gameChargeInfo.getProductName(), gameChargeInfo.getDes());
		payInfo.setProductDesc(desc);
		payInfo.setProductName(gameChargeInfo.getProductName());
		// The server notify address is a constant, not read from the charge info.
		payInfo.setCallbackUrl("http://pay.example/platform_api/?channel=oppo&ac=notify");
		// Success maps to 0 and any failure to -2; the failure code itself is only logged.
		GameCenterSDK.getInstance().doPay(activity, payInfo, new ApiCallback() {

			@Override
			public void onSuccess(String resultMsg) {
				callback.onPayFinish(0);
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
				Logger.d(LogMode.PAY,"onFailure , msg : " + resultMsg + " , code : "
						+ resultCode);
				callback.onPayFinish(-2);
			}
		});

        // This refresh starts right after doPay without waiting for the pay result, and only
        // updates token and ssoid.
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {

            @Override
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject obj = new JSONObject(resultMsg);
					token = obj.getString("token");
					ssoid = obj.getString("ssoid");
                    Logger.d(LogMode.PAY,"charge doGetUserInfo.onSuccess.ssoid = " + ssoid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {

            }
        });
	}

	@Override
	public void onDestroy(Activity context) {
		AppUtil.exitGameProcess(context);
	}

	/**
	 * Written by every doGetTokenAndSsoid success callback; read into the login extras.
	 */
	String token;
	String ssoid;
	/**
	 * loginData is the login JSON, and age is the status from the user-info request, or 0 for
	 * result code 1012; any exception, including a missing userName, ends in onLoginFail(-1).
	 */
	void handleLoginResult(String loginData, int age) {
		JSONObject ext = new JSONObject();
		try {
			JSONObject obj = new JSONObject(loginData);
			String username = obj.getString("userName");
			// Ad data is saved only if channel or adId exists; e.g. {"userName":"a","channel":5}
			// stores ext_ad {"channel":"5"}, replacing any earlier value on the shared constants,
			// while a non-numeric channel fails the whole login.
			if (obj.has("channel") || obj.has("adId")) {
				JSONObject ext_ad=new JSONObject();
				if (obj.has("channel")) {
					ext_ad.put("channel", String.valueOf(obj.getInt("channel")));
				}
				if (obj.has("adId")) {
					ext_ad.put("adId", obj.getString("adId"));
				}
				Logger.d(LogMode.LOGIN_REGISTER,"init ext_ad : " + ext_ad.toString());
				constants.ext_ad = ext_ad;
			} else {
				Logger.d(LogMode.INIT,"未获取到oppo投放广告信息" );
			}
			// The extras carry the token and ssoid held now; the refresh below starts after
			// onLoginSuccess and only affects later reads.
			ext.put("token", token);
			ext.put("ssoid", ssoid);
			ext.put("age", age);
			// ssoid serves as the user id.
			callback.onLoginSuccess(ssoid, username, ext,null,null);
			GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {

				@Override
				public void onSuccess(String resultMsg) {
					try {
						JSONObject obj = new JSONObject(resultMsg);
						token = obj.getString("token");
						ssoid = obj.getString("ssoid");
						Logger.d(LogMode.LOGIN_REGISTER,"login doGetUserInfo.onSuccess agagin.ssoid = " + ssoid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String resultMsg, int resultCode) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Also reached if onLoginSuccess itself throws, since the try covers the whole
			// sequence.
			callback.onLoginFail(-1);
		}
	}
	
	/**
	 * A non-cancellable tip with one button that finishes the activity if it is still running,
	 * then ends the process with System.exit(0).
	 */
	void showExitDialog(final Activity context,String message) {
		final Dialog dialog = DialogUtil.createTipDialog(context, "", "提示",
				message, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                          if (!context.isFinishing()) {
                        	  context.finish();
                          }
						 System.exit(0);
					}
				},  null, null);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void reportRoleData(Activity activity,KKKGameRoleData gameRoleData) {
		// The level goes through Integer.valueOf, so it must be an int or a numeric string; a
		// non-numeric string throws before anything is sent.
		ReportUserGameInfoParam infoParam = new ReportUserGameInfoParam(
				gameRoleData.getRoleId(), gameRoleData.getRoleName(), Integer.valueOf(gameRoleData.getRoleLevel()), gameRoleData.getServerId(),
				gameRoleData.getServerName(), "default", null);
		// Report results are only logged; the caller is never told.
		GameCenterSDK.getInstance().doReportUserGameInfoData(infoParam,
				new ApiCallback() {

					@Override
					public void onSuccess(String resultMsg) {
						Logger.d(LogMode.LOGIN_REGISTER,"doReportUserGameInfoData.onSuccess.resultMsg" );
					}

					@Override
					public void onFailure(String resultMsg, int resultCode) {
						Logger.d(LogMode.LOGIN_REGISTER,"doReportUserGameInfoData , onFailure msg = " + resultMsg);
					}
				});
	}
}

/*
 * Stand-in for the Qx game SDK entry point (com.qxyx.game.common.QxSDK), which the Zhijin channel carries. Its
 * screens are dialogs over the game: sign-in ("Sign in" / "Cancel") signs in this device's stand-in account
 * (derived from ANDROID_ID, the vendor and the account number), the account dialog ("Switch account" / "Log out" /
 * "Cancel") switches to the device's next account or logs out, pay ("Pay" / "Cancel") is a billing stand-in that
 * answers unpaid unless a test called setPaid(true), and exit ("Quit" / "Continue"). Results go to the
 * QxSdkCallBack given at init; role reports and the activity's lifecycle are logged under the tag "QxSDK".
 */
package com.qxyx.game.common;

import static standin.Digests.sha256;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.gowan.commonsdk.entry.CommonSdkChargeInfo;
import cn.gowan.commonsdk.entry.CommonSdkExtendData;
import cn.gowan.commonsdk.entry.CommonSdkInitInfo;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QxSDK {

	/** Role report types of setGameRoleInfo. */
	public final int RoleCreate = 1;
	public final int RoleLogin = 2;
	public final int RoleLevelUp = 3;

	private static final String TAG = "QxSDK";
	/** The Qx platform's own sub-channel, reported with each login. */
	private static final int PLATFORM_CHANNEL = 1;

	private static QxSDK instance;
	private static boolean paid;

	private QxSdkCallBack callBack;
	/** Which of this device's accounts signs in; a switch moves to the next. */
	private int account;
	private AlertDialog dialog;

	public static synchronized QxSDK getInstance() {
		if (instance == null) {
			instance = new QxSDK();
		}
		return instance;
	}

	/** For tests only: the billing stand-in answers paid when true, unpaid (the default) when false. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void init(Activity activity, CommonSdkInitInfo info, QxSdkCallBack callBack) {
		this.callBack = callBack;
		callBack.initOnFinish("init ok", 0);
	}

	public void login(final Activity activity) {
		if (callBack == null) {
			Log.w(TAG, "login: sdk not initialized");
			return;
		}
		show(new AlertDialog.Builder(activity)
				.setTitle("Qx account")
				.setMessage("Sign in as " + userName(activity) + "?")
				.setPositiveButton("Sign in", (d, which) -> callBack.loginOnFinish(loginData(activity), 0))
				.setNegativeButton("Cancel", (d, which) -> callBack.loginOnFinish("cancel", -1)));
	}

	/** The account dialog: switch to another account of this device, or log out. */
	public void loginOut(final Activity activity) {
		if (callBack == null) {
			Log.w(TAG, "loginOut: sdk not initialized");
			return;
		}
		show(new AlertDialog.Builder(activity)
				.setTitle("Qx account")
				.setMessage("Signed in as " + userName(activity))
				.setPositiveButton("Switch account", (d, which) -> {
					account++;
					callBack.ReloginOnFinish(loginData(activity), 0);
				})
				.setNeutralButton("Log out", (d, which) -> callBack.logoutOnFinish("logout", 0))
				.setNegativeButton("Cancel", null));
	}

	public void charge(Activity activity, final CommonSdkChargeInfo info) {
		if (callBack == null || TextUtils.isEmpty(info.getCpOrderId()) || info.getAmount() <= 0) {
			Log.w(TAG, "charge: sdk not initialized, or no order id or amount");
			if (callBack != null) {
				callBack.chargeOnFinish("invalid order", -1);
			}
			return;
		}
		show(new AlertDialog.Builder(activity)
				.setTitle("Qx pay")
				.setMessage(String.format(Locale.ROOT, "Pay %.2f for %s?", info.getAmount() / 100.0, info.getProductName()))
				.setPositiveButton("Pay", (d, which) -> {
					if (!paid) {
						Log.i(TAG, "charge: not paid");
						callBack.chargeOnFinish("not paid", -1);
						return;
					}
					try {
						callBack.chargeOnFinish(new JSONObject().put("cpOrderId", info.getCpOrderId())
								.put("orderId", "QX" + sha256(info.getCpOrderId()).substring(0, 24)).toString(), 0);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				})
				.setNegativeButton("Cancel", (d, which) -> callBack.chargeOnFinish("cancel", -2)));
	}

	public boolean hasExitView(Activity activity) {
		return callBack != null;
	}

	public void showExitView(Activity activity) {
		show(new AlertDialog.Builder(activity)
				.setTitle("Qx")
				.setMessage("Quit the game?")
				.setPositiveButton("Quit", (d, which) -> callBack.exitViewOnFinish("exit", 0))
				.setNegativeButton("Continue", (d, which) -> callBack.exitViewOnFinish("continue", 1)));
	}

	public void setGameRoleInfo(Activity activity, CommonSdkExtendData data, int type) {
		Log.i(TAG, "setGameRoleInfo " + type + " " + data.getRoleId());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged " + newConfig.orientation);
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent " + intent);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
	}

	public void onStart(Activity activity) {
		Log.d(TAG, "onStart");
	}

	public void onRestart(Activity activity) {
		Log.d(TAG, "onRestart");
	}

	public void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public void onStop(Activity activity) {
		Log.d(TAG, "onStop");
	}

	/** The game's activity ends: a dialog of the SDK over it goes too. */
	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** The SDK's screens go up on the UI thread, after the call that opens them returns. */
	private void show(final AlertDialog.Builder builder) {
		new Handler(Looper.getMainLooper()).post(() -> dialog = builder.show());
	}

	/** The current account's login data: userId, timestamp, guid, new_sign (a digest over them), cp_ext, platformChanleId. */
	private String loginData(Activity activity) {
		try {
			String userId = userId(activity);
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			String guid = UUID.randomUUID().toString().replace("-", "");
			return new JSONObject().put("userId", userId).put("timestamp", timestamp).put("guid", guid)
					.put("new_sign", sha256(userId + "|" + timestamp + "|" + guid)).put("cp_ext", "")
					.put("platformChanleId", PLATFORM_CHANNEL).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private String userId(Activity activity) {
		String seed = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(seed)) {
			seed = Build.FINGERPRINT;
		}
		return String.valueOf(100000000L + Long.parseLong(sha256("qx|" + seed + "|" + account).substring(0, 12), 16) % 900000000L);
	}

	private String userName(Activity activity) {
		String userId = userId(activity);
		return "qx_" + userId.substring(userId.length() - 6);
	}
}

/*
 * Stand-in for the 37 (SQwan) mobile SDK's entry point, com.sqwan.msdk.SQwanCore. Sign-in, account change, pay and
 * the quit confirmation are the stand-in screen SQwanActivity, started for a result; the game hands the result back
 * through onActivityResult, which answers the waiting SQResultListener. A sign-in gives one of this device's two
 * stand-in accounts a session token "uid.time.signature" signed with the app key, which the 3K server stand-in
 * checks. Switching account on the quit confirmation answers the listener set by setSwitchAccountListener. Pay is a
 * billing stand-in: unpaid unless a test called setPaid(true). Pay, role reports and the lifecycle calls print
 * "sqwan:" lines.
 */
package com.sqwan.msdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sqwan.msdk.api.SQResultListener;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SQwanCore {

	static final int REQUEST_LOGIN = 3701;
	static final int REQUEST_CHANGE = 3702;
	static final int REQUEST_PAY = 3703;
	static final int REQUEST_LOGOUT = 3704;
	/** The quit confirmation's answer when the user switched account on it. */
	static final int RESULT_SWITCHED = Activity.RESULT_FIRST_USER;

	private static SQwanCore instance;
	private static boolean paid;

	/** The app key of the current init; null before init and after onDestroy. */
	static String appKey;
	/** Which of the device's stand-in accounts (0 or 1) is signed in, or signs in next. */
	private int account;
	private final Map<Integer, SQResultListener> pending = new HashMap<>();
	private SQResultListener switchListener;

	public static synchronized SQwanCore getInstance() {
		if (instance == null) {
			instance = new SQwanCore();
		}
		return instance;
	}

	/** For tests only: the billing stand-in answers paid when true, unpaid (the default) when false. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	static boolean isPaid() {
		return paid;
	}

	/** Starts a session for the app key; an empty key fails. */
	public void init(Activity activity, String appKey, SQResultListener listener) {
		pending.clear();
		account = 0;
		SQwanCore.appKey = TextUtils.isEmpty(appKey) ? null : appKey;
		if (SQwanCore.appKey == null) {
			listener.onFailture(-1, "app key missing");
		} else {
			listener.onSuccess(new Bundle());
		}
	}

	public void setSwitchAccountListener(SQResultListener listener) {
		switchListener = listener;
	}

	public void login(Activity activity, SQResultListener listener) {
		start(activity, REQUEST_LOGIN, account, listener, null);
	}

	/** Signs in the device's other account. */
	public void changeAccount(Activity activity, SQResultListener listener) {
		start(activity, REQUEST_CHANGE, 1 - account, listener, null);
	}

	/** The quit confirmation; its "Switch account" signs in the other account. */
	public void logout(Activity activity, SQResultListener listener) {
		start(activity, REQUEST_LOGOUT, 1 - account, listener, null);
	}

	public void pay(Activity activity, String orderId, String productName, String productDesc, String serverId,
			String serverName, String ext, String roleId, String roleName, int roleLevel, int money, int rate,
			SQResultListener listener) {
		print("pay " + orderId + " " + money + " yuan " + productName + " for " + roleId + "@" + serverId);
		if (TextUtils.isEmpty(orderId)) {
			listener.onFailture(-1, "order id missing");
			return;
		}
		start(activity, REQUEST_PAY, account, listener, "Pay " + money + " yuan for " + productDesc + ", order " + orderId + "?");
	}

	public void creatRole(Activity activity, String serverId) {
		print("creatRole " + serverId);
	}

	public void submitRoleInfo(HashMap<String, String> info) {
		print("submitRoleInfo " + new TreeMap<>(info));
	}

	/** Answers the listener waiting for the stand-in screen's result. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		print("onActivityResult " + requestCode + " " + resultCode);
		SQResultListener listener = pending.remove(requestCode);
		if (listener == null) {
			return;
		}
		Bundle result = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_CHANGE) {
				account = result.getInt(SQwanActivity.EXTRA_ACCOUNT);
			}
			listener.onSuccess(result);
		} else if (resultCode == RESULT_SWITCHED) {
			account = result.getInt(SQwanActivity.EXTRA_ACCOUNT);
			listener.onFailture(-1, "account switched");
			if (switchListener != null) {
				switchListener.onSuccess(result);
			}
		} else {
			listener.onFailture(-1, result.getString("msg", "cancelled"));
		}
	}

	public void onNewIntent(Intent intent) {
		print("onNewIntent " + intent.getAction());
	}

	public void onPause() {
		print("onPause");
	}

	public void onResume() {
		print("onResume");
	}

	public void onStop() {
		print("onStop");
	}

	/** Ends the session: later calls fail until the next init. */
	public void onDestroy() {
		appKey = null;
		pending.clear();
		print("onDestroy");
	}

	private void start(Activity activity, int request, int account, SQResultListener listener, String message) {
		if (appKey == null) {
			listener.onFailture(-1, "sdk not initialized");
			return;
		}
		pending.put(request, listener);
		activity.startActivityForResult(new Intent(activity, SQwanActivity.class)
				.putExtra(SQwanActivity.EXTRA_REQUEST, request)
				.putExtra(SQwanActivity.EXTRA_ACCOUNT, account)
				.putExtra(SQwanActivity.EXTRA_MESSAGE, message), request);
	}

	private static void print(String line) {
		System.out.println("sqwan: " + line);
	}
}

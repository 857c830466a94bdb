/*
 * Stand-in for the Jolo game SDK entry point (com.jolo.sdk.JoloSDK): init, sign-in and pay open the stand-in
 * screen JoloSdkActivity with startActivityForResult, and the outcome returns to the calling activity's
 * onActivityResult (request 1000 init, 102 login, 103 pay), as with the vendor's SDK.
 */
package com.jolo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JoloSDK {

	static final int REQUEST_INIT = 1000;
	static final int REQUEST_LOGIN = 102;
	static final int REQUEST_PAY = 103;

	/** The app id of the current init; null before init and after release. */
	static String appId;
	private static boolean paid;

	/** For tests only: the billing stand-in answers paid when true, unpaid (the default) when false. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	static boolean isPaid() {
		return paid;
	}

	public static void initJoloSDK(Activity activity, String appId) {
		JoloSDK.appId = appId == null || appId.isEmpty() ? null : appId;
		start(activity, REQUEST_INIT, null, null);
	}

	public static void login(Activity activity) {
		start(activity, REQUEST_LOGIN, null, null);
	}

	public static void startPay(Activity activity, String order, String sign) {
		start(activity, REQUEST_PAY, order, sign);
	}

	/** Ends the session: later sign-ins and payments fail until the next init. The test's paid setting stays. */
	public static void releaseJoloSDK() {
		appId = null;
	}

	private static void start(Activity activity, int request, String order, String sign) {
		Intent intent = new Intent(activity, JoloSdkActivity.class)
				.putExtra(JoloSdkActivity.EXTRA_REQUEST, request)
				.putExtra(JoloSdkActivity.EXTRA_ORDER, order)
				.putExtra(JoloSdkActivity.EXTRA_SIGN, sign);
		activity.startActivityForResult(intent, request);
	}

	/** The SDK's signature over a text: HMAC-SHA256 keyed with the app id, base64. */
	static String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(String.valueOf(appId).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Stand-in for the Jolo SDK's own screens (init, sign-in, pay). Init answers RESULT_OK for a non-empty app id.
 * Sign-in shows a dialog with this device's stand-in account (derived from ANDROID_ID and the vendor) and the
 * buttons "Sign in" / "Cancel". Pay is a billing stand-in: unpaid (RESULT_CANCELED) unless a test called
 * JoloSDK.setPaid(true). Results go back to the caller of startActivityForResult.
 */
package com.jolo.sdk;

import static standin.Digests.sha256;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class JoloSdkActivity extends Activity {

	static final String EXTRA_REQUEST = "jolo_request";
	static final String EXTRA_ORDER = "jolo_order";
	static final String EXTRA_SIGN = "jolo_sign";
	private static final String TAG = "JoloSDK";

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		switch (intent.getIntExtra(EXTRA_REQUEST, 0)) {
			case JoloSDK.REQUEST_INIT:
				finishWith(JoloSDK.appId != null ? RESULT_OK : RESULT_CANCELED, null);
				break;
			case JoloSDK.REQUEST_LOGIN:
				if (JoloSDK.appId == null) {
					Log.w(TAG, "login: sdk not initialized");
					finishWith(RESULT_CANCELED, null);
				} else {
					showSignIn();
				}
				break;
			case JoloSDK.REQUEST_PAY:
				pay(intent.getStringExtra(EXTRA_ORDER), intent.getStringExtra(EXTRA_SIGN));
				break;
			default:
				finishWith(RESULT_CANCELED, null);
		}
	}

	private void showSignIn() {
		String seed = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(seed)) {
			seed = Build.FINGERPRINT;
		}
		final String userId = String.valueOf(100000000L + Long.parseLong(sha256("jolo|" + seed).substring(0, 12), 16) % 900000000L);
		final String userName = "jolo_" + userId.substring(userId.length() - 6);
		dialog = new AlertDialog.Builder(this)
				.setTitle("Jolo account")
				.setMessage("Sign in as " + userName + "?")
				.setPositiveButton("Sign in", (d, which) -> {
					String session = UUID.randomUUID().toString().replace("-", "");
					String account = userId + ":" + userName + ":" + session + ":" + System.currentTimeMillis() / 1000;
					finishWith(RESULT_OK, new Intent()
							.putExtra("user_name", userName)
							.putExtra("user_id", userId)
							.putExtra("user_session", session)
							.putExtra("game_signature", JoloSDK.sign(account))
							.putExtra("signature_string", account));
				})
				.setNegativeButton("Cancel", (d, which) -> finishWith(RESULT_CANCELED, null))
				.setOnCancelListener(d -> finishWith(RESULT_CANCELED, null))
				.show();
	}

	private void pay(String order, String sign) {
		if (JoloSDK.appId == null || TextUtils.isEmpty(order) || TextUtils.isEmpty(sign)) {
			Log.w(TAG, "pay: sdk not initialized, or order or sign empty");
			finishWith(RESULT_CANCELED, null);
		} else if (!JoloSDK.isPaid()) {
			Log.i(TAG, "pay: not paid");
			finishWith(RESULT_CANCELED, null);
		} else {
			String payOrder = "JL" + sha256(order).substring(0, 24);
			finishWith(RESULT_OK, new Intent()
					.putExtra("pay_resp_order", payOrder)
					.putExtra("pay_resp_sign", JoloSDK.sign(payOrder)));
		}
	}

	private void finishWith(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}

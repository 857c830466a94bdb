/*
 * Stand-in for the 37 (SQwan) SDK's own screens: sign-in and account change (a dialog with one of this device's two
 * stand-in accounts, derived from ANDROID_ID and the vendor: "Sign in" / "Cancel"), pay (a billing stand-in:
 * "Pay" answers unpaid unless a test called SQwanCore.setPaid(true)), and the quit confirmation ("Quit" / "Cancel",
 * and "Switch account", which signs in the other account). Results go back to the caller of startActivityForResult.
 */
package com.sqwan.msdk;

import static standin.Digests.sha256;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.Digests;

public class SQwanActivity extends Activity {

	static final String EXTRA_REQUEST = "sq_request";
	static final String EXTRA_ACCOUNT = "sq_account";
	static final String EXTRA_MESSAGE = "sq_message";

	private AlertDialog dialog;
	private final DialogInterface.OnClickListener cancel = (d, which) -> finishWith(RESULT_CANCELED, "cancelled");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int account = getIntent().getIntExtra(EXTRA_ACCOUNT, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (getIntent().getIntExtra(EXTRA_REQUEST, 0)) {
			case SQwanCore.REQUEST_LOGIN:
				signIn("37 account", account, RESULT_OK);
				return;
			case SQwanCore.REQUEST_CHANGE:
				signIn("Switch account", account, RESULT_OK);
				return;
			case SQwanCore.REQUEST_PAY:
				builder.setTitle("37 pay").setMessage(getIntent().getStringExtra(EXTRA_MESSAGE))
						.setPositiveButton("Pay", (d, which) -> finishWith(SQwanCore.isPaid() ? RESULT_OK : RESULT_CANCELED,
								SQwanCore.isPaid() ? "paid" : "not paid"));
				break;
			case SQwanCore.REQUEST_LOGOUT:
				builder.setTitle("37").setMessage("Quit the game?")
						.setPositiveButton("Quit", (d, which) -> finishWith(RESULT_OK, "quit"))
						.setNeutralButton("Switch account", (d, which) -> signIn("Switch account", account, SQwanCore.RESULT_SWITCHED));
				break;
			default:
				finishWith(RESULT_CANCELED, "unknown request");
				return;
		}
		show(builder.setNegativeButton("Cancel", cancel));
	}

	/** Offers the device's account number `account`; "Sign in" answers its session. */
	private void signIn(String title, int account, int resultCode) {
		String seed = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(seed)) {
			seed = Build.FINGERPRINT;
		}
		String uid = String.valueOf(100000000L + Long.parseLong(sha256("37|" + account + "|" + seed).substring(0, 12), 16) % 900000000L);
		show(new AlertDialog.Builder(this).setTitle(title).setMessage("Sign in as 37_" + uid.substring(uid.length() - 6) + "?")
				.setPositiveButton("Sign in", (d, which) -> {
					String signed = uid + "." + System.currentTimeMillis() / 1000;
					setResult(resultCode, new Intent()
							.putExtra("token", signed + "." + hmac(SQwanCore.appKey, signed))
							.putExtra("gid", String.valueOf(1000 + Math.floorMod(SQwanCore.appKey.hashCode(), 9000)))
							.putExtra("pid", "1")
							.putExtra(EXTRA_ACCOUNT, account));
					finish();
				})
				.setNegativeButton("Cancel", cancel));
	}

	private void show(AlertDialog.Builder builder) {
		dialog = builder.setOnCancelListener(d -> finishWith(RESULT_CANCELED, "cancelled")).show();
	}

	private void finishWith(int resultCode, String msg) {
		setResult(resultCode, new Intent().putExtra("msg", msg));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/** HMAC-SHA256 of the text keyed with the app key, hex. */
	private static String hmac(String key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Digests.hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

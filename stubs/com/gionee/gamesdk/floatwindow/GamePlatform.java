/*
 * Stand-in for the Gionee (Amigo) game SDK's platform entry. init keeps the app key (the floating box is not drawn).
 * Sign-in shows a dialog with this device's stand-in Amigo account (derived from ANDROID_ID and the vendor) and the
 * buttons "Sign in" / "Cancel", and answers the LoginListener; before init it answers onError. quitGame shows the
 * quit confirmation ("Quit" / "Cancel") and answers the QuitGameCallback.
 */
package com.gionee.gamesdk.floatwindow;

import static standin.Digests.sha256;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.gionee.gameservice.ui.QuitGameCallback;
import com.gionee.gsp.GnEFloatingBoxPositionModel;

import java.util.UUID;

public class GamePlatform {

	public interface LoginListener {
		void onSuccess(AccountInfo account);

		void onError(Object error);

		void onCancel();
	}

	/** The app key of the current init; null before init. */
	static String appKey;

	public static void init(Activity activity, String appKey, GnEFloatingBoxPositionModel position) {
		GamePlatform.appKey = TextUtils.isEmpty(appKey) ? null : appKey;
	}

	/** The stand-in always asks, whatever the flag says. */
	public static void loginAccount(Activity activity, boolean flag, final LoginListener listener) {
		if (appKey == null) {
			Log.w("GamePlatform", "login: sdk not initialized");
			listener.onError("sdk not initialized");
			return;
		}
		String seed = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		final String userId = sha256("amigo|" + (TextUtils.isEmpty(seed) ? Build.FINGERPRINT : seed)).substring(0, 16).toUpperCase();
		final String nickName = "amigo_" + userId.substring(10).toLowerCase();
		new AlertDialog.Builder(activity)
				.setTitle("Amigo account")
				.setMessage("Sign in as " + nickName + "?")
				.setPositiveButton("Sign in", (d, which) -> {
					AccountInfo account = new AccountInfo();
					account.mUserId = userId;
					account.mPlayerId = sha256(userId + "|" + appKey).substring(0, 32);
					account.mNickName = nickName;
					account.mToken = UUID.randomUUID().toString().replace("-", "");
					listener.onSuccess(account);
				})
				.setNegativeButton("Cancel", (d, which) -> listener.onCancel())
				.setOnCancelListener(d -> listener.onCancel())
				.show();
	}

	public static void quitGame(Activity activity, final QuitGameCallback callback) {
		new AlertDialog.Builder(activity)
				.setTitle("Quit game")
				.setMessage("Quit the game?")
				.setPositiveButton("Quit", (d, which) -> callback.onQuit())
				.setNegativeButton("Cancel", (d, which) -> callback.onCancel())
				.setOnCancelListener(d -> callback.onCancel())
				.show();
	}
}

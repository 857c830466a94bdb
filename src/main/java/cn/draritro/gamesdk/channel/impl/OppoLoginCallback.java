package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;

import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.log.LogMode;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback of doLogin. A login goes on to fetch the token and ssoid (TokenCallback), then the
 * user's real-name age (OppoUserInfoLoader). A failed or cancelled login, or a failed fetch, fails
 * the login with -1.
 */
class OppoLoginCallback implements ApiCallback {

	final OppoChannel channel;
	final Activity activity;

	OppoLoginCallback(OppoChannel channel, Activity activity) {
		this.channel = channel;
		this.activity = activity;
	}

	@Override
	public void onSuccess(String loginData) {
		Logger.d(LogMode.LOGIN_REGISTER, "doLogin onSuccess msg : " + loginData);
		GameCenterSDK.getInstance().doGetTokenAndSsoid(new TokenCallback(this, loginData));
	}

	@Override
	public void onFailure(String resultMsg, int resultCode) {
		Logger.d(LogMode.LOGIN_REGISTER, "doLogin onFailure msg : " + resultMsg + " , code : " + resultCode);
		channel.callback.onLoginFail(-1);
	}

	/**
	 * Keeps the token and ssoid on the channel, where handleLoginResult reads them, then
	 * loads the user info.
	 */
	static class TokenCallback implements ApiCallback {

		final OppoLoginCallback loginCallback;
		final String loginData;

		TokenCallback(OppoLoginCallback loginCallback, String loginData) {
			this.loginCallback = loginCallback;
			this.loginData = loginData;
		}

		@Override
		public void onSuccess(String resultMsg) {
			try {
				JSONObject obj = new JSONObject(resultMsg);
				loginCallback.channel.token = obj.getString("token");
				loginCallback.channel.ssoid = obj.getString("ssoid");
			} catch (JSONException e) {
				onFailure(resultMsg, -1);
				return;
			}
			Logger.d(LogMode.LOGIN_REGISTER, "login doGetTokenAndSsoid.onSuccess.ssoid = " + loginCallback.channel.ssoid);
			new OppoUserInfoLoader(this).load(loginData);
		}

		@Override
		public void onFailure(String resultMsg, int resultCode) {
			Logger.d(LogMode.LOGIN_REGISTER, "doGetTokenAndSsoid onFailure msg : " + resultMsg + " , code : " + resultCode);
			loginCallback.channel.callback.onLoginFail(-1);
		}
	}
}

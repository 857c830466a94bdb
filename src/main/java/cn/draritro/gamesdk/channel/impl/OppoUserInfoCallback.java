/*
 * Handles the user-info reply at the end of the login chain, reaching the channel through
 * loader.tokenCallback.loginCallback.channel. A success message is parsed as an int and handed
 * with loginData to handleLoginResult as the age. Failure 1012 continues with age 0, 1013 reports
 * onLoginFail(-2) and shows the non-cancellable exit dialog, and other codes are only logged.
 */
package cn.draritro.gamesdk.channel.impl;

import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.log.LogMode;

import com.nearme.game.sdk.callback.ApiCallback;

class OppoUserInfoCallback implements ApiCallback {
	
	final OppoUserInfoLoader loader;
	final String loginData;
	
	OppoUserInfoCallback(OppoUserInfoLoader loader, String loginData) {
		this.loader = loader;
		this.loginData = loginData;
	}
	@Override
	public void onSuccess(String resultMsg) {
		try {
			Logger.d(LogMode.LOGIN_REGISTER,"doGetUserInfo onSuccess msg : " + resultMsg);
			// A message that is not a plain integer is printed, and the login then gets no
			// callback.
			int status = Integer.parseInt(resultMsg);
			loader.tokenCallback.loginCallback.channel.handleLoginResult(loginData, status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onFailure(String resultMsg, int resultCode) {
		Logger.d(LogMode.LOGIN_REGISTER,"doGetUserInfo onFailure msg : " + resultMsg + " , code : " + resultCode);
		if (resultCode == 1012) {
			loader.tokenCallback.loginCallback.channel.handleLoginResult(loginData, 0);
		} else if (resultCode == 1013) {//实名认证失败
			loader.tokenCallback.loginCallback.channel.callback.onLoginFail(-2);
			loader.tokenCallback.loginCallback.channel.showExitDialog(loader.tokenCallback.loginCallback.activity,"实名认证失败,不允许继续游戏");
		}
	}
}

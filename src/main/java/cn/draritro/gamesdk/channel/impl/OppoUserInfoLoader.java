package cn.draritro.gamesdk.channel.impl;

import com.nearme.game.sdk.GameCenterSDK;

/**
 * The last step of the Oppo login: asks for the user's real-name age, whose answer
 * OppoUserInfoCallback turns into the login result.
 */
class OppoUserInfoLoader {

	/** The step before, with the login it belongs to. */
	final OppoLoginCallback.TokenCallback tokenCallback;

	OppoUserInfoLoader(OppoLoginCallback.TokenCallback tokenCallback) {
		this.tokenCallback = tokenCallback;
	}

	void load(String loginData) {
		GameCenterSDK.getInstance().doGetVerifiedInfo(new OppoUserInfoCallback(this, loginData));
	}
}

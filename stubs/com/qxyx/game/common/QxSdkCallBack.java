/*
 * Stand-in for the Qx game SDK's result listener (com.qxyx.game.common.QxSdkCallBack): each SDK call answers
 * here with a message and a code, 0 for success.
 */
package com.qxyx.game.common;

public interface QxSdkCallBack {

	void initOnFinish(String msg, int code);

	void loginOnFinish(String msg, int code);

	/** An account switch in the SDK's account dialog; msg is the new account's login data. */
	void ReloginOnFinish(String msg, int code);

	void logoutOnFinish(String msg, int code);

	void exitViewOnFinish(String msg, int code);

	void chargeOnFinish(String msg, int code);
}

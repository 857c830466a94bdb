/* Stand-in for the Gionee (Amigo) game SDK's pay result listener (see GamePayManager). */
package com.gionee.gamesdk.floatwindow;

public interface GamePayCallBack {
	void onCreateOrderSuccess(String outOrderNo);

	void onPayFail(Exception reason);

	void onPaySuccess();
}

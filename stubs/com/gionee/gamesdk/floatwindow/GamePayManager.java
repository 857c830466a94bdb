/*
 * Stand-in for the Gionee (Amigo) game SDK's payment. pay reads the order data (the JSON channel result of the
 * game server's order, which names out_order_no), reports the order, and shows the pay dialog ("Pay" / "Cancel").
 * It is a billing stand-in: Pay answers onPayFail (unpaid) unless a test called setPaid(true). Before init, or
 * with unreadable order data, it answers onPayFail at once.
 */
package com.gionee.gamesdk.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePayManager {

	private static final GamePayManager INSTANCE = new GamePayManager();
	private static boolean paid;

	/** For tests only: the billing stand-in answers paid when true, unpaid (the default) when false. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static GamePayManager getInstance() {
		return INSTANCE;
	}

	public void pay(Activity activity, String orderData, final GamePayCallBack callBack) {
		String orderNo;
		try {
			orderNo = new JSONObject(String.valueOf(orderData)).getString("out_order_no");
		} catch (JSONException e) {
			orderNo = "";
		}
		if (GamePlatform.appKey == null || orderNo.isEmpty()) {
			Log.w("GamePayManager", "pay: sdk not initialized, or no out_order_no in " + orderData);
			callBack.onPayFail(new Exception("order data invalid"));
			return;
		}
		callBack.onCreateOrderSuccess(orderNo);
		new AlertDialog.Builder(activity)
				.setTitle("Amigo pay")
				.setMessage("Pay for order " + orderNo + "?")
				.setPositiveButton("Pay", (d, which) -> {
					if (paid) {
						callBack.onPaySuccess();
					} else {
						callBack.onPayFail(new Exception("not paid"));
					}
				})
				.setNegativeButton("Cancel", (d, which) -> callBack.onPayFail(new Exception("cancelled")))
				.setOnCancelListener(d -> callBack.onPayFail(new Exception("cancelled")))
				.show();
	}
}

package com.solrodor.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Device and network reads behind CCMirrorBridge.GetImei, GetMacAddress and GetNetworkState. When a
 * value cannot be read, each getter gives the same fallback as the bridge gives without an
 * activity: null, "02:00:00:00:00:00" and 0.
 */
class CCNetUtil {

	private static final String LogTag = "Unity";

	/**
	 * READ_PHONE_STATE is a runtime permission and is checked first. From API 29 the IMEI is kept
	 * for privileged apps, so the read gives null or throws a SecurityException, which gives null.
	 */
	static String GetImei(Activity act) {
		if (!CCMirrorUtil.checkPermission(act, Manifest.permission.READ_PHONE_STATE))
			return null;
		try {
			TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null)
				return null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				return tm.getImei();
			return tm.getDeviceId();
		} catch (SecurityException e) {
			Log.i(LogTag, "GetImei: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Reads the Wi-Fi MAC address (ACCESS_WIFI_STATE, granted at install). From API 23 the platform
	 * itself answers "02:00:00:00:00:00"; a missing value gives the same.
	 */
	static String GetMacAddress(Activity act) {
		String sMac = null;
		try {
			// The application context, because the Wi-Fi service kept by an activity leaks it below API 24.
			WifiManager wm = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (wm == null) ? null : wm.getConnectionInfo();
			if (info != null)
				sMac = info.getMacAddress();
		} catch (SecurityException e) {
			Log.i(LogTag, "GetMacAddress: " + e.getMessage());
		}
		if (sMac == null || sMac.isEmpty())
			return "02:00:00:00:00:00";
		return sMac;
	}

	/**
	 * The active network (ACCESS_NETWORK_STATE, granted at install): 0 none or not connected,
	 * 1 Wi-Fi, 2 mobile, 3 another transport (ethernet, bluetooth, VPN).
	 */
	static int GetNetworkState(Activity act) {
		try {
			ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
				return 0;
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return 1;
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				return 2;
			return 3;
		} catch (SecurityException e) {
			Log.i(LogTag, "GetNetworkState: " + e.getMessage());
		}
		return 0;
	}
}

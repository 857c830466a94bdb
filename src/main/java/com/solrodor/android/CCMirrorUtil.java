/*
 * Static helpers for the bridge: a token format that packs a method name and its arguments into
 * one string and splits arguments back out, process and package checks through ActivityManager,
 * device and display sizes, an app restart and a runtime permission check. The class keeps no
 * state beyond its fixed token strings and cannot be instantiated.
 */
package com.solrodor.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.util.List;

public class CCMirrorUtil {
		static private String[] StrSplitTokens={"{#t1}","{#t2}","{#t3}"};
		/**
		 * Regex forms of the tokens, escaped because braces are special in String.split patterns.
		 */
		static private String[] StringSplitTokenReg={"\\{#t1\\}","\\{#t2\\}","\\{#t3\\}"};
		/**
		 * Marks an argument that decodes to an empty string.
		 */
		static private String ParamEmpty = "{empty}";

	private CCMirrorUtil(){

	}
	static public String[] ArgsDecode(String sArgs) {
		if(sArgs == null) return new String[]{""};
		// Splits on {#t2} only; split drops trailing empty strings, so "a{#t2}{empty}{#t2}" gives
		// ["a", "{empty}"] and then ["a", ""]. Null input gives one empty argument.
		String[] args = sArgs.split(StringSplitTokenReg[1]);
		int param_count = args.length;
		for (int i = 0; i < param_count; i++) {
			String param = args[i];
			if(param.equals(ParamEmpty))
				args[i]="";
		}

		return args;
	}

	static public String EncodeBridgeMessage(String sMethod, String... sArgList ) {
		//格式 sMethod+"{#t1}"+ param1+"{#t2}"+param2+"{#t2}"...
		String strMsg = "";
		// Every argument, the last included, is followed by {#t2}, e.g. ("Foo", "a", "b") gives
		// "Foo{#t1}a{#t2}b{#t2}"; a null argument is written as "null".
		strMsg += sMethod +StrSplitTokens[0]; //插入tokens1
		for (String msg : sArgList) {
			strMsg += msg + StrSplitTokens[1];
		}
		return strMsg;
	}

	public static String GetCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager
				.getRunningAppProcesses();
		// Scans running processes for this pid; an empty string is returned when none matches.
		for (int i = 0; i < runningAppProcessInfos.size(); i++) {
			ActivityManager.RunningAppProcessInfo appProcess = runningAppProcessInfos
					.get(i);
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}

	public static String GetDeviceBrand() {return Build.BRAND;}

	public static String GetDeviceManufacturer() { return Build.MANUFACTURER;}

	public static String GetDeviceModel()  {return Build.MODEL;}

	public static Point GetDeviceRect(Activity act) {
		Point point = new Point();
		DisplayMetrics dm = new DisplayMetrics();
		// Real metrics include the areas taken by system bars.
		act.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		point.x = dm.widthPixels;
		point.y = dm.heightPixels;

		return point;
	}

	public static Point GetDisplayRect(Activity act) {
		Point point = new Point();
		Display display = act.getWindowManager().getDefaultDisplay();
		int API = android.os.Build.VERSION.SDK_INT;
		// getRealSize includes system decorations; below KitKat getSize gives the size without
		// them.
		if (API >= Build.VERSION_CODES.KITKAT) 
			display.getRealSize(point);
		else
			display.getSize(point);

		return point;
	}

	static public int IsAppAlive(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		// Returns 1 when the named process is in the foreground, 0 when it runs otherwise, and -1
		// when it is absent or the list is null.
		if (procInfos == null)
			return -1;
		for (int i = 0; i < procInfos.size(); i++) {
			ActivityManager.RunningAppProcessInfo appProcess = procInfos.get(i);
			if (appProcess.processName.equals(packageName)) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Log.i("CCMirrorUtil",String.format("the %s is running foreground",packageName));
					return 1;
				}
				else {
					Log.i("CCMirrorUtil",String.format("the %s is running",packageName));
					return 0;
				}
			}
		}
		Log.i("CCMirrorUtil",String.format("the %s is not running",packageName));
		return -1;
	}

	public static boolean IsAppProcess(Context context){
		String packageName = context.getPackageName();
		String processName = GetCurProcessName(context);
		// True only in the process whose name equals the package name, which is the app's default
		// process.
		if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
			return true;
		}
		return false;
	}

	public static void RestartApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Clears the existing task and starts the launch activity in a new one, then kills the
		// current process so the app starts fresh.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivities(new Intent[]{intent});
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static boolean checkPermission(Context context, String sPermissionName) {
		// Below Marshmallow permissions are granted at install time, so every check passes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		return context.checkSelfPermission(sPermissionName) == PackageManager.PERMISSION_GRANTED;
	}
}

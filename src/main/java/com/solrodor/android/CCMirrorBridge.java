/*
 * Exposes static entry points that the Unity side calls to reach Android services: permissions,
 * device, memory and disk info, package data, toasts and dialogs, notch fitting, store links,
 * local notifications, PNG export and a web view. InitApplication stores the application context
 * and InitActivity stores the activity and API level, and many methods return a fallback value or
 * do nothing while the one they need is still null. Some calls are not done here but handed to the
 * activity as message codes through DoActiveSendMessage. Results that arrive later go back to
 * Unity through CCMirrorActivity.SendMessageToUnity.
 */
package com.solrodor.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class CCMirrorBridge {

	/**
	 * When true, DebugWait pauses the calling thread for 5 s, which affects InitApplication and
	 * Exit because both call it.
	 */
	static public boolean mIsDebug;
    /**
     * Set only by InitActivity; methods that need an activity check it for null and then cast it
     * to CCMirrorActivity, so it must be of that type.
     */
    protected static Activity mActivity = null;
    /**
     * Set only by InitApplication; methods that read it directly without a null check need
     * InitApplication to have run first.
     */
    protected static Context mAppContext = null;
    /**
     * SDK level stored by InitActivity; until then it is 0, which makes GetMemoryStatus take its
     * pre-Jelly Bean branch.
     */
    public static int mCurrentApiVersion;
	/**
	 * Action set on every alarm intent, so the intent rebuilt in RemoveLocalNotification matches
	 * the one built by SetLocalNotification or SetRepeatLocalNotification for the same idx.
	 */
	protected static String NOTIFICATION_ACTION = "com.solrodor.android.notification";

    // common api
    static public boolean CheckPermission(String sPermission){
        // Returns false before InitApplication has stored a context.
        Context context = GetAppContext();
        if(context == null) return false;
        return CCMirrorUtil.checkPermission(context, sPermission);
    }

    static public boolean CheckPermissionCode(int nPermissionCode){
        Context context = GetAppContext();
        if(context == null) return false;
        // Maps the numeric code to a permission name; an unknown code yields null and is reported
        // as not granted.
        String sPermissionName = CCPermissionUtil.GetPermissionName(nPermissionCode);
        if(sPermissionName == null) return false;
        return CCMirrorUtil.checkPermission(context, sPermissionName);
    }

	/**
	 * 调试模式下等待5秒
	 */
    static public void DebugWait(){
    	if(mIsDebug){
    		try {
    			Thread.sleep( 1000 * 5 );
            } catch (InterruptedException e) {}
    	}
    }

	/**
	 * Forwards a message code to the stored activity; without an activity the call is dropped.
	 */
	public static void DoActiveSendMessage(int n) {
		Activity act = CCMirrorBridge.mActivity;
		if( act != null ){
			((CCMirrorActivity) act).SendActivityMessage(n);
		}
	}


	/**
	 * Same as the overload above, with an object payload handed to the activity along with the
	 * code.
	 */
	public static void DoActiveSendMessage(int n, Object obj) {
		Activity act = CCMirrorBridge.mActivity;
		if( act != null ){
			((CCMirrorActivity) act).SendActivityMessage(n, obj);
		}
	}

    public static Activity GetActivity(){	return mActivity;  }

	/**
	 * 返回 Application Context
	 */
    public static Context GetAppContext(){return mAppContext;}
    public static String GetAppName() {
        try {
            PackageManager packageManager = mAppContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mAppContext.getPackageName(), 0);
            // Resolves the label through its resource id; any failure, such as a label with no
            // resource id or no stored context, is caught and gives null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return mAppContext.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    static public String GetDeviceDisplayRect(){
		// Example: a 1080 by 2340 screen gives "1080|2340".
		return  String.format("%s|%s",CCMirrorActivity.screenWidth,CCMirrorActivity.screenHeight);
    }
    static public String GetDeviceInfo(){
        String sModel = CCMirrorUtil.GetDeviceModel();
        String sBrand = CCMirrorUtil.GetDeviceBrand();
        String sManufacturer = CCMirrorUtil.GetDeviceManufacturer();
        String sRet = null;
        String sModelPart = "";

        // the model is only reported when manufacturer and brand are known
        if( sManufacturer !=null ){
	        if( sBrand != null && sModel != null ){
	        	sModelPart = sModel;
	        }
        }

		// Fields are joined with "|,"; e.g. model Pixel 5, brand google, manufacturer Google gives
		// "Pixel 5|,google|,Google", while a null brand gives "|,null|,Google".
		sRet = String.format("%s|,%s|,%s", sModelPart,sBrand,sManufacturer );

        return sRet;
    }
	//获取指定路径所在磁盘的剩余空间(MB)
	public static String GetDiskSpaceFreeSize(String sPath) {
		try {
			StatFs statFs = new StatFs(sPath);
			// Bytes available to this app are turned into whole megabytes by integer division,
			// e.g. 5368709120 bytes gives "5120"; any error, including a path that does not exist,
			// returns an empty string.
			long freeSize = statFs.getAvailableBytes();
			return String.format("%d", freeSize / 1024 / 1024);
		}catch(Throwable th){
			return  "";
		}
	}

	/**
	 * Delegates to CCNetUtil with the stored activity; null when no activity is stored.
	 */
	static public String GetImei(){
		Activity act = mActivity;
		if (act != null) {
			return CCNetUtil.GetImei(act);
		}
		return null;
	}

	static public String GetMacAddress(){
		Activity act = mActivity;
		if (act != null) {
			return CCNetUtil.GetMacAddress(act);
		}
		// Fixed address returned when no activity is stored.
		return "02:00:00:00:00:00";
	}

	//GetMemoryStatus			返回结果以逗号分割,4个值,依次为：
	//1 系统总内存 MB
	//2 系统可用内存 MB
	//3 系统低内存阈值 MB
	//4 当前进程占用内存(PSS) MB
	static public String GetMemoryStatus(){
		// Needs a stored application context; byte figures are divided by 1048576 to get
		// megabytes, e.g. 2147483648 bytes gives 2048.0.
		ActivityManager activityManager = (ActivityManager)mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		// One-element array because getProcessMemoryInfo takes a list of pids; it stays 0 unless a
		// pid is found below.
		int[] PId = new int[1];
		int pid;
		double dMemTotal = 0;
		double dMemFree = mi.availMem/1048576.0;
		double dMemMax = mi.threshold/1048576.0;

		// Branches on the level saved by InitActivity; totalMem is read only from Jelly Bean on,
		// and older devices take the total from /proc/meminfo.
		if(mCurrentApiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			String strLine = "";
			int nTotalMem = 0;
			FileReader fr = null;
			BufferedReader br = null;

			try {
				fr = new FileReader("/proc/meminfo");
				br = new BufferedReader(fr, 8192);
				strLine = br.readLine();
				br.close();
				fr.close();

				// Takes the text between ':' and the first 'k' of the first line, e.g. "MemTotal:
				// 2048000 kB" gives 2048000 kB, which becomes 2000.0 MB; an IOException leaves the
				// total at 0.
				String totalKb = strLine.substring(strLine.indexOf(':') + 1, strLine.indexOf('k')).trim();
				nTotalMem = Integer.parseInt(totalKb);
				dMemTotal = (float) (nTotalMem / 1024.0);
			}catch (IOException e){

			}

			// Finds this app's pid by comparing process names with the package name, ignoring
			// case.
			for (android.app.ActivityManager.RunningAppProcessInfo proc : activityManager.getRunningAppProcesses()) {
				if(proc.processName.compareToIgnoreCase(mAppContext.getPackageName())==0){
					pid = proc.pid;
					PId[0] = pid;
					break;
				}
			}
		}else{
			dMemTotal = mi.totalMem/1048576.0;

			android.app.ActivityManager.RunningAppProcessInfo processInfoByPid = new android.app.ActivityManager.RunningAppProcessInfo();
			// Fills the info for the calling process, which supplies its pid.
			ActivityManager.getMyMemoryState(processInfoByPid);
			pid = processInfoByPid.pid;
			PId[0] = pid;
		}



		Debug.MemoryInfo[] memoryInfos =activityManager.getProcessMemoryInfo(PId);
		// Total PSS is reported in kB, so dividing by 1024 gives MB.
		double mem = memoryInfos[0].getTotalPss();
		double per = mem/1024.0;
		// Four comma-separated values, each printed with six decimals, in the order listed above.
		return String.format("%f,%f,%f,%f", dMemTotal ,dMemFree   , dMemMax , per);
	}

	static public int GetNetworkState(){
		Activity act = mActivity;
		if (act != null) {
			return CCNetUtil.GetNetworkState(act);
		} else {
			// 0 is returned when no activity is stored.
			return 0;
		}
	}

    static public String GetPackageName(){
		// Empty string before InitApplication and when the package lookup fails.
		if (mAppContext == null)
			return "";
    	String package_name = "";
		try {
			PackageManager manager = mAppContext.getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(mAppContext.getPackageName(), 0);
			package_name = info.packageName;

		} catch (PackageManager.NameNotFoundException ex) {
			Log.e("", ex.getMessage());
		}
    	return package_name;
    }

    static public String GetPfTitle(){
		return CCSDKExchange.getInstance().GetStrNamePf();
    }

	/**
	 * 返回应用缓存目录的绝对路径
	 * @return String
	 */
	static public String GetTempDirectory() {return mAppContext.getCacheDir().getAbsolutePath();}

	static public String GetUUID(){
		// A new random UUID on every call, so a caller that needs a stable id has to keep the
		// first one.
		return UUID.randomUUID().toString();
	}

	public static int GetUnityPlayerViewHeight(){
		int nHeight = 0;
		try {
			// Height of the visible window frame around the Unity view, which leaves out areas
			// such as the status bar; any exception, including no stored activity, gives 0.
			Rect r = new Rect();
			((CCMirrorActivity)CCMirrorBridge.GetActivity()).mUnityPlayer.getView().getWindowVisibleDisplayFrame(r);
			nHeight = r.height();
		}catch(Exception e){}
		return nHeight;
	}

    //获取版本号
    public static int GetVersionCode() {
		try {
			Context context = mAppContext;
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// 0 is returned when the lookup fails or no context is stored.
			return pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
      	return 0;
   }
   //获取版本名称
   public static String GetVersionName() {
		if (mAppContext == null)
			return "";
		String version_name = "";
		try {
			PackageManager manager = mAppContext.getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(mAppContext.getPackageName(), 0);
			// Empty string before InitApplication or when the lookup fails.
			version_name = info.versionName;

		} catch (PackageManager.NameNotFoundException ex) {
			Log.e("", ex.getMessage());
		}
		return version_name;
   }

	/**
	 * Must run before GetMemoryStatus, since it stores the API level that method branches on.
	 */
	public static  void InitActivity(Activity act){mActivity = act;
		mCurrentApiVersion =android.os.Build.VERSION.SDK_INT;
		Log.i("CCMirrorBridge","curApiVersion="+mCurrentApiVersion);
	}
    public static  void InitApplication(Context context){
    	// Waits before storing the context, so in debug mode startup pauses 5 s while the context
    	// is still null.
    	CCMirrorBridge.DebugWait();
    	mAppContext = context;
    }

    //判断 assets 中是否存在指定文件
	public static boolean  IsAssetFileExist(String assetFileName){

		// Returns false when no activity is stored; existence is tested by opening the asset, and
		// any IOException, such as a missing file, gives false.
		CCMirrorActivity  activity = (CCMirrorActivity)CCMirrorBridge.GetActivity();
		if(activity==null)return false;
		AssetManager assetManager = activity.getResources().getAssets();
		boolean bRet = false;
		try {
			InputStream in  = assetManager.open(assetFileName);
			in.close();
			bRet = true;
		} catch (IOException e) {

		}
		return bRet;
	}

	public static boolean IsIntentSafe(Activity act,Uri uri) {
		// 检查是否有 Activity 能处理该 Uri
		Intent mapCall = new  Intent(Intent.ACTION_VIEW, uri);
		PackageManager packageManager = act.getPackageManager();
		// The Uri counts as openable when at least one installed activity resolves ACTION_VIEW for
		// it.
		List activities = packageManager.queryIntentActivities(mapCall, 0);
		boolean isIntentSafe = activities.size() > 0;
		return isIntentSafe;
	}

	public static void MessageBox(String strText, String strTitle, boolean bFadeOut) {
		final String aftertext = new String(strText);
		final String title = new String(strTitle);
		// The title goes in brackets before the text, e.g. title Info and text Saved gives
		// "[Info]Saved"; both strings must be non-null, or the copies above throw.
		String show = "[" + title + "]"+aftertext;

		// Both branches show the same long toast on a new thread with its own looper, whatever
		// bFadeOut is.
		if (bFadeOut == true){new Thread(){
				public void run() {
					// A Toast needs a Looper on the thread that creates it, so the new thread
					// prepares one and runs it until the toast is over.
					Looper.prepare();
					Toast.makeText(mAppContext, show, Toast.LENGTH_LONG).show();
					QuitLooperAfterToast();
					Looper.loop();}}.start();
		} else {new Thread(){
			public void run() {
				Looper.prepare();
				Toast.makeText(mAppContext, show, Toast.LENGTH_LONG).show();
				QuitLooperAfterToast();
				Looper.loop();}}.start();
		}
	}

	/**
	 * Quits the calling thread's looper after 10 s, when a long toast (3.5 s) shown from it is
	 * over even if it waited behind others, so the thread ends.
	 */
	private static void QuitLooperAfterToast() {
		// Must be called after Looper.prepare on the same thread, since it posts the quit to that
		// thread's looper.
		final Looper looper = Looper.myLooper();
		new Handler(looper).postDelayed(new Runnable() {
			public void run() {
				looper.quit();
			}
		}, 10000);
	}

    /**
     * 显示消息对话框
     *
     * @param strText       对话框显示的信息
     * @param strTitle  	对话框的标题
     */
    public static void MessageWnd(String strText, String strTitle) {
        // Returns at once when no activity is stored; otherwise the dialog is built on the UI
        // thread.
        final Activity activity = mActivity;
        if(activity == null) return;
		final String aftertext = new String(strText);
		final String title = new String(strTitle);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title)
						.setMessage(aftertext)
						.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The only button restarts the app, and the dialog is not
								// cancelable, so it cannot be dismissed any other way.
								CCMirrorUtil.RestartApp(GetAppContext());
							}
						}).setCancelable(false).show();
			}
		});
	}

    public static void NotchFit(String szNotchScreenType){
    	// FULL_SCREEN is kept when the name is null or matches no constant, since valueOf then
    	// throws and the exception is swallowed.
    	NotchScreenType eNotchScreenType = NotchScreenType.FULL_SCREEN;
    	try {
			eNotchScreenType = NotchScreenType.valueOf( szNotchScreenType );
    	}catch (Exception e){
    	}

		Log.i("CCMirrorBridge", "NotchScreenType="+eNotchScreenType.name());
		// Uses the stored activity directly; the callback sends the enable flag, notch width,
		// notch height and manufacturer to Unity as strings under OnNotchFit.
		NotchFit.fit(mActivity,eNotchScreenType, new OnNotchCallBack() {
			@Override
			public void onNotchReady(NotchProperty notchProperty) {
				CCMirrorActivity.SendMessageToUnity("OnNotchFit",  Boolean.toString(notchProperty.isNotchEnable()),  Integer.toString(notchProperty.getNotchWidth()), Integer.toString(notchProperty.getNotchHeight()), notchProperty.getManufacturer());
			}

		});
		((CCMirrorActivity)GetActivity()).setViewSystemUiVisibility();
    }

	public static void NotchFitUnUse(){NotchFit.fitUnUse(mActivity);}

	public static void OnNotchFit(String szNotchScreenType) {
    	// Hands the type name to the activity under ACTIVITY_MESSAGE_NOTCHFIT instead of fitting
    	// here.
    	CCMirrorBridge.DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_NOTCHFIT,szNotchScreenType);
	}

	public static void OnNotchFitUnUse() {
		CCMirrorBridge.DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_NOTCHFIT_UNUSE);
	}

	public static boolean OpenAppStore(String sLocation , String sPackageName) {
		Activity activity = mActivity;
		if (activity == null)
			return false;
		String uri = String.format("market://details?id=%s",(sLocation == null || sLocation.length() == 0) ? mAppContext.getPackageName() : sLocation);
		Uri mUri =  Uri.parse(uri);
		// Returns false when no installed activity can open the market Uri.
		if(!IsIntentSafe(activity, mUri))
			return false;

		Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// A non-empty package name limits the intent to that app; if it cannot handle the Uri,
			// startActivity throws and false is returned.
			if (sPackageName != null && sPackageName.length() > 0)
				intent.setPackage(sPackageName);
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 本地推送
	public static void RemoveAllLocalNotifications(){
		Context context = CCMirrorBridge.GetAppContext();
		if (context == null) return;

		Log.i("Unity", "RemoveAllLocalNotifications ");
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notifications this app has posted; scheduled alarms stay in place.
		notificationManager.cancelAll();
	}

	public static void RemoveLocalNotification(int idx){
		Activity activity = CCMirrorBridge.GetActivity();
		if (activity == null) return;

		Log.i("Unity", "RemoveLocalNotification ");
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		Intent myintent = new Intent(activity,CCNotificationReceiver.class );
		myintent.setAction(NOTIFICATION_ACTION);
		// Rebuilds the same component, action and request code idx used when scheduling, so the
		// alarm for that idx is matched and cancelled; extras play no part in the match.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, idx, myintent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
	}

	//report user data
	public static void ReportUserData(String sKey, String sVal){
		CCSDKExchange.getInstance().ReportUserData(sKey, sVal);
	}

	/**
	 * 将 PNG 图片保存到外部存储并通知媒体库扫描
	 * @param sSrcFilePath 源 PNG 文件路径
	 * @param sDstFileName 相对外部存储根目录的目标路径
	 * @param sTip 保存成功后显示的提示, 为空则不显示
	 */
	public static void SavePngToPhoto( final String sSrcFilePath, final String sDstFileName, final  String sTip )
	{
		Activity activity = GetActivity();
		if(activity == null) return ;
		// All work runs on the UI thread of the stored activity; the outcome goes to Unity as
		// "true" or "false" under OnSavePngToPhoto.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				boolean bRet = true ;
				FileOutputStream fos = null ;
				try {
					bm = BitmapFactory.decodeFile(sSrcFilePath);
					// sDstFileName is appended to the external storage path as is, so it needs a
					// leading separator, e.g. "/Pictures/a.png".
					File destFile = new File( Environment.getExternalStorageDirectory() + sDstFileName ) ;
					String newFilePath = destFile.getParent();
					File destParentFile = new File( newFilePath );
					if( !destParentFile.exists() ){
						// Creates any missing parent directories before the output file is opened.
						destParentFile.mkdirs();
					}

					fos =  new  FileOutputStream(destFile);
					// A source that cannot be decoded leaves bm null, and the exception from
					// compress marks the save as failed.
					bm.compress(Bitmap.CompressFormat. PNG ,  100 ,  fos);
					fos.flush();
				} catch (Exception e) {
					e.printStackTrace();
					bRet = false ;
				}
				finally
				{
					if( fos != null )
					{
						try
						{
							fos.close();
						}
						catch( Exception ex )
						{
							bRet = false ;
                            ex.printStackTrace();
						}
					}
					if( bm != null )
						bm.recycle();
				}

				// 通知媒体库扫描新文件
				activity.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , Uri.parse( "file://" + Environment.getExternalStorageDirectory() + sDstFileName )));

				// The tip is shown only after a successful save and only when it is non-empty.
				if( bRet && sTip != null && !sTip.isEmpty() ){
					Toast toast = Toast.makeText(activity,  sTip, Toast.LENGTH_SHORT);
					toast.show() ;
				}
				CCMirrorActivity.SendMessageToUnity( "OnSavePngToPhoto" , String.valueOf(bRet ) );
			}
		});
	}

	static public void SetLocalNotification(int idx,String strTitle, String strContext, int sendTimeGap){
		Activity activity = CCMirrorBridge.GetActivity();
		if (activity == null) return;

		Log.i("Unity", "SetLocalNotification " + idx + "|" + strTitle + " |" + strContext + "|"+sendTimeGap);
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		Intent myintent = new Intent(activity,CCNotificationReceiver.class );
		myintent.setAction(NOTIFICATION_ACTION);
		myintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		myintent.putExtra("title", strTitle);
		myintent.putExtra("msg", strContext);
		myintent.putExtra("idx", idx);

		// Seconds become milliseconds in long arithmetic so large gaps do not overflow int, e.g.
		// 60 gives a trigger 60000 ms after the current wall-clock time.
		long delayTime = sendTimeGap*1000L;
		int API = android.os.Build.VERSION.SDK_INT;
		// From Marshmallow setExact asks for the exact trigger time; FLAG_UPDATE_CURRENT puts the
		// new extras into an existing alarm with the same idx.
		if (API >= android.os.Build.VERSION_CODES.M) {
			am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, PendingIntent.getBroadcast(activity, idx, myintent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, PendingIntent.getBroadcast(activity, idx, myintent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	static public void SetRepeatLocalNotification(int idx,String strTitle, String strContext, int sendTimeGap, int dalayTime){
		Activity activity = CCMirrorBridge.GetActivity();
		if (activity == null) return;

		Log.i("Unity", "SetRepeatLocalNotification " + idx + "|" + strTitle + " |" + strContext + "|"+sendTimeGap + "|" +dalayTime);
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		Intent myintent = new Intent(activity,CCNotificationReceiver.class );
		myintent.setAction(NOTIFICATION_ACTION);
		myintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		myintent.putExtra("title", strTitle);
		myintent.putExtra("msg", strContext);
		myintent.putExtra("idx", idx);

		long firstTime = sendTimeGap*1000L;		// 首次发送通知的延迟
		// Repeat interval in ms, e.g. 86400 gives a daily repeat.
		long secondTime = dalayTime*1000L;

		int API = android.os.Build.VERSION.SDK_INT;
		if (API >= android.os.Build.VERSION_CODES.M) {
			// From Marshmallow the repeat is inexact, so the system may shift each delivery; the
			// same idx replaces any earlier alarm.
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + firstTime, secondTime, PendingIntent.getBroadcast(activity, idx, myintent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + firstTime, secondTime, PendingIntent.getBroadcast(activity, idx, myintent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	public static void ShowToast(String txt) {
		// Null or empty text, or no stored activity, shows nothing.
		if(txt==null || txt.isEmpty())return;

		Activity activity = mActivity;
		if(activity == null) return;
		Toast  toast = Toast.makeText( activity,  txt, Toast.LENGTH_LONG );
		toast.show() ;
	}

	// WebView  相关
	public static void WebViewCreate(){ CCWebViewUtil.getInstance().createWebView(); }
	/**
	 * Each WebView call forwards its arguments to the single CCWebViewUtil instance.
	 */
	public static void WebViewDestroy(){ CCWebViewUtil.getInstance().destroyWebView(); }
	public static void WebViewLoadUrl(String url){ CCWebViewUtil.getInstance().loadUrl(url); }
	public static void WebViewSetMargins(int left, int top, int right, int bottom){ CCWebViewUtil.getInstance().setWebViewMargins(left,top,right,bottom); }
	public static void WebViewSetVisibility(boolean bShow){ CCWebViewUtil.getInstance().setWebViewVisibility(bShow); }


	/**
	 * Back presses are handed to the activity as a message rather than handled here.
	 */
	public static void onBackPressed() {CCMirrorBridge.DoActiveSendMessage( CCMirrorActivity.ACTIVITY_MESSAGE_BACKPRESSED);}
	/**
	 * The int is boxed and passed to the activity as the message object.
	 */
	public static void DoShowSplash(int unitySplash) {CCMirrorBridge.DoActiveSendMessage( CCMirrorActivity.ACTIVITY_MESSAGE_SPLASH_SHOW , unitySplash);}
	public static void Exit(){
		Log.i("CCMirrorBridge","exit=0");
		DebugWait();
		// Waits first in debug mode, then ends the process; killProcess is reached only if exit
		// returns.
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

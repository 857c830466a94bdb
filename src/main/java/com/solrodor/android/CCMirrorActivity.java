/*
 * Extends the Unity player activity to run the game fullscreen, show splash images until the game
 * reports ready, and pass requests between native code and Unity. Requests arrive as integer
 * message codes on m_activityHandler, which hands each one to OnActivityMessage on the looper of
 * the thread that built the activity. Calls to Unity go through SendMessageToUnity, which encodes
 * a function name and arguments for the RootGame object. Screen size is cached in static fields
 * and refreshed on configuration changes. The CCFileObserverMgr observer is registered only while
 * it is opened and the activity is resumed.
 */
package com.solrodor.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class CCMirrorActivity extends UnityPlayerActivity
{
	/**
	 * Created lazily by openSysShotObserver and then reused; while it is null, start and stop do
	 * nothing.
	 */
	protected CCFileObserverMgr mSysShotObserver;
	public static final int ACTIVITY_MESSAGE_EXIT = 1;
	public static final int ACTIVITY_MESSAGE_BACKPRESSED=11;
	public static final int ACTIVITY_MESSAGE_GAME_READY=12;
	public static final int ACTIVITY_MESSAGE_NOTCHFIT=13;			// 刘海屏默认适配
	public static final int ACTIVITY_MESSAGE_NOTCHFIT_UNUSE=14;		// 刘海屏不再适配
	public static final int ACTIVITY_MESSAGE_SPLASH_SHOW=15;		// 显示启动图
	public static final int ACTIVITY_MESSAGE_SPLASH_NEXT=16;		// 启动下一张启动图
	public static final int ACTIVITY_MESSAGE_SPLASH_DISAPPEAR=17;	// 启动图消失
	public static final int ACTIVITY_MESSAGE_PERMISSION=18;			// 敏感权限适配
	
	/**
	 * No case below handles this code, so it falls to default and is dropped unless a subclass
	 * overrides OnActivityMessage.
	 */
	public static final int ACTIVITY_MESSAGE_USER=200;

	/**
	 * Parallel to mSplashTypeList, so entry i of each array describes the same splash.
	 * InitSplashInfo runs before the splash view copies both arrays, which lets a subclass replace
	 * them there.
	 */
	protected String[] mSplashNameList = new String[] {
			"ic_splash","ic_splash2"
	};	// 启动图表
	protected int[] mSplashTypeList = new int[] {
			CCSplashView.SPLASH_IMAGE_RES,
			CCSplashView.SPLASH_IMAGE_RES,
	};	// 启动图对应类型
	private CCSplashView mSplashView = null;
	/**
	 * Set in onCreate and updated in onConfigurationChanged; AddViewToUnityPlayer sizes added
	 * views with these values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	private static final String LogTag = "Unity";
	
	public static boolean SdkBoolCallStatic(String sJsonParam)
	{
		boolean isok = false;

		return isok;
	}
	
	public static void SdkCallStatic(String  sJsonParam)
	{
		
	}
	
	public static int SdkIntCallStatic(String  sJsonParam)
	{
		
		return 0;
	}
	
	public static String SdkStringCallStatic(String  sJsonParam)
	{
		String sRet = "";
		
		return sRet;
	}

	/**
	 * The argument is ignored; the game-ready code goes out through CCMirrorBridge, and once it
	 * reaches OnActivityMessage it closes the splash.
	 */
	public static void DoGameReady(String  sJsonParam){
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_GAME_READY);
	}
	
	/**
	 * The raw string becomes the message object, which OnRequestPermission casts back to String
	 * and parses.
	 */
	public static void DoRequestPermission(String sJsonParam){
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_PERMISSION, sJsonParam);
	}


	/**
	 * For example, ("OnScreenResize", "1080", "2340") is encoded into one string and delivered as
	 * the single argument of OnBridgeMessage.
	 */
	public static void SendMessageToUnity(String sFuncName,String ... sParam)
	{
		String sParamStr = CCMirrorUtil.EncodeBridgeMessage(sFuncName,sParam);
		SendToUnityBridgeRoot("OnBridgeMessage",sParamStr);
	}
	/**
	 * A null function name becomes "empty" and null data becomes "", so UnitySendMessage always
	 * receives two strings.
	 */
	public static void SendToUnityBridgeRoot(String sFuncName, String data){
		String szObj = "";
		String szFuncName = "empty";
		if (sFuncName !=null)
		{
			szFuncName = sFuncName;
		}

		if (data !=null)
		{
			szObj = data;
		}

		UnityPlayer.UnitySendMessage("RootGame", szFuncName, szObj);
	}

	 /**
	  * Reapplies the fullscreen flags each time the window regains focus, for example after
	  * returning from another app.
	  */
	 public void onWindowFocusChanged(boolean hasFocus) {
		 if (hasFocus) {
		 setViewSystemUiVisibility();
		 }
		 super.onWindowFocusChanged(hasFocus);
		 }
		 /**
		  * Restores the fullscreen flags after a volume key is released; the event is still passed
		  * on to the superclass.
		  */
		 @Override
		 public boolean onKeyUp(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
		 || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		 setViewSystemUiVisibility();
		 }
		 return super.onKeyUp(keyCode, event);
		 }
		 /**
		  * Overriding dispatchMessage sends every message, including posted Runnables, to
		  * OnActivityMessage instead of its callback, so only what and obj are used.
		  */
		 private Handler m_activityHandler = new Handler() {
			 @Override
			 public void dispatchMessage(Message msg)
			 {
				 OnActivityMessage(msg);
			 }
		 };
		 
		 /**
		  * Results reach CCPermissionUtil only when GetSdkType returns 0; a subclass returning any
		  * other value takes over result handling.
		  */
		 @Override
		  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (GetSdkType() == 0){
				CCPermissionUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, permissionGrantCallback);
			}
		  }
		 /**
		  * Shared by the request and result paths; a granted request triggers no action here.
		  */
		 CCPermissionUtil.PermissionGrant permissionGrantCallback = new CCPermissionUtil.PermissionGrant() {
			 @Override
			 public void onPermissionGranted(int requestCode) {
			 }

		 };
		 /**
		  * Order matters: the bridge is initialised before the device size is read, and
		  * InitSplashInfo runs before the first splash at index 0 is shown.
		  */
		 protected void onCreate(Bundle savedInstanceState)
		 {
			 super.onCreate(savedInstanceState);
			 setViewSystemUiVisibility();
				
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				CCMirrorBridge.InitActivity(this);
				// 获取屏幕尺寸
				 Point rect = CCMirrorUtil.GetDeviceRect(this);
				 screenWidth = rect.x;
				 screenHeight = rect.y;
				 Log.i(LogTag,"----> device origin rect="+screenWidth+"x"+screenHeight);
					 
				InitSplashInfo();
				OnSplashShow(0);
		 }
		 
		/**
		 * NOTCHFIT needs a non-null obj because toString is called on it, and SPLASH_SHOW needs an
		 * Integer obj, because unboxing a null throws.
		 */
		protected void OnActivityMessage(Message msg)
		{
			switch (msg.what) {
				case ACTIVITY_MESSAGE_EXIT:
					OnExit();
					break;
				case ACTIVITY_MESSAGE_BACKPRESSED:
					onBackPressed();
					break;
				case ACTIVITY_MESSAGE_GAME_READY:
					// 游戏准备完毕
					CloseSplash();
					break;
				case ACTIVITY_MESSAGE_NOTCHFIT:
					// 刘海屏适配
					OnNotchFit(msg.obj.toString());
					break;
				case ACTIVITY_MESSAGE_NOTCHFIT_UNUSE:
					// 刘海屏不再适配
					OnNotchFitUnUse();
					break;
				case ACTIVITY_MESSAGE_SPLASH_SHOW:
					// 启动图显示
					OnSplashShow((Integer)msg.obj);
					break;
				case ACTIVITY_MESSAGE_SPLASH_NEXT:
					// 启动下一张启动图
					OnSplashNext();
					break;
				case ACTIVITY_MESSAGE_SPLASH_DISAPPEAR:
					// 启动图消失
					OnSplashDisappear();
					break;
				case ACTIVITY_MESSAGE_PERMISSION:
					OnRequestPermission(msg);
					break;

				default:
					break;
			}
		}

		protected int GetSdkType(){
			return 0;
		}

		protected void OnNotchFit(String strNotchScreenType){
			// 异形屏适配
			CCMirrorBridge.NotchFit(strNotchScreenType);
		}
		protected void OnNotchFitUnUse(){
			// 异形屏不再使用适配
			CCMirrorBridge.NotchFitUnUse();
		}

		/**
		 * The last decoded item is the request code. If decoding gives ["3", "", "5", "101"], the
		 * empty item is skipped, 3 and 5 are mapped to permission names, and "101" is the code.
		 * With one item or none the loop does not run and the method returns. A non-numeric type
		 * throws NumberFormatException.
		 */
		protected void OnRequestPermission(Message msg){
			String requestParam = (String) msg.obj;
			String[] split = CCMirrorUtil.ArgsDecode(requestParam);
			ArrayList<String> permissionApply = new ArrayList<String>();
			// 最后一项是请求码，前面的都是权限类型
			for (int i = 0, max = split.length - 1; i < max; i++) {
				if (!"".equals(split[i])){
					int type = Integer.parseInt(split[i]);
					String permission = CCPermissionUtil.GetPermissionName(type);
					if (permission != null && !permission.isEmpty()){
						permissionApply.add(permission);
					}
				}
			}
			// Returns without a request when no type maps to a name, so the request code is then
			// never used.
			int length = permissionApply.size();
			if (length == 0){
				return;
			}
			String requestCode = split[split.length - 1];
			CCPermissionUtil.requestMultiPermissions(this, permissionApply.toArray(new String[length]), requestCode, permissionGrantCallback);
		}

		protected void InitSplashInfo(){};
		
		/**
		 * The view and its splash info are set up only on the first call, so later changes to the
		 * arrays are not applied.
		 */
		public void OnSplashShow(int nCurrentIdx){
			if (mSplashView == null){
				mSplashView = new CCSplashView();
				mSplashView.SetActivity(this);
				mSplashView.SetSplashInfo(mSplashNameList, mSplashTypeList);
			}
			mSplashView.OnSplashShow(nCurrentIdx);
		}
		/**
		 * Next, disappear and close do nothing until OnSplashShow has created the view.
		 */
		public void OnSplashNext(){
			if (mSplashView == null){
				return;
			}
			mSplashView.OnSplashNext();
		}
		public void OnSplashDisappear(){
			if (mSplashView == null){
				return;
			}
			mSplashView.OnSplashDisappear();
		}
		public void CloseSplash(){
			if (mSplashView == null){
				return;
			}
			mSplashView.CloseSplash();
		}
		
		public void DoSendGameReadyMessage(){
			 SendActivityMessage(ACTIVITY_MESSAGE_GAME_READY);
		};

		// 发送启动图的下一张显示
		public void DoSendNextSplashMessage(){
			 SendActivityMessage(ACTIVITY_MESSAGE_SPLASH_NEXT);
		};

		// 发送启动图消失
		public void DoSendDisappearSplashMessage(){
			 SendActivityMessage(ACTIVITY_MESSAGE_SPLASH_DISAPPEAR);
		};
		

		/**
		 * Sends a null obj, so it must not be used for NOTCHFIT, SPLASH_SHOW or PERMISSION, whose
		 * handlers read obj.
		 */
		public void SendActivityMessage(int what)
	    {
		   	m_activityHandler.sendEmptyMessage(what); 
	    }
		
		public void SendActivityMessage(int what,Object msgObj)
	    {
	    	Message msg = new Message();
	    	msg.obj = msgObj;
	    	msg.what = what;
	   
	    	m_activityHandler.sendMessage(msg);
	    }
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			GetSdkType();

		}

		
		protected void OnExit()
		{
			CCMirrorBridge.Exit();
		}


		
		public void onBackPressed()
		{
			Log.i("CCMirrorActivity", "onBackPressed");

		}
		
		/**
		 * Unregisters the observer but leaves isSysShotOpen set, so onResume registers it again.
		 */
		protected void onPause()
		{
			stopSysShotObserver();
			super.onPause();
		}

		protected void onResume() {
			setViewSystemUiVisibility();

			startSysShotObserver();
			
			super.onResume();
		}
		
		/**
		 * isSysShotOpen records that a caller opened observing; isHasSysShotObserver records that
		 * the observer is actually registered. Registration needs both an open request and a
		 * resumed activity.
		 */
		protected boolean isHasSysShotObserver = false;
		protected boolean isSysShotOpen = false;
		public void openSysShotObserver(){
			if (isSysShotOpen){
				return;
			}
			if (null == mSysShotObserver){
				mSysShotObserver = new CCFileObserverMgr(CCMirrorBridge.GetAppContext());
			}
			isSysShotOpen = true;
			startSysShotObserver();
		}
		
		public void closeSysShotObserver(){
			if (!isSysShotOpen){
				return;
			}
			isSysShotOpen = false;
			stopSysShotObserver();
		}
		
		private void startSysShotObserver(){
			// 如果没有开，返回
			if (!isSysShotOpen){
				return;
			}
			// Does not register when IsAppAlive reports zero or less for this package.
			if ( CCMirrorUtil.IsAppAlive(this,getPackageName()) <= 0)
			{
				//app已经被销毁了
		    	 return;
			}
			// The flag prevents a second registration when onResume and openSysShotObserver both
			// run.
			if (!isHasSysShotObserver){
				if (mSysShotObserver == null){
					return;
				}
			
				isHasSysShotObserver = true;
				mSysShotObserver.registerFileObserver();
			}
		}
		
		private void stopSysShotObserver(){
			if (isHasSysShotObserver){
				if (mSysShotObserver == null){
					return;
				}
				isHasSysShotObserver = false;
				mSysShotObserver.unregisterFileObserver();
			}
		}
		
		public void setViewSystemUiVisibility()
		{
			setViewSystemUiVisibility(getWindow().getDecorView());
		}
		
		public void setViewSystemUiVisibility(View view)
		{
			if(view != null)
			{
				// Hides the status and navigation bars and lays content out behind them. Sticky
				// immersive mode shows the bars only briefly after a swipe.
				int fullScreen = View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN;

				view.setSystemUiVisibility(fullScreen);

			}
			
		}
		
		public boolean IsUnityPlayerValid()
		{
			return mUnityPlayer != null;
		}
		
		/**
		 * mUnityPlayer must be non-null here; callers can check IsUnityPlayerValid first.
		 */
		public void AddViewToUnityPlayer(ImageView pView)
		{
			mUnityPlayer.addView(pView,screenWidth,screenHeight);
			setViewSystemUiVisibility(pView);
		}
		
		public void RemoveViewFromUnityPlayer(ImageView pView)
		{
			mUnityPlayer.removeView(pView);
		}
		
		public void onConfigurationChanged(Configuration newConfig){
	    	super.onConfigurationChanged(newConfig);
	    		Point rect = CCMirrorUtil.GetDeviceRect(this);
				 int w = rect.x;
				 int h = rect.y;
				 // Unity is told only when the size actually changes. For example, a rotation from
				 // 1080x2340 to 2340x1080 sends OnScreenResize with "2340" and "1080".
				 if (screenWidth != w || screenHeight != h){
					 screenWidth = w;
					 screenHeight = h;
					 Log.i(LogTag,"----> screen size change , device origin rect="+screenWidth+"x"+screenHeight);
					 SendMessageToUnity("OnScreenResize",String.valueOf(screenWidth),String.valueOf(screenHeight));
				 }
	    }
		
		
}

/*
 * Singleton adapter that receives lifecycle and result callbacks through the CCSDKExchange
 * interface and forwards them to KKKGameSdk, casting the context from GetActivityContext to
 * Activity for the lifecycle calls. The application class calls attachBaseContext and
 * initApplication on the shared instance. The int-returning methods return 0 whatever the SDK
 * does.
 */
package platform.k3wan.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.tools.multidex.MultiDex;

import com.solrodor.android.CCSDKExchange;

public class k3wanSdkExchange extends CCSDKExchange {
	public k3wanSdkExchange()
	{
		
	}
	
	/**
	 * Created eagerly when the class loads, so getK3wanInstance never returns null and every
	 * caller, including the application class, works on one object.
	 */
	private static k3wanSdkExchange instance = new k3wanSdkExchange();
	public static k3wanSdkExchange getK3wanInstance()
	{
		return instance;
	}
	
	@Override
	public int OnSdkLoginSuccess(String strUserId) {
		super.OnSdkLoginSuccess(strUserId);
		return 0;
	}

	public int OnSdkPaySuccess(String productId) {
		return 0;
	}
	
	@Override
	public int ActivityOnCreate(Context jcontext) {
		super.ActivityOnCreate(jcontext);
		return 0;
	}
	
	public int ActivityOnBackPressed() 
	{
		return 0;
	}
	
	public int ActivityOnStart() {
		// A non-null context that is not an Activity makes this cast throw ClassCastException,
		// here and in the other lifecycle forwarders.
		KKKGameSdk.getInstance().onStart((Activity) GetActivityContext());
		return 0;
	}
	
	public int ActivityOnStop() {
		KKKGameSdk.getInstance().onStop((Activity)GetActivityContext());
		return 0;
	}
	
	public int ActivityOnDestroy() {
		KKKGameSdk.getInstance().onDestroy((Activity)GetActivityContext());
		return 0;
	}
	
	public int ActivityOnRestart() {
		KKKGameSdk.getInstance().onRestart((Activity)GetActivityContext());
		return 0;
	}
	
    public int ActivityOnPause() {
        KKKGameSdk.getInstance().onPause((Activity)GetActivityContext());
        return 0;
    }
    
    public int ActivityOnResume() {
        KKKGameSdk.getInstance().onResume((Activity)GetActivityContext());
        return 0;
    }

	public int ActivityOnNewIntent(Intent intent) {
		KKKGameSdk.getInstance().onNewIntent(intent);
		return 0;
	}

	public int ActiveOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		KKKGameSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		return 0;
	};

	public int ActivityOnActivityResult(int requestCode, int resultCode, Intent intent) {
		KKKGameSdk.getInstance().onActivityResult(requestCode,resultCode,intent);
		return 0;
	}
	
	public void ActivityOnWindowFocusChanged(boolean hasFocus)
	{
		KKKGameSdk.getInstance().onWindowFocusChanged();
	}
	
	public void initApplication(Application application)
	{
		KKKGameSdk.getInstance().initApplication(application);
	}
	
	public void attachBaseContext(Application application, Context base)
	{
		// Before Lollipop the runtime does not load secondary dex files by itself, so MultiDex is
		// installed before the SDK attaches and touches classes stored in them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			MultiDex.install(application);
        KKKGameSdk.getInstance().attachBaseContext(application, base);
	}
	
}

/*
 * Application subclass that runs game SDK and push setup only in the main process, the one whose
 * name equals the package name. The process name is looked up once in attachBaseContext, stored in
 * appName, and checked again in onCreate, which the platform calls afterwards; other processes
 * only log and return.
 */
package platform.k3wan.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.k3.gamesdk.push.KKKPushSdk;

import com.solrodor.android.CCMirrorBridge;

import java.util.Iterator;
import java.util.List;

public class k3wanMirrorApplication extends Application {

	private String appName ;
	
	/**
	 * Scans the running processes for the given pid and returns its process name, or an empty
	 * string when none matches or the lookup throws, so callers can compare the result without a
	 * null check.
	 */
	private String getAppName(int pID) { 
        String processName = null; 
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE); 
        List l = am.getRunningAppProcesses(); 
        Iterator i = l.iterator(); 
        PackageManager pm = this.getPackageManager(); 
        while(i.hasNext()) { 
       	  ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)(i.next()); 
            try {         
          	   if(info.pid == pID) { 
                      // getApplicationInfo throws when the process name is not an installed
                      // package name; the catch then skips the match, and the method ends by
                      // returning an empty string.
                      pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA)); 
                      processName = info.processName;
                      return processName; 
                } 
          } 
          catch(Exception e) { 
        } 
      } 
      return "";
    }

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		appName = getAppName(android.os.Process.myPid());
		if(!getPackageName().equals(appName))
		{
			Log.i("Application","not app proc | " + appName);
			return;
		}
		
		k3wanSdkExchange.getK3wanInstance().attachBaseContext(this, base);
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    	if(!getPackageName().equals(appName))
		{
    		if(appName == null)
    			appName = "";
			Log.i("Application","not app proc | " + appName);
			return;
		}
    	
    	Log.i("Application","onCreate");
    	// The shared exchange is initialised before its application-level hooks run, and only then
    	// are the bridge and push SDK set up.
    	k3wanSdkExchange.getK3wanInstance().Initialize(getApplicationContext());
    	k3wanSdkExchange.getK3wanInstance().ApplicationOnCreate();
    	
    	k3wanSdkExchange.getK3wanInstance().initApplication(this);	
		
		CCMirrorBridge.InitApplication(getApplicationContext());
		KKKPushSdk.getInstance().setDebugMode(false);
		KKKPushSdk.getInstance().initApplication(this);
    }
}

/*
 * Holds the application and activity contexts plus a "pf_title" string read from the application's
 * manifest meta-data, all exposed through getters. getInstance returns the most recently
 * constructed exchange, so an instance the app builds early takes the place of the lazily created
 * default for every caller. Initialize must run before GetAppContext or GetStrNamePf return
 * anything useful.
 */
package com.solrodor.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class CCSDKExchange {

    private  Context m_appContext = null;
    private Context m_activityContext = null;

    private  String m_strNamePf = "";
    private static class CCSDKExchangeInstance {
        private final static CCSDKExchange instance = new CCSDKExchange();
    }

    // The exchange the app created (e.g. a subclass singleton) is the one getInstance returns.
    private static volatile CCSDKExchange sCreated = null;
    /**
     * Every construction overwrites sCreated, including the holder's default, so the last instance
     * built is the one getInstance returns.
     */
    public CCSDKExchange() { sCreated = this; }

    public static CCSDKExchange getInstance() {
        if (sCreated != null) return sCreated;
        return CCSDKExchangeInstance.instance;
    }

    public int ActivityOnCreate(Context context) {

        m_activityContext = context;
        return 0;
    }
    public int ApplicationOnCreate() {

        return 0;
    }
    public int Initialize(Context context) {
        m_appContext = context;
        m_strNamePf = "";

        String packageName = context.getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);

            // A missing "pf_title" key leaves the field null rather than the empty default.
            m_strNamePf = appInfo.metaData.getString("pf_title");
        } catch (PackageManager.NameNotFoundException e) {
        }

        return 0;
    }


    public int OnSdkLoginSuccess(String strUserId) {

        return 0;
    }

    public void ReportUserData(String sKey, String sVal) {


        if (TextUtils.isEmpty(sKey) || TextUtils.isEmpty(sVal))
            return ;

        // The key serves as the log tag and the value as the message. A pair with an empty part is
        // skipped.
        Log.i(sKey, sVal);
    }

    public Context GetActivityContext() { return  m_activityContext;}
    public Context GetAppContext() { return  m_appContext;}
    public String GetStrNamePf() { return  m_strNamePf;}
}

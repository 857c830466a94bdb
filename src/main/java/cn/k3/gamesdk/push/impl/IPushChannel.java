/*
 * Hooks that each push channel implements: setup for the Application and for an Activity, a
 * version query, and the permissions to request at runtime.
 */
package cn.k3.gamesdk.push.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public interface IPushChannel {
    //初始化application
    void initApplication(Application application);

    //初始化activity
    void init(Activity activity);

    //获取推送SDK的版本
    String getChannelVersion(Context context);

    //获取需要动态申请的权限
    ArrayList<String> getDangerousPermissions();
}

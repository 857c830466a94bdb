/*
 * Forwards Android activity lifecycle events to listeners registered under an activity's fully
 * qualified class name, and counts how many activities are currently started. One shared instance
 * is created lazily by getInstance. That instance receives events only after it is registered with
 * the Application as its lifecycle callbacks. registerListener creates the map on first use, so
 * events that arrive before any registration see a null map and are ignored. onActivityCreated is
 * received but never forwarded.
 */
package cn.k3.gamesdk.push.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created by the first getInstance call and then returned by every later call.
     */
    private static ActivityLifecycleManager instance = null;

    /**
     * Keyed by Class.getName() of the activity. Stays null until the first registerListener call,
     * so every callback checks it for null first.
     */
    private HashMap<String, ActivityStateListener> listenerMap;
    /**
     * Net count of started activities that have not yet stopped: raised in onActivityStarted and
     * lowered in onActivityStopped. For example, two starts and one stop leave it at 1.
     */
    private int activeCount = 0;

    private ActivityLifecycleManager() {
        listenerMap = null;
    }

    public static ActivityLifecycleManager getInstance() {
        if(instance == null) {
            instance = new ActivityLifecycleManager();
        }

        return instance;
    }

    public void registerListener(String activityName, ActivityStateListener listener) {
        if(listenerMap == null) {
            listenerMap = new HashMap<String, ActivityStateListener>();
        }
        // HashMap.put replaces any listener already registered under the same name, so each
        // activity class has at most one listener.
        listenerMap.put(activityName, listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++activeCount;

        // The lookup uses the runtime class name, so an instance of a subclass does not reach a
        // listener registered under its parent's name.
        if(listenerMap != null && listenerMap.get(activity.getClass().getName()) != null) {
            listenerMap.get(activity.getClass().getName()).onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(listenerMap != null && listenerMap.get(activity.getClass().getName()) != null) {
            listenerMap.get(activity.getClass().getName()).onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(listenerMap != null && listenerMap.get(activity.getClass().getName()) != null) {
            listenerMap.get(activity.getClass().getName()).onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activeCount;

        if(listenerMap != null && listenerMap.get(activity.getClass().getName()) != null) {
            listenerMap.get(activity.getClass().getName()).onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if(listenerMap != null && listenerMap.get(activity.getClass().getName()) != null) {
            listenerMap.get(activity.getClass().getName()).onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(listenerMap != null && listenerMap.get(activity.getClass().getName()) != null) {
            listenerMap.get(activity.getClass().getName()).onActivityDestroyed(activity);
        }
    }
}

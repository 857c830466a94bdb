/*
 * Callback contract for per-activity lifecycle events, without a created event.
 * ActivityLifecycleManager calls an implementation when the activity's class name matches its
 * registration.
 */
package cn.k3.gamesdk.push.util;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityStateListener {
    void onActivityStarted(Activity activity);
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
    void onActivityStopped(Activity activity);
    void onActivitySaveInstanceState(Activity activity, Bundle outState);
    void onActivityDestroyed(Activity activity);
}

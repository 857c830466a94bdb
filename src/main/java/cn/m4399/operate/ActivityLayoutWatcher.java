/*
 * Tracks one Activity's content-view size and its start, stop and destroy events, and forwards
 * them to a single listener. The constructor adds a layout listener and registers for
 * application-wide lifecycle callbacks; events from other activities are dropped by an identity
 * check. On the watched activity's destruction the listener is told first, then the watcher
 * detaches and clears it, and a later setListener re-attaches it.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

/**
 * Monitor size changes and activity lifecycle callbacks of Activity layout.
 */
class ActivityLayoutWatcher implements Application.ActivityLifecycleCallbacks,
        View.OnLayoutChangeListener {
    /**
     * The activity lifecycle callback listener
     */
    interface ActivityCallback extends SizeCallback {
        void onStopped(Activity activity);

        void onDestroyed(Activity activity);

        void onStarted(Activity activity);
    }

    /**
     * The layout size callback listener
     */
    interface SizeCallback {
        void onSizeChanged(int width, int height);
    }

    private final Activity activity;
    private final View contentView;
    private ActivityCallback listener;
    /**
     * True while both the layout listener and the lifecycle callbacks are registered, so
     * setListener never adds them a second time.
     */
    private boolean attached;

    ActivityLayoutWatcher(Activity activity) {
        this.activity = activity;
        this.contentView = activity.findViewById(android.R.id.content);
        this.attached = true;
        contentView.addOnLayoutChangeListener(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Register activity callback listener, re-attaching the watcher if it was detached
     *
     * @param listener The listener
     */
    void setListener(ActivityCallback listener) {
        this.listener = listener;
        if (!attached) {
            attached = true;
            this.contentView.addOnLayoutChangeListener(this);
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Read once into a local so the null check and the call use the same reference.
        ActivityCallback listener = this.listener;
        if (listener != null && activity == this.activity)
            listener.onStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityCallback listener = this.listener;
        if (listener != null && activity == this.activity)
            listener.onStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityCallback listener = this.listener;
        if (listener != null && activity == this.activity) {
            listener.onDestroyed(activity);
            // Runs after notifying so the callback still fires; without it this watcher would stay
            // in the Application's callback list past the activity's death.
            unregister();
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int leftWas, int topWas, int rightWas, int bottomWas) {
        // Bounds left 0, right 1080, top 0, bottom 1920 report 1080 by 1920; nothing is reported
        // while the activity is finishing.
        if (listener != null && !activity.isFinishing())
            listener.onSizeChanged(right - left, bottom - top);
    }

    /**
     * Unregister activity callback
     */
    void unregister() {
        // Clearing this lets a later setListener register both listeners again.
        attached = false;
        listener = null;
        contentView.removeOnLayoutChangeListener(this);
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }
}

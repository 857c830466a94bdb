/*
 * Lazily created singleton that holds one Config and the game's current activity. Setting the
 * activity also re-initialises SdkContext from it.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * The SDK core: its config and the game's current activity.
 */
public class SdkCore {
    private static SdkCore instance;

    private final Config config = new Config();
    private Activity activity;

    public static class Config {
        public boolean screenshotEnabled;
    }

    /**
     * synchronized so that two first callers cannot each create an instance.
     */
    public static synchronized SdkCore get() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * With a null activity, the field is set first and then SdkContext.init throws.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        SdkContext.init(activity);
    }
}

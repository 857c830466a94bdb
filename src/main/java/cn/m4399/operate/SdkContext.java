/*
 * Static holder for the application context that init sets, plus one shared, mutable set of
 * transition ids.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * The app's context, the theme of the SDK's screens and their transitions (none: 0 ids).
 */
public class SdkContext {
    private static Context context;
    private static final TransitionConfig transitions = new TransitionConfig();

    /**
     * All five ids start at 0. Callers change them on the single instance returned by
     * getTransitionConfig.
     */
    public static class TransitionConfig {
        public int enterAnim;
        public int exitAnim;
        public int popEnterAnim;
        public int popExitAnim;
        public int windowAnim;
    }

    public static void init(Context context) {
        // Storing the application context rather than the given activity avoids holding an
        // activity after it is destroyed.
        SdkContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static int getActivityTheme() {
        return android.R.style.Theme_Light_NoTitleBar;
    }

    public static TransitionConfig getTransitionConfig() {
        return transitions;
    }
}

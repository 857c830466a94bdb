package cn.draritro.gamesdk.base.inter;

import android.content.res.Configuration;

/**
 * IActivityCycle plus window focus and configuration changes.
 */
public interface IActivityCycleExt extends IActivityCycle {

    void onWindowFocusChanged(Boolean hasFocus);

    void onConfigurationChanged(Configuration newConfig);
}

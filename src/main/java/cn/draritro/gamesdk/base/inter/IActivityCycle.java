package cn.draritro.gamesdk.base.inter;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity lifecycle calls an adapter wants, passed on by the facade.
 */
public interface IActivityCycle {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);
}

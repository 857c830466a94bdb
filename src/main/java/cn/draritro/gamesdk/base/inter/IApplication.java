package cn.draritro.gamesdk.base.inter;

import android.app.Application;
import android.content.Context;

/**
 * Application-level hooks: attachBaseContext from Application.attachBaseContext, initGamesApi from
 * Application.onCreate.
 */
public interface IApplication {

    void attachBaseContext(Application application, Context base);

    void initGamesApi(Application application);
}

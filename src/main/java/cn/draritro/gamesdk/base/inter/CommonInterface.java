/*
 * Contract each channel adapter implements, so the facade can drive init, login, role reports,
 * charge and teardown without knowing the channel. init is the only method that receives the
 * ImplCallback. Results that arrive later depend on the adapter having been initialised first.
 */
package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;

/**
 * What every channel adapter offers the facade. Optional abilities come through IActivityCycle,
 * IActivityCycleExt, IApplication, IOrder and IActivityOnRequestPermissionsResult.
 */
public interface CommonInterface {

    void setDebug(boolean debug);

    String getChannelName();

    String getChannelVersion();

    /**
     * Results go to callback.initOnFinish, now or later.
     */
    void init(Activity activity, KKKGameInitInfo initInfo, ImplCallback callback);

    /**
     * Takes no callback. Login outcomes come back through ImplCallback.onLoginSuccess or
     * onLoginFail.
     */
    void login(Activity activity, SdkLoginInfo loginInfo);

    void reLogin(Activity activity, SdkLoginInfo loginInfo);

    String getUserId();

    boolean hasExitView();

    boolean getAdult(Activity activity);

    boolean showExitView(Activity activity);

    boolean showPersonView(Activity activity);

    void controlFlow(Activity activity, boolean allow);

    void roleCreate(Activity activity, KKKGameRoleData roleData);

    void roleLevelUpdate(Activity activity, KKKGameRoleData roleData);

    void roleLogin(Activity activity, KKKGameRoleData roleData);

    void charge(Activity activity, KKKGameChargeInfo chargeInfo);

    void onDestroy(Activity activity);
}

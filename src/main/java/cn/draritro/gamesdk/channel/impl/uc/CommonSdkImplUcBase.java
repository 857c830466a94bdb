package cn.draritro.gamesdk.channel.impl.uc;

import android.app.Activity;

import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.ICallback;

/**
 * The UC adapters' base: a channel adapter whose SDK can also be started from the welcome page,
 * answering callback when it is ready.
 */
public abstract class CommonSdkImplUcBase implements CommonInterface {

    public abstract void initWelcomeActivity(Activity activity, ICallback callback);
}

package cn.draritro.gamesdk.base.entity;

import cn.draritro.gamesdk.base.util.Constants;

/**
 * Runtime config the facade attaches to KKKGameInitInfo before an adapter's init.
 */
public class SdkConfig {

    private final Constants constants = new Constants();

    public Constants getConstants() {
        return constants;
    }
}

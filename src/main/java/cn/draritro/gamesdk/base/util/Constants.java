package cn.draritro.gamesdk.base.util;

import org.json.JSONObject;

/**
 * Values adapters share with the facade at runtime (reached through
 * KKKGameInitInfo.getConfig().getConstants()).
 */
public class Constants {

    /**
     * Ad attribution an adapter found (channel/ad id), or null.
     */
    public JSONObject ext_ad;
}

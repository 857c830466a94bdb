package cn.draritro.gamesdk.base.inter;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;

import org.json.JSONObject;

/**
 * How an adapter reports to the facade. The facade implements it and passes it to
 * CommonInterface.init.
 */
public interface ImplCallback {

    void initOnFinish(int code, String msg);

    /**
     * ext carries the channel's login data for the server check. changeFlag "1" marks an account
     * switch. reserved is unused (adapters pass null).
     */
    void onLoginSuccess(String userId, String userName, JSONObject ext, String changeFlag, Object reserved);

    void onLoginFail(int code);

    void onPayFinish(int code);

    void logoutOnFinish(int code, String msg);

    void exitViewOnFinish(int code, String msg);

    void reloginOnFinish(int code, String msg);

    /**
     * Creates the server order for chargeInfo, with the channel's extra fields.
     */
    void getOrderId(JSONObject extra, KKKGameChargeInfo chargeInfo, IRequestCallback callback);

    /**
     * Posts a channel receipt ({data, signature}) to the server for delivery. ResultInfo.code 0
     * means delivered, -1 not handled.
     */
    void noticeOrderWithResult(JSONObject receipt, IRequestCallback callback);
}

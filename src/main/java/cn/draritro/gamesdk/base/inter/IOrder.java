package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;

/**
 * An adapter that takes part in creating the order before charge. It must answer through
 * callback.onResponse.
 */
public interface IOrder {

    void getOrderId(Activity activity, KKKGameChargeInfo chargeInfo, IRequestCallback callback);
}

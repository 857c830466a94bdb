// Stand-in for Huawei IAP's owned-purchases query (com.huawei.hms.iap.entity.OwnedPurchasesReq).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}

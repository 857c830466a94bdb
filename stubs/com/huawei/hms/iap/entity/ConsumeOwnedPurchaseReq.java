// Stand-in for Huawei IAP's consume request (com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq).
package com.huawei.hms.iap.entity;

/**
 * Huawei's class also carries a developer challenge.
 */
public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}

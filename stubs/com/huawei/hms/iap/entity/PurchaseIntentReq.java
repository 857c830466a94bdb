// Stand-in for Huawei IAP's purchase request (com.huawei.hms.iap.entity.PurchaseIntentReq).
package com.huawei.hms.iap.entity;

/**
 * Huawei's class also carries reserved info.
 */
public class PurchaseIntentReq {
    private String productId;
    private String developerPayload;
    private int priceType;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}

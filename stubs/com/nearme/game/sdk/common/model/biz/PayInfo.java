// Stand-in for the OPPO game center SDK's pay order (com.nearme.game.sdk.common.model.biz.PayInfo):
// the game's order id, its attach (callback) info and the amount in cents, with the product and notify url.
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {

    final String order;
    final String attach;
    final int amount;
    String productDesc;
    String productName;
    String callbackUrl;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getOrder() {
        return order;
    }

    public int getAmount() {
        return amount;
    }
}

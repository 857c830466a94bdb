// Stand-in for Huawei IAP's product query result (com.huawei.hms.iap.entity.ProductInfoResult): the products found,
// by id.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoResult {
    private final List<String> productInfoList;

    public ProductInfoResult(List<String> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public List<String> getProductInfoList() {
        return productInfoList;
    }
}

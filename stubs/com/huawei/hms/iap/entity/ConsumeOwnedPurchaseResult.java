// Stand-in for Huawei IAP's ConsumeOwnedPurchaseResult (com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult); the app only checks that it came.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}

// Stand-in for Huawei IAP's IsEnvReadyResult (com.huawei.hms.iap.entity.IsEnvReadyResult); the app only checks that it came.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}

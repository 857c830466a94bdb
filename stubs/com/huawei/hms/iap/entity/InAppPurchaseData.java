// Stand-in for Huawei IAP's purchase data (com.huawei.hms.iap.entity.InAppPurchaseData), read from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only three fields are read, unlike Huawei IAP's fuller class.
 */
public class InAppPurchaseData {
    private final JSONObject data;

    public InAppPurchaseData(String json) throws JSONException {
        data = new JSONObject(json);
    }

    public int getPurchaseState() {
        return data.optInt("purchaseState", -1);
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return data.optString("developerPayload");
    }
}

// Stand-in for Huawei IAP's client (com.huawei.hms.iap.IapClient). Consumables (price type 0) of any product id;
// the environment is ready once the device's Huawei ID signed in to the app (else 60050, resolved by signing in); a
// product already owned and not consumed can't be bought again (60051); the checkout is the stand-in screen, whose
// purchases stay owned until consumed. Answers come through Tasks.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import standin.hms.HmsActivity;
import standin.hms.HmsAccount;

public class IapClient {
    private static final int NOT_SIGNED_IN = 60050;
    private static final int PRODUCT_OWNED = 60051;
    private static final int INVALID_REQUEST = 60003;

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        Task<IsEnvReadyResult> task = new Task<>();
        if (HmsAccount.isSignedIn(activity)) {
            task.setResult(new IsEnvReadyResult());
        } else {
            task.setException(new IapApiException(new Status(NOT_SIGNED_IN, "not signed in", HmsAccount.screen(activity, "signin"))));
        }
        return task;
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        Task<ProductInfoResult> task = new Task<>();
        // Any price type other than 0 is rejected here, although Huawei IAP also sells
        // non-consumables (1) and subscriptions (2).
        if (req.getPriceType() != 0 || req.getProductIds() == null || req.getProductIds().isEmpty()
                || req.getProductIds().contains(null) || req.getProductIds().contains("")) {
            task.setException(invalid("no consumable product ids"));
        } else {
            task.setResult(new ProductInfoResult(req.getProductIds()));
        }
        return task;
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Task<PurchaseIntentResult> task = new Task<>();
        if (req.getPriceType() != 0 || TextUtils.isEmpty(req.getProductId())) {
            task.setException(invalid("no consumable product id"));
        } else if (indexOf("productId", req.getProductId()) >= 0) {
            task.setException(new IapApiException(new Status(PRODUCT_OWNED, "product already owned: " + req.getProductId())));
        } else {
            Intent checkout = HmsAccount.screen(activity, "pay").putExtra(HmsActivity.EXTRA_PRODUCT, req.getProductId())
                    .putExtra(HmsActivity.EXTRA_PAYLOAD, req.getDeveloperPayload());
            task.setResult(new PurchaseIntentResult(new Status(0, "checkout", checkout)));
        }
        return task;
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(HmsActivity.EXTRA_RETURN_CODE, -1),
                data.getStringExtra(HmsActivity.EXTRA_DATA), data.getStringExtra(HmsActivity.EXTRA_SIGNATURE));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        Task<ConsumeOwnedPurchaseResult> task = new Task<>();
        // Consuming here only removes the locally kept purchase, and no server is asked.
        int index = indexOf("token", req.getPurchaseToken());
        if (index < 0) {
            task.setException(invalid("no owned purchase with this token"));
        } else {
            JSONArray purchases = HmsAccount.purchases(activity);
            purchases.remove(index);
            HmsAccount.setPurchases(activity, purchases);
            task.setResult(new ConsumeOwnedPurchaseResult());
        }
        return task;
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        Task<OwnedPurchasesResult> task = new Task<>();
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        JSONArray purchases = HmsAccount.purchases(activity);
        // Price types other than 0 give empty lists here, where Huawei IAP returns owned
        // non-consumables or subscriptions.
        for (int i = 0; req.getPriceType() == 0 && i < purchases.length(); i++) {
            data.add(purchases.optJSONObject(i).optString("data"));
            signatures.add(purchases.optJSONObject(i).optString("signature"));
        }
        task.setResult(new OwnedPurchasesResult(data, signatures));
        return task;
    }

    private int indexOf(String key, String value) {
        JSONArray purchases = HmsAccount.purchases(activity);
        for (int i = 0; i < purchases.length(); i++) {
            if (purchases.optJSONObject(i).optString(key).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static IapApiException invalid(String message) {
        return new IapApiException(new Status(INVALID_REQUEST, message));
    }
}

/*
 * Part of the Huawei HMS stand-in (stubs/com/huawei): HMS's own screens, started for a result by the app.
 * Sign-in shows a dialog with this device's Huawei ID and the buttons "Sign in" / "Cancel"; the answer carries a
 * status (0 signed in). Pay is a billing stand-in: unpaid (return code 60000, the user left the checkout) unless a
 * test called Iap.setPaid(true); a paid purchase stays owned until the app consumes it.
 */
package standin.hms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.iap.Iap;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Digests;

public class HmsActivity extends Activity {

    static final String EXTRA_REQUEST = "hms_request";
    public static final String EXTRA_STATUS = "hms_status";
    public static final String EXTRA_PRODUCT = "hms_product";
    public static final String EXTRA_PAYLOAD = "hms_payload";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_DATA = "inAppPurchaseData";
    public static final String EXTRA_SIGNATURE = "inAppDataSignature";
    /** The sign-in status when the user cancels. */
    private static final int SIGN_IN_CANCELLED = 1;
    private static final int PAY_CANCELLED = 60000;

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("pay".equals(getIntent().getStringExtra(EXTRA_REQUEST))) {
            pay(getIntent().getStringExtra(EXTRA_PRODUCT), getIntent().getStringExtra(EXTRA_PAYLOAD));
            return;
        }
        final String playerId = HmsAccount.playerId(this);
        dialog = new AlertDialog.Builder(this)
                .setTitle("HUAWEI ID")
                .setMessage("Sign in as HW_" + playerId.substring(playerId.length() - 6) + "?")
                .setPositiveButton("Sign in", (d, which) -> {
                    HmsAccount.setSignedIn(this);
                    finishWith(RESULT_OK, new Intent().putExtra(EXTRA_STATUS, 0));
                })
                .setNegativeButton("Cancel", (d, which) -> finishWith(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED)))
                .setOnCancelListener(d -> finishWith(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED)))
                .show();
    }

    private void pay(String productId, String payload) {
        if (!Iap.isPaid()) {
            finishWith(RESULT_CANCELED, new Intent().putExtra(EXTRA_RETURN_CODE, PAY_CANCELLED));
            return;
        }
        try {
            byte[] token = new byte[16];
            new SecureRandom().nextBytes(token);
            long now = System.currentTimeMillis();
            String data = new JSONObject().put("applicationId", HmsAccount.appId(this)).put("packageName", getPackageName())
                    .put("orderId", "HW" + now + Digests.hex(token).substring(0, 6)).put("productId", productId)
                    .put("purchaseToken", Digests.hex(token)).put("purchaseTime", now).put("purchaseState", 0)
                    .put("developerPayload", payload).toString();
            String signature = HmsAccount.sign(this, data);
            HmsAccount.setPurchases(this, HmsAccount.purchases(this).put(new JSONObject().put("productId", productId)
                    .put("token", Digests.hex(token)).put("data", data).put("signature", signature)));
            finishWith(RESULT_OK, new Intent().putExtra(EXTRA_RETURN_CODE, 0).putExtra(EXTRA_DATA, data).putExtra(EXTRA_SIGNATURE, signature));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}

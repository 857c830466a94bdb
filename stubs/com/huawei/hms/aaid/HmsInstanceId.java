// Stand-in for Huawei Push Kit's token source (com.huawei.hms.aaid.HmsInstanceId): getToken answers a
// push token for this device, app package and the app's Huawei app id.
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.security.MessageDigest;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Blocking call; the app runs it off the main thread.
     */
    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("getToken: appId is empty");
        }
        if (TextUtils.isEmpty(scope)) {
            throw new ApiException("getToken: scope is empty");
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = Build.BRAND + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (androidId + "|" + context.getPackageName() + "|" + appId + "|" + scope).getBytes("utf-8"));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (Exception e) {
            throw new ApiException("getToken: " + e);
        }
    }
}

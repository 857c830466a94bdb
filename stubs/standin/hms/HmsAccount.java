/*
 * Part of the Huawei HMS stand-in (stubs/com/huawei): the Huawei ID of this device as HMS keeps it. The account
 * (player id, name) is derived from ANDROID_ID; whether it signed in to this app, its real-name state ("adult",
 * the default, "minor" or "none") and its unconsumed purchases sit in HMS's preferences on this device. What HMS
 * hands out is signed with HMAC-SHA256 keyed with the app id of the AppGallery Connect config. A minor has no
 * playing time left: the anti-addiction notice of the last JOS init ends the game.
 */
package standin.hms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.jos.AntiAddictionCallback;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

import standin.Digests;

public final class HmsAccount {

    private static AntiAddictionCallback antiAddiction;

    private HmsAccount() {
    }

    public static String playerId(Context context) {
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(seed)) {
            seed = Build.FINGERPRINT;
        }
        return String.valueOf(100000000000L + Long.parseLong(Digests.sha256("huawei|" + seed).substring(0, 12), 16) % 900000000000L);
    }

    public static boolean isSignedIn(Context context) {
        return prefs(context).getBoolean("signed_in", false);
    }

    static void setSignedIn(Context context) {
        prefs(context).edit().putBoolean("signed_in", true).apply();
    }

    public static String realName(Context context) {
        return prefs(context).getString("real_name", "adult");
    }

    /** The account's real-name state: adult, minor or none (not verified). */
    public static void setRealName(Context context, String state) {
        if (!state.matches("adult|minor|none")) {
            throw new IllegalArgumentException("real name state " + state);
        }
        prefs(context).edit().putString("real_name", state).apply();
    }

    /** The unconsumed purchases: {"productId","token","data","signature"} each. */
    public static JSONArray purchases(Context context) {
        try {
            return new JSONArray(prefs(context).getString("purchases", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void setPurchases(Context context, JSONArray purchases) {
        prefs(context).edit().putString("purchases", purchases.toString()).apply();
    }

    public static String appId(Context context) {
        return AGConnectServicesConfig.fromContext(context).getString("client/app_id");
    }

    public static String sign(Context context, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(appId(context)).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in HMS screen for a request ("signin" or "pay"). */
    public static Intent screen(Context context, String request) {
        return new Intent(context, HmsActivity.class).putExtra(HmsActivity.EXTRA_REQUEST, request);
    }

    public static void setAntiAddiction(AntiAddictionCallback callback) {
        antiAddiction = callback;
    }

    /** A minor's game begins: the notice that the playing time is used up, whose button exits the game. */
    public static void endMinorPlay(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("HUAWEI anti-addiction")
                .setMessage("Minors have no playing time left today.")
                .setCancelable(false)
                .setPositiveButton("Exit game", (d, which) -> {
                    if (antiAddiction != null) {
                        antiAddiction.onExit();
                    }
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("hms_standin", Context.MODE_PRIVATE);
    }
}

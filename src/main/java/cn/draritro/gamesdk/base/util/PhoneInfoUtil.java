/*
 * Two helpers that read app and device facts and report problems by logging. getAppName catches
 * any exception and falls back to an empty string. getDeviceInfo logs a JSON error and returns
 * whatever it had built.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App and device facts.
 */
public class PhoneInfoUtil {

    /**
     * The app's label, or "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (Exception e) {
            Logger.e("app name unreadable: " + e);
            return "";
        }
    }

    /**
     * The device as the server requests carry it: brand, model, os_version, android_id.
     */
    public static JSONObject getDeviceInfo(Context context) {
        JSONObject device = new JSONObject();
        try {
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            device.put("os_version", Build.VERSION.RELEASE);
            // A null context skips the settings lookup. A missing id is then stored as an empty
            // string, because putting null would leave the key out of the object.
            String androidId = context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            device.put("android_id", androidId == null ? "" : androidId);
        } catch (JSONException e) {
            Logger.e("device info: " + e);
        }
        return device;
    }
}

/*
 * Every public getter funnels into get, which fetches the application's meta-data Bundle anew on
 * each call and looks up one key. getString, getArray and getInt then convert the raw value.
 * Failures are logged and become null or 0 instead of being thrown. Callers must therefore check
 * String and array results for null.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data. A missing key gives null (0 for the int getters).
 * Array values are '|'-separated strings.
 */
public class MetaDataUtil {

    /**
     * The channel this build carries ("jolo", "huawei", ...).
     */
    public static String getChannel(Context context) {
        return getString(context, "KKK_CHANNEL");
    }

    public static String getPackageId(Context context) {
        return getString(context, "KKK_PACKAGE_ID");
    }

    public static int getDeployId(Context context) {
        return getInt(context, "KKK_DEPLOY_ID");
    }

    public static String getAppkey(Context context) {
        return getString(context, "KKK_APP_KEY");
    }

    public static String getAppIdString(Context context) {
        return getString(context, "KKK_APP_ID");
    }

    /**
     * The app id as the manifest holds it (a number or a string).
     */
    public static Object getAppId(Context context) {
        return get(context, "KKK_APP_ID");
    }

    /**
     * [0] app secret, [1] app key.
     */
    public static String[] getKeyIdMi(Context context) {
        return getArray(context, "KKK_KEY_ID_MI");
    }

    /**
     * [0] app id, [1] cp id, [2], [3] second app id.
     */
    public static String[] getHuaWeiHMS(Context context) {
        return getArray(context, "KKK_HUAWEI_HMS");
    }

    /**
     * [0] game id, [1] server id.
     */
    public static String[] getKeyIdUC(Context context) {
        return getArray(context, "KKK_KEY_ID_UC");
    }

    public static int getCPID(Context context) {
        return getInt(context, "KKK_CPID");
    }

    public static Object getGameId(Context context) {
        return get(context, "KKK_GAME_ID");
    }

    public static String getOppoGameId(Context context) {
        return getString(context, "KKK_OPPO_GAME_ID");
    }

    public static Object getServerSeqNum(Context context) {
        return get(context, "KKK_SERVER_SEQ_NUM");
    }

    /**
     * The WeChat app id ("wx..."), for the WeChat share.
     */
    public static String getWxAppId(Context context) {
        return getString(context, "KKK_WX_APP_ID");
    }

    private static Object get(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none, so that case returns null instead
            // of failing on the lookup.
            return metaData == null ? null : metaData.get(key);
        } catch (Exception e) {
            Logger.e("meta-data " + key + " unreadable: " + e);
            return null;
        }
    }

    private static String getString(Context context, String key) {
        Object value = get(context, key);
        // String.valueOf turns a numeric value into text, so an id stored as 12345 comes back as
        // "12345".
        return value == null ? null : String.valueOf(value);
    }

    private static String[] getArray(Context context, String key) {
        String value = getString(context, key);
        // split takes a regex, hence the escaped bar. "a|b||" gives [a, b] because trailing empty
        // parts are dropped, while "a||b" keeps an empty middle element.
        return value == null ? null : value.split("\\|");
    }

    private static int getInt(Context context, String key) {
        Object value = get(context, key);
        // Values the manifest already holds as numbers are narrowed with intValue, so a float 3.7
        // becomes 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text such as " 42 " is trimmed and parsed to 42. A missing key gives 0, so 0 cannot
            // be told apart from an absent key.
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            Logger.e("meta-data " + key + " is not a number: " + value);
            return 0;
        }
    }
}

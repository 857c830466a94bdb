/*
 * Reads a boolean from the private m4399_operate preferences, returning def when the key is
 * absent.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * The SDK's settings (SharedPreferences).
 */
public class Prefs {

    public static boolean getBoolean(String key, boolean def) {
        return SdkContext.getContext().getSharedPreferences("m4399_operate", Context.MODE_PRIVATE).getBoolean(key, def);
    }
}

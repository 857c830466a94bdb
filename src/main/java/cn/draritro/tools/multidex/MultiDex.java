package cn.draritro.tools.multidex;

import android.content.Context;

/**
 * Installs the secondary dex files below API 21, through the support library's MultiDex.
 */
public class MultiDex {

    public static void install(Context context) {
        android.support.multidex.MultiDex.install(context);
    }
}

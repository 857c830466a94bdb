/*
 * Compares the external storage state with MEDIA_MOUNTED, so read-only or absent media give false.
 */
package cn.k3.gamesdk.push.util;

import android.os.Environment;

public class DeviceUtils {

    /**
     * 外部存储是否已挂载可用
     */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

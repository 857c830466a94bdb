/*
 * Reads one key from a properties file in the app's assets. The stream is opened and closed on
 * every call.
 */
package cn.k3.gamesdk.push.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

    /**
     * 读取assets下properties文件中的配置，文件或key不存在时返回null
     */
    public static String readProperty(Context context, String fileName, String key) {
        // A null context or a missing asset returns null before anything is opened.
        if (context == null || !ResourceUtils.assetExists(context, fileName)) {
            return null;
        }
        InputStream is = ResourceUtils.openAsset(context, fileName);
        if (is == null) {
            return null;
        }
        // The finally block closes the stream both after a successful load and after a parse
        // error. All errors are only printed.
        try {
            Properties properties = new Properties();
            properties.load(is);
            return properties.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

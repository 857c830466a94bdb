// Stand-in for Huawei AppGallery Connect's service config (com.huawei.agconnect.config.AGConnectServicesConfig):
// holds the app's agconnect-services.json content, overlaid from a stream the app supplies.
package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private static AGConnectServicesConfig instance;

    private JSONObject config = new JSONObject();

    private AGConnectServicesConfig() {
    }

    /**
     * The context is ignored and the config starts empty, so getString gives null for every path
     * until overlayWith reads a stream, unlike the library, which reads agconnect-services.json
     * from the app's assets.
     */
    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig();
        }
        return instance;
    }

    /**
     * The value at a '/'-separated path of the config (e.g. "client/app_id"), or null.
     */
    public String getString(String path) {
        JSONObject node = config;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1 && node != null; i++) {
            node = node.optJSONObject(keys[i]);
        }
        return node == null ? null : node.optString(keys[keys.length - 1], null);
    }

    public void overlayWith(LazyInputStream lazyInputStream) {
        try {
            InputStream in = lazyInputStream.loadInputStream();
            if (in == null) {
                Log.w("AGConnectServicesConfig", "overlayWith: no input stream");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            config = new JSONObject(out.toString("utf-8"));
        } catch (Exception e) {
            Log.w("AGConnectServicesConfig", "overlayWith: unreadable config, " + e);
        } finally {
            lazyInputStream.close();
        }
    }
}

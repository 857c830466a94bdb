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

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig();
        }
        return instance;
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

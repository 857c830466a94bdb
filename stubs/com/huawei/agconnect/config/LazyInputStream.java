// Stand-in for Huawei AppGallery Connect's lazily opened config stream
// (com.huawei.agconnect.config.LazyInputStream): the app says how to open the stream, the SDK opens
// it when it reads the config.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public abstract class LazyInputStream {
    private final Context context;
    private InputStream inputStream;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);

    public final InputStream loadInputStream() {
        if (inputStream == null) {
            inputStream = get(context);
        }
        return inputStream;
    }

    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            inputStream = null;
        }
    }
}

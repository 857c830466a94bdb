// Stand-in for HMS's resource loader (com.huawei.hms.utils.ResourceLoaderUtil): keeps the context HMS's screens
// load their resources from.
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {
    private static Context context;

    public static void setmContext(Context ctx) {
        context = ctx;
    }
}

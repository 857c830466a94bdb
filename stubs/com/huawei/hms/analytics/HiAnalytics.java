// Stand-in for Huawei Analytics' entry (com.huawei.hms.analytics.HiAnalytics): the app only starts the kit; this
// stand-in collects nothing.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    private static HiAnalytics instance;

    public static synchronized HiAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalytics();
        }
        return instance;
    }
}

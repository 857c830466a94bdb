// Stand-in for Huawei Mobile Services' helper (com.huawei.hms.api.HuaweiMobileServicesUtil): keeps
// the Application the HMS kits work with.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}

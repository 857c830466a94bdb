// Stand-in for the Huawei ID sign-in service (com.huawei.hms.support.hwid.service.HuaweiIdAuthService): its sign-in
// intent opens the stand-in HMS sign-in screen.
package com.huawei.hms.support.hwid.service;

import android.app.Activity;
import android.content.Intent;

import standin.hms.HmsAccount;

public class HuaweiIdAuthService {
    private final Activity activity;

    public HuaweiIdAuthService(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return HmsAccount.screen(activity, "signin");
    }
}

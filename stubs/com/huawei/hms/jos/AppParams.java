// Stand-in for Huawei JOS's init parameters (com.huawei.hms.jos.AppParams); the stand-in keeps the anti-addiction
// callback.
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    private final AntiAddictionCallback antiAddictionCallback;

    public AppParams(AccountAuthParams authParams, AntiAddictionCallback antiAddictionCallback) {
        this.antiAddictionCallback = antiAddictionCallback;
    }

    AntiAddictionCallback getAntiAddictionCallback() {
        return antiAddictionCallback;
    }
}

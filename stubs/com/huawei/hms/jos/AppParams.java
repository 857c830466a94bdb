// Stand-in for Huawei JOS's init parameters (com.huawei.hms.jos.AppParams).
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    private final AccountAuthParams authParams;
    private final AntiAddictionCallback antiAddictionCallback;

    public AppParams(AccountAuthParams authParams, AntiAddictionCallback antiAddictionCallback) {
        this.authParams = authParams;
        this.antiAddictionCallback = antiAddictionCallback;
    }

    AntiAddictionCallback getAntiAddictionCallback() {
        return antiAddictionCallback;
    }
}

// Stand-in for the Huawei ID sign-in parameter builder (com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper).
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public HuaweiIdAuthParams createParams() {
        return params;
    }
}

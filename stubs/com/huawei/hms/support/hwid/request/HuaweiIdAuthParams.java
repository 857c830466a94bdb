// Stand-in for Huawei ID sign-in parameters (com.huawei.hms.support.hwid.request.HuaweiIdAuthParams).
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams();
}

// Stand-in for Huawei account kit's sign-in parameters (com.huawei.hms.support.account.request.AccountAuthParams).
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams();
}

// Stand-in for a signed-in Huawei ID (com.huawei.hms.support.hwid.result.AuthHuaweiId); the app only passes it on.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
}

// Stand-in for the Xiaomi push SDK's result codes (com.xiaomi.mipush.sdk.ErrorCode). The push code only
// checks that the class exists.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
}

// Stand-in for Huawei Push Kit's data message (com.huawei.hms.push.RemoteMessage). The push code only
// checks that the class exists.
package com.huawei.hms.push;

public class RemoteMessage {
}

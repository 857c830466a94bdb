// Stand-in for Huawei Push Kit's upstream send failure (com.huawei.hms.push.SendException). The push
// code only checks that the class exists.
package com.huawei.hms.push;

public class SendException extends Exception {
}

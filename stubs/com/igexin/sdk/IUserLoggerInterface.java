// Stand-in for the Getui push SDK's logger interface (com.igexin.sdk.IUserLoggerInterface).
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String s);
}

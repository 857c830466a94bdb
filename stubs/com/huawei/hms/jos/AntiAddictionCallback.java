// Stand-in for Huawei JOS's anti-addiction callback (com.huawei.hms.jos.AntiAddictionCallback): onExit when a
// minor's playing time ends and the game must close.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}

// Stand-in for the HeyTap (OPPO) mcs push SDK's callback (com.heytap.mcssdk.callback.PushCallback).
package com.heytap.mcssdk.callback;

public interface PushCallback {

    void onRegister(int code, String registerId);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}

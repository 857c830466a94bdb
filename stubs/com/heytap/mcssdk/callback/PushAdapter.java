// Stand-in for the HeyTap (OPPO) mcs push SDK's empty callback base (com.heytap.mcssdk.callback.PushAdapter):
// an app overrides the answers it wants.
package com.heytap.mcssdk.callback;

public class PushAdapter implements PushCallback {

    @Override
    public void onRegister(int code, String registerId) {
    }

    @Override
    public void onGetPushStatus(int code, int status) {
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
    }
}

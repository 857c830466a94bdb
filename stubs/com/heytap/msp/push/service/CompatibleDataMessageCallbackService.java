// Stand-in for the HeyTap (OPPO) push SDK's data message service base for older devices
// (com.heytap.msp.push.service.CompatibleDataMessageCallbackService). The push code only checks that
// the class exists.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CompatibleDataMessageCallbackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

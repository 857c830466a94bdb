// Stand-in for the HeyTap (OPPO) push SDK's data message service base for older devices
// (com.heytap.msp.push.service.CompatibleDataMessageCallbackService): the app declares a subclass in
// its manifest and the SDK hands it the data messages of the older ColorOS push service.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {

    public void processMessage(Context context, DataMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

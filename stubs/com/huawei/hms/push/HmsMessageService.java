// Stand-in for Huawei Push Kit's message service base (com.huawei.hms.push.HmsMessageService). The
// push code only checks that the class exists.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

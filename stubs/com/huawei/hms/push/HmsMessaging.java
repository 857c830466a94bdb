// Stand-in for Huawei Push Kit's messaging switch (com.huawei.hms.push.HmsMessaging): turning push
// on or off completes its Task successfully.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static HmsMessaging instance;

    private HmsMessaging() {
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public Task<Void> turnOnPush() {
        return succeeded();
    }

    public Task<Void> turnOffPush() {
        return succeeded();
    }

    private Task<Void> succeeded() {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}

// Stand-in for the Huawei ID sign-in entry (com.huawei.hms.support.hwid.HuaweiIdAuthManager): the sign-in service,
// and the sign-in screen's answer as a Task (status 0 signed in, else the failure status).
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import standin.hms.HmsActivity;

public class HuaweiIdAuthManager {

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(activity);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        Task<AuthHuaweiId> task = new Task<>();
        int status = data.getIntExtra(HmsActivity.EXTRA_STATUS, -1);
        if (status == 0) {
            task.setResult(new AuthHuaweiId());
        } else {
            task.setException(new ApiException(new Status(status, "sign-in failed, status " + status)));
        }
        return task;
    }
}

// Stand-in for Huawei JOS's apps client (com.huawei.hms.jos.JosAppsClient): init succeeds once HMS has the
// Application and the AppGallery Connect config names the app id, and keeps the anti-addiction callback.
package com.huawei.hms.jos;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

import standin.hms.HmsAccount;

public class JosAppsClient {
    private final Activity activity;

    JosAppsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Void> init(AppParams params) {
        Task<Void> task = new Task<>();
        if (HuaweiMobileServicesUtil.getApplication() == null) {
            task.setException(new ApiException(new Status(-1, "HMS has no Application (setApplication)")));
        } else if (TextUtils.isEmpty(HmsAccount.appId(activity))) {
            task.setException(new ApiException(new Status(-1, "no app id in the AppGallery Connect config")));
        } else {
            HmsAccount.setAntiAddiction(params.getAntiAddictionCallback());
            task.setResult(null);
        }
        return task;
    }
}

// Stand-in for Huawei JOS's update client (com.huawei.hms.jos.AppUpdateClient). There is no app store to ask here,
// so the installed version is the newest: the check answers "no update" (status 3, no upgrade info).
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    private static final int NO_UPGRADE_INFO = 3;

    private CheckUpdateCallBack callBack;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        this.callBack = callBack;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.callBack != null) {
                this.callBack.onUpdateInfo(new Intent().putExtra("status", NO_UPGRADE_INFO));
            }
        });
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        new AlertDialog.Builder(context).setTitle("Update").setMessage(String.valueOf(info))
                .setPositiveButton("OK", null).show();
    }

    public void releaseCallBack() {
        callBack = null;
    }
}

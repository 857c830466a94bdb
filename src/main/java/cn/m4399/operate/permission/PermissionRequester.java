/*
 * Checks each permission on the calling activity. If all are granted, it answers at once.
 * Otherwise it stores the callback in a static field and opens Screen, which toasts the rationale,
 * asks the system, finishes and answers that stored callback. Only one request can wait at a time:
 * a second request before the first answers replaces the stored callback.
 */
package cn.m4399.operate.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.m4399.operate.PermissionCallback;
import cn.m4399.operate.PermissionResult;
import cn.m4399.operate.ToastUtils;

/**
 * Asks for runtime permissions. Granted ones answer at once with code 16; otherwise an invisible
 * screen of the SDK shows the rationale and asks, and answers 16 when all are granted, 17 when not.
 */
public class PermissionRequester {
    static final int DENIED = 17;
    private static PermissionCallback<Void> pending;

    public void request(Activity activity, PermissionCallback<Void> callback, int rationale, String... permissions) {
        // Starts true and ANDs in each check, so an empty permission list counts as granted.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Answers synchronously, before request returns.
            callback.onResult(new PermissionResult<Void>(PermissionResult.OK, true, ""));
            return;
        }
        // Static so that Screen, a separate activity, can reach it. Storing a new callback drops
        // any earlier one still waiting.
        pending = callback;
        activity.startActivity(new Intent(activity, Screen.class)
                .putExtra("permissions", permissions).putExtra("rationale", rationale));
    }

    /** The screen that asks; declared in the manifest. */
    public static class Screen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // rationale must be a valid string resource id, because it goes through
            // ResUtils.getString.
            ToastUtils.show(getIntent().getIntExtra("rationale", 0));
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array, which the system gives when the request is interrupted,
            // counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            finish();
            // The callback is taken and cleared before it runs, so a new request made from inside
            // it stores its own callback.
            PermissionCallback<Void> callback = pending;
            pending = null;
            if (callback != null) {
                callback.onResult(new PermissionResult<Void>(granted ? PermissionResult.OK : DENIED, granted, ""));
            }
        }
    }
}

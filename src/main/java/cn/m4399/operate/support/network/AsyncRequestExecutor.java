package cn.m4399.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.PermissionCallback;
import cn.m4399.operate.PermissionResult;

/**
 * Runs a request on a thread of its own and answers on the main thread with the raw call, or
 * with the error result.
 */
public class AsyncRequestExecutor {

    public void execute(final HttpRequestBuilder request, final PermissionCallback<Call> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Call call = new RequestExecutor().execute(request);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        PermissionResult<?> failure = call.failure();
                        callback.onResult(failure != null ? new PermissionResult<Call>(failure)
                                : new PermissionResult<>(PermissionResult.OK, true, "", call));
                    }
                });
            }
        }).start();
    }
}

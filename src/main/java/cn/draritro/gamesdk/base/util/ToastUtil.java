/*
 * Shows a short toast directly when called on the main thread; from any other thread it posts the
 * same call to a Handler bound to the main looper.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class ToastUtil {

    public static void toastInfo(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // On this path the toast appears later, after this method has already returned to its
            // caller.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

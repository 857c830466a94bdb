// Stand-in for the Getui push core's checks (com.igexin.push.util.a): the quiet hours that the config
// (com.igexin.push.config.m) sets, and whether the device has a connected network.
package com.igexin.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.igexin.push.config.m;

import java.util.Calendar;

public class a {

    /** The time falls in the quiet hours. */
    public static boolean a(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return (cal.get(Calendar.HOUR_OF_DAY) - m.quietStart + 24) % 24 < m.quietHours;
    }

    /** The device has a connected network. */
    public static boolean b() {
        Context context = com.igexin.push.core.a.e.a().context;
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

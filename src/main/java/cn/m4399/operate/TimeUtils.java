/*
 * Computes the start of the current day in the default time zone by zeroing a Calendar's time
 * fields, e.g. 15:42 gives that day's 00:00:00.000.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.Calendar;

public class TimeUtils {

    /** Today's local midnight in epoch milliseconds. */
    public static long getTodayStart(Context context) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }
}

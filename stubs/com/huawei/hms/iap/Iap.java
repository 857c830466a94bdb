// Stand-in for Huawei IAP's entry (com.huawei.hms.iap.Iap): the IAP client of an activity. Its checkout is a billing
// stand-in that answers unpaid unless a test sets it paid.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    private static boolean paid;

    /** For tests only: the checkout answers paid when true, unpaid (the default) when false. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaid() {
        return paid;
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}

package cn.draritro.gamesdk.base.util;

import android.text.TextUtils;

public class Utils {

    /**
     * The product description, or the product name when there is none.
     */
    public static String getDes(String productName, String des) {
        return TextUtils.isEmpty(des) ? productName : des;
    }
}

/*
 * Converts bytes to single-line Base64 text and back with Android's Base64 codec. Decoding also
 * accepts wrapped input.
 */
package cn.k3.gamesdk.push.crypto;

import android.util.Base64;

public class Base64Util {

    // 单行输出，便于作为字符串传递
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // 解码时忽略换行等空白字符
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}

/*
 * Wraps the CipherEngine and DecipherEngine byte ciphers as string-in, string-out helpers keyed by
 * a text key. encrypt turns the key and the text into UTF-8 bytes, encrypts the whole array and
 * Base64-encodes the result; decrypt reverses this by Base64-decoding first and then decrypting
 * with the same key bytes.
 */
package cn.k3.gamesdk.push.crypto;

import cn.k3.gamesdk.push.crypto.key.CipherEngine;
import cn.k3.gamesdk.push.crypto.key.DecipherEngine;

public class CipherUtil {
    /**
     * 加密
     *
     * @param privateKey 加密密钥
     * @param srcText    待加密值
     * @return 加密后字符串
     */
    public static String encrypt(String privateKey, String srcText) throws Exception {
        byte[] priKeyBytes = privateKey.getBytes("utf-8");
        byte[] data = srcText.getBytes("utf-8");

        CipherEngine ciph = new CipherEngine(priKeyBytes);
        byte[] encryptBytes = ciph.encrypt(data, 0, data.length);
        String encryptStr = Base64Util.encode(encryptBytes);
        return encryptStr;

    }

    /**
     * 解密
     *
     * @param privateKey 解密秘钥
     * @param srcText    待解密密文
     * @return 解密后字符串
     */
    public static String decrypt(String privateKey, String srcText) throws Exception {
        byte[] priKeyBytes = privateKey.getBytes("utf-8");
        byte[] decode = Base64Util.decode(srcText);
        DecipherEngine ciph = new DecipherEngine(priKeyBytes);
        byte[] decryptBytes = ciph.decrypt(decode, 0, decode.length);
        // The decrypted bytes are turned into text with the platform default charset.
        String decyptStr = new String(decryptBytes);
        return decyptStr;
    }


}

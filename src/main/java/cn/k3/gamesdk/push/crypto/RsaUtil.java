/*
 * Encrypts and decrypts strings with RSA through RsaCipher, always using the single public key
 * embedded as Base64 text in both methods. Each call decodes that key afresh, and there is no
 * private-key path here, so decrypt also works with the public key. The output of encrypt and the
 * input of decrypt are Base64 text.
 */
package cn.k3.gamesdk.push.crypto;

import java.nio.charset.Charset;

public class RsaUtil {
    /**
     * Used by decrypt to turn the decrypted bytes into text.
     */
    public static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * 加密
     *
     * @param data 待加密数据
     * @return 加密后的字符串
     */
    public static String encrypt(String data) throws Exception {
        byte[] publicKeyBytes = Base64Util.decode(new String("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK+KK70GBXUtCERGyF0hnvYAcw\n" +
                "L4sgqbusBiOqcMFfv7ZjAYg2EBRUImJncqlNDS4svNu5eBeJ4fIQ5OgKadI0wHu0\n" +
                "UWrbyDMsjLxWMHcZiwGffDLq7jVO5TobXzXopmEt0OeKh75/vvNa221LIq0P56AI\n" +
                "2Bxc5wmGsuSOSlo9xQIDAQAB"));
        // Uses the platform default charset, while decrypt turns its output into text as UTF-8.
        byte[] dataBytes = data.getBytes();
        byte[] encryptBytes = RsaCipher.encryptByPublicKey(dataBytes, publicKeyBytes);
        String encyptStr = Base64Util.encode(encryptBytes);
        return encyptStr;
    }

    /**
     * 解密
     *
     * @param data 待解密密文
     * @return 解密后字符串
     */
    public static String decrypt(String data) throws Exception {
        byte[] publicKeyBytes = Base64Util.decode(new String("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK+KK70GBXUtCERGyF0hnvYAcw\n" +
                "L4sgqbusBiOqcMFfv7ZjAYg2EBRUImJncqlNDS4svNu5eBeJ4fIQ5OgKadI0wHu0\n" +
                "UWrbyDMsjLxWMHcZiwGffDLq7jVO5TobXzXopmEt0OeKh75/vvNa221LIq0P56AI\n" +
                "2Bxc5wmGsuSOSlo9xQIDAQAB"));
        byte[] dataBytes = Base64Util.decode(data);
        byte[] decryptBytes = RsaCipher.decryptByPublicKey(dataBytes, publicKeyBytes);
        String decryptStr = new String(decryptBytes, utf8Charset);
        return decryptStr;
    }


}

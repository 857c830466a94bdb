/*
 * Decrypts AES/ECB/PKCS5Padding with a key that KeyPadder.padKey makes from the given bytes. The
 * cipher is set up once in the constructor, and each decrypt call reuses it through doFinal.
 */
package cn.k3.gamesdk.push.crypto.key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Inverse of CipherEngine for the same key bytes.
 */
public class DecipherEngine {
    private final Cipher cipher;

    public DecipherEngine(byte[] key) throws Exception {
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KeyPadder.padKey(key), "AES"));
    }

    public byte[] decrypt(byte[] data, int offset, int length) throws Exception {
        return cipher.doFinal(data, offset, length);
    }
}

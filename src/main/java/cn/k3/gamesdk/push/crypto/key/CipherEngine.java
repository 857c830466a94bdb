package cn.k3.gamesdk.push.crypto.key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with the 16-byte key that KeyPadder makes from the given key bytes.
 */
public class CipherEngine {
    private final Cipher cipher;

    public CipherEngine(byte[] key) throws Exception {
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KeyPadder.padKey(key), "AES"));
    }

    public byte[] encrypt(byte[] data, int offset, int length) throws Exception {
        return cipher.doFinal(data, offset, length);
    }
}

/*
 * Applies RSA with a public key to data longer than one RSA block. Each call parses the X.509 key
 * bytes and builds a fresh cipher. It then hands the data to the cipher slice by slice and joins
 * the outputs.
 */
package cn.k3.gamesdk.push.crypto;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) with an X.509 public key, processed in blocks so data of any length fits.
 */
public class RsaCipher {

    // PKCS#1 v1.5 padding takes 11 bytes of each encrypted block
    private static final int PADDING_SIZE = 11;

    /**
     * Plaintext slices are the key size minus 11 padding bytes, e.g. 117 for a 1024-bit key. Each
     * slice becomes one 128-byte block, so 300 bytes give three blocks, 384 bytes in all.
     */
    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        RSAPublicKey key = toPublicKey(publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return doBlocks(cipher, data, blockSize(key) - PADDING_SIZE);
    }

    /**
     * Ciphertext is cut into whole key-sized blocks, and each one is unpadded separately.
     */
    public static byte[] decryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        RSAPublicKey key = toPublicKey(publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return doBlocks(cipher, data, blockSize(key));
    }

    private static RSAPublicKey toPublicKey(byte[] publicKey) throws Exception {
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
    }

    /**
     * Rounds the bit count up to bytes: 2048 bits gives 256, and 1023 bits gives 128.
     */
    private static int blockSize(RSAPublicKey key) {
        return (key.getModulus().bitLength() + 7) / 8;
    }

    /**
     * doFinal resets the cipher after each slice, so one instance serves every block. Empty data
     * returns an empty array.
     */
    private static byte[] doBlocks(Cipher cipher, byte[] data, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}

/*
 * Always returns 16 bytes: key {1,2,3} gives {3,2,1} plus thirteen 0x01 bytes, and a 20-byte key
 * keeps only its last 16 bytes, reversed.
 */
package cn.k3.gamesdk.push.crypto.key;

public class KeyPadder {

    // 将密钥字节倒序填入16字节数组，不足部分以0x01补齐
    public static byte[] padKey(byte[] key) {
        byte[] newKey = new byte[16];
        int ni = 0;
        for (int ki = key.length-1; ki >=0 && ni < 16; ki--, ni++) {
            newKey[ni] = key[ki];

        }
        while (ni < 16) {
            newKey[ni++] = 0x01;
        }
        return newKey;
    }
}

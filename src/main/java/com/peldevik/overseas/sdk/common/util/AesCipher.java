/*
 * Gives static AES encryption and decryption of byte arrays. Two Cipher instances are built once
 * in the static initializer from a fixed ASCII key and use the provider's default mode and padding
 * for the plain "AES" transformation. Both methods return null for null or empty input and for any
 * cipher failure, and they log the error.
 */
package com.peldevik.overseas.sdk.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static String aesKey = "YOUR_AES_KEY_16B";
    /**
     * If setup fails, these stay null; the NullPointerException that doFinal then throws is
     * caught, and the call returns null.
     */
    private static Cipher cipherEncrypt = null;
    private static Cipher cipherDecrypt = null;
    static {
        try {
            byte[] raw = aesKey.getBytes("ASCII");
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            cipherEncrypt = Cipher.getInstance("AES");
            cipherEncrypt.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            cipherDecrypt = Cipher.getInstance("AES");
            cipherDecrypt.init(Cipher.DECRYPT_MODE, secretKeySpec);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static byte[] decrypt(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            // doFinal resets the cipher to its initialized state, which lets the same instance
            // serve the next call.
            bytes = cipherDecrypt.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logMessage(e.getLocalizedMessage());
            bytes = null;
        }
        return bytes;
    }

    /**
     * @see Cipher#doFinal
     *
     * @param bytes
     *            to encrypt
     * @return byte[]:encrypted bytes
     */
    public static byte[] encrypt(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            bytes = cipherEncrypt.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logMessage(e.getLocalizedMessage());
            bytes = null;
        }
        return bytes;
    }
}

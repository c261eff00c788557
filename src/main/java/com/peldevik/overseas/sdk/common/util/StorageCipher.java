/*
 * Encrypts and decrypts strings with AES under KEY and carries the ciphertext as Base64 text. One
 * lazily built instance holds an encrypt cipher and a decrypt cipher, each set up once. The static
 * Base64 helpers are the usual entry points; they log every failure and turn it into an empty
 * string.
 */
package com.peldevik.overseas.sdk.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StorageCipher {
    // AES 密钥
    private static String KEY = "YOUR_16_BYTE_KEY";
    private static StorageCipher instance;

    private SecretKeySpec keySpec;
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Synchronized so that concurrent first calls still build only one instance and run
     * initCiphers once.
     */
    public static synchronized StorageCipher getInstance(){
        if (instance == null){
            instance = new StorageCipher();
        }
        return instance;
    }

    public static String encryptBase64(String str){
        if (str == null){
            return "";
        }
        try {
            byte[] packetBytes = str.getBytes("utf-8");
            // An empty string gives no bytes, encrypt returns null for them, and encoding null
            // throws, so the catch turns "" into "" as well.
            str = Base64.encodeToString(getInstance().encrypt(packetBytes), Base64.DEFAULT);
        } catch (Exception e){
            Logger.logWithTag("SE.DO_ENCRYPT_BASE64(...)", e.getLocalizedMessage());
            str = "";
        }
        return str;
    }

    public static String decryptBase64(String str){
        if (str == null){
            return "";
        }
        try {
            byte[] encryptedBytes = Base64.decode(str, Base64.DEFAULT);
            // decrypt returns null for input it cannot decrypt, and new String then throws on
            // null, which the catch also turns into "".
            byte[] decryptedBytes = getInstance().decrypt(encryptedBytes, 0, encryptedBytes.length);
            str = new String(decryptedBytes, "utf-8");
        } catch (Exception e) {
            Logger.logWithTag("SE.DO_DECRYPT_BASE64(...)", e.getLocalizedMessage());
            str = "";
        }
        return str;
    }

    private void initCiphers() {
        try {
            // The key is KEY's ASCII bytes, and AES accepts only 16-, 24- or 32-byte keys. On any
            // failure here the ciphers stay null, so later encrypt and decrypt calls log and
            // return null.
            byte[] keyBytes = KEY.getBytes("ASCII");
            keySpec = new SecretKeySpec(keyBytes, "AES");
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (Exception e) {
            Logger.logWithTag("init() - ", e.getLocalizedMessage());
        }
    }

    private StorageCipher() {
        initCiphers();
    }

    public byte[] encrypt(byte[] input) {
        if (input == null || input.length <= 0) {
            return null;
        }
        try {
            return encryptCipher.doFinal(input);
        } catch (Exception e) {
            Logger.logWithTag("SE.encrypt(...)", e.getLocalizedMessage());
            return null;
        }
    }

    public byte[] decrypt(byte[] input, int offset, int length) {
        if (input == null || length <= 0) {
            return null;
        }
        try {
            return decryptCipher.doFinal(input, offset, length);
        } catch (Exception e) {
            Logger.logWithTag("SE.decrypt(...)", e.getLocalizedMessage());
            return null;
        }
    }
}

/*
 * Turns Base64 text back into a string by DES-decrypting it in ECB mode with PKCS7 padding. The
 * key is keyPrefix followed by keySuffix. decryptString swallows every failure and returns ""
 * instead.
 */
package com.cyvorio.rc.commons.xutils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncryptUtils {

    private static String keyPrefix = "<KEY_PREFIX>";

    private static String keySuffix = "<KEY_SUFFIX>";

    public static byte[] decryptBytes(String encryptKey, byte[] data) throws Exception {
        try {
            SecureRandom sr = new SecureRandom();
            // DESKeySpec takes the first 8 bytes of the key's default-charset bytes and throws
            // InvalidKeyException when fewer than 8 are present.
            DESKeySpec dks = new DESKeySpec(encryptKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure is rethrown wrapped in a checked Exception.
            throw new Exception(e);
        }
    }

    public static String decryptString(String src) {
        String result = "";
        try {
            byte[] data = Base64.decodeBase64(src.getBytes());
            byte[] bytes = decryptBytes(keyPrefix + keySuffix, data);
            result = new String(bytes);
        } catch (Throwable e) {
        }
        // A null src or a failed decryption leaves result as "".
        return result;
    }
}

/*
 * Generates random alphanumeric bytes for keys or IVs, and encrypts and decrypts strings with AES
 * in CBC mode with PKCS7 padding. decrypt restores only text produced by encrypt with the same key
 * and IV.
 */
package com.cyvorio.rc.teacher.modules.utils;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * Picks length characters from dict with SecureRandom. Each character is ASCII, so length 16
     * yields 16 bytes, the size AES-128 needs for a key and CBC needs for an IV.
     */
    public static byte[] randomString(int length) throws Exception {
        String dict = "abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        Random random = new SecureRandom();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int dictIndex = random.nextInt(dict.length());
            char randomCHar = dict.charAt(dictIndex);
            buffer.append(randomCHar);
        }
        return buffer.toString().getBytes();
    }

    /**
     * 将textData加密，返回加密后的二进制码
     */
    public static byte[] encrypt(byte[] encryptKey, byte[] iv, String textData)
            throws Exception {
        // The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws. Output is padded
        // to a multiple of 16: 5 bytes of text give 16 bytes, and 16 bytes give 32.
        SecretKeySpec key = new SecretKeySpec(encryptKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // 正式执行加密操作
        return cipher.doFinal(textData.getBytes());
    }

    /**
     * 将内容为encrypted的二进制字符串使用KEY还原成格式化的字符串
     */
    public static String decrypt(byte[] decryptKey, byte[] iv, byte[] encrypted) throws Exception {
        SecretKeySpec key = new SecretKeySpec(decryptKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // 真正开始解密操作
        byte[] result = cipher.doFinal(encrypted);
        // Text uses the platform default charset here and in encrypt, so round trips match only
        // when both sides share that charset.
        return new String(result);
    }
}

/*
 * Builds random strings of ASCII letters and digits.
 */
package com.cyvorio.rc.teacher.modules.utils;

import java.util.Random;

/**
 * 字符工具
 */
public class CharacterUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 由字母和数字组成的随机串
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        // Each position picks one of the 62 characters independently; a length of zero or less
        // yields "".
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}

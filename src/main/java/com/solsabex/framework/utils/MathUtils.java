/*
 * parseInt and parseLong try an exact integer parse first and fall back to parseDouble, which is
 * the only place a failure, including a null argument, turns into 0.
 */
package com.solsabex.framework.utils;

/**
 * 字符串转数字, 无法转换时为0
 */
public class MathUtils {

    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            // Fallback for decimals and overflow: "3.7" gives 3, "-2.9" gives -2, and "3000000000"
            // saturates to Integer.MAX_VALUE.
            return (int) parseDouble(value);
        }
    }

    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return (long) parseDouble(value);
        }
    }

    public static float parseFloat(String value) {
        return (float) parseDouble(value);
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

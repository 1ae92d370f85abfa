package com.cyvorio.rc.commons.xutils;

import java.math.BigDecimal;

/**
 * Operands are passed as decimal strings so BigDecimal sees the exact digits, avoiding binary
 * floating-point error before the final conversion to double.
 */
public class ArithHelper {
    private ArithHelper() {
    }

    /**
     * 用于四则运算-加
     * @param v1 字符串
     * @param v2 字符串
     */
    public static double add2 (String v1,String v2){
        // Throws NumberFormatException for null-free but non-numeric text, for example "1+2".
        BigDecimal b1 =new BigDecimal(v1);
        BigDecimal b2 =new BigDecimal(v2);
        return b1.add(b2).doubleValue();
    }

    /**
     * 用于四则运算-减
     * @param v1 字符串
     * @param v2 字符串
     */
    public static double subtract2 (String v1,String v2){
        BigDecimal b1 =new BigDecimal(v1);
        BigDecimal b2 =new BigDecimal(v2);
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 用于四则运算-乘
     * @param v1 字符串
     * @param v2 字符串
     */
    public static double multiply2 (String v1,String v2){
        BigDecimal b1 =new BigDecimal(v1);
        BigDecimal b2 =new BigDecimal(v2);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 用于四则运算-除
     * @param v1 字符串
     * @param v2 字符串
     */
    public static double divide2 (String v1 ,String v2){
        BigDecimal b1 =new BigDecimal(v1);
        BigDecimal b2 =new BigDecimal(v2);
        // Sixteen decimal places with half-up rounding keeps non-terminating quotients like 1/3
        // from throwing; a zero divisor still throws ArithmeticException.
        return b1.divide(b2, 16, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}

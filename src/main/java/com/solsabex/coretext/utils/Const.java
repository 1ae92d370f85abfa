/*
 * Rounds the system density to whole pixels per dp, never below 1: density 1.5 gives 2, density
 * 0.4 gives 1.
 */
package com.solsabex.coretext.utils;

import android.content.res.Resources;

/**
 * 1dp 对应的像素数（至少 1），各名字同值
 */
public class Const {
    public static final int DP = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));
    public static final int DP_1 = DP;
    public static final int ONE_DP = DP;
    public static final int DP_UNIT = DP;
    public static final int DENSITY = DP;
}

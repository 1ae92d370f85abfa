package com.solsabex.handwriting.matcher;

public class VectorMatcher implements Matcher {
    /**
     * (sqrt(5) - 1) / 2, about 0.618, computed in double then cast to float.
     */
    public static float goldenRatio = (float) (.5 * (-1 + Math.sqrt(5)));
}

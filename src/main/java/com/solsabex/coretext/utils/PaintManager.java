/*
 * Caches text metrics for Android Paint objects, keyed by text size: line height, the width of
 * each character, and one shared width for CJK ideographs. measureText adds up the widths of
 * single characters, so it does not include kerning between them. Paints that share a size but
 * differ in typeface get the same cached values. getInstance creates the single instance lazily.
 */
package com.solsabex.coretext.utils;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Paint缓存管理
 *
 */
public class PaintManager {


    private static PaintManager instance;

    public static PaintManager getInstance() {
        if (instance == null) {
            instance = new PaintManager();
        }
        return instance;
    }

    private static String vowelChars = "āáǎàōóǒòēéěèīíǐìūúǔùǖǘǚǜ";


    /**
     * Every cache is keyed on text size alone.
     */
    private HashMap<Float, Integer> lineHeightCache = new HashMap<Float, Integer>();
    private HashMap<String, Float> charWidthCache = new HashMap<String, Float>();
    private HashMap<Float, Float> cjkWidthCache = new HashMap<Float, Float>();

    private PaintManager() {
    }


    /**
     * 计算每行的行高
     */
    public int getLineHeight(Paint paint) {
        Integer result = lineHeightCache.get(paint.getTextSize());
        if (result == null) {
            result = computeLineHeight(paint);
            lineHeightCache.put(paint.getTextSize(), result);
        }
        return result;
    }

    public float measureText(Paint paint, String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        float tmpWidth = 0;
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length; i++) {
            tmpWidth += measureChar(paint, c[i]);
        }
        return tmpWidth;
    }

    private float measureChar(Paint paint, char c) {
        if (!isCjk(c)) {
            // The key joins the character and the text size, e.g. "a-14.0".
            Float result = charWidthCache.get(c + "-" + paint.getTextSize());

            if (result == null) {
                result = paint.measureText(c + "");
                charWidthCache.put(c + "-" + paint.getTextSize(), result);
            }

            return result;
        } else {
            // Every CJK character at a given size uses the width measured for one reference
            // ideograph rather than its own width.
            Float result = cjkWidthCache.get(paint.getTextSize());

            if (result == null) {
                result = paint.measureText("我");
                cjkWidthCache.put(paint.getTextSize(), result);
            }

            return result;
        }
    }

    /**
     * 计算行高
     */
    private int computeLineHeight(Paint paint) {
        // Ascent is negative on Paint, so descent minus ascent is the full height; ceil, then +0.5
        // and truncation, leaves the ceiling, e.g. 18.2 becomes 19.
        return (int) (Math.ceil(paint.descent() - paint.ascent()) + 0.5);
    }


    public static boolean isLatinOrSymbol(char c) {

        // Counts ASCII letters, the hyphen and the tone-marked vowels listed above; digits and
        // other punctuation do not count.
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || c == '-' || isToneVowel(c);
    }

    public static boolean isToneVowel(char c) {
        return vowelChars.contains(c + "");
    }

    public static boolean isCjk(char c) {
        // Only chars in the basic CJK Unified Ideographs block count as CJK.
        return (c >= 0x4E00 && c <= 0x9FA5);
    }

}

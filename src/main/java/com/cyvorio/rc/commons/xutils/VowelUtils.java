/*
 * Changes tone-marked pinyin for the scoring engine: convert swaps each character through the
 * accentVowelMap inherited from the parent class, and formatSpelling and formatWord turn each
 * syllable into plain letters plus a tone digit. One shared instance is created on first use by
 * getInstance.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 拼音声调工具：去掉元音上的声调（长度不变，便于按位置对应着色），或把声调写成数字供评测引擎使用
 */
public class VowelUtils extends com.cyvorio.rc.commons.player.utils.VowelUtils {

    /** 每个元音的四个声调，按一、二、三、四声排列 */
    private static final String TONED_VOWELS = "āáǎàōóǒòēéěèīíǐìūúǔùǖǘǚǜ";

    private static VowelUtils instance;

    public static VowelUtils getInstance() {
        if (instance == null) {
            instance = new VowelUtils();
        }
        return instance;
    }

    /** 去掉声调，逐字替换，长度不变：“mā” -> “ma” */
    public String convert(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            // Characters missing from the map are copied unchanged, so the output keeps the
            // input's length.
            String plain = accentVowelMap.get(c);
            builder.append(plain != null ? plain : c);
        }
        return builder.toString();
    }

    /** 带声调的拼音写成评测用的数字声调：“nǐ hǎo” -> “ni3 hao3”，轻声不加数字 */
    public String formatSpelling(String spelling) {
        if (TextUtils.isEmpty(spelling)) {
            return spelling;
        }
        StringBuilder builder = new StringBuilder();
        // The text is trimmed and split on whitespace, so runs of spaces become a single space.
        for (String syllable : spelling.trim().split("\\s+")) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(formatWord(syllable));
        }
        return builder.toString();
    }

    /** 一个音节写成数字声调：“mā” -> “ma1” */
    public String formatWord(String syllable) {
        if (TextUtils.isEmpty(syllable)) {
            return syllable;
        }
        int tone = 0;
        // The tone comes from the TONED_VOWELS layout: 'ǎ' is at index 2, so 2 % 4 + 1 = 3; if
        // several vowels are marked, the last one wins.
        for (int i = 0; i < syllable.length(); i++) {
            int index = TONED_VOWELS.indexOf(syllable.charAt(i));
            if (index >= 0) {
                tone = index % 4 + 1;
            }
        }
        String plain = convert(syllable.trim());
        // A syllable with no mark gets no digit, which is how the neutral tone is written.
        return tone > 0 ? plain + tone : plain;
    }

    /** 汉字评测结果按引擎给出的逐字 details 使用 */
    public JSONObject process(JSONObject result) {
        // The result is returned unchanged.
        return result;
    }
}

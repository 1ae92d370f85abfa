/*
 * Text helpers for questions: sorting multiple-choice answers, finding tone-marked pinyin,
 * rewriting numbered pinyin such as ni3 with tone marks, and stripping #{...}# markup.
 * TONED_VOWELS lists four tones per vowel in the same vowel order as PLAIN_VOWELS, so markTone
 * finds the marked form at index vowel * 4 + tone - 1.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 题目文本工具：多选答案的规范化、拼音声调的识别与转换、标签文本等
 */
public class StringUtils {

    /** 每个元音的四个声调，按一、二、三、四声排列 */
    private static final String TONED_VOWELS = "āáǎàōóǒòēéěèīíǐìūúǔùǖǘǚǜ";
    private static final String PLAIN_VOWELS = "aoeiuü";
    /** 数字声调的拼音音节，如 ma1、lv4 */
    private static final Pattern NUMBERED_SYLLABLE = Pattern.compile("([a-zA-ZüÜv]+)([1-5])");
    /** 富文本标记 #{...}# */
    private static final Pattern MARKUP = Pattern.compile("#\\{.*?\\}#");

    /** 多选答案按字母排序，与作答顺序无关：“CA” -> “AC” */
    public static String normalize(String answer) {
        if (answer == null) {
            return "";
        }
        char[] chars = answer.toCharArray();
        // All characters are sorted by UTF-16 value, so separators and case take part too: "C,A"
        // gives ",AC".
        Arrays.sort(chars);
        return new String(chars);
    }

    /** 文本中是否有带声调的拼音 */
    public static boolean hasPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (TONED_VOWELS.indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** 是否含有数字声调的拼音（如 ma1），需要转成声调符号 */
    public static boolean needConvert(String text) {
        // Any run of letters followed by a digit from 1 to 5 counts, so "mp3" also matches.
        return !TextUtils.isEmpty(text) && NUMBERED_SYLLABLE.matcher(text).find();
    }

    /** 数字声调转成声调符号：“ni3 hao3” -> “nǐ hǎo”，5 为轻声 */
    public static String convert(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Matcher matcher = NUMBERED_SYLLABLE.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // The digit minus '0' gives the tone from 1 to 5; quoteReplacement keeps any $ or \ in
            // the result literal.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(markTone(matcher.group(1), matcher.group(2).charAt(0) - '0')));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /** 声调标在 a、e 上，ou 标在 o 上，否则标在最后一个元音上 */
    private static String markTone(String syllable, int tone) {
        // v stands for ü, so "lv4" becomes "lü" before the tone is placed.
        String s = syllable.replace('v', 'ü').replace('V', 'Ü');
        // Tone 5, the neutral tone, only loses its digit and gets no mark.
        if (tone < 1 || tone > 4) {
            return s;
        }
        String lower = s.toLowerCase();
        int index;
        // For "hao3": 'a' is at index 1, it is vowel 0 in PLAIN_VOWELS, TONED_VOWELS[0 * 4 + 3 -
        // 1] is 'ǎ', giving "hǎo".
        if (lower.indexOf('a') >= 0) {
            index = lower.indexOf('a');
        } else if (lower.indexOf('e') >= 0) {
            index = lower.indexOf('e');
        } else if (lower.contains("ou")) {
            index = lower.indexOf('o');
        } else {
            // Otherwise the last vowel takes the mark: "liu2" marks u, vowel 4, TONED_VOWELS[17] =
            // 'ú', giving "liú".
            index = -1;
            for (int i = 0; i < lower.length(); i++) {
                if (PLAIN_VOWELS.indexOf(lower.charAt(i)) >= 0) {
                    index = i;
                }
            }
        }
        // A syllable with no vowel, such as "m2", is returned unmarked.
        if (index < 0) {
            return s;
        }
        int vowel = PLAIN_VOWELS.indexOf(lower.charAt(index));
        char marked = TONED_VOWELS.charAt(vowel * 4 + tone - 1);
        // The marked vowel is always lowercase: "MA1" becomes "Mā".
        return s.substring(0, index) + marked + s.substring(index + 1);
    }

    /** 选项内容（富文本），为空时为空串 */
    public static String formatChoiceContent(int questionType, String content) {
        return content == null ? "" : content;
    }

    /** 标签上显示的纯文本：去掉富文本标记 */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        // The reluctant .*? removes each marker on its own: "a#{b}#c#{d}#" gives "ac"; the dot
        // does not match line breaks, so a marker spread over two lines stays.
        return MARKUP.matcher(text).replaceAll("");
    }
}

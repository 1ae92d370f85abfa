/*
 * Validates phone, email and password input, turns numbers into Chinese numerals, and prepares
 * question text as HTML for TextViews. needsConvert, wrapAsParagraph, convert and getChoiceText
 * chain together, so plain text gets wrapped in a paragraph while markup starting with "<" passes
 * through unchanged.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 字符串的校验、转换和显示
 */
public class StringUtils {

    private static final String[] CHINESE_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /**
     * Eleven digits starting with 1; input is trimmed before matching.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** 6-20位 */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^\\S{6,20}$");
    /** 6-20位且含有数字和字母 */
    private static final Pattern NEW_PASSWORD_PATTERN = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[\\x21-\\x7e]{6,20}$");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_PATTERN.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL_PATTERN.matcher(text.trim()).matches();
    }

    public static boolean isValidPassword(String password) {
        // Not trimmed, so a leading or trailing space fails the no-whitespace rule.
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }

    public static boolean isValidNewPassword(String password) {
        // The lookaheads in NEW_PASSWORD_PATTERN demand at least one digit and one letter, and
        // every character must be printable ASCII other than space.
        return password != null && NEW_PASSWORD_PATTERN.matcher(password).matches();
    }

    /**
     * 1到99的中文数字，例如 11 为"十一"，20 为"二十"
     */
    public static String toChineseNumber(int number) {
        if (number < 10) {
            // Negative numbers clamp to index 0, so -3 returns the zero digit; numbers of 100 or
            // more fall through to plain digits.
            return CHINESE_DIGITS[Math.max(number, 0)];
        }
        if (number < 100) {
            int tens = number / 10;
            int ones = number % 10;
            // The leading one is dropped for the teens: 11 gives tens 1 and ones 1, yielding 十一,
            // while 35 yields 三十五.
            return (tens == 1 ? "" : CHINESE_DIGITS[tens]) + "十" + (ones == 0 ? "" : CHINESE_DIGITS[ones]);
        }
        return String.valueOf(number);
    }

    /**
     * 题目内容里是否带拼音标注
     */
    public static boolean hasPinyin(String content) {
        return content != null && content.contains("pinyin");
    }

    /**
     * 不是题目标记（以"<"开头）的纯文本需要转换
     */
    public static boolean needsConvert(String content) {
        return !TextUtils.isEmpty(content) && !content.trim().startsWith("<");
    }

    /**
     * 纯文本包成一个段落，便于按题目标记排版
     */
    public static String wrapAsParagraph(String text) {
        return "<p>" + (text == null ? "" : text) + "</p>";
    }

    public static String convert(String content) {
        return needsConvert(content) ? wrapAsParagraph(content) : content;
    }

    /**
     * 连词成句的词块以"|"分隔，显示时以空格分开
     */
    public static String formatTagText(String text) {
        return text == null ? "" : text.replace("|", " ");
    }

    /**
     * 选项内容：answerType为1时内容为图片地址，其余为文本
     */
    public static String getChoiceText(int answerType, String content) {
        // Text that already starts with markup is not treated as an image URL and goes through
        // convert unchanged.
        if (answerType == 1 && !TextUtils.isEmpty(content) && !content.trim().startsWith("<")) {
            return "<p><img src=\"" + content + "\"/></p>";
        }
        return convert(content);
    }

    public static void setHtmlText(TextView textView, String html) {
        textView.setText(Html.fromHtml(html == null ? "" : html));
    }

    /**
     * 以sizeSp大小显示的提示文字，输入文字的大小不变
     */
    public static void setHint(TextView textView, String hint, int sizeSp) {
        SpannableString spannable = new SpannableString(hint);
        // hint must not be null, since its length sets the span, and the span covers the whole
        // hint.
        spannable.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, hint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setHint(spannable);
    }
}

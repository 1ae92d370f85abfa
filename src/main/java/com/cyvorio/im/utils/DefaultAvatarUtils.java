/*
 * Derives the short name drawn on a default avatar from a nickname. A kinship title is cut off
 * first, then at most two characters are kept: from the end for all-Chinese or mixed names, and
 * from the start for all-letter names.
 */
package com.cyvorio.im.utils;

import android.text.TextUtils;

public class DefaultAvatarUtils {

    /**
     * 亲属称谓
     */
    private static final String[] KINSHIP_TITLES = new String[] {"爸爸", "妈妈", "爷爷", "奶奶", "姥爷", "姥姥", "监护人"};

    public static String getAvatarName(String name){

        if (TextUtils.isEmpty(name)) {
            return name;
        }

        // For example 小红妈妈 becomes 小红 and is returned whole, and Tom becomes To; a nickname that
        // is only a title, such as 妈妈, comes back empty.
        name = stripKinshipSuffix(name);
        int length = name.length();

        // 不足两个字符直接返回
        if (length <= 1) {
            return name;
        }

        if (isAllChinese(name)) {
            return name.substring(length - 2);
        }

        if (isAllLetters(name)) {
            return name.substring(0, 2);
        }

        // 中英文混合，直接取最后2位
        return name.substring(length - 2);
    }

    /**
     * 去除昵称中的亲属称谓后缀
     */
    private static String stripKinshipSuffix(String name) {
        // Titles are tried in array order, and the first one found cuts the name at that title's
        // last occurrence, dropping everything after it as well.
        for (String suffix : KINSHIP_TITLES) {
            int position = name.lastIndexOf(suffix);
            if (position > -1) {
                return name.substring(0, position);
            }
        }
        return name;
    }


    /**
     * 判断字符串是否是纯汉字
     */
    private static boolean isAllChinese(String name) {
        for (int i = 0; i < name.length(); i++) {
            char char1 = name.charAt(i);
            boolean isChinese  = (char1 >= 0x4e00 && char1 <= 0x9fa5);
            if (!isChinese) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符串是否是英文字母
     */
    private static boolean isAllLetters(String name) {
        return name.matches("[a-zA-Z]+");
    }

}

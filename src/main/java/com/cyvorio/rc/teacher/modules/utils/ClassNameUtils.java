/*
 * Converts grade codes to Chinese grade names and turns empty class names into "" for display.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.text.TextUtils;

/**
 * 年级、班级名称的显示
 */
public class ClassNameUtils {

    private static final String[] GRADE_NAMES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "七年级", "八年级", "九年级"};

    /**
     * 年级代码 "1" 到 "9" 对应的年级名称，其他值原样返回
     */
    public static String getGradeName(String grade) {
        if (!TextUtils.isEmpty(grade) && TextUtils.isDigitsOnly(grade)) {
            // "3" maps to index 2, 三年级; "0" or "10" fall outside 0..8 and are returned unchanged,
            // as are null and non-digit text.
            int index = Integer.parseInt(grade) - 1;
            if (index >= 0 && index < GRADE_NAMES.length) {
                return GRADE_NAMES[index];
            }
        }
        return grade;
    }

    /**
     * 空名称显示为空串
     */
    public static String getDisplayName(String name) {
        return TextUtils.isEmpty(name) ? "" : name;
    }
}

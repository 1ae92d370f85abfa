/*
 * Classifies string course-type codes: one set of three counts as special, and another set of
 * three counts as periodic exams, which also get a display name.
 */
package com.cyvorio.enmodule.utils;

import android.text.TextUtils;

public class EnCourseUtils {

    public static boolean isSpecialCourseType(String courseType) {
        boolean is3005 = TextUtils.equals(courseType, "3005");
        boolean is3006 = TextUtils.equals(courseType, "3006");
        boolean is3009 = TextUtils.equals(courseType, "3009");
        return is3005 || is3006 || is3009;
    }

    /**
     * Returns the empty string for null or for any code other than 3002, 3003 or 3004, so the
     * result is non-empty exactly when isPeriodicExam is true.
     */
    public static String getExamTypeName(String courseType) {
        String examType = "";
        if (TextUtils.equals(courseType, "3002")) {
            examType = "单元检测";
        } else if (TextUtils.equals(courseType, "3003")) {
            examType = "期中检测";
        } else if (TextUtils.equals(courseType, "3004")) {
            examType = "期末检测";
        }
        return examType;
    }

    public static boolean isPeriodicExam(String courseType) {
        return TextUtils.equals(courseType, "3002")
                || TextUtils.equals(courseType, "3003")
                || TextUtils.equals(courseType, "3004");
    }
}

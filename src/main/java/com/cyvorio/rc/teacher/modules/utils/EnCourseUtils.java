/*
 * Adds an int-typed course check on top of the inherited English course helpers, converting the
 * type to a string before the parent check.
 */
package com.cyvorio.rc.teacher.modules.utils;

/**
 * 英语课程类型，判断取自enmodule的EnCourseUtils
 */
public class EnCourseUtils extends com.cyvorio.enmodule.utils.EnCourseUtils {

    /**
     * 特殊课程类型（3005、3006、3009）的题目不显示操作栏
     */
    public static boolean shouldHideOperations(int courseType) {
        return isSpecialCourseType(String.valueOf(courseType));
    }
}

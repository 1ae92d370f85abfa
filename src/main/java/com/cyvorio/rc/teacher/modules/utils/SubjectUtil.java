/*
 * Maps subject codes to display names; any unknown or null code yields an empty string, and the
 * int overload converts to the string form first.
 */
package com.cyvorio.rc.teacher.modules.utils;

/**
 * 作业学科代码与名称："0" 数学，"1" 语文，"2" 英语，"10" 科学
 */
public class SubjectUtil {

    public static String getSubjectName(String subject) {
        if ("0".equals(subject)) {
            return "数学";
        } else if ("1".equals(subject)) {
            return "语文";
        } else if ("2".equals(subject)) {
            return "英语";
        } else if ("10".equals(subject)) {
            return "科学";
        }
        return "";
    }

    public static String getSubjectName(int subject) {
        return getSubjectName(String.valueOf(subject));
    }
}

package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

/**
 * 寒暑假 - 课内精准推题预览
 */

public class SummerHolidayInnerCoursePreviewDialog {

}

package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

public class ChHoliConstsUtil {

    /**
     * Holiday item type codes for this module.
     */
    public static int HOLIDAY_TYPE_PUBLIC = 5;
    public static int HOLIDAY_TYPE_STAGE = 6;
    public static int HOLIDAY_TYPE_HOMEWORK = 7;

}

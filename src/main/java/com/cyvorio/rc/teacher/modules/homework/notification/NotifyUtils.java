/*
 * Filters content types: returns false for 5, 6, 9, 15, 18 and 19, and true for every other value.
 */
package com.cyvorio.rc.teacher.modules.homework.notification;

public class NotifyUtils {
    public static boolean isAllowedType(int contentType){
        if(contentType == 5
                || contentType == 9
                || contentType == 18
                || contentType == 6
                || contentType == 19
                || contentType == 15){
            return false;
        }
        return true;
    }
}

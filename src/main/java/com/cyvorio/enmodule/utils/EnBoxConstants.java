/*
 * Declares only an empty nested OralVoxEvent class, which holds no constants.
 */
package com.cyvorio.enmodule.utils;

public class EnBoxConstants {


    /**
     * 口语云评测事件常量
     */
    public static class OralVoxEvent {

    }


}

/*
 * Holds a public, mutable scene id string for the main teaching page.
 */
package com.cyvorio.rc.commons.xutils;

public class CommonSceneIds {

    /**
     * 主教学页面的scene id
     */
    public static String mainTeachingSceneId = "MainTeachingFragment";
}

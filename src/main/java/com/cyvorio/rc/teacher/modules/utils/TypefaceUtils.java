/*
 * Returns the primary font, asking the parent to load it before every read.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.graphics.Typeface;

/**
 * 教师端用到的字体，取自公共TypefaceUtils
 */
public class TypefaceUtils extends com.cyvorio.rc.commons.xutils.TypefaceUtils {

    public static Typeface getTypeface() {
        loadPrimaryTypeface();
        return getPrimaryTypeface();
    }
}

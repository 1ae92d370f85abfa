/*
 * Adds a check that reports a teacher app whenever the application package name contains
 * "teacher".
 */
package com.cyvorio.chmodule.utils;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.xutils.ConstUtils;

public class ChConstUtils extends ConstUtils {

    public static boolean isTeacherApp() {
        return BaseApp.getAppContext().getPackageName().contains("teacher");
    }
}

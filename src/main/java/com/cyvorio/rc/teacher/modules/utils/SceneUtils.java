/*
 * Opens an in-app scene URL through the fragment helper with a right-to-left slide.
 */
package com.cyvorio.rc.teacher.modules.utils;

import com.solsabex.framework.app.fragment.AnimType;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

/**
 * 打开 app://open_scene/ 开头的场景地址
 */
public class SceneUtils {

    public static void openScene(UIFragmentHelper helper, String url) {
        // An exception from opening a bad URL is printed and swallowed instead of reaching the
        // caller.
        try {
            helper.openSceneByUrl(url, 0, AnimType.RIGHT_TO_LEFT, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

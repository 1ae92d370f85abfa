/*
 * Maps a scene name to the name of the fragment class to open. A null or empty name always gives
 * MainChPlayFragment, and any other name is looked up in the SceneIds scene table.
 */
package com.cyvorio.chmodule;

import android.text.TextUtils;

import com.cyvorio.chmodule.playnative.MainChPlayFragment;
import com.cyvorio.rc.chmodule.ss.SceneIds;
import com.cyvorio.rc.commons.services.module.Module;

public class ChModule extends Module {
    /**
     * 场景名为空时打开默认的作答页面
     */
    @Override
    protected String findClassName(String strSceneName) {
        if (TextUtils.isEmpty(strSceneName)) {
            return MainChPlayFragment.class.getName();
        }
        return (String) SceneIds.getSceneClassNames().get(strSceneName);
    }
}

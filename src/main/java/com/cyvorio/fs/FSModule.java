/*
 * Maps a scene id to a fragment class name: an empty id gives FSDefaultFragment, and any other id
 * is looked up in the SceneIds map.
 */
package com.cyvorio.fs;

import android.text.TextUtils;

import com.cyvorio.fs.ss.SceneIds;
import com.cyvorio.rc.commons.services.module.Module;

public class FSModule extends Module {

    @Override
    protected String findClassName(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            return FSDefaultFragment.class.getName();
        }
        return (String) SceneIds.getSceneClassMap().get(sceneId);
    }
}

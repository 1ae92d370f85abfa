/*
 * Maps a scene id to the name of the fragment class this module opens.
 */
package com.cyvorio.bukelistening;

import android.text.TextUtils;

import com.cyvorio.bukelistening.fragment.BukeListeningHomeFragment;
import com.cyvorio.rc.bukelistening.ss.SceneIds;
import com.cyvorio.rc.commons.services.module.Module;

public class BukeListeningModule extends Module {
    @Override
    protected String findClassName(String sceneId) {
        String className;
        // An empty or null id opens the home fragment; any other id is looked up in the SceneIds
        // table.
        if (TextUtils.isEmpty(sceneId)) {
            className = BukeListeningHomeFragment.class.getName();
        } else {
            className = (String) SceneIds.getSceneClassNames().get(sceneId);
        }
        return className;
    }
}

/*
 * Opens a scene by mapping its name to a class name through the SceneIds table, loading that class
 * as a BaseSubFragment, and showing a new instance above the source fragment, which is then
 * returned.
 */
package com.solsabex.framework.service.navigate.impl;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.navigate.SceneManager;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.solsabex.ids.SceneIds;

/**
 * 由 SceneIds 的场景表找到页面类，创建后显示在 from 之上
 */
public class SceneManageImpl implements SceneManager {

    @Override
    public Object openScene(BaseUIFragment<?> from, String sceneName, Bundle args, AnimType animType,
                            SceneCloseListener listener) throws SceneNotFoundException {
        // An unknown name and an unloadable class both end in SceneNotFoundException; a loaded
        // class that is not a BaseSubFragment makes asSubclass throw ClassCastException instead.
        String className = (String) SceneIds.getSceneFragments().get(sceneName);
        if (className == null) {
            throw new SceneNotFoundException(sceneName);
        }
        Class<? extends BaseSubFragment> clazz;
        try {
            clazz = Class.forName(className).asSubclass(BaseSubFragment.class);
        } catch (ClassNotFoundException e) {
            throw new SceneNotFoundException(sceneName);
        }
        BaseSubFragment fragment = BaseSubFragment.newFragment(from.getActivity(), clazz);
        fragment.setArguments(args);
        // A null animType keeps the fragment's own animation setting.
        if (animType != null) {
            fragment.setAnimationType(animType);
        }
        from.showFragment(fragment);
        return fragment;
    }
}

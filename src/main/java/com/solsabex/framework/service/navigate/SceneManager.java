/*
 * Declares opening a page by scene name on top of a source fragment, with optional arguments,
 * animation and a callback that receives a BaseObject result when the scene closes.
 */
package com.solsabex.framework.service.navigate;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;

/**
 * 场景管理（"srv_scene_manager"）：按场景名打开页面
 */
public interface SceneManager {

    interface SceneCloseListener {
        void onSceneClosed(BaseObject result);
    }

    Object openScene(BaseUIFragment<?> from, String sceneName, Bundle args, AnimType animType,
                     SceneCloseListener listener) throws SceneNotFoundException;
}

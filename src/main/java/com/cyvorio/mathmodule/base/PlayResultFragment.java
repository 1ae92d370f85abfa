/*
 * Result-scene fragment that stores the listener it is given and returns itself as the result
 * fragment, so callers can use it both as a scene and as a fragment.
 */
package com.cyvorio.mathmodule.base;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.mathmodule.MathBaseUIFragment;
import com.cyvorio.mathmodule.playnative.base.IPlayResultScene;

/**
 * 播放结果页面
 */
public class PlayResultFragment extends MathBaseUIFragment implements IPlayResultScene {

    private ResultListener resultListener;


    @Override
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public BaseUIFragment getResultFragment() {
        return this;
    }
}

/*
 * Default result screen that implements IPlayResultScene. Subclasses call showNewScene or doExit,
 * which forward to the listener held in mResultListener. Either call does nothing while no
 * listener is set.
 */
package com.cyvorio.enmodule.playnative.base;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.cyvorio.enmodule.EnBaseUIFragment;

/**
 * 游戏结算页面
 *
 */
@Scene("PlayResultFragment")
public class PlayResultFragment extends EnBaseUIFragment implements IPlayResultScene {

    private IPlayResultScene.ResultListener mResultListener;

    @Override
    public void setResultListener(IPlayResultScene.ResultListener resultListener) {
        mResultListener = resultListener;
    }

    public void showNewScene(Bundle bundle) {
        if (mResultListener != null) {
            mResultListener.onNewScene(bundle);
        }
    }

    public void doExit() {
        if (mResultListener != null) {
            mResultListener.onExit();
        }
    }

    @Override
    public EnBaseUIFragment getFragment() {
        // Returns itself, so callers holding only the interface can still reach the fragment.
        return this;
    }
}

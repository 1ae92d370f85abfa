/*
 * Base result screen that implements IPlayResultScene by keeping a single listener. showNewScene
 * and doExit are passed on to that listener, and both do nothing when no listener is set.
 * getFragment returns this instance.
 */
package com.cyvorio.chmodule.playnative.base;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.chmodule.ChBaseUIFragment;

public class PlayResultFragment extends ChBaseUIFragment implements IPlayResultScene {
    private ResultListener mResultListener;

    @Override
    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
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
    public BaseUIFragment getFragment() {
        return PlayResultFragment.this;
    }
}

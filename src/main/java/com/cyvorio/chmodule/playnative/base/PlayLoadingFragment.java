/*
 * Base loading screen that reports its outcome to an optional LoadingListener, together with the
 * fragment's arguments. The outcome is ready with the result, failure with the result, or cancel,
 * which also finishes the screen. It has no enter or exit animation and consumes every key event
 * it receives.
 */
package com.cyvorio.chmodule.playnative.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.chmodule.ChBaseUIFragment;

public class PlayLoadingFragment extends ChBaseUIFragment {
    protected LoadingListener mLoadingListener;

    protected void doReady(BaseObject result) {
        if (mLoadingListener != null) {
            mLoadingListener.onReady(getArguments(), result);
        }
    }

    protected void doFail(BaseObject result) {
        if (mLoadingListener != null) {
            mLoadingListener.onFail(getArguments(), result);
        }
    }

    /**
     * finish runs even without a listener, so a cancel always closes the screen.
     */
    protected void doCancel() {
        if (mLoadingListener != null) {
            mLoadingListener.onCancel(getArguments());
        }
        this.finish();
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    @Override
    protected Animation getAnimationIn() {
        return null;
    }


    @Override
    protected Animation getAnimationOut() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key passed here, so no key reaches the default handling
        // while loading.
        return true;
    }

    public static interface LoadingListener {
        void onReady(Bundle bundle, BaseObject result);

        void onCancel(Bundle arguments);

        void onFail(Bundle arguments, BaseObject result);
    }

}

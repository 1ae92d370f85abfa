/*
 * Base loading screen for a play session that hides its loading steps from the caller. Subclasses
 * call doReady, doFail or doCancel when loading ends. Each forwards the fragment's arguments, and
 * any loaded data, to the listener set through setLoadingListener. Each call does nothing for the
 * listener while none is set.
 */
package com.cyvorio.enmodule.playnative.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.enmodule.EnBaseUIFragment;

/**
 * 游戏数据加载页面
 *
 */
@Scene("PlayLoadingFragment")
public class PlayLoadingFragment extends EnBaseUIFragment {

    public interface LoadingListener {
        public void onReady(Bundle args, BaseObject data);

        public void onFail(Bundle args, BaseObject data);

        public void onCancel(Bundle args);
    }

    private LoadingListener mLoadingListener;

    protected void doReady(BaseObject data) {

        if (mLoadingListener != null) {
            mLoadingListener.onReady(getArguments(), data);
        }
    }

    protected void doFail(BaseObject data) {
        if (mLoadingListener != null) {
            mLoadingListener.onFail(getArguments(), data);
        }
    }

    /**
     * Cancel is the only outcome that also closes this fragment, and finish runs even when no
     * listener is set.
     */
    protected void doCancel() {
        if (mLoadingListener != null) {
            mLoadingListener.onCancel(getArguments());
        }
        finish();
    }

    public void setLoadingListener(LoadingListener LoadingListener) {
        mLoadingListener = LoadingListener;
    }

    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    @Override
    protected Animation getAnimationOut() {
        return null;
    }

    /**
     * Returning true for every key code reports each key as handled by this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}

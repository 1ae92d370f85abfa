/*
 * Base for the loading stage of a play session. Subclasses report the outcome through the notify
 * methods, which pass this fragment's arguments and the loaded object to the listener that the
 * host sets. With no listener, loaded and failed reports do nothing, but a cancel still closes
 * this fragment. It supplies no enter or exit animation and consumes every key.
 */
package com.cyvorio.mathmodule.playnative.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.mathmodule.MathBaseUIFragment;

public class PlayLoadingFragment extends MathBaseUIFragment {
    private LoadingListener loadingListener;

    protected void notifyLoaded(BaseObject baseObject) {
        if (loadingListener != null) {
            loadingListener.onLoaded(getArguments(), baseObject);
        }
    }

    protected void notifyFailed(BaseObject baseObject) {
        if (loadingListener != null) {
            loadingListener.onLoadFailed(getArguments(), baseObject);
        }
    }

    protected void notifyCancelled() {
        if (loadingListener != null) {
            loadingListener.onCancelled(getArguments());
        }
        // The listener runs first so the host can react before this fragment finishes itself.
        finish();
    }


    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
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
        return true;
    }

    public interface LoadingListener{
        public void onLoaded(Bundle bundle, BaseObject baseObject);
        public void onLoadFailed(Bundle bundle, BaseObject baseObject);
        public void onCancelled(Bundle bundle);
    }
}

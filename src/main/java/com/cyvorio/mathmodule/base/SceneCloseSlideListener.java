/*
 * Watches a sliding pane and ignores slide and open events; when the panel closes, it passes
 * playFragment's result object to closeListener, but only if a listener is set.
 */
package com.cyvorio.mathmodule.base;

import android.view.View;

import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.cyvorio.mathmodule.playnative.MainPlayFragment;

class SceneCloseSlideListener implements HSlidingPaneLayout.PanelSlideListener {
    MathUIFragmentHelper.SceneCloseListener closeListener;
    MainPlayFragment playFragment;

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelOpened(View panel) {
    }

    @Override
    public void onPanelClosed(View panel) {
        if (closeListener != null) {
            closeListener.onSceneClose(playFragment.getResultObject());
        }
    }
}

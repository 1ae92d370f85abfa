/*
 * Animator listener that removes the given view from the helper's scene root view when the
 * animation ends. Start, cancel and repeat do nothing.
 */
package com.cyvorio.rc.commons.xutils;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class ViewRemoveAnimatorListener implements Animator.AnimatorListener {
    View view;
    CommonUIFragmentHelper helper;

    public ViewRemoveAnimatorListener(CommonUIFragmentHelper helper, View view) {
        this.helper = helper;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The root view is looked up through the helper at end time, so the scene owner must still
        // exist when the animation finishes.
        helper.getSceneOwner().getRootView().removeView(view);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}

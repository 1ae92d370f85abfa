/*
 * Holds ValueAnimatorListener, an adapter implementing both the update listener and the lifecycle
 * listener of the animation library, so one object can serve in both roles.
 */
package com.solsabex.framework.utils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 动画工具
 */
public class AnimationUtils {

    /**
     * 同时监听动画进度与开始/结束/取消/重复, 按需覆盖:
     * onUpdate进度, onStart开始, onEnd结束, onCancel取消, onRepeat重复
     */
    public static abstract class ValueAnimatorListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        public void onUpdate(ValueAnimator animation) {
        }

        public void onStart(Animator animation) {
        }

        public void onEnd(Animator animation) {
        }

        public void onCancel(Animator animation) {
        }

        public void onRepeat(Animator animation) {
        }

        /**
         * Each library callback forwards to the shorter-named hook of the same meaning; every hook
         * is empty by default, so a subclass overrides only what it needs, and the object must be
         * registered with both addUpdateListener and addListener to receive all of them.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            onUpdate(animation);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            onStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onEnd(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onCancel(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            onRepeat(animation);
        }
    }
}

/*
 * Lottie view with an autoPlay flag that ties the animation to window attachment. setAutoPlay and
 * onAttachedToWindow start it if it is not already running, and onDetachedFromWindow cancels it.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Lottie 动画视图：设置了自动播放时，每次显示到窗口上就从头播放，离开窗口时停止
 */
public class BoxLottieAnimationView extends LottieAnimationView {

    private boolean autoPlay;

    public BoxLottieAnimationView(Context context) {
        super(context);
    }

    public BoxLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoxLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Setting the flag after the view is already attached starts the animation at once,
        // because onAttachedToWindow will not run again until the next attach.
        if (autoPlay && isAttachedToWindow() && !isAnimating()) {
            playAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay && !isAnimating()) {
            playAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An animation started by hand while autoPlay is false is left running when the view
        // detaches.
        if (autoPlay) {
            cancelAnimation();
        }
        super.onDetachedFromWindow();
    }
}

/*
 * Runs two one-shot view animations: a small horizontal shake and a scale pulse.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @des 动画工具
 */
public class AnimUtils {

    public static void shakeView(View view){

        // Moves the view up to 5 px to the right over 500 ms; the shake_custom_cycle interpolator
        // resource sets how the offset varies over that time.
        Animation translateAnimation = new TranslateAnimation(0, 5, 0, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(App.getAppContext(), R.anim.shake_custom_cycle);
        view.startAnimation(translateAnimation);
    }

    public static void pulseView(View view){
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes go from 1.0 to 0.8 and back to 1.0 together over 600 ms at constant speed,
        // through NineOldAndroids animators.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f,  0.8f,1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f,  0.8f,1.0f);
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(600L);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }
}

/*
 * Shows a new-user guide image that bobs up and down and cannot be closed by tapping outside
 * during its first three seconds. onCreateImpl turns outside-tap cancel off. onViewCreatedImpl
 * schedules turning it back on after 3000 ms and starts the animation, and initAllViews makes the
 * root background transparent.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.teacher.R;

/**
 * 新手指引
 */
public class MathBasicGuideDialog extends FrameDialog {

    private ImageView guideImage;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_math_basic_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        guideImage = (ImageView) view.findViewById(R.id.iv_guide);

        // Runs 3000 ms after the view is created and restores outside-tap dismissal.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setCanceledOnTouchOutside(true);
            }
        }, 3000L);
        // Moves only vertically, from -10 to 10 pixels. Each pass takes 600 ms and REVERSE makes
        // the next pass run back, so one full up-and-down cycle lasts 1200 ms and repeats without
        // end.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,-10,10);
        translateAnimation.setDuration(600);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        guideImage.startAnimation(translateAnimation);
    }

    @Override
    protected void initAllViews() {
        super.initAllViews();
        mRootView.setBackgroundColor(Color.TRANSPARENT);
    }
}

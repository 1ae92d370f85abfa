/*
 * Applies a teacher's correction to one checked point picked in the change-result dialog. For a
 * non-null point it flips the point's selected flag and moves the fragment's wrongCount down if
 * the point was selected, or up if not; correctCount is left as it is. It then redraws that point
 * and the result text, closes the dialog, and shows the change tip, which fades out after a delay.
 * Last, it sends the change as request type 0 through the fragment's loadData and records a
 * UmengUtils event. The fragment field must be set before the callback runs, and a null point does
 * nothing.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.cyvorio.scanthing.Point;

import com.cyvorio.rc.teacher.modules.homeworkCheck.dialog.HomeworkChangeCheckResultDialog;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

class ChangeResultListener implements HomeworkChangeCheckResultDialog.OnChangeResultListener {
    HomeworkSingleCheckResultFragment fragment;

    @Override
    public void onChangeResult(Point point) {
        if (point != null) {
            if (point.selected) {
                fragment.wrongCount--;
            } else {
                fragment.wrongCount++;
            }
            // The flip must follow the counter update, because the branch above reads the old
            // selected value.
            point.selected = !point.selected;
            fragment.scanCheckView.updatePointResult(point);
            fragment.updateResultText();
            fragment.changeDialog.dismiss();
            fragment.changeTip.setVisibility(View.VISIBLE);
            // After 2000 ms the tip fades from opaque to transparent over 500 ms and is then
            // hidden.
            fragment.changeTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragment.changeTip != null) {
                        AlphaAnimation ap = new AlphaAnimation(1.0f, 0.0f);
                        ap.setDuration(500);
                        ap.setFillAfter(false);
                        ap.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                fragment.changeTip.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        fragment.changeTip.startAnimation(ap);
                    }
                }
            }, 2000);
            fragment.loadData(0, 2, point);
            UmengUtils.onEvent(UmengUtils.scanChange);
        }


    }
}

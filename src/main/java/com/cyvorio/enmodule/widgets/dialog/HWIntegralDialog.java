/*
 * Shows a dialog with an amount label, an icon and an optional welfare row. Once the entrance
 * animator from the base class ends, a ghost copy of the amount is placed over the label and moved
 * toward the icon for 300 ms while it grows. setIntegral and setWelfareStar fill the labels, but
 * only after onCreateView has looked the views up. The public limitIntegral field must be set
 * before the view is created, because onViewCreatedImpl reads it only once. finish notifies an
 * optional OnFinishListener.
 */
package com.cyvorio.enmodule.widgets.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.utils.AnimationUtils;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

@Scene("HWIntegralDialog")
public class HWIntegralDialog extends FrameDialog {

    /**
     * This field is not looked up in onCreateView; the annotation is the only binding shown for
     * it, and onViewCreatedImpl writes to it.
     */
    @AttachViewStrId("limit_integral")
    private TextView mLimitIntegral;
    private OnFinishListener mListener;
    private ImageView mTvIcon;
    private View welfareLayout;
    private TextView welfareText;

    /**
     * Daily limit shown in the note; it is read only once, in onViewCreatedImpl, so later changes
     * to it do not update the text.
     */
    public int limitIntegral;
    private TextView mIntegralText;
    private TextView mGhostText;

    @Override
    public View onCreateView() {
        FrameLayout rootView = (FrameLayout) View.inflate(getActivityIn(), R.layout.en_dialog_layout_hw_integral, null);
        rootView.findViewById(R.id.close_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        mIntegralText = (TextView) rootView.findViewById(R.id.integral_text);
        mGhostText = (TextView) rootView.findViewById(R.id.integral_text_ghost);
        mTvIcon = (ImageView) rootView.findViewById(R.id.iv_hw_integral_icon);
        welfareLayout = rootView.findViewById(R.id.ll_welfare);
        welfareText = (TextView) rootView.findViewById(R.id.welfare_text);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Only a positive limit replaces the label, with a parenthesised note giving the points
        // that can be earned per day through homework; zero or less leaves the layout's own text.
        if (limitIntegral > 0)
            mLimitIntegral.setText("(通过作业每日可获得" + limitIntegral + "积分)");
    }

    @Override
    public Animator getInAnimator() {
        Animator anim = super.getInAnimator();
        if (anim != null) {
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    int[] leftRightLoc = new int[2];
                    mContentPanel.getLocationOnScreen(leftRightLoc);
                    // If the amount label was never found, the method returns before any ghost
                    // positioning or animation.
                    if (mIntegralText == null) {
                        return;
                    }
                    int[] originalLoc = new int[2];
                    mIntegralText.getLocationOnScreen(originalLoc);

                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGhostText.getLayoutParams();
                    // The label's screen position becomes an offset from mContentPanel; e.g. a
                    // label at (300, 900) with the panel at (100, 600) gives margins of 200 and
                    // 300.
                    params.leftMargin = originalLoc[0] - leftRightLoc[0];
                    params.topMargin = originalLoc[1] - leftRightLoc[1];
                    mGhostText.requestLayout();

                    // Move the ghost text from the integral label toward the icon, growing as it goes
                    int[] iconLoc = new int[2];
                    mTvIcon.getLocationOnScreen(iconLoc);
                    final int startX = originalLoc[0];
                    final int startY = originalLoc[1];
                    // The target is 70% across the icon and 50 dp below its top; e.g. an icon at x
                    // 400 that is 100 px wide gives an endX of 470.
                    final int endX = (int) (iconLoc[0] + mTvIcon.getWidth() * 3.5f / 5);
                    final int endY = iconLoc[1] + UIUtils.dip2px(50f);

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                    valueAnimator.setDuration(300L);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    AnimationUtils.ValueAnimatorListener listener = new AnimationUtils.ValueAnimatorListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float percent = (Float) valueAnimator.getAnimatedValue();
                            // For example, startX 300, endX 470 and percent 0.5 give 385 on
                            // screen, which is 285 after the panel x of 100 is removed; the text
                            // grows from 13 to 23 dip over the same fraction.
                            params.leftMargin = (int) (startX + (endX - startX) * percent) - leftRightLoc[0];
                            params.topMargin = (int) (startY + (endY - startY) * percent) - leftRightLoc[1];
                            mGhostText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 + 10 * percent);
                            mGhostText.requestLayout();
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    };
                    // One object serves as both the update listener and the lifecycle listener;
                    // only its update callback moves and resizes the ghost.
                    valueAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) listener);
                    valueAnimator.addListener((Animator.AnimatorListener) listener);
                    valueAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        return anim;
    }

    /**
     * "+" and the value go to both the amount label and its ghost, so the copy that flies matches
     * the label; zero gets no special layout here.
     */
    public void setIntegral(int value) {
        if (mIntegralText != null) {
            mIntegralText.setText("+" + value);
        }
        if (mGhostText != null) {
            mGhostText.setText("+" + value);
        }
    }

    /**
     * A positive star count reveals the welfare row; zero or less leaves the row as it was.
     */
    public void setWelfareStar(int star) {
        if (star > 0 && welfareLayout != null && welfareText != null) {
            welfareLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(welfareLayout, View.VISIBLE);
            welfareText.setText("+" + star);
        }
    }

    @Override
    public void finish() {
        // The listener runs after the base finish, and only if one was set.
        super.finish();
        if (mListener != null)
            mListener.onFinish();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}

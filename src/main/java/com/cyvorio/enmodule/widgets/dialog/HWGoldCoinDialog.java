/*
 * Shows a dialog with an amount label, a coin icon and an optional welfare row, and fills them
 * through setGoldCoin, setLimitIntegral and setWelfareStar. Every setter reads views that
 * onCreateView looks up, so none of them may be called before onCreateView has run. When the
 * entrance animator from the base class ends, a ghost copy of the amount is placed over the amount
 * label. That copy then moves for 300 ms toward the icon while its text grows. finish notifies an
 * optional OnFinishListener after the base class finishes.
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

@Scene("HWGoldCoinDialog")
public class HWGoldCoinDialog extends FrameDialog {

    @AttachViewStrId("limit_integral")
    private TextView mIntegralText;
    /**
     * Looked up in onCreateView from the same limit_integral id that the annotation on
     * mIntegralText names; only setLimitIntegral writes to it.
     */
    private TextView mLimitIntegral;
    private OnFinishListener mListener;
    private ImageView mTvIcon;
    private View mNoGoldCoin;
    private View mGlodCoinLayout;
    private TextView mGhostText;
    private View welfareLayout;
    private TextView welfareText;

    @Override
    public View onCreateView() {
        // The layout is inflated with no parent, and the cast requires the layout's root to be a
        // FrameLayout.
        FrameLayout rootView = (FrameLayout) View.inflate(getActivityIn(), R.layout.en_dialog_layout_hw_glodcoin, null);
        rootView.findViewById(R.id.close_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is reported to the GrowingIO agent before the dialog is dismissed.
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        mIntegralText = (TextView) rootView.findViewById(R.id.integral_text);
        mGhostText = (TextView) rootView.findViewById(R.id.integral_text_ghost);
        mTvIcon = (ImageView) rootView.findViewById(R.id.iv_hw_integral_icon);
        mNoGoldCoin = rootView.findViewById(R.id.iv_hw_no_goldcoin);
        mGlodCoinLayout = rootView.findViewById(R.id.iv_hw_goldcoin);
        mLimitIntegral = (TextView) rootView.findViewById(R.id.limit_integral);
        welfareLayout = rootView.findViewById(R.id.ll_welfare);
        welfareText = (TextView) rootView.findViewById(R.id.welfare_text);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public Animator getInAnimator() {
        // The listener is added to whatever animator the base class returns; if that is null,
        // nothing is added and the ghost label never moves.
        Animator anim = super.getInAnimator();
        if (anim != null) {
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // This runs only after the entrance animation ends, so the panel and labels
                    // are measured at their final on-screen positions.
                    int[] leftRightLoc = new int[2];
                    mContentPanel.getLocationOnScreen(leftRightLoc);
                    int[] originalLoc = new int[2];
                    mIntegralText.getLocationOnScreen(originalLoc);

                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGhostText.getLayoutParams();
                    // The amount label's screen position becomes an offset from mContentPanel, so
                    // the ghost starts over the visible amount; e.g. a label at (300, 900) with
                    // the panel at (100, 600) gives margins of 200 and 300.
                    params.leftMargin = originalLoc[0] - leftRightLoc[0];
                    params.topMargin = originalLoc[1] - leftRightLoc[1];
                    mGhostText.requestLayout();

                    // Move the ghost text from the integral label toward the icon, growing as it goes
                    int[] iconLoc = new int[2];
                    mTvIcon.getLocationOnScreen(iconLoc);
                    final int startX = originalLoc[0];
                    final int startY = originalLoc[1];
                    // The target is 70% across the icon (3.5/5) and 50 dp below its top; e.g. an
                    // icon at x 400 that is 100 px wide gives an endX of 470.
                    final int endX = (int) (iconLoc[0] + mTvIcon.getWidth() * 3.5f / 5);
                    final int endY = iconLoc[1] + UIUtils.dip2px(50f);

                    // A fraction runs from 0 to 1 over 300 ms at constant speed, and the start and
                    // end points fixed above are not measured again during the run.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                    valueAnimator.setDuration(300L);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    AnimationUtils.ValueAnimatorListener listener = new AnimationUtils.ValueAnimatorListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float percent = (Float) valueAnimator.getAnimatedValue();
                            // The position is interpolated in screen coordinates and then made
                            // relative to the panel again; e.g. startX 300, endX 470 and percent
                            // 0.5 give 385, and subtracting a panel x of 100 gives a left margin
                            // of 285.
                            params.leftMargin = (int) (startX + (endX - startX) * percent) - leftRightLoc[0];
                            params.topMargin = (int) (startY + (endY - startY) * percent) - leftRightLoc[1];
                            // The text size grows linearly from 13 dip to 23 dip, reaching 18 dip
                            // halfway; requestLayout on each frame applies the changed margins.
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
                    // One object is registered both as the update listener and as the lifecycle
                    // listener, and only its update callback does any work.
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
     * A value of zero selects the no-coin state: grey ghost text, the no-coin icon, and the coin
     * layout and amount label hidden. Any other value, including a negative one, shows the coin
     * layout and writes "+" and the value to the amount label. Each visibility change is also
     * reported to the GrowingIO agent.
     */
    public void setGoldCoin(int value) {
        if (value == 0) {
            mTvIcon.setImageResource(R.drawable.dialog_hw_no_goldcoin);
            mNoGoldCoin.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mNoGoldCoin, View.VISIBLE);
            mGlodCoinLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mGlodCoinLayout, View.GONE);
            mIntegralText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mIntegralText, View.GONE);
            mGhostText.setTextColor(getActivityIn().getResources().getColor(R.color.color_black_c1c1c1));
        } else {
            mGhostText.setTextColor(getActivityIn().getResources().getColor(R.color.color_ff6666));
            mTvIcon.setImageResource(R.drawable.dialog_hw_goldcoin);
            mNoGoldCoin.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mNoGoldCoin, View.GONE);
            mGlodCoinLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mGlodCoinLayout, View.VISIBLE);
            mIntegralText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mIntegralText, View.VISIBLE);
            if (mIntegralText != null) {
                mIntegralText.setText("+" + value);
            }
        }
        // The ghost label gets the text in both branches, so a zero shows "+0" in grey on the copy
        // that flies.
        if (mGhostText != null) {
            mGhostText.setText("+" + value);
        }
    }

    /**
     * The string is written exactly as given.
     */
    public void setLimitIntegral(String value) {
        mLimitIntegral.setText(value);
    }

    /**
     * The welfare row is shown only for a positive star count when both views exist; zero or less
     * leaves the row as it was, because this method never hides it.
     */
    public void setWelfareStar(int star) {
        if (star > 0 && welfareLayout != null && welfareText != null) {
            welfareLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(welfareLayout, View.VISIBLE);
            welfareText.setText("+" + star);
        }
    }

    /**
     * The listener runs after the base finish, and only if one was set.
     */
    @Override
    public void finish() {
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

/*
 * Opening screen for a word-hero exercise: a Lottie animation plays once, then a prompt and a
 * start button slide into place. The start button finishes the fragment and calls the listener's
 * onStart, while the back key finishes it and calls onExit. Layout listeners record both text
 * heights, which playEnterAnimation uses as the starting offsets of the slide.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.animation.utils.UIUtils;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.Utils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class EnWordHeroEnterFragment extends EnBaseUIFragment {

    @AttachViewStrId("lav_word_hero_enter")
    private LottieAnimationView wordHeroAnimView;

    @AttachViewStrId("tv_word_hero_prompt")
    private TextView promptTextView;

    @AttachViewStrId("tv_word_hero_start")
    private TextView startTextView;

    /**
     * Refreshed on every layout pass; they stay 0 if the slide begins before the first layout.
     */
    private int startTextHeight;
    private int promptTextHeight;

    /**
     * Optional; both callers check it for null before use.
     */
    private OnFragmentFinishListener mOnFragmentFinshListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_word_hero_enter_anim, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Removed in onDestroyViewImpl; when the Lottie animation ends, the listener reveals and
        // slides in the two texts.
        wordHeroAnimView.addAnimatorListener(animatorListener);
        startTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // finish runs before onStart, so the listener is notified after this screen has
                // been closed.
                finish();
                if(mOnFragmentFinshListener != null) {
                    mOnFragmentFinshListener.onStart();
                }
            }
        });

        // The listener stays registered and records the height again on each global layout.
        startTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                startTextHeight = startTextView.getHeight();
            }
        });

        promptTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                promptTextHeight = promptTextView.getHeight();
            }
        });

        // Posted through UiThreadHandler so the asset loading and playback start run after this
        // method returns.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                wordHeroAnimView.setImageAssetsFolder("lottie/word_hero/hijack/images");
                wordHeroAnimView.setAnimation("lottie/word_hero/hijack/data.json");

                // Large screens draw at full scale and others at half; a null context also takes
                // the half-scale branch.
                if(getContext() != null && Utils.isLargeScreen(getContext())) {
                    wordHeroAnimView.setScale(1f);
                } else {
                    wordHeroAnimView.setScale(0.5f);
                }

                // Playing once is what lets onAnimationEnd fire and reveal the buttons.
                wordHeroAnimView.loop(false);
                wordHeroAnimView.playAnimation();
            }
        });
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        wordHeroAnimView.removeAnimatorListener(animatorListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on ACTION_DOWN, so the key-up event never reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            if(mOnFragmentFinshListener != null) {
                mOnFragmentFinshListener.onExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            promptTextView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(promptTextView, View.VISIBLE);
            startTextView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(startTextView, View.VISIBLE);

            playEnterAnimation();
        }
    };

    private void playEnterAnimation() {
        // The start button begins below its final spot and the prompt above it; for example, at
        // density 2 with a 60 px button, 45 dp gives 90 px, so the button rises from 150 px over
        // 3000 ms, slowing down as it goes.
        ObjectAnimator yObjectAnim = ObjectAnimator.ofFloat(startTextView, "translationY", UIUtils.dip2px(getContext(), 45) + startTextHeight, 0);
        ObjectAnimator yObjectAnim1 = ObjectAnimator.ofFloat(promptTextView, "translationY", -1 * (UIUtils.dip2px(getContext(), 15) + promptTextHeight), 0);
        AnimatorSet enterAnimSet = new AnimatorSet();
        enterAnimSet.setInterpolator(new DecelerateInterpolator());
        enterAnimSet.setDuration(3000);
        enterAnimSet.playTogether(yObjectAnim, yObjectAnim1);
        enterAnimSet.start();
    }

    public void setOnFragmentFinishListener(OnFragmentFinishListener onFragmentFinishListener) {
        mOnFragmentFinshListener = onFragmentFinishListener;
    }

    /**
     * onStart is called after the start button is tapped, and onExit after the back key; in both
     * cases the fragment is already finishing.
     */
    public interface OnFragmentFinishListener {
        public void onStart();
        public void onExit();
    }

}

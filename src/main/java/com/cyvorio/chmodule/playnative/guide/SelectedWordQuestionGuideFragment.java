/*
 * Shows a four-step tap-through guide for selected-word questions. Each tap on the image advances
 * guideStep and swaps the picture. The tap after step 4 falls into the default branch and finishes
 * the fragment, notifying finishListener first if it is set. Creating the view stores a per-user
 * flag marking the guide as shown. The back key is swallowed, so taps are the only way out.
 */
package com.cyvorio.chmodule.playnative.guide;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.xutils.Utils;

/**
 * 选词题引导
 */

public class SelectedWordQuestionGuideFragment extends ChBaseUIFragment {
    /**
     * 引导终止监听
     */
    public interface OnFinishListener {
        void onFinished();
    }
    @AttachViewStrId("id_guide_pic")
    ImageView guideImage;
    @AttachViewStrId("id_skip")
    View skipView;

    /**
     * Current step, starting at 1. Values 1 to 4 select a drawable, and any higher value ends the
     * guide.
     */
    private int guideStep = 1;
    private boolean isShown = false;

    private OnFinishListener finishListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_degeneration_question_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Shows the step-1 image before any tap.
        updateGuideImage();

        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // For example, a tap on step 4 makes guideStep 5, which reaches the default branch
                // and finishes.
                guideStep += 1;
                updateGuideImage();
            }
        });

        // The skip control is hidden, leaving the image taps as the only way forward.
        skipView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(skipView, View.GONE);
        // The key ends with the current user id, so the flag is kept per user. It is written as
        // soon as the view is created, not when the guide is completed.
        AppPreferences.setValue("selected_word_guide_show" + Utils.getCurrentUserId(), true);
    }

    private void updateGuideImage() {
        switch (guideStep) {
            case 1: {
                guideImage.setImageResource(R.drawable.ic_selected_word_guide_1);
                break;
            }
            case 2: {
                guideImage.setImageResource(R.drawable.ic_selected_word_guide_2);
                break;
            }
            case 3: {
                guideImage.setImageResource(R.drawable.ic_selected_word_guide_3);
                break;
            }

            case 4: {
                guideImage.setImageResource(R.drawable.ic_selected_word_guide_4);
                break;
            }

            // Any step beyond 4 closes the guide.
            default: {
                finish();
                break;
            }
        }
    }

    @Override
    public void finish() {
        // The listener is told before the base finish runs. When it is null, nobody is notified.
        if (finishListener != null) {
            finishListener.onFinished();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the guide cannot be dismissed with it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

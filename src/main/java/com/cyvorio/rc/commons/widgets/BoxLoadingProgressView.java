/*
 * A loading layer that plays a 25-frame image animation with a hint text and an optional
 * percentage line. Visibility drives the animation: making the view VISIBLE starts a new
 * RecycleAnimationList on animView, and any other visibility hides the percentage line and
 * recycles the animation. showLoading sets the hint, shows this view and hides the fragment's
 * empty view; setProgress reveals the percentage line.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.RecycleAnimationList;

/**
 * 带进度显示的LoadingView
 */
public class BoxLoadingProgressView extends LoadingView {
    private ImageView animView;
    private TextView hintView;
    private TextView precentView;
    private ViewGroup precentLayout;

    /**
     * Holds the one current animation; null whenever none is playing.
     */
    private RecycleAnimationList animList;

    private int[] frameIds = {R.drawable.loading0, R.drawable.loading1, R.drawable.loading2,
            R.drawable.loading3, R.drawable.loading4, R.drawable.loading5, R.drawable.loading6,
            R.drawable.loading7, R.drawable.loading8, R.drawable.loading9, R.drawable.loading10,
            R.drawable.loading11, R.drawable.loading12, R.drawable.loading13, R.drawable.loading14,
            R.drawable.loading15, R.drawable.loading16, R.drawable.loading17, R.drawable.loading18,
            R.drawable.loading19, R.drawable.loading20, R.drawable.loading21, R.drawable.loading22,
            R.drawable.loading23, R.drawable.loading24};

    public BoxLoadingProgressView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_loading_progress, this);
        hintView = (TextView) findViewById(R.id.loading_hint);
        precentLayout = (ViewGroup) findViewById(R.id.ll_precent);
        animView = (ImageView) findViewById(R.id.loading_anim);
        precentView = (TextView) findViewById(R.id.tv_precent);
    }

    /**
     * The number is shown as plain text, and the line stays visible until the view is hidden.
     */
    public void setProgress(int value) {
        precentLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(precentLayout, View.VISIBLE);
        precentView.setText("" + value);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(this, visibility);
        // Every VISIBLE call builds a new frame animation. The old one is recycled first, so
        // only one animation runs at a time.
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            // Hiding resets the percentage line, so a later load shows no old value until
            // setProgress is called again.
            precentLayout.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(precentLayout, GONE);
            stopAnimation();
        }
    }

    @Override
    public void setTopMargin(int topMargin) {
        super.setTopMargin(topMargin);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void showLoading(final String hint) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty hint keeps the text from the previous call.
                if (hintView != null && !TextUtils.isEmpty(hint)) {
                    hintView.setText(hint);
                }
                // This goes through the overridden setVisibility, so it also starts the animation.
                setVisibility(VISIBLE);
                EmptyView emptyView = getBaseUIFragment().getEmptyView();
                emptyView.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(emptyView, GONE);
            }
        });
    }

    private void startAnimation() {
        stopAnimation();
        animList = new RecycleAnimationList(animView, frameIds, 40, false);
        animList.start();
    }

    private void stopAnimation() {
        // The field is set to null after recycling, so a second stop does nothing.
        if (animList != null) {
            animList.recycle();
            animList = null;
        }
    }
}

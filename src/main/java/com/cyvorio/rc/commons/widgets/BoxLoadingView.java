/*
 * Shows a loading overlay with an optional hint and a frame animation, built on the framework
 * LoadingView. The constructor inflates the layout and keeps the hint and animation views.
 * showLoading then does all its work on the UI thread: it makes this view visible, starts the
 * animation and hides the owning fragment's empty view, so the two are not shown together.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;

/**
 * 带提示文字和帧动画的LoadingView
 */
public class BoxLoadingView extends LoadingView {
    private TextView hintText;
    private ImageView loadingAnim;


    public BoxLoadingView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates into this view itself, so findViewById can find both children straight after.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_loading, this);
        hintText = (TextView) findViewById(R.id.loading_hint);
        loadingAnim = (ImageView) findViewById(R.id.loading_anim);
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
    public void showLoading(final String text) {
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the view is already shown nothing happens, so a second call neither
                // replaces the hint nor restarts the animation. A null or empty text keeps the
                // current hint.
                if (isShown())
                    return;

                if (hintText != null && !TextUtils.isEmpty(text)) {
                    hintText.setText(text);
                }
                setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(BoxLoadingView.this, View.VISIBLE);
                
                // The drawable is read back after the resource is set so that it can be started.
                // The isRunning check keeps an animation that is already playing from restarting.
                loadingAnim.setImageResource(R.drawable.anim_loading);
                AnimationDrawable animDrawable = (AnimationDrawable) loadingAnim.getDrawable();
                if (animDrawable != null && !animDrawable.isRunning()) {
                    animDrawable.start();
                }
                // Needs a base fragment with an empty view. That view is hidden and VdsAgent is
                // told of the change, the same way as for this view above.
                EmptyView emptyView = getBaseUIFragment().getEmptyView();
                emptyView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyView, View.GONE);
            }
        });
    }

}

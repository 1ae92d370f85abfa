/*
 * A full-page loading indicator that inflates a common loading layout into itself when it is
 * constructed. showLoading posts UI work that sets the hint, shows the view, animates the loading
 * image with a linear interpolator and hides the owning fragment's empty view.
 */
package com.cyvorio.rc.teacher.modules.main.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;

public class BoxLoadingView extends LoadingView {

    private TextView loadingHintView; // 显示的信息
    private ImageView loadingAnimView; // 动画

    public BoxLoadingView(Context context) {
        super(context);
        // initViews must run in the constructor so that loadingAnimView is set before showLoading
        // uses it without a null check.
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.layout_common_loading, this);
        loadingHintView = (TextView) findViewById(R.id.loading_hint);
        loadingAnimView = (ImageView) findViewById(R.id.loading_anim);
    }

    @Override
    public void showLoading(final String hint) {
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike BoxDialogLoadingView, an empty or null hint leaves the previous text and
                // visibility unchanged instead of hiding the hint view.
                if (loadingHintView != null
                        && !TextUtils.isEmpty(hint)) {
                    loadingHintView.setText(hint);
                }
                setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(BoxLoadingView.this, VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(),
                        R.anim.anim_comm_page_loading);
                // LinearInterpolator replaces the animation's default easing, so it runs at a
                // constant rate.
                anim.setInterpolator(new LinearInterpolator());
                loadingAnimView.startAnimation(anim);

                EmptyView emptyView = getBaseUIFragment().getEmptyView();
                emptyView.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(emptyView, GONE);
            }
        });
    }
}

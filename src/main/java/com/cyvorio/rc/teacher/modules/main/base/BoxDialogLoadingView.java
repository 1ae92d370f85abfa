/*
 * A loading indicator created with a null context and no layout of its own. showLoading posts its
 * work through UiThreadHandler.post. That work sets or hides the hint, makes this view visible,
 * starts the loading animation if an image view exists, and hides the owning fragment's empty
 * view. Both view fields are checked for null before use.
 */
package com.cyvorio.rc.teacher.modules.main.base;

import android.text.TextUtils;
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

public class BoxDialogLoadingView extends LoadingView {

    private TextView loadingHintView; // 显示的信息
    private ImageView loadingAnimView; // 动画

    protected BoxDialogLoadingView() {
        // Passes a null context to LoadingView; no layout is inflated here, so both view fields
        // start out null.
        super(null);
    }

    @Override
    public void showLoading(final String hint) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The else branch is taken only for an empty hint when the view exists; a null view
                // is left untouched.
                if (loadingHintView != null
                        && !TextUtils.isEmpty(hint)) {
                    loadingHintView.setText(hint);
                } else if (loadingHintView != null) {
                    loadingHintView.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(loadingHintView, GONE);
                }
                // The loader is made visible whether or not a hint was set.
                setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(BoxDialogLoadingView.this, VISIBLE);
                if (loadingAnimView != null) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(),
                            R.anim.anim_comm_page_loading);
                    anim.setInterpolator(new LinearInterpolator());
                    loadingAnimView.startAnimation(anim);
                }

                // Hides the empty view so it does not show together with the loader;
                // getBaseUIFragment must return a fragment here, or this line throws.
                EmptyView emptyView = getBaseUIFragment().getEmptyView();
                emptyView.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(emptyView, GONE);
            }
        });
    }
}

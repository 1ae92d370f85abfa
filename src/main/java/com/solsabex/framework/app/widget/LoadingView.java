/*
 * A full-size, clickable overlay that centers a progress bar. When shown, it hides the empty view
 * of the page set through setBaseUIFragment. The progress bar is created on the first showLoading
 * and then reused, with the work posted through UiThreadHandler.postOnUiThread. Unlike EmptyView,
 * it has no fallback page lookup, so without setBaseUIFragment the empty view is left as it is.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UiThreadHandler;

/**
 * 页面的加载层, 显示时隐藏空白页
 */
public class LoadingView extends RelativeLayout {

    private BaseUIFragment<?> mBaseUIFragment;
    private ProgressBar mProgressBar;

    public LoadingView(Context context) {
        super(context);
        // Clickable, so touches on the overlay do not reach the content below; centered gravity
        // places the progress bar in the middle.
        setClickable(true);
        setGravity(Gravity.CENTER);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        mBaseUIFragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return mBaseUIFragment;
    }

    public void setTopMargin(int topMargin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only margin-capable layout params are changed; with any others the call does nothing.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = topMargin;
            requestLayout();
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String text) {
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar == null) {
                    mProgressBar = new ProgressBar(getContext());
                    addView(mProgressBar);
                }
                setVisibility(VISIBLE);
                // The empty view is hidden only after this layer becomes visible, inside the same
                // posted task.
                if (mBaseUIFragment != null && mBaseUIFragment.getEmptyView() != null) {
                    mBaseUIFragment.getEmptyView().setVisibility(GONE);
                }
            }
        });
    }
}

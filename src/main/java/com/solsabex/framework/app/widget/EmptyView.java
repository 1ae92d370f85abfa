/*
 * Shows a full-size hint message over a page's content and hides that page's loading view. The
 * hint TextView is created on the first show and then reused. Every show call ends in the
 * five-argument showEmpty, which posts its work through UiThreadHandler.postOnUiThread. The owning
 * page comes from setBaseUIFragment, or otherwise from the top fragment of a NavigateActivity
 * context.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UiThreadHandler;

/**
 * 页面的空白/错误提示层, 显示时盖住内容并隐藏加载层
 */
public class EmptyView extends RelativeLayout {

    private BaseUIFragment<?> mBaseUIFragment;
    private TextView mHintView;

    public EmptyView(Context context) {
        super(context);
        // Clickable, so touches on the layer do not fall through to the content beneath it.
        setClickable(true);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        mBaseUIFragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        // 页面自己新建的空白层 (列表的 setEmptyView) 不经页面设置: 属于正在显示的页面
        if (mBaseUIFragment == null && getContext() instanceof com.solsabex.framework.app.activity.NavigateActivity) {
            Object top = ((com.solsabex.framework.app.activity.NavigateActivity) getContext()).getTopFragment();
            return top instanceof BaseUIFragment ? (BaseUIFragment<?>) top : null;
        }
        // With no page set and a context that is not a NavigateActivity, this returns null, and
        // showEmpty then leaves the loading view alone.
        return mBaseUIFragment;
    }

    public void setTopMargin(int marginTop) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only margin-capable layout params are changed. With other params, or before the view has
        // any, the call does nothing.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = marginTop;
            requestLayout();
        }
    }

    public void showNoNetwork() {
        showEmpty("", "网络连接失败，请连接后重试");
    }

    public void showError(String errNo, String errMsg) {
        // Only errMsg reaches the screen; errNo is not displayed.
        showEmpty("", errMsg);
    }

    public void showEmpty(String hint, String desc) {
        showEmpty(0, hint, desc, null, null);
    }

    public void showEmpty(int resId, final String hint, final String desc, String btn, View.OnClickListener listener) {
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHintView == null) {
                    mHintView = new TextView(getContext());
                    mHintView.setGravity(Gravity.CENTER);
                    addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                // desc wins unless it is empty. showEmpty("", "暂无数据") shows the description, while
                // showEmpty("x", "") shows x.
                mHintView.setText(TextUtils.isEmpty(desc) ? hint : desc);
                BaseUIFragment<?> page = getBaseUIFragment();
                if (page != null && page.getLoadingView() != null) {
                    page.getLoadingView().setVisibility(GONE);
                }
                // Made visible only after the loading layer is hidden, inside the same posted
                // task.
                setVisibility(VISIBLE);
            }
        });
    }
}

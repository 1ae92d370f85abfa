/*
 * Overrides the shared builder's three factories so each page gets the teacher-side title bar,
 * empty view and loading view. Each view is created on the fragment's activity and linked to the
 * fragment with setBaseUIFragment before being returned.
 */
package com.cyvorio.rc.teacher.modules.main.base;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * 教师端视图构造器：标题栏、空白页和加载层用教师端的类，UIFragmentHelper按这些类取用
 */
public class BoxViewBuilder extends com.cyvorio.rc.commons.xutils.BoxViewBuilder {

    @Override
    public TitleBar buildTitleBar(BaseUIFragment<?> uiFragment) {
        BoxTitleBar titleBar = new BoxTitleBar(uiFragment.getActivity());
        // Links the bar to its fragment before handing it back, as the other two factories do.
        titleBar.setBaseUIFragment(uiFragment);
        return titleBar;
    }

    @Override
    public EmptyView buildEmptyView(BaseUIFragment<?> uiFragment) {
        BoxEmptyView emptyView = new BoxEmptyView(uiFragment.getActivity());
        emptyView.setBaseUIFragment(uiFragment);
        return emptyView;
    }

    @Override
    public LoadingView buildLoadingView(BaseUIFragment<?> uiFragment) {
        BoxLoadingView loadingView = new BoxLoadingView(uiFragment.getActivity());
        loadingView.setBaseUIFragment(uiFragment);
        return loadingView;
    }
}

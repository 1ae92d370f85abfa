/*
 * Supplies the framework's ViewBuilder with this package's title bar, empty view and loading view
 * for each fragment. Title bar and loading view variants come from integer style flags in the
 * fragment's arguments, and every view is bound back to its fragment with setBaseUIFragment before
 * it is returned.
 */
package com.cyvorio.rc.commons.xutils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ViewBuilder;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.cyvorio.rc.commons.widgets.BaseEmptyView;
import com.cyvorio.rc.commons.widgets.BoxLoadingProgressView;
import com.cyvorio.rc.commons.widgets.BoxLoadingView;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;
import com.cyvorio.rc.commons.widgets.TransparentTitleBar;

/**
 * Box视图构造器
 */
public class BoxViewBuilder implements ViewBuilder {

	@Override
	public TitleBar buildTitleBar(BaseUIFragment<?> uiFragment) {
		BoxTitleBar titleBar = null;
        // Style stays 0 when the fragment or its arguments are absent; "args_title_bar_style" 1
        // picks the transparent bar, and every other value picks the standard bar.
        int style = 0;
        if(uiFragment != null) {
            if(uiFragment.getArguments() != null)
                style = uiFragment.getArguments().getInt("args_title_bar_style", 0);
        }
        switch (style) {
            case 1:
                titleBar = new TransparentTitleBar(uiFragment.getActivity());
                break;

            case 0:
            default:
                titleBar = new BoxTitleBar(uiFragment.getActivity());
                break;
        }

        titleBar.setBaseUIFragment(uiFragment);
        return titleBar;
	}

	@Override
	public EmptyView buildEmptyView(BaseUIFragment<?> uiFragment) {
		BaseEmptyView emptyView = null;
        // The empty view has no style switch, so every fragment gets the same type.
        emptyView = new BaseEmptyView(uiFragment.getActivity());
        emptyView.setBaseUIFragment(uiFragment);
        return emptyView;
	}

	@Override
	public LoadingView buildLoadingView(BaseUIFragment<?> uiFragment) {
		LoadingView loadingView = null;
        // Read from "args_loading_view_style": 1 builds the progress variant, and any other value
        // builds the plain loading view.
        int style = 0;
        if(uiFragment != null) {
            if(uiFragment.getArguments() != null)
                style = uiFragment.getArguments().getInt("args_loading_view_style", 0);
        }
        switch (style) {
            case 1:
                loadingView = new BoxLoadingProgressView(uiFragment.getActivity());
                break;

            case 0:
            default:
                loadingView = new BoxLoadingView(uiFragment.getActivity());
                break;
        }
        loadingView.setBaseUIFragment(uiFragment);
        return loadingView;
	}
}

/*
 * Declares the factory for a page's title bar, empty view and loading view. Each method receives
 * the BaseUIFragment that the built view will belong to.
 */
package com.solsabex.framework.app.fragment;

import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * 页面通用视图(标题栏、空白页、加载层)的构造器
 */
public interface ViewBuilder {

    TitleBar buildTitleBar(BaseUIFragment<?> uiFragment);

    EmptyView buildEmptyView(BaseUIFragment<?> uiFragment);

    LoadingView buildLoadingView(BaseUIFragment<?> uiFragment);
}

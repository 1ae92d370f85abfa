/*
 * A per-page helper that BaseUIFragment obtains from a service or builds by reflection through the
 * single-argument constructor. The page consults it for its ViewBuilder, for the status bar colour
 * on resume, for closing and for opening scenes by name. The view getters forward to the owning
 * page, so they return null until the page has built its content view.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.solsabex.framework.app.widget.CommonTitleBar;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.service.navigate.SceneManager;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;

/**
 * 页面辅助类: 提供页面的通用视图构造器, 标题栏等通用视图, 以及按场景名打开页面
 */
public class BaseUIFragmentHelper {

    /**
     * Shared and stateless. Each call builds new views bound to the given page through
     * setBaseUIFragment. BaseUIFragment also uses it when createViewBuilder returns null.
     */
    static final ViewBuilder DEFAULT_VIEW_BUILDER = new ViewBuilder() {
        @Override
        public TitleBar buildTitleBar(BaseUIFragment<?> uiFragment) {
            TitleBar titleBar = new CommonTitleBar(uiFragment.getActivity());
            titleBar.setBaseUIFragment(uiFragment);
            return titleBar;
        }

        @Override
        public EmptyView buildEmptyView(BaseUIFragment<?> uiFragment) {
            EmptyView emptyView = new EmptyView(uiFragment.getActivity());
            emptyView.setBaseUIFragment(uiFragment);
            return emptyView;
        }

        @Override
        public LoadingView buildLoadingView(BaseUIFragment<?> uiFragment) {
            LoadingView loadingView = new LoadingView(uiFragment.getActivity());
            loadingView.setBaseUIFragment(uiFragment);
            return loadingView;
        }
    };

    private BaseUIFragment<?> mBaseUIFragment;

    /**
     * The page's reflective fallback looks up exactly this public (BaseUIFragment) constructor, so
     * helper subclasses must declare one.
     */
    public BaseUIFragmentHelper(BaseUIFragment<?> baseUIFragment) {
        mBaseUIFragment = baseUIFragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return mBaseUIFragment;
    }

    public BaseUIFragment<?> getSceneOwner() {
        return mBaseUIFragment;
    }

    /**
     * 页面标题栏、空白页、加载层的构造器
     */
    public ViewBuilder createViewBuilder() {
        return DEFAULT_VIEW_BUILDER;
    }

    public Object getService(String name) {
        return mBaseUIFragment.getSystemService(name);
    }

    public TitleBar getTitleBar() {
        return mBaseUIFragment.getTitleBar();
    }

    public EmptyView getEmptyView() {
        return mBaseUIFragment.getEmptyView();
    }

    public LoadingView getLoadingView() {
        return mBaseUIFragment.getLoadingView();
    }

    /**
     * 页面回到前台时换上页面的状态栏颜色
     */
    public void onResume() {
        int color = getStatusBarColor();
        Activity activity = mBaseUIFragment.getActivity();
        // The check skips the -1 sentinel and a page with no activity. Since colours are ARGB
        // ints, -1 is also opaque white (0xFFFFFFFF), so returning white keeps the current colour.
        if (color != -1 && activity != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 页面的状态栏颜色, -1表示沿用当前颜色; 子类覆盖
     */
    public int getStatusBarColor() {
        return -1;
    }

    /**
     * 切换夜间模式时调用, 子类覆盖
     */
    public void setNightMode(boolean isNight) {
    }

    /**
     * 关闭页面, finishAnim为false时不带动画
     */
    public void finish(boolean finishAnim) {
        if (!finishAnim) {
            // Set before finish() so the close uses no transition.
            mBaseUIFragment.setAnimationType(AnimType.ANIM_NONE);
        }
        mBaseUIFragment.finish();
    }

    /**
     * 按场景名打开页面, 由场景管理服务找到场景
     */
    public Object openScene(String sceneName, Bundle args, int requestCode, AnimType animType,
                            SceneManager.SceneCloseListener listener) throws SceneNotFoundException {
        // The scene manager is looked up by name on every call, and a SceneNotFoundException from
        // openScene propagates to the caller.
        SceneManager sceneManager = (SceneManager) mBaseUIFragment.getSystemService("srv_scene_manager");
        return sceneManager.openScene(mBaseUIFragment, sceneName, args, animType, listener);
    }

    public Object openScene(String sceneName, Bundle args) throws SceneNotFoundException {
        // Defaults to request code 0, a right-to-left transition and no close listener.
        return openScene(sceneName, args, 0, AnimType.RIGHT_TO_LEFT, null);
    }
}

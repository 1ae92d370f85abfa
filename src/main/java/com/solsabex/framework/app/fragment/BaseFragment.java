/*
 * Routes each lifecycle callback to an overridable Impl hook and fills @SystemService fields by
 * reflection on attach. Lookups go through the host activity, so under NavigateActivity they reach
 * "navigate_svs" and the app's service manager. mVisibleToUser is a plain flag that the page stack
 * and pager callbacks set.
 */
package com.solsabex.framework.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.utils.BaseApp;

import java.lang.reflect.Field;

/**
 * Fragment基类: 把生命周期转给各个Impl方法, 并按@SystemService注入服务
 */
public class BaseFragment extends Fragment {

    /**
     * Starts true, so a page counts as visible until told otherwise.
     */
    private boolean mVisibleToUser = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreate, so fields are set by the time onCreateImpl runs, and lookups go
        // through the just-attached activity.
        injectServices();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ignores inflater and container; with the default onCreateViewImpl returning null, the
        // fragment has no view.
        return onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeImpl();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseImpl();
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopImpl();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDestroyViewImpl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestroyImpl();
    }

    public void onCreateImpl(Bundle savedInstanceState) {
    }

    public View onCreateViewImpl(Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
    }

    public void onResumeImpl() {
    }

    public void onPauseImpl() {
    }

    public void onStopImpl() {
    }

    public void onDestroyViewImpl() {
    }

    public void onDestroyImpl() {
    }

    /**
     * 按名称取服务: 先问宿主Activity, 未附着时问Application
     */
    public Object getSystemService(String name) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return activity.getSystemService(name);
        }
        // Falls back to the application context when detached, and returns null if that isn't
        // available either.
        return BaseApp.getAppContext() == null ? null : BaseApp.getAppContext().getSystemService(name);
    }

    /**
     * 注入本类及父类中标注@SystemService的字段
     */
    private void injectServices() {
        // Walks from the runtime class up through its superclasses, stopping before BaseFragment,
        // so fields declared at every subclass level are covered.
        for (Class<?> clazz = getClass(); clazz != null && clazz != BaseFragment.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                SystemService service = field.getAnnotation(SystemService.class);
                if (service == null) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be set; a null lookup stores null, and a
                    // type mismatch or other failure is printed and skipped, leaving that field as
                    // it was.
                    field.setAccessible(true);
                    field.set(this, getSystemService(service.value()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isVisibleToUser() {
        return mVisibleToUser;
    }

    public void setVisibleToUser(boolean visible) {
        mVisibleToUser = visible;
    }

    /**
     * 翻页容器(ViewPager)里的页面: 切到或切走已建好的页面时告知其是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With a view, the overridable setVisibleToUser is called; before the view exists only the
        // field is set, so no override runs on an unbuilt page.
        if (getView() != null) {
            setVisibleToUser(isVisibleToUser);
        } else {
            mVisibleToUser = isVisibleToUser;
        }
    }

    /**
     * 按键事件, 返回true表示已处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

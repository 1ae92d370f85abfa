/*
 * Hosts a stack of BaseSubFragment pages in one FrameLayout and keeps mSubFragments in step with
 * the fragment manager; the last entry is the page in front. Adding and removing update the list,
 * run a fragment transaction and flip the pages' visibility flags, and BaseSubFragment.finish
 * calls back into removeSubFragment. getSystemService answers "navigate_svs" with this activity
 * itself.
 */
package com.solsabex.framework.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.service.IServiceManager;
import com.solsabex.framework.service.navigate.NavigateService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 承载页面(BaseSubFragment)栈的Activity: 新页面加在栈顶, finish时移除;
 * getSystemService先按名称查应用的服务, 再交给系统; 自身即页面栈服务"navigate_svs"
 */
public class NavigateActivity extends FragmentActivity implements NavigateService {

    private final List<BaseSubFragment> mSubFragments = new ArrayList<BaseSubFragment>();
    private int mContainerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps the fragment manager from restoring earlier pages, so the container
        // starts empty like mSubFragments.
        super.onCreate(null);
        FrameLayout container = new FrameLayout(this);
        mContainerId = ResourceUtils.getIdByName(this, "main_subpage_container");
        if (mContainerId == 0) {
            mContainerId = View.generateViewId();
        }
        container.setId(mContainerId);
        setContentView(container);
    }

    public int getContainerId() {
        return mContainerId;
    }

    /**
     * 把页面显示在栈顶
     */
    public void addSubFragment(BaseSubFragment fragment) {
        // Null pages, a finishing activity and pages already listed are ignored, so no page is
        // stacked twice.
        if (fragment == null || isFinishing() || mSubFragments.contains(fragment)) {
            return;
        }
        // Read before the add so the old top page, not the new one, is marked hidden.
        BaseSubFragment top = getTopFragment();
        mSubFragments.add(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(mContainerId, fragment, fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
        if (top != null) {
            top.setVisibleToUser(false);
        }
    }

    /**
     * 移除页面, 下面的页面重新可见
     */
    @Override
    public void removeSubFragment(BaseSubFragment fragment) {
        // Removing from the list first turns a second call for the same page into a no-op, which
        // the delayed removal in BaseSubFragment.finish relies on.
        if (fragment == null || !mSubFragments.remove(fragment)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
        if (fragment.getView() != null) {
            fragment.setVisibleToUser(false);
        }
        BaseSubFragment top = getTopFragment();
        if (top != null) {
            top.setVisibleToUser(true);
        }
    }

    /**
     * 关闭fragment之上的所有页面, fragment为null时保留栈底页面
     */
    @Override
    public void removeAllFragment(BaseSubFragment fragment) {
        // indexOf gives -1 for null or an unlisted page, clamped to 0 to keep the bottom page; for
        // [A, B, C, D] and B, D then C close.
        int bottom = Math.max(0, mSubFragments.indexOf(fragment));
        while (mSubFragments.size() - 1 > bottom) {
            BaseSubFragment top = getTopFragment();
            top.finish();
            // finish may defer removal until its exit animation ends, so the page is removed here
            // at once; otherwise the loop would not shrink the list.
            removeSubFragment(top);
        }
    }

    public BaseSubFragment getTopFragment() {
        return mSubFragments.isEmpty() ? null : mSubFragments.get(mSubFragments.size() - 1);
    }

    public List<BaseSubFragment> getSubFragments() {
        return mSubFragments;
    }

    /**
     * 按键先交给栈顶页面; 返回键关闭栈顶页面, 只剩一个页面时交给系统
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseSubFragment top = getTopFragment();
        if (top != null && top.onKeyDown(keyCode, event)) {
            return true;
        }
        // Back closes the top page only when another lies beneath; top is non-null here since the
        // list holds two or more pages.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSubFragments.size() > 1) {
            top.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getSystemService(String name) {
        if ("navigate_svs".equals(name)) {
            return this;
        }
        BaseApp app = BaseApp.getApp();
        IServiceManager serviceManager = app == null ? null : app.getServiceManager();
        Object service = serviceManager == null ? null : serviceManager.getService(name);
        return service != null ? service : super.getSystemService(name);
    }
}

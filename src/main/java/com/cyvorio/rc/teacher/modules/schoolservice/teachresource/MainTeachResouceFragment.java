/*
 * Hosts the teaching resource tabs: a ViewPager filled by TeachResouceMainFragmentAdapter's child
 * fragments, with a scrolling tab indicator, opening at the tab index given in the arguments. It
 * hides the shared title bar and closes through its own back area. Selecting tabs 0, 1, 2 or 4
 * logs an analytics event. A friends-data intent with the locate action, or a call to
 * setCurrentTab, switches the pager from outside.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.indicator.indicatorscroll.TabPageIndicatorScroll;

/**
 * 教学资源
 *
 */
public class MainTeachResouceFragment extends BaseUIFragment<UIFragmentHelper> implements
    View.OnClickListener {
    private static final String TAG = "MainTeachResouceFragment";
    private View contentLayout;
    private View settingLayout;

    private ViewPager pager;

    private View backLayout;
    /**
     * Tab shown first; stays 0 when there are no arguments or the key is missing.
     */
    private int jumpPosition = 0;
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_teach_res_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxTitleBar mTitleBar = getUIFragmentHelper().getBoxTitleBar();
        // The title bar is hidden because this layout has its own back area, which initViews wires
        // to finish().
        mTitleBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mTitleBar, View.GONE);
        if (getArguments() != null) {
            jumpPosition = getArguments().getInt("MainTeachResouceFragment_JUMP_POSITION");
        }
        // Must run after jumpPosition is read, because initViews applies it to the pager.
        initViews(view);

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int viewId = v.getId();

    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        if ("setting_text_book_version".equals(action)) {


        } else if(TextUtils.equals(action, "com.cyvorio.rc.action_locate_to_teach_resource")) {
            // The locate action opens tab 1; pager is assigned only in initViews, so this branch
            // needs the view to exist.
            pager.setCurrentItem(1);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        if (Utils.getCurrentUser() == null) return;
    }

    /**
     * 初始化界面上的控件
     */
    private void initViews(View view) {
        contentLayout = view.findViewById(R.id.ll_content);
        settingLayout = view.findViewById(R.id.fl_setting);
        backLayout = view.findViewById(R.id.rl_teach_resource_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        contentLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(contentLayout, View.VISIBLE);
        settingLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(settingLayout, View.GONE);


        // Uses the child fragment manager, so the tab fragments belong to this fragment.
        pagerAdapter = new TeachResouceMainFragmentAdapter(getChildFragmentManager(), this);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The offscreen limit equals the tab count, so every tab fragment stays loaded while the
        // user switches tabs.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        pager.setAdapter(pagerAdapter);
        TabPageIndicatorScroll indicator = (TabPageIndicatorScroll) view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Opens the tab passed in; with no arguments this is tab 0.
        pager.setCurrentItem(jumpPosition);
        indicator.setOnTabReselectedListener(new TabPageIndicatorScroll.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int tabIndex) {

            }
        });
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each position maps to its own event name; tab 3 and any tab past 4 log nothing.
                if (position == 0) {
                    BoxLogUtils.logEventWithParams("jxan01", BoxLogUtils.b(), false);
                } else if (position == 1) {
                    BoxLogUtils.logEventWithParams("jxan02", BoxLogUtils.b(), false);
                } else if (position == 2) {
                    BoxLogUtils.logEventWithParams("jxan03", BoxLogUtils.b(), false);
                } else if (position == 4) {
                    BoxLogUtils.logEventWithParams("jxan05", BoxLogUtils.b(), false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Assigned in initViews; it is declared here but used there for the pager and its offscreen
     * limit.
     */
    private TeachResouceMainFragmentAdapter pagerAdapter;

    /**
     * true opens tab 1 and false opens tab 2; initViews must already have run.
     */
    public void setCurrentTab(boolean isOnline) {
        pager.setCurrentItem(isOnline ? 1 : 2);
    }
}

/*
 * Loads a multi-question survey's detail by the "id" argument and lays it out as a header above a
 * two-page ViewPager with a tab button for each page. Page 0 is whatever fragment the subclass
 * builds. Page 1 is a MultiSurveyUnreadListFragment built from the detail and its readers.
 * onProcess fetches the detail, and onGet stores it in mDetailInfo and runs refreshData, which
 * asks the subclass for header, tab labels and left page. The same path serves the first load and
 * pull-to-refresh. A remind bar is shown only on page 1 when unPartNum is above zero; its click is
 * forwarded to the unread list fragment.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiSurveyDetailInfoBase;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

/**
 * 多题调查详情的基类: 按参数 "id" 取详情, 头部由子类配置, 左页由子类给出, 右页是未参与的家长
 */
public abstract class MultiSurveyDetailBaseFragment<T extends OnlineMultiSurveyDetailInfoBase> extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected FSDetailFeedItemView headerView;
    protected FrameLayout llTabLeft;
    protected TextView tvTabLeft;
    protected FrameLayout llTabRight;
    protected TextView tvTabRight;
    protected ViewPager viewPager;
    protected LinearLayout mLlRemind;
    protected TextView mTvRemind;

    /**
     * Read from the "id" argument in onViewCreatedImpl, and used by every fetch in onProcess.
     */
    protected String id;
    /**
     * Null until the first successful onGet. onPageSelected checks it before reading unPartNum.
     */
    protected T mDetailInfo;

    /**
     * Page 1 of the pager. refreshData builds a new instance on every load, so it always carries
     * the latest detail and readers.
     */
    private MultiSurveyUnreadListFragment mUnreadListFragment;

    /**
     * configHeader, the two tab-label methods and configLeftFragment are called from refreshData
     * after every successful load, each time with the freshly fetched detail.
     */
    protected abstract void configHeader(FSDetailFeedItemView feedItemView, T detailInfo);

    protected abstract String configLeftTab(T detailInfo);

    protected abstract String configRightTab(T detailInfo);

    protected abstract BaseUIFragment configLeftFragment(T detailInfo);

    /**
     * Unlike the other config methods, this one is called again on every page change rather than
     * once per load.
     */
    protected abstract String configRemind();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_communcation_detail_base, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        id = getArguments().getString("id");
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        headerView = (FSDetailFeedItemView) view.findViewById(R.id.noticeFeedItemView);
        llTabLeft = (FrameLayout) view.findViewById(R.id.ll_tab_left);
        tvTabLeft = (TextView) view.findViewById(R.id.tv_tab_left);
        llTabRight = (FrameLayout) view.findViewById(R.id.ll_tab_right);
        tvTabRight = (TextView) view.findViewById(R.id.tv_tab_right);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mLlRemind = (LinearLayout) view.findViewById(R.id.ll_remind);
        mTvRemind = (TextView) view.findViewById(R.id.tv_remind);
        llTabLeft.setOnClickListener(this);
        llTabRight.setOnClickListener(this);
        mLlRemind.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the detail. onGet or onFail then stops the spinner.
                loadData(0, 2);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                llTabLeft.setSelected(position == 0);
                llTabRight.setSelected(position != 0);
                // 提醒条只在未参与页且有人未参与时出现
                mLlRemind.setVisibility(position != 0 && mDetailInfo != null && mDetailInfo.unPartNum > 0 ? View.VISIBLE : View.GONE);
                // configRemind is called on every page change, including the switch to page 0,
                // where the bar is hidden.
                mTvRemind.setText(configRemind());
            }
        });
        // Starts the first fetch as soon as the views exist. The result arrives in onGet.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // The action and type arguments are ignored, so every load, first or refresh, fetches the
        // same URL built from id.
        return new DataAcquirer<OnlineMultiSurveyDetailInfoBase>().get(OnlineServices.getSurveyDetailUrl(id), new OnlineMultiSurveyDetailInfoBase());
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        mSwipeRefreshLayout.setRefreshing(false);
        // The object is the one parsed in onProcess. The cast to T is unchecked.
        mDetailInfo = (T) result;
        refreshData();
    }

    @Override
    public void onFail(int action, int type, BaseObject result) {
        super.onFail(action, type, result);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds both pages as new fragment instances on each load and installs a fresh adapter.
     * Installing the adapter does not pass through onPageSelected, so the tab highlight and the
     * remind bar are reset here by hand to match page 0.
     */
    private void refreshData() {
        configHeader(headerView, mDetailInfo);
        final BaseUIFragment leftFragment = configLeftFragment(mDetailInfo);
        mUnreadListFragment = new MultiSurveyUnreadListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 5);
        bundle.putSerializable("detail", mDetailInfo);
        bundle.putSerializable("readers", mDetailInfo.readers);
        mUnreadListFragment.setArguments(bundle);
        tvTabLeft.setText(configLeftTab(mDetailInfo));
        tvTabRight.setText(configRightTab(mDetailInfo));
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? leftFragment : mUnreadListFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager treat every existing page as gone after a data
                // change, so it drops the old fragments instead of reusing them.
                return POSITION_NONE;
            }
        });
        llTabLeft.setSelected(true);
        llTabRight.setSelected(false);
        mLlRemind.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tab_left:
                // Tab clicks only move the pager, with animation. The tab highlight and remind bar
                // then follow through onPageSelected.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.ll_tab_right:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.ll_remind:
                mUnreadListFragment.remindNotVoted();
                break;
        }
    }
}

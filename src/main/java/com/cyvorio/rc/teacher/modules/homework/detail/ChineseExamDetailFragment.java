/*
 * Hosts the result screen for one exam: a header pager with an ExaminationHeaderView above two
 * tabs, the student list fragment and the analysis fragment. onViewCreatedImpl builds the pager
 * and starts a load, onProcess fetches the detail by examId, and onGet fills the header and
 * recreates both tab fragments from the fresh data. While the loaded status is 2, refreshHandler
 * reloads a minute after each success and each failure, and onDestroyImpl removes pending reloads.
 * Tab clicks move the pager, and the pager's page-change callback updates the tab styling.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.ItemAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.ExaminationHeaderView;
import com.cyvorio.rc.teacher.widgets.headviewpager.MagicHeaderViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChineseExamDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    // head
    private ExaminationHeaderView headerView;
    private SwipeRefreshLayout refreshLayout;
    private View reportButton;

    private TextView leftTab;
    private TextView rightTab;
    private static final int TAB_COMMIT_LIST = 0;
    private static final int TAB_ANALYSIS = 1;
    /**
     * Starts at -1 until initTabsArea sets it to TAB_COMMIT_LIST; after that, updateTabSelection
     * keeps it equal to the shown page.
     */
    private int currentTab = -1;

    private String examId;
    private String classId;
    private OnlineExaminationDetailInfo examInfo;

    private ItemAdapter pagerAdapter;
    private MagicHeaderViewPager pager;
    /**
     * Replaced on each successful load; the report button acts on whichever instance is current.
     */
    private ChineseExamAnalysisFragment analysisFragment;

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadData(0, 1);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            examId = bundle.getString("EXTRA_INTENT_EXAM_ID");
            classId = bundle.getString("class_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_chinese_exam_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setTitle("结果统计");
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The swipe gesture is turned off, so reloads come only from the initial load and
        // refreshHandler.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.blue_default));
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_root);
        pagerAdapter = new ItemAdapter(getChildFragmentManager());

        // The tab strip is built in code: initTabsArea inflates the two-tab layout, starts on the
        // commit list tab and routes clicks to tabClickListener. The header is never reported as
        // pinned, and header enable requests are ignored.
        pager = new MagicHeaderViewPager(getActivity()) {
            @Override
            protected void initTabsArea(LinearLayout container) {

                LinearLayout tabArea = new LinearLayout(getActivity());
                LinearLayout.LayoutParams tabAreaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(55.0F));
                LinearLayout tabLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_homework_detail_tab, null);
                leftTab = (TextView) tabLayout.findViewById(R.id.tab_l);
                rightTab = (TextView) tabLayout.findViewById(R.id.tab_r);
                currentTab = TAB_COMMIT_LIST;
                leftTab.setSelected(true);
                rightTab.setSelected(false);
                leftTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                rightTab.setBackgroundColor(Color.parseColor("#f6f8fa"));
                // highlightTab makes its second argument bold and its first normal, so here the
                // left tab is bold.
                highlightTab(rightTab, leftTab);
                leftTab.setOnClickListener(tabClickListener);
                rightTab.setOnClickListener(tabClickListener);
                container.addView(tabArea, tabAreaParams);
                tabArea.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                setTabsArea(tabArea);
                setPagerSlidingTabStrip(tabLayout);
            }

            @Override
            public boolean isHeaderPinned() {
                return false;
            }

            @Override
            public void setHeaderEnabled(boolean refreshing) {
            }
        };
        pager.setoffScreenPageLimit(1);
        pager.setPagerAdapter(pagerAdapter);
        layout.addView(pager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView = new ExaminationHeaderView(getActivity());
        pager.addHeaderView(headerView);

        // Both swipes and tab clicks end here, so currentTab and tab styling always follow the
        // page actually shown.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }
        });

        pager.setCurrentItem(TAB_COMMIT_LIST);

        reportButton = view.findViewById(R.id.tv_report);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Does nothing before the first successful load has created the analysis fragment,
                // or once that fragment is finished.
                if (analysisFragment == null || analysisFragment.isFinished())
                    return;
                analysisFragment.openFirstQuestion();
            }
        });

        loadData(0, 1);
    }

    @Override
    public BaseObject onProcess(int loadDateType, int requestType, Object... params) {
        // Builds the detail URL from examId and fetches it into a new OnlineExaminationDetailInfo.
        String url = OnlineServices.getExamDetailUrl(examId);
        DataAcquirer<OnlineExaminationDetailInfo> acquirer = new DataAcquirer<>();
        return acquirer.get(url, new OnlineExaminationDetailInfo());
    }

    @Override
    public void onGet(int loadDateType, int requestType, BaseObject baseObject, Object... errorMsgOrObjects) {
        super.onGet(loadDateType, requestType, baseObject, errorMsgOrObjects);

        if (baseObject instanceof OnlineExaminationDetailInfo) {

            examInfo = (OnlineExaminationDetailInfo) baseObject;
            headerView.setData(examInfo);
            // The header shows the complete state only on an exact match; for example, 40 of 40 is
            // complete while 39 of 40 is incomplete.
            if (examInfo.completedCount == examInfo.totalCount) {
                headerView.showCompleteState();
            } else {
                headerView.showIncompleteState();
            }

            if (examInfo.status == 1) {
                long nowTime = System.currentTimeMillis() / 1000;
                int startTime = examInfo.startTime;
            } else if (examInfo.status == 2) {
                // reload every minute while the exam is running
                refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(), 60000);
            } else if (examInfo.status == 3) {

            }

            // Both tab fragments are rebuilt on every successful load, including each polling
            // reload. They share one bundle and thus the same examInfo instance.
            List<BaseUIFragment> fragments = new ArrayList<>();

            Bundle bundle = new Bundle();
            bundle.putSerializable("homework_detail", examInfo);
            bundle.putString("EXTRA_INTENT_EXAM_ID", examId);

            ChineseExamCommitFragment fragment = newFragment(getActivity(), ChineseExamCommitFragment.class);
            fragment.setArguments(bundle);
            fragment.setAnimationType(AnimType.ANIM_NONE);

            analysisFragment = newFragment(getActivity(), ChineseExamAnalysisFragment.class);
            analysisFragment.setArguments(bundle);
            analysisFragment.setAnimationType(AnimType.ANIM_NONE);

            fragments.add(fragment);
            fragments.add(analysisFragment);

            pagerAdapter.setFragments(fragments);

            // Logs an analytics event with a fixed type and the class id, which is null if the
            // class_id argument was absent.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("type", "能力调研");
            hashMap.put("classid", classId);

            BoxLogUtils.logEventWithParams("hzxx090", hashMap, false);
        }
    }

    @Override
    public void onFail(int loadDateType, int requestType, BaseObject baseObject, Object... errorMsgOrObjects) {
        super.onFail(loadDateType, requestType, baseObject, errorMsgOrObjects);
        // Retries only after an earlier load succeeded with status 2; a failure on the first load
        // leaves examInfo null and schedules nothing.
        if (examInfo != null && examInfo.status == 2) {
            // keep polling every minute while the exam is running
            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(), 60000);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (refreshHandler != null) {
            // obtainMessage() yields what 0, the value posted by onGet and onFail, so this clears
            // queued reloads before they can call loadData; what 1 is removed as well.
            refreshHandler.removeMessages(refreshHandler.obtainMessage().what);
            refreshHandler.removeMessages(1);
        }
    }

    /**
     * Skips the pager when the tab is already current; otherwise the page-change listener updates
     * currentTab and the styling.
     */
    private void switchTab(int position) {
        if (currentTab == position) {
            return;
        }
        pager.setCurrentItem(position);
    }

    private void updateTabSelection(int position) {
        // An unknown position still updates currentTab but leaves the tab styling unchanged.
        currentTab = position;
        switch (position) {
            case TAB_COMMIT_LIST:
                leftTab.setSelected(true);
                rightTab.setSelected(false);
                leftTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                rightTab.setBackgroundColor(Color.parseColor("#f6f8fa"));
                highlightTab(rightTab, leftTab);
                break;
            case TAB_ANALYSIS:
                leftTab.setSelected(false);
                rightTab.setSelected(true);
                rightTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                leftTab.setBackgroundColor(Color.parseColor("#f6f8fa"));
                highlightTab(leftTab, rightTab);
                break;
            default:
                break;
        }
    }

    private void highlightTab(TextView toTab, TextView fromTab) {
        fromTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        toTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Maps the two tab views by id to pages; clicks on any other id are ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.tab_l:
                    switchTab(TAB_COMMIT_LIST);
                    break;
                case R.id.tab_r:
                    switchTab(TAB_ANALYSIS);
                    break;
                default:
                    break;
            }
        }
    };
}

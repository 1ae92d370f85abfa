/*
 * Shows the overview screen for one homework, identified by the ID passed in the arguments. It
 * loads the homework's details, fills the header, animates the submission percentage and hosts a
 * two-page pager: a student list and an analysis page, each with its own tab header. The first
 * load starts when the view is created, and the same load runs again on pull-to-refresh and when a
 * friend screen reports changed data. Each result rebuilds the pager pages and the timing texts.
 * The share button opens a notification screen, but only once data has arrived.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkAIInfo;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.homework.adapter.AiItemAdapter;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class HomeworkDetailAIFragment2 extends BaseUIFragment<UIFragmentHelper> {

    /* 接收传递的作业ID*/
    private String homeworkId;
    /**
     * Stays null until the first load result reaches onGet, so code reading it outside onGet must
     * check for null, as the share click does.
     */
    private OnlineHomeworkAIInfo homeworkInfo;

    @AttachViewId(R.id.appbar)
    private AppBarLayout appBar;
    @AttachViewId(R.id.refresh_layout)
    private SwipeRefreshLayout refreshLayout;
    @AttachViewId(R.id.rl_homework_detail_right_icon)
    private View rightIconView;
    @AttachViewId(R.id.homework_detail_header_no_submit)
    private View noSubmitView;
    @AttachViewId(R.id.homework_detail_desc)
    private TextView descText;
    @AttachViewId(R.id.ll_knowledge_point_layout)
    private LinearLayout knowledgePointLayout;
    @AttachViewId(R.id.count)
    protected TextView countText;
    @AttachViewId(R.id.homework_detail_right_rate)
    protected TextView rightRateText;
    @AttachViewId(R.id.publish_time)
    private TextView publishTimeView;
    @AttachViewId(R.id.end_time)
    private TextView endTimeView;

    /**
     * Holds the only running rate animation, so a new load or the view's destruction can stop it
     * before another one starts.
     */
    private ValueAnimator rateAnimator;


    @AttachViewId(R.id.share)
    private ViewGroup shareView;

    @AttachViewId(R.id.tab_l)
    private TextView tabLeft;
    @AttachViewId(R.id.tab_l_tip)
    private View tabLeftTip;
    @AttachViewId(R.id.tab_r)
    private TextView tabRight;
    @AttachViewId(R.id.tab_r_tip)
    private View tabRightTip;

    @AttachViewId(R.id.viewpager)
    private ViewPager viewPager;

    /**
     * Remains -1 until the view is built, so no tab matches it before then, and is then kept equal
     * to the selected pager page by updateTabs.
     */
    private int currentTab = -1;
    protected AiItemAdapter itemAdapter;
    private List<BaseUIFragment> childFragments = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Enabling slide lets the user swipe this screen away.
        setSlideable(true);
        if (getArguments() != null) {
            homeworkId = getArguments().getString("HomeWorkId", "1130678618");

        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_homework_ai_detail_2, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The title is fixed. The homework name goes into the subtitle in updateHeader once data
        // arrives.
        getUIFragmentHelper().getBoxTitleBar().setTitle("练习概览");
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the load type used at startup, with a different second
                // argument.
                loadData(1, 2);
            }
        });
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (appBarLayout.getTotalScrollRange() > 0) {
                    // Elevation grows with collapse up to 4. With a scroll range of 200 and an
                    // offset of -100, it is 4 × 0.5 = 2.
                    ViewCompat.setElevation(appBarLayout, 4 * Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                }
                // Pull-to-refresh works only while the app bar is fully expanded, so a downward
                // swipe on a collapsed bar scrolls instead of refreshing.
                if (verticalOffset == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        // The first page is marked selected here because setCurrentItem(0) on a fresh pager may
        // not fire onPageSelected.
        currentTab = 0;
        tabLeft.setSelected(true);
        tabLeftTip.setVisibility(View.VISIBLE);
        tabRight.setSelected(false);

        tabLeft.setOnClickListener(clickListener);
        tabRight.setOnClickListener(clickListener);

        itemAdapter = new AiItemAdapter(getChildFragmentManager());
        viewPager.setAdapter(itemAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps both end here, so the tab highlight always follows the page
                // actually shown.
                updateTabs(position);
            }
        });
        shareView.setOnClickListener(clickListener);
        viewPager.setCurrentItem(0);
        // Loads after all listeners and the adapter are in place, since onGet fills the adapter.
        loadData(1, 1);
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNum, Object... objects) {
        super.onProcess(loadType, pageNum, objects);
        // Load type 1 is the only one handled. Any other type returns null.
        switch (loadType) {
            case 1:
                String url = OnlineServices.getHomeworkDetailByTypeUrl(homeworkId);
                DataAcquirer<OnlineHomeworkAIInfo> dataAcquirer = new DataAcquirer<>();
                OnlineHomeworkAIInfo onlineHomeworkAIInfo = new OnlineHomeworkAIInfo();
                // onGet casts the type-1 result back to this same OnlineHomeworkAIInfo class.
                return dataAcquirer.get(url, onlineHomeworkAIInfo);
        }
        return null;
    }

    @Override
    public void onGet(int loadType, int pageNum, BaseObject result, Object... objects) {
        super.onGet(loadType, pageNum, result, objects);
        // A result arriving while the fragment is not initialised is dropped, so the views below
        // are never touched in that state.
        if (!isInited()) {
            return;
        }
        // Stops the refresh spinner whether the load was a pull-to-refresh or the first load.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        switch (loadType) {
            case 1:
                homeworkInfo = (OnlineHomeworkAIInfo) result;
                updateHeader();
                List<BaseUIFragment> fragments = new ArrayList<>();
                // left
                if (homeworkInfo.submitInfo != null) {
                    // Submissions over students as a whole percentage, truncated. For example, 7
                    // of 30 gives 23.33, which becomes 23.
                    animateRate((int) (homeworkInfo.submitInfo.submitCount * 1.f / homeworkInfo.submitInfo.studentCount * 100));
                }
                Bundle atrs = new Bundle();
                atrs.putSerializable("HomeworkAIInfo", homeworkInfo);
                HomeworkAiStudentListFragment2 studentListFragment = BaseUIFragment.newFragment(getActivity(), HomeworkAiStudentListFragment2.class);
                studentListFragment.setArguments(atrs);
                studentListFragment.setAnimationType(AnimType.ANIM_NONE);
                // Page 0 is the student list, matching the left tab (index 0) in updateTabs and
                // selectPage.
                fragments.add(studentListFragment);

                // right
                // 智能分析
                HomeworkAiAnalysisFragment2 analysisFragment = BaseUIFragment.newFragment(getActivity(), HomeworkAiAnalysisFragment2.class);
                Bundle atr = new Bundle();
                atr.putString("homework_id", homeworkInfo.homeworkId);
                analysisFragment.setArguments(atr);
                fragments.add(analysisFragment);
                // Every result, refreshes included, replaces both pages with newly built
                // fragments.
                itemAdapter.setFragments(fragments);
                // The current time is passed in seconds for formatRelativeTime.
                publishTimeView.setText(DateUtils.formatRelativeTime(homeworkInfo.publishTime, System.currentTimeMillis() / 1000) + "布置");
                // An endTime of -1 means no deadline, as on the other overviews.
                endTimeView.setText(homeworkInfo.endTime == -1 ? "不限时间" : DateUtils.formatRelativeTime(homeworkInfo.endTime, System.currentTimeMillis() / 1000) + "截止");
                break;
        }
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{
                HomeworkAnalysisFragment.class
        };

    }

    /**
     * Builds the header from the loaded homeworkInfo, so it may only be called after onGet has set
     * that field.
     */
    protected void updateHeader() {
        String name = homeworkInfo.homeworkName;
        // Only names containing "(" are shortened. If the text before the first "(" is over 10
        // characters, it keeps 11 of them plus "...". For example, "Fractions Practice Set (Unit
        // 3)" becomes "Fractions P...(Unit 3)".
        if (!TextUtils.isEmpty(name) && name.contains("(")) {
            String shortName = name.substring(0, name.indexOf("("));
            if (shortName != null && shortName.length() > 10) {
                shortName = shortName.substring(0, 11) + "...";
            }
            name = shortName + name.substring(name.indexOf("("), name.length());
        }
        getUIFragmentHelper().getBoxTitleBar().setSubTitle(name, ContextCompat.getColor(getActivity(), R.color.color_90969e));
        descText.setText(homeworkInfo.description);

        // These two views are forced visible on every load.
        knowledgePointLayout.setVisibility(View.VISIBLE);
        countText.setVisibility(View.VISIBLE);

        countText.setText(homeworkInfo.lessonCount + "课");
        // The correct-rate icon shows only once at least one submission exists. Otherwise the
        // no-submission view takes its place, including when submitInfo is missing.
        if (homeworkInfo.submitInfo != null && homeworkInfo.submitInfo.submitCount > 0) {
            rightIconView.setVisibility(View.VISIBLE);
            noSubmitView.setVisibility(View.GONE);
        } else {
            rightIconView.setVisibility(View.GONE);
            noSubmitView.setVisibility(View.VISIBLE);
        }
    }

    private void animateRate(final int rate) {
        // Listeners are removed before cancel because cancelling an animator fires onAnimationEnd.
        // Without this step, the old end listener would write the previous rate over the new one.
        if (rateAnimator != null) {
            rateAnimator.removeAllListeners();
            rateAnimator.cancel();
            rateAnimator = null;
        }
        rateAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The duration is 30 ms per percentage point, so 23 runs for 690 ms. The animator is
        // rebuilt on every call, so each load animates its own rate and duration.
        rateAnimator.setDuration(30 * rate);
        rateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // Shows the truncated share of the target reached so far, climbing from 0 to rate
                // as the fraction runs from 0 to 1.
                int valueF = (int) (rate * value);
                rightRateText.setText(String.valueOf(valueF));
            }
        });
        rateAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end listener writes the exact rate, so truncation in the last update frame
                // cannot leave the text short. It also covers a rate of 0, where the duration is
                // zero.
                rightRateText.setText("" + rate);
            }
        });
        rateAnimator.start();
    }

    private void selectPage(int which) {
        // Ignores a tap on the tab already shown. For any other tab, setCurrentItem triggers
        // onPageSelected, which updates currentTab and the highlight.
        if (currentTab == which) return;
        viewPager.setCurrentItem(which);
    }

    private void updateTabs(int which) {
        currentTab = which;
        // Only positions 0 and 1 change the tabs. Any other value just records currentTab.
        switch (which) {
            case 0:
                tabLeft.setSelected(true);
                tabRight.setSelected(false);
                tabLeftTip.setVisibility(View.VISIBLE);
                tabRightTip.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tabLeft.setSelected(false);
                tabRight.setSelected(true);
                tabLeftTip.setVisibility(View.INVISIBLE);
                tabRightTip.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 监听页面修改数据
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        // A reload happens only when the intent carries extras. An intent without extras changes
        // nothing.
        if (intent.getExtras() != null) {
            loadData(1, 2);
        }
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Cancelling here also runs the end listener, so the text ends on the final rate before
        // the animator is dropped.
        if (rateAnimator != null && rateAnimator.isRunning()) {
            rateAnimator.cancel();
            rateAnimator = null;
        }
        // Called on every view destruction, after the rate animation is stopped.
        DialogManager.getInstance().fetchInvitePop();
    }


    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tab_l:
                    // Tab clicks only move the pager. The highlight changes later, through
                    // onPageSelected.
                    selectPage(0);

                    break;
                case R.id.tab_r:
                    selectPage(1);

                    BoxLogUtils.logEventWithParams("hzxx884", null, true);
                    break;
                case R.id.share:
                    // 分享
                    Bundle bundle = new Bundle();
                    // Before the first load finishes, homeworkInfo is null and tapping share does
                    // nothing.
                    if (homeworkInfo == null) {
                        break;
                    }
                    bundle.putString("homeworkId", homeworkInfo.homeworkId);
                    bundle.putString("subject_type", "0");
                    bundle.putBoolean("from_share_homework_notification", true);
                    bundle.putString("homework_name", homeworkInfo.homeworkName);
                    // The notification screen receives the homework ID and name, a subject type of
                    // "0", a share flag and this source value.
                    bundle.putString("source", "source_assign_AI_course");
                    HomeworkNotificationFragment homeworkNotificationFragment = BaseUIFragment.newFragment(getActivity(), HomeworkNotificationFragment.class);
                    homeworkNotificationFragment.setArguments(bundle);
                    showFragment(homeworkNotificationFragment);
                    BoxLogUtils.logEventWithParams("hzxx881", null, true);
                    break;
            }
        }
    };

    @Override
    public void finish() {

        // Tip popups are dismissed before finishing, so they do not stay on screen after this
        // fragment closes.
        if (childFragments != null && childFragments.size() > 0) {
            for (int i = 0; i < childFragments.size(); i++) {
                BaseUIFragment fragment = childFragments.get(i);
                if (fragment != null && fragment instanceof HomeworkStudentListFragment) {
                    ((HomeworkStudentListFragment) fragment).dismissTipPopup();
                }
            }
        }

        super.finish();
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Hiding the fragment dismisses the same tip popups as finish does. Becoming visible again
        // changes nothing here.
        if (!visible) {
            if (childFragments != null && childFragments.size() > 0) {
                for (int i = 0; i < childFragments.size(); i++) {
                    BaseUIFragment fragment = childFragments.get(i);
                    if (fragment != null && fragment instanceof HomeworkStudentListFragment) {
                        ((HomeworkStudentListFragment) fragment).dismissTipPopup();
                    }
                }
            }
        }

    }
}

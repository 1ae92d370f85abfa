/*
 * Shows the result-statistics screen for one English exam: an exam-info header, a three-tab strip
 * above a pager of child pages, and a bottom report button. Creating the view starts action 1,
 * which fetches the exam detail. When that detail arrives, status 3 chains action 2 for
 * per-question results, and any other status builds the two child pages at once. Requests go
 * through the framework's loadData, which calls onProcess for the fetch and passes the returned
 * object to onGet or onFail. Tab clicks move the pager, and the pager's page-change callback keeps
 * selectedTab and the tab highlighting in step.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.EnglishExamDetailQuestionList;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.ItemAdapter;
import com.cyvorio.rc.teacher.modules.homework.analyze.EngExamQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.widgets.ExaminationHeaderView;
import com.cyvorio.rc.teacher.widgets.headviewpager.MagicHeaderViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结果统计界面Fragment
 */
public class NewEngExamDetailFragment extends BaseUIFragment<UIFragmentHelper> {
    private MagicHeaderViewPager headerViewPager;
    private View tabLeft;
    private TextView tabRight;
    private View weakChapterLayout;
    private View tabWeak;
    private View recommendView;
    private ExaminationHeaderView headerView;
    private View bottomLayout;
    private TextView bottomButtonText;
    private SwipeRefreshLayout refreshLayout;

    private String examId; // 考试编号
    private OnlineExaminationDetailInfo examInfo;// 考试信息

    /**
     * Stays -1 until initTabsArea sets it to 0; after that only updateTabState writes it, and
     * selectTab compares against it to skip redundant page changes.
     */
    private int selectedTab = -1;

    /**
     * Pages are appended here in onGet and then handed to the pager adapter; the first page added
     * is the student list and the second is the question statistics.
     */
    List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
    private ItemAdapter pagerAdapter;
    private int examStatus = -1;//考试状态
    /**
     * Counts framework pre-action callbacks; it reaches 1 on the first request and is never reset,
     * so the chained action 2 request does not run the base pre-action step a second time.
     */
    private int preActionCount = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The base class must initialise first; enabling slide presumably lets this page be
        // dismissed by swiping, which is a base-class behaviour.
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle bundle = getArguments();
        // Without arguments examId stays null, and both request URLs are then built from null.
        if (bundle != null) {
            examId = bundle.getString("EXTRA_INTENT_EXAM_ID");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_eng_exam_detail_new, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setTitle("结果统计");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);

        bottomLayout = view.findViewById(R.id.rl_bottom);
        bottomLayout.setBackgroundResource(R.drawable.global_bottom_btn_bg_assign);
        bottomButtonText = (TextView) view.findViewById(R.id.tv_btn);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The pull gesture is switched off; the colour scheme only affects the indicator's colours
        // if it is ever shown.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.blue_default));

        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);

        // Uses the child fragment manager so the pages are owned by this fragment rather than by
        // the activity.
        pagerAdapter = new ItemAdapter(getChildFragmentManager());
        // Anonymous subclass that supplies a custom tab strip, makes setHeaderEnabled a no-op and
        // reports the header as never pinned.
        headerViewPager = new MagicHeaderViewPager(getActivity()) {
            @Override
            protected void initTabsArea(LinearLayout headerContainer) {
                LinearLayout tabContainer = new LinearLayout(getActivity());
                // The tab row is a fixed 55dp tall and fills the width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(55));
                LinearLayout tabLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_homework_detail_tab, null);
                tabLeft = tabLayout.findViewById(R.id.tab_l);
                tabRight = (TextView) tabLayout.findViewById(R.id.tab_r);
                tabRight.setText("答题统计");
                weakChapterLayout = tabLayout.findViewById(R.id.ll_ch_weak);

                tabWeak = tabLayout.findViewById(R.id.tab_w);
                recommendView = tabLayout.findViewById(R.id.tv_recommend);
                // The recommend badge stays visible until the weak tab has been opened once;
                // updateTabState case 2 then stores true, so later screens start with the badge
                // hidden.
                if (PreferencesController.getBoolean(
                        "show_recommend_weak_question_tab", false)) {
                    recommendView.setVisibility(View.GONE);
                } else {
                    recommendView.setVisibility(View.VISIBLE);
                }

                // Sets the initial state to match updateTabState case 0 directly, because the
                // page-change listener is attached only after this view is built.
                selectedTab = 0;
                // Casts tabLeft to TextView, so the tab_l view in the layout must be a TextView or
                // this line throws.
                setTabStyle((TextView) tabLeft, tabRight);
                tabLeft.setSelected(true);
                tabRight.setSelected(false);
                tabWeak.setSelected(false);
                tabLeft.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                tabRight.setBackgroundColor(Color.parseColor("#f6f8fa"));
                tabWeak.setBackgroundColor(Color.parseColor("#f6f8fa"));

                tabLeft.setOnClickListener(tabClickListener);
                tabRight.setOnClickListener(tabClickListener);
                tabWeak.setOnClickListener(tabClickListener);

                // The empty container is attached to the header first, and the inflated tab layout
                // is then added inside it at full size.
                headerContainer.addView(tabContainer, params);
                tabContainer.addView(tabLayout, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                setTabsArea(tabContainer);
                setPagerSlidingTabStrip(tabLayout);
            }

            @Override
            public void setHeaderEnabled(boolean canPull) {
            }

            @Override
            public boolean isHeaderPinned() {
                return false;
            }
        };
        // Keeps one page on each side of the current page alive, so the two statistics pages are
        // not rebuilt when the user swipes between them.
        headerViewPager.setoffScreenPageLimit(1);

        headerViewPager.setPagerAdapter(pagerAdapter);

        rootLayout.addView(headerViewPager, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerView = new ExaminationHeaderView(getActivity());
        headerView.initView();
        headerViewPager.addHeaderView(headerView);

        // Both swipes and tab clicks end here, so updateTabState is the single place where the tab
        // selection changes after setup.
        headerViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabState(position);
            }
        });

        // Records an analytics event on entry; the detail load that follows is action 1, handled
        // in onProcess and onGet.
        BoxLogUtils.logEventWithParams("8061", null, false);

        // 获取详情
        loadData(1, 1);
    }

    /**
     * Maps each tab view id to a pager index: tab_l is 0, tab_r is 1 and tab_w is 2; the
     * btn_assign_again case does nothing.
     */
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tab_l:
                    selectTab(0);
                    break;
                case R.id.tab_r:
                    selectTab(1);
                    break;
                case R.id.tab_w:
                    selectTab(2);
                    break;
                case R.id.btn_assign_again:
                    break;
            }
        }
    };

    /**
     * Returns early when the index is already current. Otherwise it only moves the pager and lets
     * onPageSelected update the tab state.
     */
    private void selectTab(int selectedTab) {
        if (this.selectedTab == selectedTab) {
            return;
        }

        headerViewPager.setCurrentItem(selectedTab);
    }

    /**
     * Sets the label of the right tab and the white/grey backgrounds of the left and right tabs
     * for the default first-tab state.
     */
    protected void setTabStyle(TextView left, TextView right) {
        right.setText("答题统计");
        left.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        right.setBackgroundColor(Color.parseColor("#f6f8fa"));
    }

    /**
     * Stores the index and paints the chosen tab white and the other two light grey; an index
     * other than 0, 1 or 2 is stored but changes no view.
     */
    private void updateTabState(int selectedTab) {
        this.selectedTab = selectedTab;
        switch (selectedTab) {
            case 0:
                tabLeft.setSelected(true);
                tabRight.setSelected(false);
                tabWeak.setSelected(false);
                tabLeft.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                tabRight.setBackgroundColor(Color.parseColor("#f6f8fa"));
                tabWeak.setBackgroundColor(Color.parseColor("#f6f8fa"));
                break;
            case 1:
                tabLeft.setSelected(false);
                tabRight.setSelected(true);
                tabWeak.setSelected(false);
                tabRight.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                tabLeft.setBackgroundColor(Color.parseColor("#f6f8fa"));
                tabWeak.setBackgroundColor(Color.parseColor("#f6f8fa"));
                break;
            case 2:
                tabLeft.setSelected(false);
                tabRight.setSelected(false);
                tabWeak.setSelected(true);
                tabLeft.setBackgroundColor(Color.parseColor("#f6f8fa"));
                tabRight.setBackgroundColor(Color.parseColor("#f6f8fa"));
                tabWeak.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

                // Opening the weak tab permanently dismisses the recommend badge by saving the
                // flag and hiding the view.
                PreferencesController.putBoolean("show_recommend_weak_question_tab", true);
                recommendView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPreAction(int actionType, int flag) {
        // The base pre-action step, probably a loading state, runs only for the first request of
        // this fragment's life.
        if (preActionCount == 0) {
            super.onPreAction(actionType, flag);
            preActionCount++;
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int flags, Object... objects) {
        switch (actionType) {
            case 1: {
                String url = OnlineServices.getExamDetailUrl(examId);
                DataAcquirer<OnlineExaminationDetailInfo> dataAcquirer = new DataAcquirer<OnlineExaminationDetailInfo>();
                OnlineExaminationDetailInfo detailInfo = dataAcquirer.get(url, new OnlineExaminationDetailInfo());
                return detailInfo;
            }

            case 2: {
                String url = OnlineServices.getExamResultByQuestionsUrl(examId);
                DataAcquirer<EnglishExamDetailQuestionList> dataAcquirer = new DataAcquirer<EnglishExamDetailQuestionList>();
                EnglishExamDetailQuestionList types = dataAcquirer.get(url, new EnglishExamDetailQuestionList());
                return types;
            }
        }
        return null;
    }

    @Override
    public void onGet(int actionType, int flags, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, flags, baseObject, objects);

        // The instanceof check also guards the cast; an action 1 result of another type is
        // ignored.
        if (actionType == 1 && baseObject instanceof OnlineExaminationDetailInfo) {
            //考试信息
            examInfo = (OnlineExaminationDetailInfo) baseObject;
            headerView.setData(examInfo);
            headerView.setExamNum(examInfo);

            //考试的状态
            examStatus = examInfo.status;
            // Only status 3 needs the per-question data, so the pages are built later in the
            // action 2 branch; other statuses build pages here without question data.
            if (examStatus == 3) {
                // 获取题目统计的信息
                loadData(2, 1);
            } else {

                // 计算空页面的位置
                Rect placeRect = new Rect();
                // The empty-page offset comes from the first tab's on-screen rectangle, e.g. top
                // 400 and bottom 550 give (int)(825.0 − 400) = 425 pixels.
                tabLeft.getGlobalVisibleRect(placeRect);
                int emptyMarginTop = (int) (placeRect.bottom * 1.5 - placeRect.top);

                //学生提交情况
                Bundle argument1 = new Bundle(getArguments());
                argument1.putInt("key_empty_margin_top", emptyMarginTop);
                argument1.putSerializable("EnglishExamSubmitInfo", examInfo);
                EnExamStudentListFragment fragment1 = EnExamStudentListFragment.newFragment(getActivity(), EnExamStudentListFragment.class);
                fragment1.setArguments(argument1);
                fragment1.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(fragment1);

                //问题统计
                Bundle argument2 = new Bundle(getArguments());
                EngExamQuestionsDetailFragment fragment2 = EngExamQuestionsDetailFragment.newFragment(getActivity(), EngExamQuestionsDetailFragment.class);
                argument2.putInt("key_empty_margin_top", emptyMarginTop);
                // The question page gets the margin and the status but no question list, since
                // none was fetched for this status.
                argument2.putInt("key_english_exam_status", examInfo.status);

                fragment2.setArguments(argument2);
                // Both pages are now in the list, and the next statement passes the list to the
                // adapter so the pager shows them.
                fragments.add(fragment2);

                //刷新
                pagerAdapter.setFragments(fragments);
            }
        } else if (actionType == 2) {
            //学生提交情况
            Bundle argument1 = new Bundle(getArguments());
            // Unlike the action 1 branch, these child pages receive no empty-page margin.
            argument1.putSerializable("EnglishExamSubmitInfo", examInfo);
            EnExamStudentListFragment fragment1 = EnExamStudentListFragment.newFragment(getActivity(), EnExamStudentListFragment.class);
            fragment1.setArguments(argument1);
            fragment1.setAnimationType(AnimType.ANIM_NONE);
            fragments.add(fragment1);

            //问题统计
            EnglishExamDetailQuestionList types = (EnglishExamDetailQuestionList) baseObject;
            // Copies the questions into a plain ArrayList so they can be stored as a Serializable
            // argument; addAll throws if questions is null.
            ArrayList questionList = new ArrayList<>();
            questionList.addAll(types.questions);
            Bundle argument2 = new Bundle(getArguments());
            argument2.putSerializable("key_english_exam_question_data", questionList);
            argument2.putInt("key_english_exam_status", examInfo.status);
            // The question page here gets the full list plus the exam id and status.
            argument2.putString("key_english_exam_id", examId);

            EngExamQuestionsDetailFragment fragment2 = EngExamQuestionsDetailFragment.newFragment(getActivity(), EngExamQuestionsDetailFragment.class);
            fragment2.setArguments(argument2);
            fragments.add(fragment2);

            //刷新
            pagerAdapter.setFragments(fragments);

            //设置底部按钮
            String buttomtext = TextUtils.isEmpty(examInfo.reportUrl) ? "请稍后查看班级专属报告" : "查看班级报告";
            // The label depends on whether the exam info holds a report URL; the bottom bar is
            // shown only in this status-3 path.
            bottomButtonText.setText(buttomtext);
            bottomLayout.setVisibility(View.VISIBLE);

            // A click handler is attached only when a report URL exists; otherwise the bottom
            // layout is disabled and the label tells the user to check later.
            if (!TextUtils.isEmpty(examInfo.reportUrl)) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("paperid", examId);

                        Bundle bundle = new Bundle();
                        bundle.putString(WebFragment.TITLE, "班级报告");
                        bundle.putString(WebFragment.WEBURL, examInfo.reportUrl);

                        // Opens the class report in a web page whose title and URL come from the
                        // bundle built above.
                        WebFragment fragment = (WebFragment) Fragment.instantiate(
                                getActivity(), WebFragment.class.getName(), bundle);
                        showFragment(fragment);
                    }
                };
                bottomButtonText.setOnClickListener(onClickListener);
            } else {
                bottomLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void onFail(int actionType, int flags, BaseObject baseObject, Object... objects) {
        // Leaves the loading state through showContent, then shows a short toast with the hint
        // that ErrorManager picks from the raw result and the error text; baseObject must be
        // non-null here.
        super.onFail(actionType, flags, baseObject, objects);
        showContent();
        String errorDes = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
        ToastUtils.showShortToast(getActivity(), errorDes);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadData(1, 1);
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (handler != null) {
            // A freshly obtained Message has what 0, so this clears pending messages with what 0,
            // and the next line clears those with what 1, before the fragment goes away.
            handler.removeMessages(handler.obtainMessage().what);
            handler.removeMessages(1);
        }
    }
}

/*
 * Shows the step-by-step answer details for one homework question: a header with the question text
 * and two rate tabs above a two-page pager. onCreateImpl reads the homework id, the question and
 * its list position from the arguments. onViewCreatedImpl builds a MagicHeaderViewPager with its
 * own tab row and header, renders the question and starts the load with loadDefaultData. onProcess
 * fetches the question's stats and onGet passes them to showStats, which fills the rate labels and
 * gives the adapter two SolvingDetailPageFragment pages. Tab clicks only move the pager; the
 * page-change listener is what updates currentTab and the tab colors.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAppliedStatsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.MagicHeaderViewPager;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterPagerAdapter;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

public class SolvingQuestionDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * These labels are found inside initTabsArea in the tab layout, not in the fragment's own
     * view.
     */
    private TextView rightRateView;
    private TextView wrongRateView;

    private QuestionTextView questionContent;

    private ItemAdapter pagerAdapter;
    private MagicHeaderViewPager headerViewPager;

    private View tabLeft;
    private View tabRight;
    /**
     * Index of the selected page; -1 until onViewCreatedImpl sets 0, then kept in step by
     * updateTabColors.
     */
    private int currentTab = -1;

    private OnlineHomeworkDetail.Question question;
    private String homeworkId;
    /**
     * Zero-based index of the question in its list, from "position_in_list"; the header shows it
     * one-based, and it is also part of the page builder key.
     */
    private int position;

    /**
     * Maps the left tab to page 0 and the right tab to page 1; clicks on any other view are
     * ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.tab_l:
                    selectTab(0);
                    break;
                case R.id.tab_r:
                    selectTab(1);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
        // Without arguments, homeworkId and question stay null and position stays 0.
        if (getArguments() != null) {
            homeworkId = getArguments().getString("homework_id");
            question = (OnlineHomeworkDetail.Question) getArguments().getSerializable("question");
            position = getArguments().getInt("position_in_list");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_solving_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("答题详情");

        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);

        pagerAdapter = new ItemAdapter(getChildFragmentManager());
        // This subclass supplies its own tab row instead of a sliding strip, never reports the
        // header as pinned and ignores setHeaderEnabled.
        headerViewPager = new MagicHeaderViewPager(getActivity()) {

            @Override
            protected void initTabsArea(LinearLayout headerView) {
                LinearLayout tabs = new LinearLayout(getActivity());
                // The tab row is a fixed 55dp high and fills the width; the inflated tab layout
                // then fills that row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(55));
                LinearLayout tabViewContainer = (LinearLayout) View.inflate(getActivity(), R.layout.layout_solving_detail_tab, null);
                tabLeft = tabViewContainer.findViewById(R.id.tab_l);
                tabRight = tabViewContainer.findViewById(R.id.tab_r);

                // These starting colors are the same ones updateTabColors(0) sets, matching page
                // 0, which is selected below.
                tabRight.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                tabLeft.setBackgroundColor(Color.parseColor("#fce9ed"));

                tabLeft.setOnClickListener(tabClickListener);
                tabRight.setOnClickListener(tabClickListener);

                wrongRateView = (TextView) tabViewContainer.findViewById(R.id.wrong_rate);
                rightRateView = (TextView) tabViewContainer.findViewById(R.id.right_rate);

                headerView.addView(tabs, lp);
                tabs.addView(tabViewContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // Registers the row as the tabs area and the inflated layout as the tab strip, so
                // the pager handles them as its tab controls.
                setTabsArea(tabs);
                setPagerSlidingTabStrip(tabViewContainer);
            }

            @Override
            public void setHeaderEnabled(boolean dispatch) {

            }

            @Override
            public boolean isHeaderPinned() {
                return false;
            }
        };
        headerViewPager.setoffScreenPageLimit(1);
        headerViewPager.setPagerAdapter(pagerAdapter);
        rootLayout.addView(headerViewPager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout header = (LinearLayout) View.inflate(getActivity(), R.layout.header_solving_detail, null);
        headerViewPager.addHeaderView(header);
        // Page selections reach updateTabColors only through this listener, whether they come from
        // a swipe or from selectTab.
        headerViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }
        });

        ((TextView) header.findViewById(R.id.question_position)).setText(position + 1 + " .分步解题");
        questionContent = (QuestionTextView) header.findViewById(R.id.question_content);

        // Needs the "question" argument. The page builder is keyed by position, e.g. position 3
        // gives "solving_detail3".
        String questionContentText = question.question;

        questionContent.getPageBuilder(header, "solving_detail" + position, questionContentText)
                .setTextSize(16 * Const.DP_1)
                .setEditable(false)
                .build();
        // Starts on the left tab; currentTab is set here directly rather than through
        // updateTabColors, so the first colors come from initTabsArea.
        currentTab = 0;
        headerViewPager.setCurrentItem(currentTab);

        // Starts the stats request; the pager has no pages until showStats supplies them, since
        // getCount is 0 while the list is unset.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int actionType, int pageIndex, Object... objects) {
        // Builds the URL from homeworkId and the question's id and fetches it into a new
        // OnlineAppliedStatsInfo; actionType and pageIndex are not used, so every load requests
        // the same URL.
        String url = OnlineServices.buildAppliedQuestionStatsUrl(homeworkId, question.questionId);
        DataAcquirer<OnlineAppliedStatsInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new OnlineAppliedStatsInfo());
    }

    @Override
    public void onGet(int actionType, int pageIndex, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, pageIndex, baseObject, objects);

        // A null result makes showStats do nothing.
        showStats((OnlineAppliedStatsInfo) baseObject);
    }

    private void showStats(OnlineAppliedStatsInfo stats) {
        // On a null result the labels keep their text and the pager keeps its current pages.
        if (stats != null) {
            rightRateView.setText(stats.rightRate + "%");
            // With no answers the wrong rate is shown as 0 rather than 100 - rightRate; e.g.
            // rightRate 70 and studentCount 12 shows 30%.
            wrongRateView.setText((stats.studentCount > 0 ? 100 - stats.rightRate : 0) + "%");

            // Page 0 (left tab) gets unstagedStats and page 1 (right tab) gets stagedStats, both
            // under the "applied_stats_info" key that SolvingDetailPageFragment reads.
            List<BaseUIFragment> pages = new ArrayList<>();
            Bundle rightBundle = new Bundle();
            Bundle wrongBundle = new Bundle();
            rightBundle.putSerializable("applied_stats_info", stats.unstagedStats);
            wrongBundle.putSerializable("applied_stats_info", stats.stagedStats);
            SolvingDetailPageFragment rightFragment = SolvingDetailPageFragment.newFragment(getActivity(), SolvingDetailPageFragment.class);
            SolvingDetailPageFragment wrongFragment = SolvingDetailPageFragment.newFragment(getActivity(), SolvingDetailPageFragment.class);
            rightFragment.setAnimationType(AnimType.ANIM_NONE);
            wrongFragment.setAnimationType(AnimType.ANIM_NONE);
            rightFragment.setArguments(rightBundle);
            wrongFragment.setArguments(wrongBundle);
            pages.add(rightFragment);
            pages.add(wrongFragment);
            // Each load builds new fragment instances; setFragments removes any earlier ones
            // before swapping in the new list.
            pagerAdapter.setFragments(pages);
        }
    }

    //切换tab
    private void selectTab(int position) {
        // Clicking the tab already shown does nothing. Otherwise currentTab is not changed here;
        // it changes when the pager reports the new page.
        if (currentTab == position) {
            return;
        }

        headerViewPager.setCurrentItem(position);
    }

    //更新tab颜色
    private void updateTabColors(int pagerPosition) {
        // Stored before the switch, so a position other than 0 or 1 still updates currentTab but
        // leaves the colors as they were.
        currentTab = pagerPosition;

        switch (pagerPosition) {
            case 0:
                tabRight.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                tabLeft.setBackgroundColor(Color.parseColor("#fce9ed"));
                break;
            case 1:
                tabLeft.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                tabRight.setBackgroundColor(Color.parseColor("#e3f3ff"));
                break;
        }
    }

    /**
     * Pager adapter over a replaceable fragment list that also passes the outer scroller to each
     * page it instantiates.
     */
    private class ItemAdapter extends FragmentPagerAdapter implements OuterPagerAdapter {

        private List<BaseUIFragment> fragments;
        private FragmentManager fm;
        private OuterScroller outerScroller;

        public ItemAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        public void setFragments(List<BaseUIFragment> fragments) {
            // FragmentPagerAdapter reuses a fragment already in the manager under the same tag
            // instead of calling getItem. The old pages are therefore removed, and the removal
            // runs at once, before the new list is set.
            if (this.fragments != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (BaseUIFragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }

            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so the new
            // fragments take the place of the old ones.
            return POSITION_NONE;
        }

        public BaseSubFragment getFragment(int index) {
            // Returns null when the list is unset or empty, or when the index is past its end,
            // e.g. index 2 with two pages.
            if (fragments == null || fragments.size() == 0) {
                return null;
            } else if (index < fragments.size()) {
                return fragments.get(index);
            } else {
                return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page must implement InnerScrollerContainer. If an outer scroller has been set,
            // it is passed with the page index; pages made before that get nothing here.
            InnerScrollerContainer ret = (InnerScrollerContainer) super.instantiateItem(container, position);
            if (this.outerScroller != null) {
                ret.setOuterScroller(this.outerScroller, position);
            }
            return ret;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public void setOuterScroller(OuterScroller outerScroller) {
            this.outerScroller = outerScroller;
        }

        @Override
        public Fragment getItem(int arg0) {
            return getFragment(arg0);
        }
    }

}

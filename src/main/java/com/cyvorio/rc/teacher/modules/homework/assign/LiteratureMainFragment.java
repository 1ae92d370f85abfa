/*
 * Hosts four literature list pages in a ViewPager with a tab indicator, on top of
 * BaseChAssignHomeworkFragment with a search icon and a bottom selection bar. On view creation it
 * builds the four LiteratureListFragment pages, registers basket and load listeners on the shared
 * HomeworkService and starts loadLiterature. A successful load names the tabs and hands each page
 * its data. Basket changes and becoming visible update the bar's count, the next button opens a
 * question preview, and destroying the view refreshes the math basket and stops the service.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineLiteratureInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.BaseChAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadLiteratureListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnSectionBasketChangeListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class LiteratureMainFragment extends BaseChAssignHomeworkFragment {
    private ViewPager viewPager;
    private TabIndicator tabIndicator;
    /**
     * The four pages, created once and returned by the pager adapter by position.
     */
    private List<LiteratureListFragment> listFragments;
    private LiteratureTypeAdapter pagerAdapter;
    private List<String> tabTitles;
    private ViewGroup tabFrame;
    private RelativeLayout selectionBar;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // homeworkService is declared by the base class and set here, before onViewCreatedImpl
        // registers listeners on it.
        homeworkService = (HomeworkService) getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View createExtraView() {
        return View.inflate(getActivity(), R.layout.fragment_literature_with_search, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabIndicator = (TabIndicator) view.findViewById(R.id.indicator);
        tabFrame = (ViewGroup) view.findViewById(R.id.frame_tab);

        listFragments = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            LiteratureListFragment fragment = newFragment(getActivity(), LiteratureListFragment.class);
            // Every page receives this fragment's own argument bundle.
            fragment.setArguments(getArguments());
            fragment.setAnimationType(AnimType.ANIM_NONE);
            listFragments.add(fragment);
        }
        tabTitles = new ArrayList<>();
        pagerAdapter = new LiteratureTypeAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // With four pages, a limit of three keeps every page created and retained while any other
        // page is shown.
        viewPager.setOffscreenPageLimit(listFragments.size() - 1);

        // Listeners are registered before loadLiterature(), so the load's start and result callbacks
        // reach this fragment.
        homeworkService.setOnSectionBasketChangeListener(basketChangeListener);
        homeworkService.addLiteratureListener(literatureLoadListener);
        homeworkService.loadLiterature();

        setTitleBarIcon(R.drawable.icon_search, searchClickListener);
        selectionBar = getBottomLayout();
        // Starts the bar in its empty state until the basket reports a count.
        updateSelectedCount(0);

    }

    @Override
    protected void updateSelectedCount(int count) {
        // Returns early until onViewCreatedImpl has taken selectionBar from getBottomLayout. For
        // count 3, the bar, next button, label and left icon are enabled and the label shows the
        // count. For 0, they are disabled and the label shows placeholder text. Either way the
        // arrow stays hidden and the selected row has no click handler.
        if (selectionBar == null) {
            return;
        }
        selectionBar.setEnabled(count > 0);
        selectionBar.findViewById(R.id.tv_btn_next).setEnabled(count > 0);
        selectionBar.findViewById(R.id.tv_selected_section).setEnabled(count > 0);
        ((TextView) selectionBar.findViewById(R.id.tv_selected_section)).setText(count > 0 ? "已选 " + count + " 题" : "未选题目");
        ((TextView) selectionBar.findViewById(R.id.tv_btn_next)).setText("浏览习题");
        selectionBar.findViewById(R.id.iv_icon_left).setEnabled(count > 0);
        selectionBar.findViewById(R.id.iv_selected_section_arrow).setVisibility(View.GONE);
        selectionBar.findViewById(R.id.rl_selected).setOnClickListener(null);

    }

    @Override
    protected void onNextClicked() {
        super.onNextClicked();
        // Logs the event with the current title, then opens the preview screen with a fixed set of
        // subject, homework and assign-type arguments.
        BoxLogUtils.logEventWithParams("hzxx074", BoxLogUtils.ChineseSubjectLog.buildParams(getTitleText()), false);
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", "1");
        bundle.putString("homework_type", "homework_type_topic");
        bundle.putInt("special_type", 2);
        bundle.putString("homework_assign_review_type", "5");
        bundle.putInt("homework_assign_type", 13);
        showFragment((PreviewAndEditQuestionFragment) Fragment.instantiate(getActivity(), PreviewAndEditQuestionFragment.class.getName(), bundle));
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The math basket is refreshed before the service is stopped.
        homeworkService.refreshMathBasket();
        homeworkService.stop();
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Refreshes every page whenever the fragment is visible. When shown to the user, it also
        // re-registers the basket listener and reads the current count from getMathQuestionCount,
        // so the bar matches the basket when returning to this screen.
        if (isVisible() && listFragments != null && listFragments.size() != 0) {
            for (LiteratureListFragment f : listFragments) {
                f.refresh();
            }
        }
        if (isVisibleToUser && homeworkService != null) {
            homeworkService.setOnSectionBasketChangeListener(basketChangeListener);
            updateSelectedCount(homeworkService.getMathQuestionCount());
        }
    }

    OnSectionBasketChangeListener basketChangeListener = new OnSectionBasketChangeListener() {
        @Override
        public void onSectionBasketChanged(int num, int sectionNum) {
            // The bar counts questions plus sections, for example num 2 and sectionNum 1 display
            // 3.
            updateSelectedCount(num + sectionNum);
        }
    };

    OnBaseClickListener searchClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            UmengUtils.onEvent(UmengUtils.LITERATURE_SEARCH);
            showFragment((LiteratureSearchFragment) Fragment.instantiate(getActivity(), LiteratureSearchFragment.class.getName()));
        }
    };
    OnLoadLiteratureListener literatureLoadListener = new OnLoadLiteratureListener() {
        @Override
        public void onLoadSuccess(List<OnlineLiteratureInfo.LiteraturePageBean> literatureList) {
            // Reads the first four pages by index, one per list fragment and tab, so the result
            // needs at least four entries. Titles are appended to tabTitles and also written
            // directly into the tab text views.
            tabFrame.setVisibility(View.VISIBLE);
            List<TextView> tabs = tabIndicator.getTitleTextViews();
            for (int i = 0; i < 4; i++) {
                tabTitles.add(literatureList.get(i).sectionName);
                listFragments.get(i).loadPage(literatureList.get(i));
                tabs.get(i).setText(literatureList.get(i).sectionName);

            }
            showContent();

        }

        @Override
        public void onLoadStart() {
            // The tab strip stays hidden while loading and after a failure, so only a successful
            // load shows it.
            getUIFragmentHelper().getBoxLoadingView().showLoading(getString(R.string.loading));
            tabFrame.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailed(String errorMsg) {
            ToastUtil.showToast(getActivity(), errorMsg);
            showContent();
            tabFrame.setVisibility(View.GONE);
        }
    };

    private class LiteratureTypeAdapter extends FragmentPagerAdapter {

        public LiteratureTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title until a load has filled tabTitles.
            if (tabTitles.size() == 0) {
                return "";
            } else {
                return tabTitles.get(position);
            }
        }
    }

    @Override
    public String getTitleText() {
        return "文学常识";
    }

}

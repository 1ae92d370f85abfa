/*
 * Shows one package's question tabs as pages in a pager that cannot be swiped, lets the teacher
 * pick questions across them, and writes the picks back to the selection package on confirm.
 * onCreateImpl reads the package from the arguments. onViewCreatedImpl then wires the shared
 * FreeQuestionHelper, the views, the tab navigator and one EnglishListenFragment per tab, in that
 * order. Each selection change in the helper reaches updateBottomBar on the UI thread, so the
 * bottom bar mirrors the helper's selected-id list. The confirm button copies that list into
 * selectionPackage, passes it to the homework service, notifies the finish listener and closes the
 * fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.FragmentAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigator;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigatorAdapter;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.LinePagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.MagicIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.TwoPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FreeQuestionFragment extends BaseUIFragment<UIFragmentHelper>{

    /**
     * One child page per tab, kept in the same order as titles and tabNames. loadFragment casts
     * entries to EnglishListenFragment, which holds because initTabs fills this list only through
     * createFragment.
     */
    private List<BaseUIFragment> fragments = new ArrayList<>();
    private ForbidSlideViewPager viewPager;
    private RelativeLayout bottomLayout;
    private TextView btnTextView;
    private TextView selectedNumView;
    private TextView confirmView;
    private View spaceLine;
    private MagicIndicator magicIndicator;
    private FreeQuestionHelper questionHelper;
    private OnlineIntensiveInfo.IntensivePackageInfo packageInfo;
    /**
     * Public so a caller can set it before the view is created. initHelper passes it to the helper
     * to restore earlier picks, and submitSelection creates a fresh one if it is still null at
     * confirm time.
     */
    public OnlineCourseTree.Course.SelectionPackage selectionPackage;
    private FragmentAdapter adapter;
    /**
     * titles holds each tab's own name and tabNames a label such as "part 1". Both are read by tab
     * position in the navigator.
     */
    private List<String> titles = new ArrayList<>();
    private List<String> tabNames = new ArrayList<>();
    private HomeworkService homeworkService;
    private OnFragmentFinishListener finishListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // packageInfo must arrive under the "packageInfo" argument, because onCreateViewImpl reads
        // its thirdLevelSectionName without a null check.
        if (getArguments()!=null){
            packageInfo = (OnlineIntensiveInfo.IntensivePackageInfo) getArguments().getSerializable("packageInfo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setTitle(packageInfo.thirdLevelSectionName);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        return View.inflate(getActivity(), R.layout.fragment_free_question, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        homeworkService = (HomeworkService) getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // initViews must run before initNavigator, which binds the indicator to viewPager. It must
        // also run before initTabs, which fills the adapter created in initViews.
        initHelper();
        initViews(view);
        initNavigator();
        initTabs();
        // The first tab's default content is requested 200 ms later, after initTabs has handed the
        // pages to the adapter. With no tabs, loadFragment does nothing.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadFragment(0);
            }
        }, 200);
        logUmengEvent(EventConsts.intensiveFreeActive);
        logBoxEvent(BoxLogUtils.EnglishHWLog.freeQuestionShow);
    }

    private void initHelper() {
        questionHelper = FreeQuestionHelper.getInstance();
        // init clears the helper's listeners and reloads its selected ids from selectionPackage.
        // It must come before addListener, or the new listener would be dropped.
        questionHelper.init(packageInfo,selectionPackage);
        questionHelper.addListener(new FreeQuestionHelper.SelectedQuestionChangedListener() {

            @Override
            public void onSelectedChanged(List<String> selectedIds) {
                // The helper calls listeners on the thread that made the change, so the refresh is
                // posted to the UI thread.
                UiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateBottomBar();
                    }
                });
            }
        });
    }

    private void initViews(View view) {
        spaceLine = view.findViewById(R.id.space_line);
        bottomLayout = view.findViewById(R.id.rl_bottom);
        // Starts disabled because nothing is selected yet. updateBottomBar toggles it as the count
        // rises above zero and falls back.
        bottomLayout.setEnabled(false);
        magicIndicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.course_fragments_pager);
        // Swiping is off, so pages change only through the tab titles. An offscreen limit of 2
        // keeps up to two neighbouring pages alive on each side.
        viewPager.setScrollable(false);
        viewPager.setOffscreenPageLimit(2);
        btnTextView = view.findViewById(R.id.tv_btn);
        selectedNumView = view.findViewById(R.id.tv_selected_num);
        confirmView = view.findViewById(R.id.tv_btn_confirm);
        confirmView.setOnClickListener(new MyClickListener());
        adapter = new FragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void initNavigator() {
        magicIndicator.setBackgroundColor(Color.WHITE);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        // Draws a gray vertical divider with 12dp padding between tab titles, only on
        // ICE_CREAM_SANDWICH or later.
        LinearLayout linearLayout = commonNavigator.getTitleContainer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerPadding(UIUtils.dip2px(12));
            linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.line_vertical_gray));
        }

        // Keeps the indicator in step with the page changes of viewPager.
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    private void initTabs() {

        // A missing package or an empty tab list shows the empty view and leaves the pager without
        // pages, so the navigator count stays zero.
        if (packageInfo==null||packageInfo.tabs == null || packageInfo.tabs.size() == 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty("题库建设中...","很快将与您见面");
            return;
        }

        // The three lists are cleared and rebuilt together so that index i in each describes the
        // same tab. For example, three tabs give tabNames "part 1" to "part 3".
        titles.clear();
        tabNames.clear();
        fragments.clear();
        for (int i = 0; i < packageInfo.tabs.size(); i++) {
            OnlineIntensiveInfo.QuestionTab packageTabInfo = packageInfo.tabs.get(i);
            titles.add(packageTabInfo.tabName);
            tabNames.add("part " + (i + 1));
            fragments.add(createFragment(packageTabInfo));
        }
        adapter.setFragments(fragments);
        // The space line shows only for exactly two tabs. One tab, or three or more, hides it.
        if (fragments.size() == 2) {
            spaceLine.setVisibility(View.VISIBLE);
        } else {
            spaceLine.setVisibility(View.GONE);
        }
        // Redraws the titles now that titles and tabNames are filled.
        navigatorAdapter.notifyDataSetChanged();
    }

    /**
     * A position past the end is ignored, so calling this with 0 when there are no tabs does
     * nothing.
     */
    private void loadFragment(int position) {
        if (fragments.size()>position) {
            EnglishListenFragment fragment = (EnglishListenFragment) fragments.get(position);
            fragment.showDefaultType();
        }
    }

    private EnglishListenFragment createFragment(OnlineIntensiveInfo.QuestionTab packageTabInfo) {
        // Each page receives its tab under the "info" key and has no transition animation.
        EnglishListenFragment fragment = newFragment(getContext(), EnglishListenFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", packageTabInfo);
        fragment.setArguments(bundle);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        return fragment;
    }

    /**
     * Builds one two-line title per tab from tabNames and titles at the same index, plus a line
     * indicator in the selected color.
     */
    private CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int position) {
            TwoPagerTitleView twoPagerTitleView = new TwoPagerTitleView(context);
            twoPagerTitleView.setNormalColor(getResources().getColor(R.color.color_8d959f));
            twoPagerTitleView.setSelectedColor(getResources().getColor(R.color.color_00b0ff));
            twoPagerTitleView.setTexts(tabNames.get(position), titles.get(position));
            // On tap, the page's default content is prepared first and the pager moves 100 ms
            // later. position is final, so each listener keeps its own tab index.
            twoPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFragment(position);
                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(position);
                        }
                    }, 100);
                }
            });
            return twoPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {

            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(1);
            indicator.setColors(getResources().getColor(R.color.color_00b0ff));
            return indicator;
        }
    };

    private void updateBottomBar() {
        // Reads the helper's live selected-id list, so the count covers picks from every tab, not
        // only the visible one. For example, 3 picks show the count text with 3 and the confirm
        // button, while 0 hides both and brings back the default button text.
        int select = questionHelper.getSelectedQuestions().size();
        if (select > 0) {
            bottomLayout.setEnabled(true);
            btnTextView.setVisibility(View.GONE);
            selectedNumView.setText("已选" + select + "题");
            selectedNumView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.VISIBLE);
        } else {
            selectedNumView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            btnTextView.setVisibility(View.VISIBLE);
            bottomLayout.setEnabled(false);
        }
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only the confirm view uses this listener. The selection is written before the finish
            // listener runs, so that listener sees the updated package.
            if (view.getId() == R.id.tv_btn_confirm) {
                submitSelection();
                if (finishListener!=null){
                    finishListener.onFinish();
                }
                finish();
            }
        }
    }

    private void submitSelection() {

        if (selectionPackage==null){
            selectionPackage = new OnlineCourseTree.Course.SelectionPackage();
        }
        // knowledgeNames is replaced, not merged, with every id selected in the helper, and
        // rightCount becomes their number; for example, 4 picked ids give rightCount 4.
        selectionPackage.knowledgeNames.clear();
        selectionPackage.knowledgeNames.addAll(questionHelper.getSelectedQuestions());
        selectionPackage.rightCount = selectionPackage.knowledgeNames.size();
        homeworkService.clearSelectionPackage(selectionPackage);
    }

    public void setOnFragmentFinishListener(OnFragmentFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Lets the opener react after confirm, just before this fragment finishes.
     */
    public interface OnFragmentFinishListener{
        void onFinish();
    }

    /**
     * Both log helpers send the event with subject set to "2".
     */
    private void logUmengEvent(String event){
        HashMap<String,String> params = new HashMap<>();
        params.put("subject","2");
        UmengUtils.logEvent(event,params);
    }

    private void logBoxEvent(String event){
        HashMap<String,String> params = new HashMap<>();
        params.put("subject","2");
        BoxLogUtils.logEventWithParams(event,params,false);
    }
}

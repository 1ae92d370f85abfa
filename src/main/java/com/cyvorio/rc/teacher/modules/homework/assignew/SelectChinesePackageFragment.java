/*
 * Lets the user pick Chinese exercise packages for a homework assignment and opens a preview of
 * the picks. It reads the subject and homework type from its arguments, gets a HomeworkService
 * from the activity, and loads course data for the section ids that service holds. Each course
 * becomes one child page in a ViewPager with a matching tab in a MagicIndicator strip.
 * HomeworkService is the shared state: its count listener drives the preview button and counter,
 * and its free-package map is merged into each course and then replaced. The order is onCreateImpl
 * for the arguments, onCreateViewImpl for the views, onViewCreatedImpl for the service and the
 * load, then onGet, which builds the pages.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChPictureWritingFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChReadingPackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.ChinesePackageInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.CheckCategoryView;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeChiPackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeSelectionFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.SelectTypeGuideComponent1;
import com.cyvorio.rc.teacher.modules.homework.guide.SelectTypeGuideComponent2;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.indicator.ColorTransitionPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigator;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigatorAdapter;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.LinePagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.MagicIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.SimplePagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectChinesePackageFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Tab position whose title is 精选练习, found by initIndicator; showGuide uses it to choose the
     * page. It stays 0 when no tab has that title.
     */
    private int highlightTabIndex;

    /**
     * 选择的科目的类型
     */
    private String subjectType;
    /**
     * 布置作业类型
     */
    private int homeworkType;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private CourseAdapter courseAdapter;
    private TextView previewButton;
    private TextView selectedCountText;

    /**
     * Selection state follows the pager position: both a page change and a click on one of these
     * views mark only the view at the current index as selected.
     */
    private List<CheckCategoryView> categoryViews = new ArrayList<>();

    /**
     * Parallel to courseNames: entry i is page i and courseNames entry i is its tab title.
     * buildCourseFragments clears and refills both lists in the same loop, so their indices stay
     * aligned.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * 布置作业方式，2 为练习册
     */
    private int homeworkAssignType;
    private ArrayList<String> courseNames = new ArrayList<String>();
    private HomeworkService homeworkService;
    /**
     * 修改条数 监听
     */
    private HomeworkService.OnCountChangedListener countListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            updateSelectedCount();
        }
    };

    /**
     * 按钮的点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A category view moves the pager to its own index. Any other view is the preview
            // button.
            if (v instanceof CheckCategoryView) {
                int index = categoryViews.indexOf(v);
                viewPager.setCurrentItem(index);
                for (CheckCategoryView categoryView : categoryViews) {
                    categoryView.setSelected(v == categoryView);
                }
            } else {
                // Only the analytics label changes with the assign type: 2 logs 练习册 and every
                // other value logs 日常练习.
                if (homeworkAssignType == 2) {
                    BoxLogUtils.logEventWithParams("hzxx074", BoxLogUtils.ChineseSubjectLog.buildParams("练习册"), false);
                } else {
                    BoxLogUtils.logEventWithParams("hzxx074", BoxLogUtils.ChineseSubjectLog.buildParams("日常练习"), false);
                }
                // The preview opens only when hasChanges() returns false; a true result shows the
                // toast instead and stays on this page.
                if (!homeworkService.hasChanges()) {
                    // These calls change the fragment's own argument Bundle, which is then passed
                    // to the preview. The numeric homework type is sent there as a string under
                    // the key homework_assign_type.
                    getArguments().putString("homework_assign_type", homeworkType + "");
                    getArguments().putString("homework_type", "homework_type_normal");
                    PreviewAndEditQuestionFragment fragment = BaseUIFragment.newFragment(getActivity(), PreviewAndEditQuestionFragment.class);
                    fragment.setArguments(getArguments());
                    showFragment(fragment);
                } else {
                    ToastUtil.showToast(getActivity(), "您还没有选择习题");
                }

            }
        }
    };

    /**
     * 课程切换ViewPage 的滑动事件
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the category views in step with pages changed by swiping, not only by clicks.
            for (int i = 0; i < categoryViews.size(); i++) {
                categoryViews.get(i).setSelected(i == position);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("subject", subjectType);
            // Assumes courseNames has an entry for every page position. This holds because both
            // lists are rebuilt together.
            params.put("courseSectionName", courseNames.get(position));
            UmengUtils.logEvent("assign_homework_category_active", params);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private GuideBuilder.OnVisibleChangeListener guideListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onShown(String s) {

        }

        @Override
        public void onDismiss(String s) {
            // Only the guide_dismiss event has an effect. It stores false under the per-user guide
            // key and then shows the guide on the highlighted tab.
            switch (s) {
                case "guide_dismiss":
                AppPreferences.setValue("sp_first_show_guide" + Utils.getCurrentUserId(), false);
                showGuide();
            }
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Without arguments, subjectType stays null and both ints stay 0. Then no title branch in
        // onCreateViewImpl matches and onProcess builds no URL.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            homeworkType = getArguments().getInt("homework_type");
            homeworkAssignType = getArguments().getInt("homework_assign_type");
        }
    }


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);

        View row = View.inflate(getActivity(), R.layout.fragment_select_chi_package_type, null);
        magicIndicator = (MagicIndicator) row.findViewById(R.id.indicator);
        viewPager = (ViewPager) row.findViewById(R.id.course_fragments_pager);
        // Keeps up to five pages on each side of the current page attached, so child pages keep
        // their state while the user swipes between tabs.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setOnPageChangeListener(pageChangeListener);
        courseAdapter = new CourseAdapter(getChildFragmentManager());
        viewPager.setAdapter(courseAdapter);
        previewButton = (TextView) row.findViewById(R.id.tv_preview_question);
        previewButton.setText("浏览练习");
        selectedCountText = (TextView) row.findViewById(R.id.tv_select_preview_has_selected);
        previewButton.setOnClickListener(clickListener);
        // Type 10 gets the title 朗读背诵 and hides the tab strip. Type 1 gets 日常练习. Any other type
        // leaves the title as it is.
        if (homeworkType == 10) {
            getUIFragmentHelper().getBoxTitleBar().setTitle("朗读背诵");
            magicIndicator.setVisibility(View.GONE);
        } else if (homeworkType == 1) {
            getUIFragmentHelper().getBoxTitleBar().setTitle("日常练习");
        }
        return row;
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The service is looked up by name through the activity, so the host activity must return
        // a HomeworkService for that name. It has to be set before loadData, because onProcess
        // reads the selected section ids from it.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnCountChangedListener(countListener);
        // Starts the load: onProcess builds the request and onGet receives the result.
        loadData(10, 1);
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", subjectType);
        UmengUtils.logEvent("assign_homework_category_load", params);
    }

    /**
     * Builds the tab strip from courseNames. It reads the list when it runs, so it must be called
     * after courseNames is filled, as buildCourseFragments does.
     */
    private void initIndicator() {
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return courseNames.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView pagerTitleView = new ColorTransitionPagerTitleView(context);
                pagerTitleView.setNormalColor(getResources().getColor(R.color.color_4f6171));
                pagerTitleView.setSelectedColor(getResources().getColor(R.color.default_blue));
                pagerTitleView.setText(courseNames.get(index));
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(getResources().getColor(R.color.default_blue));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
        // Dividers between tabs are set up only on Ice Cream Sandwich and newer. On older versions
        // the tabs have no dividers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerPadding(UIUtils.dip2px(12));
            titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.line_vertical_gray));
        }
        // Binding makes the indicator follow pager scrolling and selection. Each tab's own click
        // handler moves the pager the other way.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Looks for the first tab titled 精选练习, remembers its index and stops. The layout listener
        // runs once and then removes itself.
        for (int i = 0; i < titleContainer.getChildCount(); i ++) {
            View view = titleContainer.getChildAt(i);
            if (view instanceof SimplePagerTitleView) {
                SimplePagerTitleView titleView = (SimplePagerTitleView) view;
                if (TextUtils.equals(titleView.getText(), "精选练习")) {
                    highlightTabIndex = i;
                    titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            AppPreferences.getBoolean("sp_first_show_guide" + Utils.getCurrentUserId(), true);
                            titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    protected void onContentVisibleSizeChange(int keyHeight, int totalHeight) {
        super.onContentVisibleSizeChange(keyHeight, totalHeight);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Matches the registration in onViewCreatedImpl, so the service does not keep calling into
        // a destroyed view.
        homeworkService.removeOnCountChangedListener(countListener);
    }

    /**
     * 根据条件看创建Fragment并填充数据
     *
     * @param courses 服务端返回的课程
     * @param tabType 标签的展示顺序，为空时按课程原顺序展示
     */
    private void buildCourseFragments(List<OnlineCourseTree.Course> courses, int[] tabType) {
        // A null list returns early and leaves the current pages, tabs and free-package map
        // unchanged.
        if (courses == null)
            return;
        List<OnlineCourseTree.Course> finalCourses = new ArrayList<>();
        // Without an order, every course is kept in server order. With an order, each entry in
        // tabType adds every course of that showType that has sections. For example, tabType {7,
        // 1} with courses A(1), B(7), C(8) gives B, A, and C is dropped. A showType repeated in
        // tabType adds its courses twice.
        if (tabType == null) {
            for (OnlineCourseTree.Course course : courses) {
                finalCourses.add(course);
            }
        } else {
            for (int i = 0; i < tabType.length; i++) {
                for (OnlineCourseTree.Course course : courses) {
                    if (course.sectionInfos.size() > 0) {
                        if (course.showType == tabType[i]) {
                            finalCourses.add(course);
                        }
                    }
                }

            }
        }
        courseNames.clear();
        fragments.clear();
        HashMap packages = new HashMap<>();
        for (int i = 0; i < finalCourses.size(); i++) {

            OnlineCourseTree.Course course = finalCourses.get(i);

            // showType 8 becomes a reading page and 7 a picture-writing page. Types 1 and 1000
            // become a package page without the homework type. All other types become a package
            // page that also gets homeworkType.
            switch (course.showType) {
                case 8:
                    ChReadingPackageFragment fragment = newFragment(getActivity(), ChReadingPackageFragment.class);
                    fragment.setArguments(getArguments());
                    fragment.setAnimationType(AnimType.ANIM_NONE);
                    fragment.course = course;
                    fragments.add(fragment);
                    break;
                case 7:
                    ChPictureWritingFragment chPictureWritingFragment = newFragment(getActivity(), ChPictureWritingFragment.class);
                    chPictureWritingFragment.setArguments(getArguments());
                    chPictureWritingFragment.setAnimationType(AnimType.ANIM_NONE);
                    chPictureWritingFragment.course = course;
                    fragments.add(chPictureWritingFragment);
                    break;
                case 1000:
                case 1:
                    if (homeworkService != null) {
                        // For each section in the course that has a free package in the service,
                        // the course's entry is replaced with the service's package and also
                        // recorded in packages.
                        for (String sectionId : course.packageMap.keySet()) {
                            if (homeworkService.getFreePackageMap() != null &&
                                    homeworkService.getFreePackageMap().containsKey(sectionId)) {
                                course.packageMap.put(sectionId, homeworkService.getFreePackageMap().get(sectionId));
                                packages.put(sectionId, homeworkService.getFreePackageMap().get(sectionId));
                            }
                        }
                    }
                    TypeChiPackageFragment typeChiPackageFragment = newFragment(getActivity(), TypeChiPackageFragment.class);
                    typeChiPackageFragment.setArguments(getArguments());
                    typeChiPackageFragment.setAnimationType(AnimType.ANIM_NONE);
                    typeChiPackageFragment.course = course;
                    fragments.add(typeChiPackageFragment);
                    break;
                default:
                    if (homeworkService != null && course.packageMap != null) {
                        Iterator<String> iterator = course.packageMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            String sectionId = iterator.next();
                            if (homeworkService.getFreePackageMap() != null &&
                                    homeworkService.getFreePackageMap().containsKey(sectionId)) {
                                course.packageMap.put(sectionId, homeworkService.getFreePackageMap().get(sectionId));
                                packages.put(sectionId, homeworkService.getFreePackageMap().get(sectionId));
                            }
                        }
                    }
                    TypeChiPackageFragment packageFragment = newFragment(getActivity(), TypeChiPackageFragment.class);
                    packageFragment.setArguments(getArguments());
                    packageFragment.setAnimationType(AnimType.ANIM_NONE);
                    packageFragment.course = course;
                    packageFragment.homeworkType = homeworkType;
                    fragments.add(packageFragment);
                    break;

            }
            // The tab name is added after the page, so it gets the same index in courseNames as
            // the page has in fragments.
            courseNames.add(course.tabName);
        }

        homeworkService.setFreePackageMap(packages);
        // The adapter is notified before initIndicator, so the pager and the tab strip both see
        // the new lists. updateSelectedCount then refreshes the counter for the new pages.
        courseAdapter.notifyDataSetChanged();
        initIndicator();
        updateSelectedCount();
        // Also covers the case where the server returned courses but none matched tabType or had
        // sections, which leaves zero pages.
        if (courseAdapter.getCount() == 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
        }
    }

    /**
     * 更新总共选择的数目
     */
    private void updateSelectedCount() {
        // Preview is enabled only with at least one selected question. For example, a count of 3
        // shows 已选3道题 and a count of 0 shows 请选择习题.
        previewButton.setEnabled(homeworkService.getTabCount() > 0);
        selectedCountText.setText(homeworkService.getTabCount() == 0 ? "请选择习题" : "已选" + homeworkService.getTabCount() + "道题");
    }

    /**
     * 开始查询
     */
    @Override
    public BaseObject onProcess(int loadType, int loadData, Object... objects) {
        // Only homework types 1 and 10 build a URL. Both send the service's selected section ids
        // as JSON, and other types keep the empty string.
        String url = "";
        if (homeworkType == 1) {
            url = OnlineServices.buildChineseBasisSectionDetailUrl(homeworkService.getSelectedSectionIdsJson());
        } else if (homeworkType == 10) {
            url = OnlineServices.buildChineseReadingSectionDetailUrl(homeworkService.getSelectedSectionIdsJson());
        }
        return new DataAcquirer<ChinesePackageInfo>().get(url, new ChinesePackageInfo());
    }

    @Override
    public void onGet(int loadType, int loadData, BaseObject baseObject, Object... objects) {
        super.onGet(loadType, loadData, baseObject, objects);
        // An empty course list shows the empty view and returns before buildCourseFragments, so
        // pages from an earlier load stay in place.
        ChinesePackageInfo chiPackageInfo = (ChinesePackageInfo) baseObject;
        ArrayList<OnlineCourseTree.Course> courses = chiPackageInfo.courses;
        if (courses.isEmpty()) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }
        buildCourseFragments(courses, chiPackageInfo.tabOrder);
    }

    @Override
    public void onFail(int loadType, int loadData, BaseObject baseObject, Object... objects) {
        // Only passes the failure to the framework. No pages are built.
        super.onFail(loadType, loadData, baseObject, objects);
    }

    /**
     * ViewPager 页
     */
    private class CourseAdapter extends FragmentPagerAdapter {

        public CourseAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return courseNames.get(position);
        }
    }

    /**
     * Posts to the UI thread and casts the page at highlightTabIndex to TypeSelectionFragment, so
     * that page must be one. The guide always marks the page's first item and adds a second step
     * only when a second item view exists.
     */
    private void showGuide() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                TypeSelectionFragment fragment =
                        (TypeSelectionFragment) courseAdapter.getItem(highlightTabIndex);
                GuideBuilder builder1 = new GuideBuilder(getActivity());
                builder1.setTargetView(fragment.getFirstItemView()).setAlpha(204)
                        .setHighTargetCorner(0).addComponent(new SelectTypeGuideComponent1()
                        .setAnchorView(fragment.getFirstItemView()));
                View secondItemView = fragment.getSecondItemView();
                if (secondItemView != null) {
                    builder1.setTargetView(secondItemView).addComponent(new SelectTypeGuideComponent2().setAnchorView(secondItemView));
                }
                builder1.show(SelectChinesePackageFragment.this);
            }
        });
    }
}

/*
 * Lets the user pick homework questions for one lesson section, with one pager tab per course
 * category. The section comes from the arguments. Its course list is either used directly or
 * fetched through onProcess and onGet. loadCourses turns that list into parallel lists of tab
 * names and page fragments, which CourseAdapter and the indicator read by index. A HomeworkService
 * looked up from the activity drives the bottom button through a count listener, and the button
 * opens the preview screen with the same arguments bundle. On the first layout of a practice tab,
 * a guide overlay is shown, followed by a second guide on the practice page, until the user has
 * dismissed it once.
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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
import com.cyvorio.rc.teacher.modules.homework.assignew.common.CommonSection;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.CheckCategoryView;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeChineseSayFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeCommonFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeEnglishSayFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeSelectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeUniversalFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.SelectTypeGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.guide.SelectTypeGuideComponent1;
import com.cyvorio.rc.teacher.modules.homework.guide.SelectTypeGuideComponent2;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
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

public class SelectTypeFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Lesson section read from the arguments. It is handed to every page and its sectionId builds
     * the fetch URL, so onProcess needs it to be set. onGet also stores the fetched courses in it.
     */
    private CommonSection section;
    /**
     * Category views kept in step with the pager. A click on one moves to its page, and each page
     * change marks only the view at the new index as selected.
     */
    private List<CheckCategoryView> categoryViews = new ArrayList<>();
    private CourseAdapter courseAdapter;
    /**
     * One page per tab, parallel to courseSectionNames. CourseAdapter serves pages from it by
     * position, and loadCourses rebuilds it.
     */
    private List<Fragment> pageFragments = new ArrayList<>();
    private HomeworkService homeworkService;
    private TextView actionButton;
    private ViewPager viewPager;

    /**
     * Tab titles by page index. The indicator, CourseAdapter.getPageTitle and the page-change
     * analytics event all read it.
     */
    private ArrayList<String> courseSectionNames = new ArrayList<String>();

    private MagicIndicator indicator;

    /**
     * Subject read from the "subject_type" argument. It is sent with both analytics events and
     * used in the fetch URL.
     */
    private String subjectType;

    /**
     * Registered on the HomeworkService in onViewCreatedImpl and removed in onDestroyViewImpl.
     * Each change re-evaluates the button from hasChanges(); the count argument itself is ignored.
     */
    private HomeworkService.OnCountChangedListener countListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            updateActionButton();
        }
    };


    /**
     * One listener serves two sources. A CheckCategoryView moves the pager to that view's position
     * in categoryViews; any other view, which is the action button, leads to the preview.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (v instanceof CheckCategoryView) { // 切换分类
                int index = categoryViews.indexOf(v);
                viewPager.setCurrentItem(index);

                for (CheckCategoryView categoryView : categoryViews) {
                    categoryView.setSelected(v == categoryView);
                }
            } else { // 跳转预览布置
                // Preview opens only while hasChanges() returns false, the same condition under
                // which updateActionButton enables the button; otherwise a toast is shown. The
                // homework type is written into the fragment's own arguments bundle, which is then
                // passed to the preview fragment, so both fragments see that key.
                if (!homeworkService.hasChanges()) {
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

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Keeps the category marks matching the page and logs the tab title. The index is valid
        // for courseSectionNames as long as names and pages are built together in loadCourses.
        @Override
        public void onPageSelected(int index) {
            for (int i = 0; i < categoryViews.size(); i++) {
                categoryViews.get(i).setSelected(i == index);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("courseSectionName", courseSectionNames.get(index));
            UmengUtils.onEvent("assign_homework_category_active", map);
        }
    };

    /**
     * Title-container position of the first practice tab, found in setupIndicator.
     * showSelectionGuide reads the page at this position; it stays 0 if no such tab was found.
     */
    private int practiceTabIndex;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        View view = View.inflate(getActivity(), R.layout.fragment_select_type, null);

        indicator = (MagicIndicator) view.findViewById(R.id.indicator);
        viewPager = (ViewPager) view.findViewById(R.id.course_fragments_pager);
        // ViewPager keeps up to five pages on each side of the current one alive, so moving among
        // the category tabs keeps their fragments' views and state.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The adapter is created while pageFragments is empty, so the pager shows no pages until
        // loadCourses fills the lists and calls notifyDataSetChanged.
        viewPager.setAdapter(courseAdapter = new CourseAdapter(getChildFragmentManager()));
        actionButton = (TextView) view.findViewById(R.id.tv_btn);
        actionButton.setText("请选择习题");
        // The button starts disabled with a prompt until loadCourses calls updateActionButton.
        actionButton.setEnabled(false);
        actionButton.setOnClickListener(submitClickListener);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The service is obtained by name from the activity. The activity must return a
        // HomeworkService for this name; any other result makes the cast or the next line throw.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnCountChangedListener(countListener);

        Bundle args = getArguments();
        // Without section info nothing is loaded and the pager stays empty; only the load
        // analytics event below is sent.
        if (args != null && args.containsKey("bundle_args_section_info")) { // 判断是否有传入的课节
            section = (CommonSection) args.getSerializable("bundle_args_section_info");
            if (section.sectionName != null) { // 如果传入的课节信息中课节名称不null
                // 则设置标题为课节名称
                getUIFragmentHelper().getTitleBar().setTitleWithIcon(section.sectionName, 0, null);
            }
            // Runs after a 250 ms delay through UiThreadHandler. Courses carried by the section
            // are used directly, and every selection in the shared service is then cleared.
            // Otherwise the list is fetched, and onGet calls loadCourses without clearing.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (section.courses != null && !section.courses.isEmpty()) { // 如果传入的课节信息中有课节配置信息
                        loadCourses(section.courses); // 则用传入的配置信息初始化界面
                        homeworkService.clearSelectionAll(); // 清空所有已选中的习题
                    } else {
                        loadData(10, 2); // 否则去网络拉取配置信息
                    }
                }
            }, 250);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", subjectType);
        UmengUtils.onEvent("assign_homework_category_load", map);
    }

    /**
     * 初始化导航条
     */
    private void setupIndicator() {
        // Rebuilds the tab strip from courseSectionNames. loadCourses calls it after each rebuild,
        // so the titles match the pages.
        indicator.setBackgroundColor(Color.WHITE);

        // Title views are built by index from courseSectionNames. Tapping one moves the pager, and
        // ViewPagerHelper.bind below ties pager movement back to the indicator.
        final CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return courseSectionNames.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_4f6171));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.default_blue));
                simplePagerTitleView.setText(courseSectionNames.get(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(getResources().getColor(R.color.default_blue));
                return indicator;
            }
        };

        final CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(commonNavigatorAdapter);

        indicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // LinearLayout divider settings exist only from API 14, so older versions show the tabs
        // without dividers.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerPadding(UIUtils.dip2px(12));
            titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.line_vertical_gray));
        }
        ViewPagerHelper.bind(indicator, viewPager);


        // Scans the created title views for the first tab titled with one of the two practice
        // names. Only SimplePagerTitleView children are checked, and the loop stops at the first
        // match, so at most one guide is scheduled per call.
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            if (child instanceof SimplePagerTitleView) {
                SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) child;
                if (TextUtils.equals(simplePagerTitleView.getText(), "精选练习")
                        || TextUtils.equals(simplePagerTitleView.getText(), "随堂练")) { // 显示随堂练的引导

                    practiceTabIndex = i;

                    // Waits for the tab's first layout so the guide can use its on-screen bounds.
                    // The listener removes itself after one call. The per-user preference keeps
                    // the guide from showing again once guideListener has stored false for it.
                    child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (AppPreferences.getBoolean("sp_first_show_guide" + Utils.getCurrentUserId(), true)) {
                                showGuide(child);
                            }
                            child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                    break;
                }
            }
        }
    }

    @Override
    protected void onContentVisibleSizeChange(int visibleHeight, int visibleWidth) {
        super.onContentVisibleSizeChange(visibleHeight, visibleWidth);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

        homeworkService.removeOnCountChangedListener(countListener);
    }

    /**
     * 用课节配置信息初始化界面
     *
     * @param courseList 课程配置信息
     */
    private void loadCourses(List<OnlineCourseTree.Course> courseList) {
        // A null list changes nothing, leaving the current tabs and pages in place.
        if (courseList == null) {
            return;
        }

        // Works on a copy because extractCoursesByType removes entries from the list it is given.
        // In both call paths the caller's list is section.courses, which would otherwise lose
        // those entries.
        List<OnlineCourseTree.Course> courses = new ArrayList<>();
        for (OnlineCourseTree.Course course : courseList) {
            courses.add(course);
        }

        // Both the names and the pages are cleared so a second call rebuilds them in step.
        courseSectionNames.clear();
        pageFragments.clear();
        // courses.size() is re-read on each pass, so removals made by case 3 shorten the loop.
        // Example: showTypes [0, 3, 1, 3] give three tabs. At i = 1, case 3 gathers both type-3
        // courses and removes the second, leaving [0, 3, 1]. The universal page holds both courses
        // and takes the first one's tabName.
        for (int i = 0; i < courses.size(); i++) {
            OnlineCourseTree.Course course = courses.get(i);
            // Only showType 4 produces a TypeSelectionFragment, the page type that
            // showSelectionGuide casts to. Each page receives the shared arguments bundle, the
            // section and its course, with no transition animation.
            switch (course.showType) {
                case 4:
                    TypeSelectionFragment typeSelectionFragment = BaseUIFragment.newFragment(getActivity(), TypeSelectionFragment.class);
                    typeSelectionFragment.setArguments(getArguments());
                    typeSelectionFragment.setAnimationType(AnimType.ANIM_NONE);
                    typeSelectionFragment.commonSection = section;
                    typeSelectionFragment.course = course;
                    pageFragments.add(typeSelectionFragment);
                    break;
                case 3:
                    TypeUniversalFragment universalFragment = BaseUIFragment.newFragment(getActivity(), TypeUniversalFragment.class);
                    universalFragment.setArguments(getArguments());
                    universalFragment.setAnimationType(AnimType.ANIM_NONE);
                    universalFragment.commonSection = section;
                    // This is the only page type that receives a list of courses instead of one
                    // course.
                    universalFragment.courses = extractCoursesByType(courses, 3);
                    pageFragments.add(universalFragment);
                    break;
                case 2:
                    TypeChineseSayFragment typeChineseSayFragment = BaseUIFragment.newFragment(getActivity(), TypeChineseSayFragment.class);
                    typeChineseSayFragment.setArguments(getArguments());
                    typeChineseSayFragment.setAnimationType(AnimType.ANIM_NONE);
                    typeChineseSayFragment.section = section;
                    typeChineseSayFragment.course = course;
                    pageFragments.add(typeChineseSayFragment);
                    break;
                case 1:
                    TypeEnglishSayFragment typeEnglishSayFragment = BaseUIFragment.newFragment(getActivity(), TypeEnglishSayFragment.class);
                    typeEnglishSayFragment.setArguments(getArguments());
                    typeEnglishSayFragment.setAnimationType(AnimType.ANIM_NONE);
                    typeEnglishSayFragment.commonSection = section;
                    typeEnglishSayFragment.course = course;
                    pageFragments.add(typeEnglishSayFragment);
                    break;
                case 0:
                    TypeCommonFragment commentFragment = BaseUIFragment.newFragment(getActivity(), TypeCommonFragment.class);
                    commentFragment.setArguments(getArguments());
                    commentFragment.setAnimationType(AnimType.ANIM_NONE);
                    commentFragment.commonSection = section;
                    commentFragment.course = course;
                    pageFragments.add(commentFragment);
                    break;
            }

            courseSectionNames.add(course.tabName);
        }
        // The pager re-reads the page count, then the indicator is rebuilt from the new titles and
        // the button state is refreshed.
        courseAdapter.notifyDataSetChanged();

        // 初始化导航条
        setupIndicator();

        updateActionButton();
    }

    /**
     * 根据当前的选题情况更新界面
     */
    private void updateActionButton() {
        // The button is enabled only when hasChanges() returns false. The label is chosen from the
        // same call, and submitClickListener checks the same condition.
        actionButton.setEnabled(!homeworkService.hasChanges());
        actionButton.setText(homeworkService.hasChanges() ? "请选择习题" : "点击预览习题");
    }

    /**
     * Collects every course of the given type in order, and removes all but the first of them from
     * the list passed in, so the caller keeps one tab for that type. Example: types [3, 0, 3, 3]
     * with type 3 return all three type-3 courses and leave the list as [3, 0].
     */
    private List<OnlineCourseTree.Course> extractCoursesByType(List<OnlineCourseTree.Course> courses, int type) { // 抽取指定类型的课程
        List<OnlineCourseTree.Course> result = new ArrayList<>();
        boolean isFirst = true;
        Iterator<OnlineCourseTree.Course> courseIterator = courses.iterator();
        while (courseIterator.hasNext()) {
            OnlineCourseTree.Course course = courseIterator.next();
            if (course.showType == type) {
                result.add(course);
                if (!isFirst) { // 第一个通用类型的tab需要保留
                    courseIterator.remove();
                } else {
                    isFirst = false;
                }
            }
        }
        return result;
    }

    @Override
    public BaseObject onProcess(int loadType, int dataType, Object... objects) {
        // The section id is turned into a string by concatenation. section must be non-null here,
        // which holds on the path in onViewCreatedImpl that sets it before loading.
        String sectionId = section.sectionId + "";
        String url = OnlineServices.GET_TIKU_SECTION_MORE(sectionId, subjectType);
        return new DataAcquirer<OnlineCourseTree>().get(url, new OnlineCourseTree());
    }

    @Override
    public void onGet(int loadType, int dataType, BaseObject baseObject, Object... objects) {
        super.onGet(loadType, dataType, baseObject, objects);
        OnlineCourseTree onlineCourseTree = (OnlineCourseTree) baseObject;
        ArrayList<OnlineCourseTree.Course> courseList = onlineCourseTree.courseList;
        // An empty list shows the empty view and returns before section.courses or the tabs
        // change.
        if (courseList.isEmpty()) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }
        // 从网络拉取到数据后，将拉取到的配置信息保存到section实体中
        section.courses = courseList;
        loadCourses(courseList);
    }

    @Override
    public void onFail(int loadType, int dataType, BaseObject baseObject, Object... objects) {
        super.onFail(loadType, dataType, baseObject, objects);
    }

    /**
     * Highlights the practice tab with one guide component. The build is queued through
     * UiThreadHandler instead of running inside the layout callback. Dismissal reaches
     * guideListener with the "guide_dismiss" key.
     */
    private void showGuide(final View child) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity()).setTargetView(child)
                        .setAlpha(204)
                        .setHighTargetPadding(0)
                        .addComponent(new SelectTypeGuideComponent())
                        .setOnVisibleChangeListener(guideListener, "guide_dismiss").show(SelectTypeFragment.this);
            }
        }, 0);
    }

    /**
     * Only the "guide_dismiss" key acts. It stores false under the per-user preference so
     * setupIndicator stops showing the first guide, then starts the second guide.
     */
    private GuideBuilder.OnVisibleChangeListener guideListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onShown(String s) {
        }

        @Override
        public void onDismiss(String s) {
            switch (s) {
                case "guide_dismiss":
                    AppPreferences.setValue("sp_first_show_guide" + Utils.getCurrentUserId(), false);
                    showSelectionGuide();
                    break;
            }
        }
    };

    /**
     * Serves pages and titles straight from pageFragments and courseSectionNames by position, so
     * both lists must have the same length. FragmentPagerAdapter calls getItem only for positions
     * it has not yet instantiated in the child fragment manager.
     */
    private class CourseAdapter extends FragmentPagerAdapter {
        public CourseAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return courseSectionNames.get(position);
        }
    }

    /**
     * 显示精选练习的引导
     */
    private void showSelectionGuide() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Assumes the page at practiceTabIndex is a TypeSelectionFragment; any other page
                // type makes this cast throw. The first item view is used without a null check.
                // The second item view is optional and adds its own guide component only when
                // present.
                TypeSelectionFragment typeSelectionFragment = (TypeSelectionFragment) courseAdapter.getItem(practiceTabIndex);
                GuideBuilder guideBuilder = new GuideBuilder(getActivity());

                guideBuilder.addTargetView(typeSelectionFragment.getFirstItemView())
                        .setAlpha(204)
                        .setHighTargetPadding(0)
                        .addComponent(new SelectTypeGuideComponent1().setAnchorView(typeSelectionFragment.getFirstItemView()));

                View secondItemView = typeSelectionFragment.getSecondItemView();
                if (secondItemView != null) {
                    guideBuilder.addTargetView(secondItemView).addComponent(new SelectTypeGuideComponent2().setAnchorView(secondItemView));
                }

                guideBuilder.show(SelectTypeFragment.this);
            }
        });
    }
}

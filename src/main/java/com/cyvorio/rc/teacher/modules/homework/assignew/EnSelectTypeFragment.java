/*
 * Lets a teacher pick English homework exercises: it loads a course tree for the given section ids
 * and subject, then shows one child page per course in a ViewPager with a tab strip above it.
 * onCreateImpl reads the arguments, and onCreateViewImpl builds the pager and a disabled submit
 * button. onViewCreatedImpl gets the shared HomeworkService, listens for count changes and starts
 * loading after 250 ms. The result reaches onGet, which passes it to setCourses to build the pages
 * and tabs and then may show a first-run guide overlay. The HomeworkService holds the selection
 * state: the button follows hasChanges(), submit copies sub-courses into it and opens the preview,
 * and closing the preview resyncs every page through refreshSelections.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.homework.assign.NewPreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeEnCommonFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeEnSelectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeEnWordHeroFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.EnListenSelectDialog;
import com.cyvorio.rc.teacher.modules.homework.guide.EnglishWordGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.guide.EnglishWordGuideComponent1;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.indicator.ColorTransitionPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigator;
import com.cyvorio.rc.teacher.widgets.indicator.CommonNavigatorAdapter;
import com.cyvorio.rc.teacher.widgets.indicator.IMeasurablePagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.IPagerTitleView;
import com.cyvorio.rc.teacher.widgets.indicator.LinePagerIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.MagicIndicator;
import com.cyvorio.rc.teacher.widgets.indicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads its setup from the arguments Bundle and passes that same Bundle on to its child pages and
 * to the preview fragment, so any key written to it is seen by all of them.
 */
public class EnSelectTypeFragment extends BaseUIFragment<UIFragmentHelper> {

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;

    private TextView submitButton;


    private CourseAdapter courseAdapter;

    /**
     * Filled from the "selected_section" argument.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> selectedSections;
    
    /**
     * fragments, tabTitles and courses are parallel: index i in each describes the same tab, and
     * the adapters and listeners below index them by that tab position.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> tabTitles = new ArrayList<String>();
    /**
     * Null until setCourses runs, so anything that reads it must wait for the first successful
     * load.
     */
    private List<OnlineCourseTree.Course> courses;

    /**
     * Stays null until onViewCreatedImpl, so updateSubmitButton and the listeners that use it can
     * only run after that.
     */
    private HomeworkService homeworkService;

    private String subjectType;
    private CommonNavigatorAdapter navigatorAdapter;

    /**
     * The value 30 switches the load URL and the page type to the word-hero variants and hides the
     * tab strip.
     */
    private int assignType;

    /**
     * Passed unchanged to both URL builders in onProcess.
     */
    private String courseSectionIds;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Without arguments every field stays null or 0, so assignType 0 takes the common
        // (non-word-hero) path.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            courseSectionIds = getArguments().getString("course_section_ids");
            // Unchecked cast: the argument must be an ArrayList of SectionInfo or be absent.
            selectedSections = (ArrayList<OnlineSectionInfo.SectionInfo>) getArguments().getSerializable("selected_section");
            assignType = getArguments().getInt("homework_assign_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择习题");

        View view = View.inflate(getActivity(), R.layout.fragment_en_select_type, null);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.indicator);
        viewPager = (ViewPager) view.findViewById(R.id.course_fragments_pager);
        // Keeps up to five pages on each side of the current one alive, so nearby child fragments
        // are not destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The adapter is attached while fragments is still empty, so the pager shows no pages
        // until setCourses calls notifyDataSetChanged.
        viewPager.setAdapter(courseAdapter = new CourseAdapter(getChildFragmentManager()));

        submitButton = (TextView) view.findViewById(R.id.tv_btn);
        submitButton.setText("请选择习题");
        // Stays disabled until updateSubmitButton first runs, either from setCourses or from a
        // count change.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(submitClickListener);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The host activity must return a HomeworkService for this name. A null result would make
        // the next line throw.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnCountChangedListener(countChangedListener);

        // Loading starts 250 ms after the view exists, so setCourses always runs after the views
        // and homeworkService above have been set. onProcess and onGet do not read the action and
        // flag arguments.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(10, 2);
            }
        }, 250);

        // Logs that the category screen loaded, tagged with the subject, to both analytics sinks.
        HashMap<String, String> values = new HashMap<>();
        values.put("subject", subjectType);
        UmengUtils.logEvent("assign_homework_category_load", values);
        BoxLogUtils.logEventWithParams("1136", values,false);
    }

    /**
     * Builds the tab strip from the current tabTitles and courses, so it must be called only after
     * setCourses has filled both lists. The navigator adapter reads those lists whenever it builds
     * a tab.
     */
    private void setupIndicator() {
        magicIndicator.setBackgroundColor(Color.WHITE);

        CommonNavigator commonNavigator
                = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                TabView titleView = new TabView(context);
                titleView.setTitle2(tabTitles.get(position));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                // Each course must be an EnCourse. A course with an empty flag gets no badge; any
                // other flag is shown upper-cased on the tab.
                OnlineEnCourseTree.EnCourse enCourse = (OnlineEnCourseTree.EnCourse) courses.get(position);
                if (TextUtils.isEmpty(enCourse.flag)) {
                    titleView.markView.setVisibility(View.GONE);
                } else {
                    titleView.markView.setVisibility(View.VISIBLE);
                    titleView.markView.setText(enCourse.flag.toUpperCase());
                }
                return titleView;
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
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // setDividerPadding needs API 14, so older devices get the tabs without dividers.
        if (Build.VERSION.SDK_INT >= 14) {
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerPadding(UIUtils.dip2px(12.0F));
            titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.line_vertical_gray));
        }
        // Ties the indicator to the pager so that swiping moves the tab highlight and tapping a
        // tab moves the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected void onContentVisibleSizeChange(int w, int h) {
        super.onContentVisibleSizeChange(w, h);
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Unregisters the listener added in onViewCreatedImpl, so the service no longer calls
        // updateSubmitButton on a destroyed view.
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }

    /**
     * Turns the loaded courses into pages and tabs. A null list is ignored. Courses with showType
     * 4 or 5 get a selection page that receives only the course. Every other course gets a
     * word-hero page (assignType 30) or a common page, and these get the shared arguments, the
     * subject and selectionType set to the total course count. For example, showTypes 1, 1, 4 give
     * two common pages with selectionType 3, one selection page, and three tab titles taken from
     * tabName.
     */
    private void setCourses(List<OnlineCourseTree.Course> courses) {
        if (courses == null) {
            return;
        }
        this.courses = new ArrayList<>();
        for (OnlineCourseTree.Course c : courses) {
            this.courses.add(c);
        }
        if (navigatorAdapter != null) {
            navigatorAdapter.notifyDataSetChanged();
        }
        tabTitles.clear();
        for (int i = 0; i < this.courses.size(); i++) {
            OnlineEnCourseTree.EnCourse enCourse = (OnlineEnCourseTree.EnCourse) this.courses.get(i);
            if (enCourse.showType == 4 || enCourse.showType == 5) {
                TypeEnSelectionFragment fragment = newFragment(getActivity(), TypeEnSelectionFragment.class);
                fragment.enCourse = enCourse;
                fragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(fragment);
            } else {
                if (assignType == 30) {
                    TypeEnWordHeroFragment fragment = newFragment(getActivity(), TypeEnWordHeroFragment.class);
                    fragment.setArguments(getArguments());
                    fragment.setAnimationType(AnimType.ANIM_NONE);
                    fragment.typeName = subjectType;
                    fragment.enCourse = enCourse;
                    fragment.selectionType = this.courses.size();
                    fragments.add(fragment);
                } else {
                    TypeEnCommonFragment fragment = newFragment(getActivity(), TypeEnCommonFragment.class);
                    fragment.setArguments(getArguments());
                    fragment.setAnimationType(AnimType.ANIM_NONE);
                    fragment.typeName = subjectType;
                    fragment.enCourse = enCourse;
                    fragment.selectionType = this.courses.size();
                    fragments.add(fragment);
                }
            }
            tabTitles.add(enCourse.tabName);
        }
        // Tells the pager that the fragments list has been filled.
        courseAdapter.notifyDataSetChanged();
        // With assignType 30 the strip is hidden and setupIndicator is never called, so
        // navigatorAdapter stays null for that mode.
        if (assignType == 30) {
            magicIndicator.setVisibility(View.GONE);
        } else {
            setupIndicator();
        }
        updateSubmitButton();
        // If a tab is titled "听说", the first one found becomes the current page and may show the
        // listen dialog. Otherwise the first tab is logged as the active category. onGet only
        // calls this method with a non-empty list, so tabTitles.get(0) is present.
        boolean flag = true;
        for (int i = 0; i < tabTitles.size(); i++) {
            if (TextUtils.equals("听说", tabTitles.get(i))) {
                magicIndicator.onPageSelected(i);
                viewPager.setCurrentItem(i);
                flag = false;
                showListenSelectDialog();
                break;
            }
        }
        if (flag) {
            HashMap<String, String> values = new HashMap<>();
            values.put("subject", subjectType);
            values.put("courseSectionName", tabTitles.get(0));
            UmengUtils.logEvent("assign_homework_category_active", values);
            BoxLogUtils.logEventWithParams("1137", values,false);
        }
    }

    /**
     * Shows the dialog only when Utils.isBookUnset is true, and at most once per user. The
     * preference key includes the user id, and it is set right after show, so later calls skip the
     * dialog.
     */
    private void showListenSelectDialog() {
        if (!Utils.isBookUnset(getActivity())) {
            return;
        }
        if (!AppPreferences.getBoolean("dialog_listen_select_question" +
                Utils.getCurrentUserId(), false)) {
            EnListenSelectDialog dialog = FrameDialog.createCenterDialog(getActivity(),
                    EnListenSelectDialog.class, 0, null);
            dialog.show(this);
            AppPreferences.setValue("dialog_listen_select_question" +
                    Utils.getCurrentUserId(), true);
        }
    }

    /**
     * Logs the newly active category each time the selected page changes, using that position's
     * tab title.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            HashMap<String, String> values = new HashMap<>();
            values.put("subject", subjectType);
            values.put("courseSectionName", tabTitles.get(position));
            UmengUtils.logEvent("assign_homework_category_active", values);
            BoxLogUtils.logEventWithParams("1137", values,false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The count argument is not used. The button state is rebuilt from hasChanges() instead.
     */
    private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            updateSubmitButton();
        }
    };

    /**
     * The button is enabled only when homeworkService.hasChanges() is false, and its label reflects
     * the same condition.
     */
    private void updateSubmitButton() {
        // hasChanges() is asked twice. Both answers come from the service as it is at call time.
        submitButton.setEnabled(!homeworkService.hasChanges());
        submitButton.setText(homeworkService.hasChanges() ? "请选择习题" : "点击预览习题");
    }

    /**
     * Fetches the course tree. The branches differ only in which URL builder is used, and both
     * parse the response into an OnlineEnCourseTree.
     */
    @Override
    public BaseObject onProcess(int action, int flag, Object... datas) {
        if (assignType == 30) {
            String url = OnlineServices.GET_ENGLISH_WORD_HERO_SECTION_MORE(courseSectionIds, subjectType);
            return new DataAcquirer<OnlineEnCourseTree>().get(url, new OnlineEnCourseTree());
        }
        String url = OnlineServices.GET_TIKU_SECTION_MORE(courseSectionIds, subjectType);
        return new DataAcquirer<OnlineEnCourseTree>().get(url, new OnlineEnCourseTree());
    }

    /**
     * The result is cast to OnlineCourseTree. An empty courseList only shows the empty view, so no
     * tabs are built and the button stays disabled.
     */
    @Override
    public void onGet(int action, int flag, BaseObject baseObject, Object... datas) {
        super.onGet(action, flag, baseObject, datas);
        ArrayList<OnlineCourseTree.Course> courses = ((OnlineCourseTree) baseObject).courseList;
        if (courses.isEmpty()) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
        } else {
            setCourses(courses);
            // Posted to run after the current pass on the UI thread, once setCourses and
            // setupIndicator have created the tab views. Then at most one guide opens: a first tab
            // with showType 4 wins, otherwise a last tab with showType 5.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    int firstType = EnSelectTypeFragment.this.courses.get(0).showType;
                    int lastType = EnSelectTypeFragment.this.courses.get(tabTitles.size() - 1).showType;
                    if (4 == firstType) {
                        // Each guide is keyed per user, and the flag is stored before the guide is
                        // shown, so it appears at most once even if it is dismissed early.
                        if (!PreferencesController.getBoolean("guide_package_question" +
                                Utils.getCurrentUserId(), false)) {
                            PreferencesController.putBoolean("guide_package_question" +
                                    Utils.getCurrentUserId(), true);
                            CommonNavigator navigator = (CommonNavigator) magicIndicator.getNavigator();
                            LinearLayout titleContainer = navigator.getTitleContainer();
                            View view = titleContainer.getChildAt(0);
                            showGuide(view, new EnglishWordGuideComponent(), "guide_word_dismiss", 200);
                        }
                    } else if (5 == lastType) {
                        //免费题包
                        if (!PreferencesController.getBoolean("guide_free_package_question" +
                                Utils.getCurrentUserId(), false)) {
                            PreferencesController.putBoolean("guide_free_package_question" +
                                    Utils.getCurrentUserId(), true);
                            CommonNavigator navigator = (CommonNavigator) magicIndicator.getNavigator();
                            LinearLayout titleContainer = navigator.getTitleContainer();
                            // The last tab sits at index tabTitles.size() - 1; with four tabs that
                            // is child 3. The guide targets the first child of the tab's inflated
                            // RelativeLayout root, not the whole tab.
                            TabView tabView = (TabView) titleContainer.getChildAt(tabTitles.size() - 1);
                            RelativeLayout relativeLayout = (RelativeLayout) tabView.getChildAt(0);
                            View view = relativeLayout.getChildAt(0);
                            showGuide(view, new EnglishWordGuideComponent1(), "guide_word_dismiss_1", 200);
                        }

                    }
                }
            });
        }
    }

    @Override
    public void onFail(int action, int flag, BaseObject baseObject, Object... datas) {
        super.onFail(action, flag, baseObject, datas);
    }

    /**
     * Continues only when hasChanges() is false, the same condition that enables the button. For
     * every page whose course has showType other than 4 or 5, each sub-course is added to the
     * service with its matching section, which may be null. The homework type and assign type are
     * then written into the shared arguments Bundle, and that Bundle is handed to the preview.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!homeworkService.hasChanges()) {
                if (fragments != null) {
                    for (int i = 0; i < fragments.size(); i++) {
                        OnlineEnCourseTree.EnCourse enCourse = (OnlineEnCourseTree.EnCourse) courses.get(i);
                        if (enCourse.showType != 4 && enCourse.showType != 5) {
                            for (OnlineEnCourseTree.EnCourse e : enCourse.subCourses) {
                                homeworkService.addCourseBySection(e, findSectionInfo(e));
                            }
                        }
                    }
                }
                if (30 == assignType) {
                    getArguments().putString("homework_type", "homework_type_english_word_hero");
                } else {
                    getArguments().putString("homework_type", "homework_type_normal");
                }
                getArguments().putInt("homework_assign_type", assignType);
                NewPreviewAndEditQuestionFragment fragment = newFragment(getActivity(), NewPreviewAndEditQuestionFragment.class);
                fragment.setArguments(getArguments());
                // When the preview page finishes, the pages here are resynced from the service's
                // current selections.
                fragment.setPageFinishListener(new OnPageFinishListener() {
                    @Override
                    public void onPageFinish(String first, String second, String third) {
                        refreshSelections();
                    }
                });
                showFragment(fragment);
            } else {
                ToastUtil.showToast(getActivity(), "您还没有选择习题");
            }
        }
    };

    /**
     * When the first-tab guide ("guide_word_dismiss") is dismissed, the free-package guide is
     * chained onto the last tab at once, but only if it has not been shown and the last course has
     * showType 5. Any other key leaves index at -1 and does nothing.
     */
    private GuideBuilder.OnVisibleChangeListener guideVisibleListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onDismiss(String guideKey) {
            int index = -1;
            switch (guideKey) {
                case "guide_word_dismiss":
                    index = 0;
                    break;
            }
            if (index == 0 && !PreferencesController.getBoolean("guide_free_package_question" +
                    Utils.getCurrentUserId(), false)) {
                if (5 == courses.get(tabTitles.size() - 1).showType) {
                    PreferencesController.putBoolean("guide_free_package_question" +
                            Utils.getCurrentUserId(), true);
                    CommonNavigator navigator = (CommonNavigator) magicIndicator.getNavigator();
                    LinearLayout titleContainer = navigator.getTitleContainer();
                    // Unlike the guide opened in onGet, this one targets the whole last TabView.
                    View view = titleContainer.getChildAt(tabTitles.size() - 1);
                    showGuide(view, new EnglishWordGuideComponent1(), "guide_word_dismiss_1", 0);
                }
            }
        }

        @Override
        public void onShown(String guideKey) {

        }
    };

    /**
     * Linear search of the service's English sections. The numeric sectionId is turned into a
     * string before comparing, so sectionId 12 matches "12". Returns the first match, or null when
     * none matches.
     */
    private OnlineSectionInfo.SectionInfo findSectionInfo(OnlineEnCourseTree.EnCourse enCourse) {
        List<OnlineSectionInfo.SectionInfo> sections = homeworkService.getEnSections();
        for (OnlineSectionInfo.SectionInfo s : sections) {
            if (TextUtils.equals("" + s.sectionId, enCourse.sectionId)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Pushes the service's current state back into the pages. Courses whose showType is not 4 or 5
     * are re-added as a whole course rather than as sub-courses. Selection pages have each
     * package's flag and question-type names copied from the service's stored package with the
     * same uniqueKey.
     */
    private void refreshSelections() {
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                OnlineEnCourseTree.EnCourse enCourse = (OnlineEnCourseTree.EnCourse) courses.get(i);
                if (enCourse.showType != 4 && enCourse.showType != 5) {
                    homeworkService.addCourseBySection(enCourse, findSectionInfo(enCourse));
                } else {
                    if (fragments.get(i) instanceof TypeEnSelectionFragment) {
                        TypeEnSelectionFragment fragment = (TypeEnSelectionFragment) fragments.get(i);
                        // Only intensiveItems.get(0) is read, so an empty but non-null
                        // intensiveItems would throw here.
                        if (fragment.enCourse.intensiveItems != null && fragment.enCourse.intensiveItems.get(0).intensivePackages != null) {
                            for (OnlineIntensiveInfo.IntensivePackageInfo info : fragment.enCourse.intensiveItems.get(0).intensivePackages) {
                                OnlineCourseTree.Course.SelectionPackage r = homeworkService.getSelectionPackage(info.uniqueKey);
                                // A stored package with rightCount 3 and names [A, B] sets flag 3
                                // and replaces the names with [A, B]. A missing package, or a
                                // rightCount of 0, resets flag to 0 and empties the names.
                                if (r != null && r.rightCount > 0) {
                                    info.flag = r.rightCount;
                                    info.questionTypeNames.clear();
                                    info.questionTypeNames.addAll(r.knowledgeNames);
                                } else {
                                    info.flag = 0;
                                    info.questionTypeNames.clear();
                                }
                            }
                        }
                        // Redraws the selection page after its packages have changed.
                        fragment.refreshPackageList();
                    }
                }
            }
        }
        // Refreshes the button after the resync.
        updateSubmitButton();
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
    }

    /**
     * After duration ms it shows a transparent highlight over the given view. Registering
     * guideVisibleListener under guideName lets onDismiss tell which guide closed and chain the
     * next one.
     */
    private void showGuide(final View view, final GuideComponent component, final String guideName, int duration) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(view).setAlpha(0).setHighTargetCorner(0).addComponent(component)
                        .setOnVisibleChangeListener(guideVisibleListener, guideName).show(EnSelectTypeFragment.this);
            }
        }, duration);
    }

    /**
     * A tab made of a ColorTransitionPagerTitleView and a badge TextView. Selection and scroll
     * callbacks go to the title so its color changes with paging. The content bounds it reports
     * match the centered text width, so the indicator line spans the text rather than the whole
     * tab.
     */
    class TabView extends FrameLayout implements IMeasurablePagerTitleView {
        ColorTransitionPagerTitleView titleView;

        public TextView markView;

        public TabView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            // Inflated without a parent, so the root's layout_ attributes are dropped and addView
            // gives it this FrameLayout's default layout params.
            View root = LayoutInflater.from(getContext()).inflate(R.layout.english_hw_select_type_tab, null);
            titleView = (ColorTransitionPagerTitleView) root.findViewById(R.id.english_hw_select_type_tab_text);
            markView = (TextView) root.findViewById(R.id.english_hw_select_type_tab_mark);
            titleView.setPadding(0, 0, 0, 0);
            titleView.setNormalColor(getResources().getColor(R.color.color_4f6171));
            titleView.setSelectedColor(getResources().getColor(R.color.default_blue));
            addView(root);
        }

        public void setTitle2(String title) {
            titleView.setText(title);
        }

        public CharSequence getTitle() {
            return titleView.getText();
        }

        /**
         * Centers the measured text width in the tab. With left 100, width 200 and text 60 px
         * wide, the result is 100 + 100 - 30 = 170; getContentRight gives 230 in the same case.
         */
        @Override
        public int getContentLeft() {
            Rect rect = new Rect();
            TextPaint paint = titleView.getPaint();
            paint.getTextBounds(getTitle().toString(), 0, getTitle().length(), rect);
            int contentWidth = rect.width();
            return getLeft() + getWidth() / 2 - contentWidth / 2;
        }

        @Override
        public int getContentTop() {
            return titleView.getContentTop();
        }

        @Override
        public int getContentRight() {
            Rect rect = new Rect();
            TextPaint paint = titleView.getPaint();
            paint.getTextBounds(getTitle().toString(), 0, getTitle().length(), rect);
            int contentWidth = rect.width();
            return getLeft() + getWidth() / 2 + contentWidth / 2;
        }

        @Override
        public int getContentBottom() {
            return titleView.getContentBottom();
        }

        @Override
        public void onSelected(int index, int totalCount) {
            titleView.onSelected(index,totalCount);
        }

        @Override
        public void onDeselected(int index, int totalCount) {
             titleView.onDeselected(index,totalCount);
        }

        @Override
        public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {
            titleView.onLeave(index,totalCount,percent,leftToRight);
        }

        @Override
        public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {
            titleView.onEnter(index,totalCount,percent,leftToRight);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // titleView's width only guards against a zero-width title. The width the text must
            // fit is this tab's own width minus its padding.
            fitTextSize(titleView.getText().toString(), titleView.getWidth());
            super.onSizeChanged(w, h, oldw, oldh);
        }

        /**
         * Scratch values that each fitTextSize call overwrites.
         */
        private Paint paint;
        private float textSize;

        // Shrinks the title text until it fits into the tab width, but not below 10px
        private void fitTextSize(final String text, final int labelWidth) {
            if (null != text && labelWidth > 0) {
                paint = new Paint();
                paint.set(titleView.getPaint());

                int viewWidth = getWidth();
                viewWidth -= (getPaddingLeft() + getPaddingRight());

                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                int size = bounds.width();
                textSize = titleView.getTextSize();

                // Allows 2 px of overflow and steps down 1 px at a time. The check runs before the
                // step, so starting from 12 px the sizes go 11, 10, 9 and then stop; the result
                // can end just above 9 px.
                while (size > viewWidth + 2) {
                    if (textSize < 10)
                        break;

                    textSize -= 1;

                    paint.setTextSize(textSize);
                    paint.getTextBounds(text, 0, text.length(), bounds);
                    size = bounds.width();
                }

                // Always applied in pixels, even when no shrinking happened, because textSize
                // starts from the title's current size in px.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Serves the pre-built fragments list by position and takes page titles from tabTitles. Its
     * count changes only when setCourses adds pages and calls notifyDataSetChanged.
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
            return tabTitles.get(position);
        }
    }
}

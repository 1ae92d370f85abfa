/*
 * Lets a teacher pick Chinese review practice packages inside the base assign-homework screen. The
 * packages appear as tabbed child pages, and a bottom bar shows the selected count and the
 * estimated minutes. Unit review (type 1) loads its packages straight from the range id passed in.
 * Other review types first resolve a book from the homework service, or fetch and store the
 * textbook list, and then load that book's packages through onBookChanged. Loading goes through
 * loadData with action 10 (books) or 2 (packages): onProcess fetches the data and onGet shows it,
 * while the service's count listener keeps the bottom bar in step with the selection.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineChiReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseReviewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.BaseChAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChReadingPackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.ChinesePackageInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeChiPackageFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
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
import java.util.List;

/**
 * 语文练习包-复习
 *
 */
public class ChiReviewPackageFragment extends BaseChAssignHomeworkFragment {

    /**
     * Tag for the debug log of tab titles written in setupNavigator.
     */
    private static String TAG = "ChiReviewPackageFragment";

    private ViewPager viewPager;

    /**
     * Pages for the pager, kept index for index with titles below; both lists are cleared and
     * refilled together by showCourses and showSingleCourse, and read by CourseAdapter and the
     * navigator adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private ArrayList<String> titles = new ArrayList<>();

    private CourseAdapter courseAdapter;

    /**
     * Range id from the arguments; for unit review it is the only id sent in the package request.
     */
    private String rangeId;

    private int practiceTabIndex;

    /**
     * Set in onViewCreatedImpl for unit review or in onBookChanged otherwise, and copied to
     * selectedBook when the packages arrive in onGet.
     */
    private BookItem currentBook;//选中的书本

    private MagicIndicator magicIndicator;

    private RelativeLayout bottomPanel;

    private int homeworkType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupName = getArguments().getString("group_name");
            homeworkType = getArguments().getInt("homework_type");
            rangeId = getArguments().getString("range_id");
            // reviewQuestionType.type is read later without a null check (onViewCreatedImpl,
            // onProcess, onGet and the clear and confirm overrides), so the arguments are expected
            // to carry "type_review_package".
            reviewQuestionType = (OnlineChineseReviewInfo.QuestionType) getArguments().getSerializable("type_review_package");
        }
        // Registered here and removed in onDestroyImpl; every count change from the service reruns
        // updateSelectedCount.
        homeworkService.addOnCountChangedListener(countChangedListener);
    }

    private int selectedMode;

    @Override
    public View createExtraView() {
        View view = View.inflate(getActivity(), R.layout.fragment_chi_review_package, null);
        // 包列表占满选择范围的区域 (不带布局参数加进去时只有它的内容高)
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        magicIndicator = view.findViewById(R.id.indicator);

        viewPager = view
                .findViewById(R.id.course_fragments_pager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The adapter starts over an empty fragments list; pages appear only once showCourses or
        // showSingleCourse fills it.
        viewPager.setAdapter(courseAdapter = new CourseAdapter(
                getChildFragmentManager()));
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        if (reviewQuestionType.type == 1) {
            // 单元复习的书是选单元时选的那本 (题包到了之后作为所选的书)
            currentBook = homeworkService.getBookByCode(GradeBookUtils.getReviewTypeName(1));
            // Action 2 with rangeId as the id and 0 as the volume argument; for type 1, onProcess
            // builds its request from the id alone.
            loadData(2, 1, rangeId, 0);
            // Unit review hides the ll_class area of the layout.
            view.findViewById(R.id.ll_class).setVisibility(View.GONE);
        }else{
            selectedMode = 1;
            String bookCode = GradeBookUtils.getReviewTypeName(reviewQuestionType.type);
            BookItem bookItem = homeworkService.getBookByCode(bookCode);
            if (bookItem != null){
                // A book without a volume gets a default before use, because onBookChanged calls
                // equals on the volume: subjectType "10" gives "下", any other value gives "上".
                if (TextUtils.isEmpty(bookItem.volume)){
                    if(TextUtils.equals(subjectType,"10")){
                        bookItem.volume="下";
                    }else{
                        bookItem.volume="上";
                    }
                }
                showSelectedBook(bookItem);

                // onBookChanged records the book as currentBook and requests its packages with
                // action 2.
                onBookChanged(bookItem,false);
            }else{
                // No stored book for this review type, so action 10 fetches the textbook list;
                // onGet saves it and then picks the book.
                loadData(10,2,true);
            }
        }

        // bottomPanel is assigned only here, so any updateSelectedCount call before this point
        // does the base update and then returns early.
        bottomPanel = getBottomLayout();
        // The 0 is ignored below, since the count is read back from the service.
        updateSelectedCount(0);
    }

    /**
     * 更新已选数目，如果有bottomPanel，那么就更新选定的内容
     *
     */
    @Override
    protected void updateSelectedCount(int count) {
        super.updateSelectedCount(count);
        if (bottomPanel == null) {
            return;
        }
        // The argument is replaced by the service's tab count, so callers that pass 0 still show
        // the real number.
        count = homeworkService.getTabCount();//需要用得重新拿一下
        boolean enabled = count > 0 ? true : false;
        bottomPanel.setEnabled(enabled);
        bottomPanel.findViewById(R.id.tv_btn_next).setEnabled(enabled);
        bottomPanel.findViewById(R.id.tv_selected_section).setEnabled(enabled);
        TextView tvSection = ((TextView) bottomPanel
                .findViewById(R.id.tv_selected_section));
        // For example, a count of 3 shows "已选 3 题", while 0 shows "请选择习题" with the button, label
        // and icon disabled.
        tvSection.setText(count > 0 ? "已选 " + count + " 题" : "请选择习题");
        ((TextView) bottomPanel.findViewById(R.id.tv_btn_next))
                .setText("浏览习题");
        ((TextView) bottomPanel.findViewById(R.id.tv_spend_time))
                .setText("预计" + getTotalMinutes() + "分钟");
        bottomPanel.findViewById(R.id.tv_spend_time).setVisibility(
                View.VISIBLE);
        bottomPanel.findViewById(R.id.iv_icon_left).setEnabled(enabled);
        // The arrow is hidden and the click listener cleared, so tapping the selected area does
        // nothing on this screen.
        bottomPanel.findViewById(R.id.iv_selected_section_arrow)
                .setVisibility(View.GONE);
        bottomPanel.findViewById(R.id.rl_selected).setOnClickListener(null);
    }

    /**
     * 获取总时长
     */
    private long getTotalMinutes() {
        // Each entry is a selected package; all of them add to one running total.
        HashMap<String, OnlineCourseTree.Course.SelectionPackage> map = homeworkService.getFreePackageMap();//挑选出来的内容

        long totalTime = 0L;
        for (String key : map.keySet()) {
            OnlineCourseTree.Course.SelectionPackage selectionPackage = map.get(key);
            // Reading questions are always added in full, on top of whatever the questionIds or
            // questions branch below adds for the same package.
            if (selectionPackage.readingInfo != null && selectionPackage.readingInfo.questions != null) {
                for (int i = 0; i < selectionPackage.readingInfo.questions.size(); i++) {
                    totalTime += selectionPackage.readingInfo.questions.get(i).spendTime;
                }
            }

            // When a package has a non-empty questionIds list, those ids decide which questions
            // count. The time comes from spendQuestions first, then from the package's own
            // question list; an id found in neither adds nothing. With no ids, every entry in
            // questions is counted through getSpendTime, falling back to the question's own time.
            if (selectionPackage.questionIds != null && selectionPackage.questionIds.size() > 0) {
                for (int i = 0; i < selectionPackage.questionIds.size(); i++) {
                    long spendTime = getSpendTime(selectionPackage, selectionPackage.questionIds.get(i));
                    if (spendTime != -1) {
                        totalTime += spendTime;
                    } else {
                        MultiQuestionInfo multiQuestionInfo = findQuestionInfo(selectionPackage, selectionPackage.questionIds.get(i));
                        if (multiQuestionInfo != null) {
                            totalTime += multiQuestionInfo.spendTime;
                        }
                    }
                }
            } else if (selectionPackage.questions != null) {
                for (int i = 0; i < selectionPackage.questions.size(); i++) {
                    long spendTime = getSpendTime(selectionPackage, selectionPackage.questions.get(i).questionId);
                    totalTime += spendTime != -1 ? spendTime : selectionPackage.questions.get(i).spendTime;
                }
            }
        }

        // The summed spendTime is divided by 1000 and then by 60, so it is handled as milliseconds
        // and the result is whole minutes rounded down: 150000 gives 150, 150 % 60 is 30, so the
        // else branch gives 2; 120000 gives 120, which divides evenly, also 2; 59000 gives 59 and
        // then 0.
        long totalMinutes = totalTime / 1000;
        if (totalMinutes % 60 == 0 && totalMinutes / 60 > 0)
            totalMinutes = totalMinutes / 60;
        else {
            if (totalTime == 0) {
                totalMinutes = 0;
            } else {
                totalMinutes = totalMinutes / 60;
            }

        }

        // A negative total is reported as 0 minutes.
        return totalMinutes < 0 ? 0 : totalMinutes;
    }

    /**
     * 获取习题耗时
     */
    private long getSpendTime(OnlineCourseTree.Course.SelectionPackage selectionPackage, String id) {
        // Linear search of the package's spendQuestions; the first entry whose questionId equals
        // id wins, and -1 means there is no list or no match, which both callers take as not
        // found.
        List<OnlineCourseTree.SpendQuestion> spendQuestions = selectionPackage.spendQuestions;
        if (spendQuestions != null) {
            for (int i = 0; i < spendQuestions.size(); i++) {
                OnlineCourseTree.SpendQuestion spendQuestion = spendQuestions.get(i);
                if (id.equals(spendQuestion.questionId))
                    return spendQuestion.spendTime;
            }
        }
        return -1;
    }

    /**
     * 查询题目耗时信息
     */
    private MultiQuestionInfo findQuestionInfo(OnlineCourseTree.Course.SelectionPackage selectionPackage, String id) {
        // Compares with TextUtils.equals and returns the first matching question, or null when the
        // list is null, empty or has no match.
        MultiQuestionInfo multiQuestionInfo = null;
        if (selectionPackage.questions == null || selectionPackage.questions.size() == 0) {
            return multiQuestionInfo;
        } else {
            for (int i = 0; i < selectionPackage.questions.size(); i++) {
                if (TextUtils.equals(id, selectionPackage.questions.get(i).questionId))
                    return selectionPackage.questions.get(i);
            }
        }
        return null;
    }

    @Override
    public String getTitleText() {
        // The screen title is the group name read from the arguments.
        return groupName;
    }


    @Override
    protected void onNextClicked() {
        super.onNextClicked();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", getTitleText());
        // Logs the event with the screen title as the "type" parameter.
        BoxLogUtils.logEventWithParams("hzxx074", map, false);

        // These puts change this fragment's own arguments bundle, and the same bundle is then set
        // on the preview fragment, so it gets these values plus everything else this screen was
        // given.
        getArguments().putString("homework_type", "homework_type_package");
        getArguments().putString("subject_type", "1");
        // getAssignReviewType maps review types 1, 2 and 3 to "305", "306" and "307"; any other
        // type puts null.
        getArguments().putString("homework_assign_review_type", getAssignReviewType(reviewQuestionType.type));
        getArguments().putString("group_name", "");
        PreviewAndEditQuestionFragment fragment = newFragment(
                getActivity(), PreviewAndEditQuestionFragment.class);
        fragment.setArguments(getArguments());
        showFragment(fragment);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // Action 10 fetches the textbook list for getBookType() and returns it for onGet to store.
        if (action == 10) {
            String url = OnlineServices.getJiaocaiByTypeUrl(getBookType());
            DataAcquirer<OnlineBookInfo> schoolTextBookAcquirer = new DataAcquirer<OnlineBookInfo>();
            OnlineBookInfo result = schoolTextBookAcquirer.get(url, new OnlineBookInfo());
            return result;
        } else if (action == 2) {
            // For term review the second parameter is 1 for type 2 and 2 for other types, and
            // objects[1] is the volume number that onBookChanged derived from the book.
            String url = OnlineServices.getChineseReviewTermPackageListUrl((String) objects[0], reviewQuestionType.type == 2 ? 1 : 2,
                    (int) objects[1]);

            // Unit review uses a different request built from objects[0] alone and parses into
            // ChinesePackageInfo, so onGet has to cast with the same type check.
            if (reviewQuestionType.type == 1) {
                String courseUrl = OnlineServices.getChineseReviewUnitPackageListUrl((String) objects[0]);
                DataAcquirer<ChinesePackageInfo> schoolTextBookAcquirer = new DataAcquirer<ChinesePackageInfo>();
                ChinesePackageInfo result = schoolTextBookAcquirer.get(courseUrl, new ChinesePackageInfo());
                return result;
            } else {
                DataAcquirer<OnlineChiReviewPackageInfo> schoolTextBookAcquirer = new DataAcquirer<OnlineChiReviewPackageInfo>();
                OnlineChiReviewPackageInfo result = schoolTextBookAcquirer.get(url, new OnlineChiReviewPackageInfo());
                return result;
            }
        }
        // Any other action is left to the base class.
        return super.onProcess(action, type, objects);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);
        if (action == 10) {
            OnlineBookInfo bookInfo = (OnlineBookInfo) result;
            // The books are stored under the review type's name, the same key that getBookByCode
            // uses in onViewCreatedImpl and in the delayed step below.
            homeworkService.saveBooks(bookInfo.bookItems, GradeBookUtils.getReviewTypeName(reviewQuestionType.type));
            // After 500 ms on the UI thread the book is read back; if the service has none under
            // that key, nothing further loads.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem item = homeworkService.getBookByCode(GradeBookUtils.getReviewTypeName(reviewQuestionType.type));
                    if (item != null) {
                        if (TextUtils.isEmpty(item.volume)){
                            if(TextUtils.equals(subjectType,"10")){
                                item.volume="下";
                            }else{
                                item.volume="上";
                            }
                        }
                        onBookChanged(item, false);
                    }
                }
            }, 500);
        } else if (action == 2) {
            // The cast follows the type-dependent choice of result class in onProcess.
            if (reviewQuestionType.type == 1) {
                ChinesePackageInfo chinesePackageInfo = (ChinesePackageInfo) result;
                showCourses(chinesePackageInfo.courses, chinesePackageInfo.tabOrder);
            } else {
                OnlineChiReviewPackageInfo onlineChiReviewPackageInfo = (OnlineChiReviewPackageInfo) result;
                showSingleCourse(onlineChiReviewPackageInfo.course);
            }
            // currentBook was set before the request went out, so the book shown and titled is the
            // one these packages were loaded for.
            selectedBook = currentBook;
            showSelectedBook(selectedBook);
            homeworkService.updateBookTitle(selectedBook, GradeBookUtils.getReviewTypeName(reviewQuestionType.type));
        }
    }


    /**
     * Serves pages and titles straight from the fragments and titles lists, so those lists must be
     * changed before notifyDataSetChanged is called or a new adapter is set.
     */
    private class CourseAdapter extends FragmentStatePagerAdapter {

        public CourseAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 返回POSITION_NONE，刷新数据时重建所有页面
            return POSITION_NONE;
        }
    }

    /**
     * Builds a new navigator from the current titles and binds it to the pager, so it must run
     * after the lists are refilled.
     */
    private void setupNavigator() {
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_4f6171));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.default_blue));
                LogUtil.d(TAG, position + "=========title == " + titles.get(position));
                simplePagerTitleView.setText(titles.get(position));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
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
        });
        magicIndicator.setNavigator(commonNavigator);

        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // Dividers between the tab titles are set only on API 14 and above.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerPadding(UIUtils.dip2px(12));
            titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.line_vertical_gray));
        }
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Looks for the first tab titled "精选练习", stores its index and returns, so the visibility
        // step below runs only when no such tab exists.
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View childView = titleContainer.getChildAt(i);
            if (childView instanceof SimplePagerTitleView) {
                if (TextUtils.equals(((SimplePagerTitleView) childView).getText(), "精选练习")) {

                    practiceTabIndex = i;

                    final SimplePagerTitleView pagerTitleView = (SimplePagerTitleView) childView;
                    pagerTitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                        }
                    });
                    return;
                }
            }
        }

        // For unit review with at least one tab the indicator is made visible; other cases keep
        // whatever visibility it already has.
        if (reviewQuestionType.type == 1 && titles.size() > 0) {
            magicIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards count changes from the homework service to the bottom bar.
     */
    private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int counts) {
            updateSelectedCount(counts);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 显示课程列表
     *
     * @param courseList
     * @param tabArray   需要显示的tab
     */
    private void showCourses(List<OnlineCourseTree.Course> courseList, int[] tabArray) {
        // A null list returns at once, so the previous pages and titles stay and no empty view is
        // shown.
        if (courseList == null) {
            return;
        }

        List<OnlineCourseTree.Course> viewCourseList = new ArrayList<OnlineCourseTree.Course>();
        // Without tabArray every course is kept in the order received, empty ones included; with
        // it, courses are grouped in tabArray order and only those with packages are kept, so {8,
        // 1} puts type 8 courses before type 1 courses, and a repeated value adds matching courses
        // again.
        if (tabArray == null) {
            for (OnlineCourseTree.Course course : courseList) {
                viewCourseList.add(course);
            }
        } else {
            for (int i = 0; i < tabArray.length; i++) {
                for (OnlineCourseTree.Course course : courseList) {
                    if (course.packages.size() > 0) {
                        if (course.showType == tabArray[i]) {
                            viewCourseList.add(course);
                        }
                    }
                }
            }
        }

        fragments.clear();
        titles.clear();
        // Only type 8 (reading) and type 1 get a page, and only those add a title. The
        // indicator is built from titles, while the pager is built from fragments.
        for (OnlineCourseTree.Course course : viewCourseList) {
            switch (course.showType) {
                case 8://阅读理解
                    ChReadingPackageFragment chReadingPackageFragment = newFragment(
                            getActivity(), ChReadingPackageFragment.class);
                    // Every page is given this fragment's same arguments bundle.
                    chReadingPackageFragment.setArguments(getArguments());
                    chReadingPackageFragment.setAnimationType(AnimType.ANIM_NONE);
                    chReadingPackageFragment.course = course;
                    chReadingPackageFragment.reviewMode = true;
                    fragments.add(chReadingPackageFragment);
                    titles.add(course.name);
                    break;
                case 1:
                    TypeChiPackageFragment typeChiPackageFragment = newFragment(
                            getActivity(), TypeChiPackageFragment.class);
                    typeChiPackageFragment.setArguments(getArguments());
                    typeChiPackageFragment.setAnimationType(AnimType.ANIM_NONE);
                    typeChiPackageFragment.course = course;
                    typeChiPackageFragment.reviewMode = true;
                    fragments.add(typeChiPackageFragment);
                    titles.add(course.name);
                    break;
            }
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
        // lists.
        courseAdapter.notifyDataSetChanged();

        setupNavigator();

        // The list is empty when no kept course has showType 8 or 1.
        if (courseAdapter.getCount() == 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
        }
    }

    /**
     * 显示单课程列表
     *
     * @param course
     */
    private void showSingleCourse(OnlineCourseTree.Course course) {
        // Always shows exactly one tab, "基础训练", holding the whole course as one page.
        fragments.clear();
        titles.clear();
        TypeChiPackageFragment typeChiPackageFragment = newFragment(
                getActivity(), TypeChiPackageFragment.class);
        typeChiPackageFragment.setArguments(getArguments());
        typeChiPackageFragment.setAnimationType(AnimType.ANIM_NONE);
        typeChiPackageFragment.course = course;
        typeChiPackageFragment.showEmpty = true;
        typeChiPackageFragment.reviewMode = true;

        fragments.add(typeChiPackageFragment);
        titles.add("基础训练");

        // A new adapter is set rather than notifying the old one, so the pager drops its previous
        // pages.
        courseAdapter = new CourseAdapter(getChildFragmentManager());
        viewPager.setAdapter(courseAdapter);

        setupNavigator();

        if (courseAdapter.getCount() == 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
        }
    }

    @Override
    public void onBookChanged(BookItem bookItem, boolean needLocalSave) {
        super.onBookChanged(bookItem, needLocalSave);
        // Set before the request so that onGet can show and title this book when the packages
        // arrive.
        currentBook = bookItem;

        // The volume must be non-null here; "上" sends 1 and any other value sends 2, so "下" gives
        // 2.
        loadData(2, 1,
                bookItem.bookId, bookItem.volume.equals("上") ? 1 : 2);
        // Refreshes the bottom bar, which reads the real count from the service.
        updateSelectedCount(0);
    }

    private String getAssignReviewType(int reviewQuestionType) {
        String assignReviewType = null;

        switch (reviewQuestionType) {
            case 1:
                assignReviewType = "305";
                break;
            case 2:
                assignReviewType = "306";
                break;
            case 3:
                assignReviewType = "307";
                break;
        }
        return assignReviewType;
    }

    @Override
    public boolean shouldClearOnDestroy() {
        // Unit review returns false here and skips clearHomeworkData and the finish confirmation
        // below; other review types keep the base behaviour.
        if (reviewQuestionType.type == 1) {
            return false;
        }
        return super.shouldClearOnDestroy();
    }

    @Override
    public void clearHomeworkData() {
        if (reviewQuestionType.type == 1) {
            return;
        }
        super.clearHomeworkData();
    }

    @Override
    public boolean shouldConfirmFinish() {
        if (reviewQuestionType.type == 1) {
            return false;
        }
        return super.shouldConfirmFinish();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the listener added in onCreateImpl so the service stops calling into this
        // fragment after it is destroyed.
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }
}

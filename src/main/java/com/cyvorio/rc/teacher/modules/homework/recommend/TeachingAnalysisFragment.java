/*
 * Shows a teacher's online diagnosis of a class's practice work, either at once from a result
 * passed in the arguments or after fetching it by task id. With from_main_recommend set,
 * showResultDirectly draws the passed result. Otherwise the check list and result block are hidden
 * and loadDefaultData(2) starts a load whose request is built in onProcess. That load's outcome is
 * handled in onGet or onFail, which show the result for resultState 1 and close the screen for
 * state 0 or failure. buildResultCategories files each diagnosis item under one of three role
 * sections with a chart chosen by item type, and bindResultSummary feeds the headline numbers to
 * checkingView. Package-visible fields such as checkingView, checkItems, scrollAdapter, the three
 * status bars, fromMainRecommend and resultInfo are read and changed by
 * StepAnimationUpdateListener, so both classes share this state.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.CheckItemInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDiagnosisResultInfo;
import com.cyvorio.rc.teacher.modules.beans.RankItem;
import com.cyvorio.rc.teacher.modules.homework.adapter.ScrollTextAdapter;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkFragmentNew;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.BarChart;
import com.cyvorio.rc.teacher.widgets.HorizontalChartView;
import com.cyvorio.rc.teacher.widgets.MultiPhoto;
import com.cyvorio.rc.teacher.widgets.ProcessComparisonView2;
import com.cyvorio.rc.teacher.widgets.RadarChart;
import com.cyvorio.rc.teacher.widgets.VerticalChartView;
import com.cyvorio.rc.teacher.widgets.loading.CheckingLoadingView;
import com.cyvorio.rc.teacher.widgets.loading.StatusLoadingProgressbar;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks on the bottom button itself. The back icon and each result row get their own
 * anonymous listeners.
 */
public class TeachingAnalysisFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * This field is package-private because StepAnimationUpdateListener drives its progress, and
     * it also shows the score summary bound in bindResultSummary.
     */
    CheckingLoadingView checkingView;
    private ListView processList;
    /**
     * Shared with StepAnimationUpdateListener and nextScrollListener. Both of them change
     * checkItems and then call notifyDataSetChanged on this adapter.
     */
    ScrollTextAdapter scrollAdapter;
    private View checkItemLayout;
    /**
     * These three bars are finished by StepAnimationUpdateListener at progress 30, 60 and 95.
     */
    StatusLoadingProgressbar publishState;
    StatusLoadingProgressbar submitState;
    StatusLoadingProgressbar conditionState;
    private View resultLayout;
    private RelativeLayout headLayout;
    private TextView resultCountText;
    /**
     * Holds one entry per loadingMessages string, in the same order. Status 0 means pending and 1
     * means reached. The same list object is handed to the adapter, so changes made here show
     * after a notify.
     */
    List<CheckItemInfo> checkItems;

    private TextView bottomButton;

    //class_name,section_name
    private String className, sectionName, sectionId, jiaocaiId, classId, taskId;
    /**
     * Picks the entry path in onViewCreatedImpl and in the posted work of
     * StepAnimationUpdateListener. It is false when there are no arguments.
     */
    boolean fromMainRecommend;

    /**
     * Filled from the "result" argument or replaced in onGet. It may stay null, so the methods
     * that read it either check it first or run only after a non-null check.
     */
    OnlineDiagnosisResultInfo resultInfo;

    private RelativeLayout rootLayout;
    private AppBarLayout appBarLayout;
    private NestedScrollView scrollView;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout resultItemLayout;
    private ImageView backButton;
    private TextView titleText;

    /**
     * Built once in onViewCreatedImpl and played together in showResultState. They are cancelled
     * in finish if they were created.
     */
    private ObjectAnimator checkStatusAnimator, scrollAnimator, resultAnimator;
    /**
     * percentAnimator is created only in startPercentAnimation, so it stays null when the score
     * did not rise.
     */
    private ValueAnimator percentAnimator, stepAnimator;

    /**
     * Set in onCreateImpl. finish uses it to report how many whole seconds the screen was open.
     */
    private long startTime;

    /**
     * Indexed by item.state, with a valid range of 0 to 3. This array must keep the same length
     * and order as labelColors, because buildResultCategories reads both with the same index.
     */
    int[] labelBackgroundIds = new int[]{
            R.drawable.bg_label_diagnosis_ff706e,
            R.drawable.bg_label_diagnosis_ffb800,
            R.drawable.bg_label_diagnosis_7ed221,
            R.drawable.bg_label_diagnosis_17abf2};
    int[] labelColors = new int[]{
            Color.parseColor("#ff706e"),
            Color.parseColor("#ffb800"),
            Color.parseColor("#7ed221"),
            Color.parseColor("#17abf2")};
    /**
     * Same entries as labelBackgroundIds with the second and third swapped. This pair is used for
     * item types 1, 2 and 5.
     */
    int[] labelBackgroundIdsAlt = new int[]{
            R.drawable.bg_label_diagnosis_ff706e,
            R.drawable.bg_label_diagnosis_7ed221,
            R.drawable.bg_label_diagnosis_ffb800,
            R.drawable.bg_label_diagnosis_17abf2};
    /**
     * Parallel to labelBackgroundIdsAlt. It is also passed as the palette to the type 1 and type 5
     * charts.
     */
    int[] labelColorsAlt = new int[]{
            Color.parseColor("#ff706e"),
            Color.parseColor("#7ed221"),
            Color.parseColor("#ffb800"),
            Color.parseColor("#17abf2")};

    /**
     * Each string becomes one check item in initCheckItems, and the array order is the order the
     * list walks through.
     */
    private static String[] loadingMessages = new String[]{
            "正在分析布置练习次数",
            "正在分析平均每份练习题量",
            "正在分析练习提交率",
            "正在分析练习正确率",
            "正在分析练习耗时",
            "正在分析订正完成率",
            "正在分析知识技能",
            "正在分析数学思考",
            "正在分析问题解决"
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Taken before any loading, so the time that finish reports includes fetching and
        // animation.
        startTime = System.currentTimeMillis();

        // With no arguments, every id stays null and fromMainRecommend stays false. The screen
        // then takes the fetch path with a null taskId.
        if (getArguments() != null) {
            className = getArguments().getString("class_name");
            sectionName = getArguments().getString("section_name");
            sectionId = getArguments().getString("section_id");
            jiaocaiId = getArguments().getString("jiaocai_id");
            classId = getArguments().getString("class_id");
            taskId = getArguments().getString("task_id");
            fromMainRecommend = getArguments().getBoolean("from_main_recommend");

            // A passed result takes priority over the separate class_name and section_name
            // arguments for those two names.
            resultInfo = (OnlineDiagnosisResultInfo) getArguments().getSerializable("result");
            if (resultInfo != null) {
                className = resultInfo.className;
                sectionName = resultInfo.sectionName;
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_teaching_analysis, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeachingAnalysisFragment.this.finish();
            }
        });
        checkingView = (CheckingLoadingView) view.findViewById(R.id.check_status);
        // When the checking view reports its animation has ended, the screen is resized and moved
        // to the result layout.
        checkingView.setAnimationEndListener(animationEndListener);
        processList = (ListView) view.findViewById(R.id.process_loading);
        // Disabled so the user cannot scroll or tap the list while it advances on its own.
        processList.setEnabled(false);
        checkItemLayout = view.findViewById(R.id.check_item_layout);
        publishState = (StatusLoadingProgressbar) view.findViewById(R.id.publish_state);
        submitState = (StatusLoadingProgressbar) view.findViewById(R.id.submit_state);
        conditionState = (StatusLoadingProgressbar) view.findViewById(R.id.condition_state);
        resultLayout = view.findViewById(R.id.check_result_layout);
        resultCountText = (TextView) view.findViewById(R.id.check_result_count);
        titleText = (TextView) view.findViewById(R.id.iv_title);
        bottomButton = (TextView) view.findViewById(R.id.tv_bottom_btn);
        bottomButton.setOnClickListener(this);

        rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.check_bg_layout);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.analysis_coordianterLayout);
        scrollView = (NestedScrollView) view.findViewById(R.id.analysisScrollView);
        resultItemLayout = (LinearLayout) view.findViewById(R.id.check_result_item_layout);

        // Only the start and end offsets and linear interpolation are set here. The shared 500 ms
        // duration is set on the AnimatorSet in showResultState.
        checkStatusAnimator = ObjectAnimator.ofFloat(checkingView, "translationY", 0, -50);
        checkStatusAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator = ObjectAnimator.ofFloat(scrollView, "translationY", 0, -160);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        resultAnimator = ObjectAnimator.ofFloat(resultLayout, "translationY", 0, -160);
        resultAnimator.setInterpolator(new LinearInterpolator());

        // The adapter must exist before initCheckItems runs, because that method hands it the
        // items and the scroll listener.
        scrollAdapter = new ScrollTextAdapter(getActivity());
        initCheckItems();
        processList.setAdapter(scrollAdapter);
        // On the fetch path everything except the checking view is hidden until onGet decides what
        // to show.
        if (fromMainRecommend) {
            showResultDirectly();
        } else {
            processList.setVisibility(View.GONE);
            checkItemLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            loadDefaultData(2);
        }

    }

    /**
     * Forces a 220 dp square. It is applied on both paths before the result is shown, so the
     * summary always sits in a view of the same size.
     */
    private void resizeCheckingView() {
        ViewGroup.LayoutParams layoutParams = checkingView.getLayoutParams();
        layoutParams.width = UIUtils.dip2px(220);
        layoutParams.height = UIUtils.dip2px(220);
        checkingView.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the list from scratch with every item pending (status 0). For example, the nine
     * messages give nine items at positions 0 to 8.
     */
    private void initCheckItems() {
        checkItems = (new ArrayList<CheckItemInfo>());
        for (String loadingMessage : loadingMessages) {
            CheckItemInfo itemInfo = new CheckItemInfo();
            itemInfo.text = loadingMessage;
            itemInfo.status = 0;
            checkItems.add(itemInfo);
        }
        scrollAdapter.setItems(checkItems);
        scrollAdapter.setNextScrollListener(nextScrollListener);
    }

    /**
     * Runs the resize before showResultState, so the view is at its final size when the slide-up
     * starts.
     */
    private CheckingLoadingView.AnimationEndListener animationEndListener = new CheckingLoadingView.AnimationEndListener() {
        @Override
        public void onAnimationEnd() {
            resizeCheckingView();
            showResultState();
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onClick(View v) {
        // Does nothing until a result exists. It then stores a preference of "3", opens
        // RecommendHomeworkFragmentNew with RECOMMEND_FROM 3 and the class and textbook ids, and
        // logs two events.
        if (v.getId() == R.id.tv_bottom_btn) {
            if (resultInfo != null) {
                PreferencesController.putString("type_recommend_from", "3");
                Bundle bundle = new Bundle();
                bundle.putString("class_id", classId);
                bundle.putString("class_name", className);
                bundle.putInt("RECOMMEND_FROM", 3);
                bundle.putString("section_id", sectionId);
                bundle.putString("jiaocai_id", jiaocaiId);
                showFragment(RecommendHomeworkFragmentNew.class, bundle);
                BoxLogUtils.logEvent("600343");
                BoxLogUtils.logEvent("hzxx122");
            }
        }
    }

    @Override
    public void onPreAction(int action, int loadingType) {
        // Hides the shared loading view, so nothing covers the screen while the fetch runs.
        LoadingView loadingView = getLoadingView();
        loadingView.setVisibility(View.GONE);

    }

    @Override
    public BaseObject onProcess(int action, int loadingType, Object... arg) {

        // The request URL is built only from taskId. The returned object is the parsed
        // OnlineDiagnosisResultInfo that onGet receives.
        String url = OnlineServices.getLearningDiagnosisResultUrl(taskId);
        DataAcquirer<OnlineDiagnosisResultInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new OnlineDiagnosisResultInfo());

    }

    @Override
    public void onGet(int action, int loadingType, BaseObject result, Object... arg) {
        super.onGet(action, loadingType, result, arg);

        // Replaces any result passed in the arguments. State 0 or a null result closes the screen
        // with a toast, state 1 shows the result, and any other state leaves the screen as it is.
        resultInfo = (OnlineDiagnosisResultInfo) result;
        if (resultInfo != null) {
            if (resultInfo.resultState == 0) {
                ToastUtil.showToast(getActivity(), "暂无分析结果", true);
                finish();
            } else if (resultInfo.resultState == 1) {
                showResultDirectly();
            }
        } else {
            ToastUtil.showToast(getActivity(), "暂无分析结果", true);
            finish();
        }
    }

    @Override
    public void onFail(int action, int loadingType, BaseObject result, Object... arg) {
        super.onFail(action, loadingType, result, arg);
        // Every failure has the same outcome as an empty result: a toast and then the screen
        // closes.
        ToastUtil.showToast(getActivity(), "暂无分析结果", true);
        finish();
    }

    private void showResultDirectly() {

        // A null result leaves the screen unchanged.
        if (resultInfo != null) {

            buildResultCategories(resultInfo);
            bindResultSummary(resultInfo);
            resizeCheckingView();
            // A positive rise since last time selects step seven and counts the score up. A rise
            // of zero or less selects step six with no count-up animation.
            if (resultInfo.overLasttimeScore > 0) {
                checkingView.setStepSeven(3);
                startPercentAnimation();
            } else {
                checkingView.setStepSix(3);
            }

            rootLayout.setBackgroundResource(R.drawable.teaching_analysis_result_bg);
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            headLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            // resultLayout stays hidden on this path, unlike showResultState, which makes it
            // visible.
            processList.setVisibility(View.GONE);
            checkItemLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            // Both entry paths end at the same resting offsets: the checking view sits 50 units
            // up, and the result block and scroll view sit 160 up, matching the end values of the
            // animators built in onViewCreatedImpl.
            checkingView.setTranslationY(-50);
            resultLayout.setTranslationY(-160);
            bottomButton.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            scrollView.setTranslationY(-160);
        }
    }

    void startPercentAnimation() {
        // Counts from the previous score up to the current one. For example, score 80 with a rise
        // of 5 animates from 75 to 80. This is reached only from showResultDirectly after both the
        // null check and the positive-rise check.
        percentAnimator = ValueAnimator.ofFloat(resultInfo.score - resultInfo.overLasttimeScore, resultInfo.score);
        percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                checkingView.setProgress(value.intValue());
            }
        });
        // The duration is 100 ms for each point of rise, so a rise of 5 takes 500 ms.
        percentAnimator.setDuration(resultInfo.overLasttimeScore * 100);
        percentAnimator.start();
    }

    private void showResultState() {
        // The three slides start together and end at -50 for the checking view and -160 for the
        // scroll view and result block.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(checkStatusAnimator).with(scrollAnimator).with(resultAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
        rootLayout.setBackgroundResource(R.drawable.teaching_analysis_result_bg);
        headLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        appBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        processList.setVisibility(View.GONE);
        checkItemLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);

        bottomButton.setVisibility(View.VISIBLE);
    }

    /**
     * A null result is ignored. The "up" flag comes from score > 0, not from the rise value passed
     * to setUpScore.
     */
    void bindResultSummary(OnlineDiagnosisResultInfo resultInfo) {
        if (resultInfo == null) {
            return;
        }
        checkingView.setOverPercent(resultInfo.overAreaPercent);
        checkingView.setUpScore(resultInfo.overLasttimeScore);
        checkingView.setScore(resultInfo.score);
        checkingView.setIsUp(resultInfo.score > 0);
        checkingView.setLocal(resultInfo.cityName);
        // The count is shown with a fixed suffix. For example, noticeNum 3 displays as "3项问题".
        resultCountText.setText(resultInfo.noticeNum + "项问题");
    }

    /**
     * Safe to call twice, for example from both StepAnimationUpdateListener and
     * showResultDirectly, because the container is emptied first. It returns early when detached,
     * since inflating needs an activity.
     */
    void buildResultCategories(OnlineDiagnosisResultInfo resultInfo) {
        if (resultInfo == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        resultItemLayout.removeAllViews();
        // The three sections are added in a fixed order: teacher, student, then analysis. Items
        // are filed into them by role below.
        View teacherCategory = View.inflate(getActivity(), R.layout.item_diagnosis_result_category, null);
        resultItemLayout.addView(teacherCategory);
        View studentCategory = View.inflate(getActivity(), R.layout.item_diagnosis_result_category, null);
        resultItemLayout.addView(studentCategory);
        View analysisCategory = View.inflate(getActivity(), R.layout.item_diagnosis_result_category, null);
        resultItemLayout.addView(analysisCategory);

        ImageView teacherImg = (ImageView) teacherCategory.findViewById(R.id.category_img);
        TextView teacherName = (TextView) teacherCategory.findViewById(R.id.category_name);
        LinearLayout teacherItemLayout = (LinearLayout) teacherCategory.findViewById(R.id.category_layout);
        ImageView studentImg = (ImageView) studentCategory.findViewById(R.id.category_img);
        TextView studentName = (TextView) studentCategory.findViewById(R.id.category_name);
        LinearLayout studentItemLayout = (LinearLayout) studentCategory.findViewById(R.id.category_layout);
        ImageView analysisImg = (ImageView) analysisCategory.findViewById(R.id.category_img);
        TextView analysisName = (TextView) analysisCategory.findViewById(R.id.category_name);
        LinearLayout analysisItemLayout = (LinearLayout) analysisCategory.findViewById(R.id.category_layout);
        teacherImg.setImageResource(R.drawable.icon_diagnosis_result_teacher);
        studentImg.setImageResource(R.drawable.icon_diagnosis_result_student);
        analysisImg.setImageResource(R.drawable.icon_diagnosis_result_analysis);
        teacherName.setText("教师布置情况分析");
        studentName.setText("学生提交情况分析");
        analysisName.setText("整体学情深度挖掘");

        for (int i = 0; i < resultInfo.items.size(); i++) {
            OnlineDiagnosisResultInfo.DiagnosisItem item = resultInfo.items.get(i);
            View itemDetail = View.inflate(getActivity(), R.layout.item_diagnosis_result_detail, null);
            TextView title = (TextView) itemDetail.findViewById(R.id.title);
            TextView state = (TextView) itemDetail.findViewById(R.id.state);
            ImageView expend = (ImageView) itemDetail.findViewById(R.id.expand);
            View titleLayout = itemDetail.findViewById(R.id.title_layout);
            View divider = itemDetail.findViewById(R.id.divider);
            View placeHolder = itemDetail.findViewById(R.id.place_holder);
            View rankLayout = itemDetail.findViewById(R.id.rank_layout);
            TextView rankHint = (TextView) itemDetail.findViewById(R.id.rank_hint);
            MultiPhoto rankPhoto = (MultiPhoto) itemDetail.findViewById(R.id.photo_hint);
            LinearLayout content = (LinearLayout) itemDetail.findViewById(R.id.detail_layout);
            // Inserted at index 0 so the chart sits above the conclusion and suggestion rows in
            // the detail layout.
            View divider2 = createDetailChart(item);
            content.addView(divider2, 0);
            TextView conclusion = (TextView) itemDetail.findViewById(R.id.conclusion);
            TextView suggest = (TextView) itemDetail.findViewById(R.id.suggest);
            title.setText(getItemTitle(item));
            // The state label is shown only when its index fits both the state name list and the
            // label arrays. For example, state 4 fails the length-4 check and the label becomes
            // invisible while still taking up space.
            if (item.state >= 0 && item.state < item.chartData.stateNames.size() && item.state < labelBackgroundIds.length) {
                state.setText(item.chartData.stateNames.get(item.state));
                // Types 5, 2 and 1 use the swapped palette. For example, state 1 on a type 3 item
                // takes labelBackgroundIds[1], while state 1 on a type 5 item takes
                // labelBackgroundIdsAlt[1].
                state.setBackgroundResource(item.type == 5 || item.type == 2 || item.type == 1 ? labelBackgroundIdsAlt[item.state] : labelBackgroundIds[item.state]);
                state.setTextColor(item.type == 5 || item.type == 2 || item.type == 1 ? labelColorsAlt[item.state] : labelColors[item.state]);
            } else {
                state.setVisibility(View.INVISIBLE);
            }

            // boldHeadText styles the first two characters, which here are the two-character
            // heading placed before the spaces.
            conclusion.setText(boldHeadText("结论  " + item.conclusion));
            suggest.setText(boldHeadText("建议  " + item.suggest));
            // Roles 0, 1 and 2 map to the teacher, student and analysis sections. An item with any
            // other role is inflated but never added, so it is not shown.
            if (item.role == 0) {
                teacherItemLayout.addView(itemDetail);
            } else if (item.role == 1) {
                studentItemLayout.addView(itemDetail);
                // Only student items get the rank row, with a hint and the photos of the ranked
                // entries.
                rankLayout.setVisibility(View.VISIBLE);
                rankHint.setText(getRankHint(item));
                rankPhoto.setPhotoUrls(getRankNames(item)).showPhotos();
                rankLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the click by item type, then opens DiagnosisRankFragment with the
                        // whole item passed under "diagnosisItem".
                        logRankClick(item.type);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("diagnosisItem", item);
                        DiagnosisRankFragment fragment = BaseUIFragment.newFragment(getActivity(), DiagnosisRankFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                });
            } else if (item.role == 2) {
                analysisItemLayout.addView(itemDetail);
            }

            // The last item in a group hides its divider and shows a placeholder instead.
            if (item.isLast) {
                divider.setVisibility(View.GONE);
                placeHolder.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                placeHolder.setVisibility(View.GONE);
            }
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the current visibility, so it behaves correctly whatever
                    // state the layout starts in. A divider is shown only when collapsed and never
                    // below the last item.
                    if (content.getVisibility() == View.VISIBLE) {
                        content.setVisibility(View.GONE);
                        expend.setImageResource(R.drawable.title_more_down);
                        if (!item.isLast) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        // State 1 is logged on collapse and 0 on expand.
                        logStateChange(item.type, 1);
                    } else {
                        content.setVisibility(View.VISIBLE);
                        expend.setImageResource(R.drawable.title_more_up);
                        divider.setVisibility(View.GONE);
                        logStateChange(item.type, 0);
                    }
                }
            });
        }
    }

    private void logRankClick(int type) {
        // Only item types 3 to 6 log a rank click, and any other type logs nothing.
        if (type == 3) {
            BoxLogUtils.logEvent("600345");
        } else if (type == 4) {
            BoxLogUtils.logEvent("600347");
        } else if (type == 5) {
            BoxLogUtils.logEvent("600349");
        } else if (type == 6) {
            BoxLogUtils.logEvent("600351");
        }
    }

    /**
     * Types 1 to 9 each map to their own event with the given state. Any other type logs nothing.
     */
    private void logStateChange(int type, int state) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("state", String.valueOf(state));
        if (type == 1) {
            BoxLogUtils.logEventWithParams("600334", hashMap, false);
        } else if (type == 2) {
            BoxLogUtils.logEventWithParams("600335", hashMap, false);
        } else if (type == 3) {
            BoxLogUtils.logEventWithParams("600336", hashMap, false);
        } else if (type == 4) {
            BoxLogUtils.logEventWithParams("600337", hashMap, false);
        } else if (type == 5) {
            BoxLogUtils.logEventWithParams("600338", hashMap, false);
        } else if (type == 6) {
            BoxLogUtils.logEventWithParams("600339", hashMap, false);
        } else if (type == 7) {
            BoxLogUtils.logEventWithParams("600340", hashMap, false);
        } else if (type == 8) {
            BoxLogUtils.logEventWithParams("600341", hashMap, false);
        } else if (type == 9) {
            BoxLogUtils.logEventWithParams("600342", hashMap, false);
        }
    }

    private String getItemTitle(OnlineDiagnosisResultInfo.DiagnosisItem item) {
        // Types 3 and 6 both show selfRate. For example, type 2 with selfQuestionNum 12 shows the
        // title, then " : 12", then the unit for that type. Types outside 1 to 6 show the bare
        // title.
        return item.type == 1 ? item.title + " : " + item.selfAssignmentNum + "次" :
                item.type == 2 ? item.title + " : " + item.selfQuestionNum + "道" :
                        item.type == 3 ? item.title + " : " + item.selfRate + "%" :
                                item.type == 4 ? item.title + " : " + item.selfRightNum + "%" :
                                        item.type == 5 ? item.title + " : " + item.selfSpendTime + "分钟" :
                                                item.type == 6 ? item.title + " : " + item.selfRate + "%" :
                                                        item.title;
    }

    private SpannableString boldHeadText(String origin) {
        SpannableString result = new SpannableString(origin);
        // The span covers positions 0 to 2, so the input must be at least two characters long or
        // setSpan throws.
        result.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    private ArrayList<String> getRankNames(OnlineDiagnosisResultInfo.DiagnosisItem item) {
        ArrayList<String> names = new ArrayList<String>();
        // Collects each rank item's headPhoto in list order, for MultiPhoto.setPhotoUrls.
        for (RankItem rankItem : item.rankItems) {
            names.add(rankItem.headPhoto);
        }
        return names;
    }

    private String getRankHint(OnlineDiagnosisResultInfo.DiagnosisItem item) {
        // Types 3 to 6 get their own hint text, and every other type keeps the default.
        String hint = "查看排行";
        if (item.type == 6) {
            hint = "查看本班订正完成率排行";
        } else if (item.type == 5) {
            hint = "查看本班练习耗时排行";
        } else if (item.type == 3) {
            hint = "查看本班个人提交率排行";
        } else if (item.type == 4) {
            hint = "查看本班正确率排行";
        }
        return hint;
    }


    /**
     * Builds the chart shown at the top of an item's details, chosen by item type. In layout
     * params, -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The city and class legends read the
     * resultInfo field, not the item.
     */
    private View createDetailChart(OnlineDiagnosisResultInfo.DiagnosisItem item) {
        if (item.type == 2) {
            BarChart divider = new BarChart(getActivity());
            // The height grows with the number of labels. For example, 3 titles give 40 + 32 × 3 =
            // 136 dp.
            divider.setLayoutParams(new LinearLayout.LayoutParams(-1, UIUtils.dip2px(40 + 32 * item.chartData.titles.size())));
            divider.setLeftOffset(UIUtils.dip2px(69))
                    .setMaxValue((float) item.chartData.maxValue)
                    .setLabels(item.chartData.titles)
                    .setSecondaryValues(item.chartData.areaValues)
                    .setPrimaryValues(item.chartData.selfValues)
                    .setLocalLabel(resultInfo.cityName + "平均")
                    .setOwnLabel(resultInfo.className)
                    .refresh();
            return divider;
        } else if (item.type == 1) {
            ProcessComparisonView2 tableView = new ProcessComparisonView2(getContext());
            tableView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            // Types 1 and 5 pass the swapped palette, and types 4 and 6 keep the view's own
            // colors. This matches the label colors picked in buildResultCategories.
            tableView.setColors(labelColorsAlt);
            tableView.setData(item.chartData.stateNames, item.chartData.stateValues, item.chartData.valueTexts, item.chartData.valueNumbers);
            return tableView;
        } else if (item.type == 6) {
            ProcessComparisonView2 tableView = new ProcessComparisonView2(getContext());
            tableView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            tableView.setData(item.chartData.stateNames, item.chartData.stateValues, item.chartData.valueTexts, item.chartData.valueNumbers);
            return tableView;
        } else if (item.type == 5) {
            ProcessComparisonView2 tableView = new ProcessComparisonView2(getContext());
            tableView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            tableView.setColors(labelColorsAlt);
            tableView.setData(item.chartData.stateNames, item.chartData.stateValues, item.chartData.valueTexts, item.chartData.valueNumbers);
            return tableView;
        } else if (item.type == 3) {
            VerticalChartView tableView = new VerticalChartView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, UIUtils.dip2px(155));
            layoutParams.setMargins(UIUtils.dip2px(10), 0, UIUtils.dip2px(10), 0);
            tableView.setChartData(item.chartData.valueTexts, item.chartData.valueNumbers);
            tableView.setLayoutParams(layoutParams);
            return tableView;
        } else if (item.type == 4) {
            ProcessComparisonView2 tableView = new ProcessComparisonView2(getContext());
            tableView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            tableView.setData(item.chartData.stateNames, item.chartData.stateValues, item.chartData.valueTexts, item.chartData.valueNumbers);
            return tableView;
        } else if (item.type == 8) {
            RadarChart radarchart = new RadarChart(getActivity());
            radarchart.setLayoutParams(new LinearLayout.LayoutParams(UIUtils.dip2px(300), UIUtils.dip2px(265)));
            radarchart.setMaxValue(item.chartData.maxValue)
                    .setLabels(item.chartData.titles)
                    .setValues2(item.chartData.areaValues)
                    .setValues1(item.chartData.selfValues)
                    .setLegend2(resultInfo.cityName + "平均")
                    .setLegend1(resultInfo.className)
                    .refresh();
            return radarchart;

        } else if (item.type == 7) {
            BarChart divider = new BarChart(getActivity());
            divider.setLayoutParams(new LinearLayout.LayoutParams(-1, UIUtils.dip2px(40 + 32 * item.chartData.titles.size())));
            // Same bar chart as type 2, but with a wider left margin of 115 dp instead of 69 dp
            // for longer labels.
            divider.setLeftOffset(UIUtils.dip2px(115))
                    .setMaxValue((float) item.chartData.maxValue)
                    .setLabels(item.chartData.titles)
                    .setSecondaryValues(item.chartData.areaValues)
                    .setPrimaryValues(item.chartData.selfValues)
                    .setLocalLabel(resultInfo.cityName + "平均")
                    .setOwnLabel(resultInfo.className)
                    .refresh();
            return divider;
        } else if (item.type == 9) {
            HorizontalChartView tableView = new HorizontalChartView(getContext());
            // The height is 50 dp per own value. For example, 4 values give 200 dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, UIUtils.dip2px(50 * item.chartData.selfValues.size()));
            layoutParams.setMargins(UIUtils.dip2px(10), 0, UIUtils.dip2px(10), 0);
            tableView.setLayoutParams(layoutParams);
            tableView.setData(
                    item.chartData.valueTexts,
                    item.chartData.titles, item.chartData.selfValues, item.chartData.areaValues);
            return tableView;
        } else {
            // An unknown type returns an empty TextView, so the caller always has a view to
            // insert.
            return new TextView(getActivity());
        }
    }

    private ScrollTextAdapter.NextScrollListener nextScrollListener = new ScrollTextAdapter.NextScrollListener() {
        @Override
        public void onPositionReached(int position) {
            // Positions at or past the list size are ignored. For example, position 9 with nine
            // items does nothing.
            if (position < checkItems.size()) {
                processList.smoothScrollToPosition(position);
                checkItems.get(position).status = 1;
                scrollAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void finish() {
        // The base finish runs first. The elapsed-time event is then logged, and its choice
        // depends on whether the step animation is still running at that moment.
        super.finish();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The elapsed time is in whole seconds, counted from when the screen was created.
        hashMap.put("time", "" + (System.currentTimeMillis() - startTime) / 1000);
        if (stepAnimator != null && stepAnimator.isRunning()) {
            BoxLogUtils.logEventWithParams("600332", hashMap, false);
        } else {
            BoxLogUtils.logEventWithParams("600344", hashMap, false);
        }
        // Each animator that exists is cancelled, so no further update callbacks drive views after
        // the screen closes.
        if (stepAnimator != null) {
            stepAnimator.cancel();
        }
        if (checkStatusAnimator != null) {
            checkStatusAnimator.cancel();
        }

        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (resultAnimator != null) {
            resultAnimator.cancel();
        }
        if (percentAnimator != null) {
            percentAnimator.cancel();
        }
    }

    @Override
    protected Animation getAnimationOut() {
        // Before the fragment is initialised, no exit animation is used.
        if (!isInited()) {
            return null;
        }

        // Slides right by the view's own width, moving X from 0 to 1 relative to self with no
        // vertical move, over 300 ms.
        Animation animOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        animOut.setDuration(300);
        animOut.setInterpolator(new LinearInterpolator());
        return animOut;
    }

}

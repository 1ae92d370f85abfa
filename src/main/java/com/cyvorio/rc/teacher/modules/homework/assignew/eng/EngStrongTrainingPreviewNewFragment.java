/*
 * Shows a teacher a preview of generated English practice questions and lets them delete, re-level
 * or swap questions one at a time through a popup, or several at once in batch mode. It then hands
 * the final set on to class selection. After view setup, loadData registers a count listener with
 * the homework service and asks it for questions. Every load, including each improve, reduce or
 * same-kind replacement, comes back through questionLoadListener, which stores the result in
 * resultQuestion and refills the pinned-header list. Deletions are done locally on both the
 * adapter and resultQuestion, and the service's selected count drives the count label and closes
 * the page when it reaches zero. Batch mode is tracked only by the title bar's right-hand text,
 * which other handlers compare against.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceImpl;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.EngStrongTrainingNewAdapter;
import com.cyvorio.rc.teacher.modules.homework.multicourse.AddQuestionFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 英语习题训练的题目预览页面
 */
public class EngStrongTrainingPreviewNewFragment extends BaseUIFragment<UIFragmentHelper> {

    // 最多发布/选题数量
    private int maxSelectCount = 100;

    /**
     * Read from the fragment arguments in readArguments; they stay null and 0 when no arguments
     * were passed, and are forwarded as they are to the error feedback and class selection pages.
     */
    private String subjectType;
    private String homeworkType;
    private int homeworkAssignType;

    /**
     * Looked up from the activity in onCreateImpl under the same service name that loadData later
     * uses for homeworkService; the question calls in this class go through homeworkService.
     */
    private HomeworkService taskService;
    // 习题服务
    private HomeworkService homeworkService;

    /**
     * Filled in onViewCreatedImpl and initViews; rightTextView is the title bar's right-hand text,
     * whose current text doubles as the batch-mode flag.
     */
    private PinnedHeaderListView questionListView;
    private TextView tvSelectedNum;
    private TextView tvBtn;
    private TextView tvBtnNext;
    private TextView rightTextView;
    private View operatorLayout;
    private View bottomBtnLayout;
    private EngStrongTrainingNewAdapter questionAdapter;

    /**
     * Sends a named event with subjectType as its only parameter, so readArguments must have run
     * first; logBoxEvent below does the same through BoxLogUtils.
     */
    private void logEvent(String id) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("subject", subjectType);
        UmengUtils.logEvent(id, paramsMap);
    }

    private void logBoxEvent(String id) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("subject", subjectType);
        BoxLogUtils.logEventWithParams(id, paramsMap, false);
    }

    /**
     * 未执行任何操作
     */
    private static final int ACTION_NONE = -1;
    /**
     * 删除单个习题
     */
    private static final int ACTION_DELETE = 0;
    /**
     * 变难
     */
    private static final int ACTION_IMPROVE = 1;
    /**
     * 变易
     */
    private static final int ACTION_REDUCE = 2;
    /**
     * 同类替换
     */
    private static final int ACTION_UPDATE = 3;
    /**
     * 报错
     */
    private static final int ACTION_IGNORE = 4;

    /**
     * Set by applyFeedback to the action it is about to perform, only after the empty-selection
     * check has passed.
     */
    private int pendingOperation = ACTION_NONE;


    /**
     * Arguments are read before the first analytics events so that both carry the subject; the
     * preference flag is set to true every time this page is created.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        readArguments();
        PreferencesController.putBoolean("show_feedback_subject_dialog", true);
        this.taskService = (HomeworkServiceImpl) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        logEvent(EventConsts.intensivePreviewActive);
        logBoxEvent(BoxLogUtils.EnglishHWLog.PREVIEW_PAGE_SHOW);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_eng_strong_training_preview, null);
    }

    /**
     * Builds the title bar, the batch operator buttons and the feedback popup before initViews
     * creates the list, and only then schedules the first load, because the load callbacks touch
     * tvSelectedNum, the list and the adapter.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("习题预览");
        getUIFragmentHelper().getTitleBar().getRightTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
        // The label starts as the batch-edit text; titleClickListener flips it between that and
        // the done text, and every batch-mode check in this class compares against these exact
        // strings.
        getUIFragmentHelper().getTitleBar().setRightText("批量修改", titleClickListener);
        rightTextView = getUIFragmentHelper().getTitleBar().getRightTextView();
        operatorLayout = view.findViewById(R.id.question_operator_layout);
        bottomBtnLayout = view.findViewById(R.id.layout_bottom_btn_view);
        view.findViewById(R.id.improve_difficulty_btn).setOnClickListener(clickListener);
        view.findViewById(R.id.kind_replace_btn).setOnClickListener(clickListener);
        view.findViewById(R.id.reduce_difficulty_btn).setOnClickListener(clickListener);
        view.findViewById(R.id.delete_question_btn).setOnClickListener(clickListener);

        // Screen height in pixels and the row height of 35 × Const.DP_1 are used only to decide in
        // onQuestionClick whether the popup fits below its anchor.
        this.screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        popupView = View.inflate(getActivity(), R.layout.layout_preview_and_edit_modification, null);
        itemHeight = Const.DP_1 * 35;
        feedbackPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        feedbackPopup.setOutsideTouchable(true);
        feedbackPopup.setTouchable(true);
        feedbackPopup.setBackgroundDrawable(new ColorDrawable());
        feedbackList = (ListView) popupView.findViewById(R.id.preview_modification_list);
        feedbackAdapter = new FeedbackAdapter(getActivity());
        // allFeedbackItems receives all five actions in array order: improve, reduce, same-kind
        // replace, delete, report.
        for (int i = 0; i < feedbackItems.length; i++) {
            allFeedbackItems.add(feedbackItems[i]);
        }
        // 题型为5时只显示删除和报错
        for (int i = 3; i < feedbackItems.length; i++) {
            partialFeedbackItems.add(feedbackItems[i]);
        }
        feedbackAdapter.setItems(allFeedbackItems);
        feedbackList.setAdapter(feedbackAdapter);

        initViews(view);
        // loadData runs 100 ms later through UiThreadHandler rather than inline, so the listener
        // registration and first request start after this method has returned.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 100);

    }

    /**
     * 读取传递过来的参数
     */
    private void readArguments() {
        // With no arguments, subject and homework type stay null, which makes isNormalType false
        // and sends null subject values to the events and to later pages.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            homeworkType = getArguments().getString("homework_type");
            homeworkAssignType = getArguments().getInt("homework_assign_type");
        }
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        questionListView = (PinnedHeaderListView) view.findViewById(R.id.plv_questions);
        tvBtn = (TextView) view.findViewById(R.id.tv_btn);
        tvBtn.setOnClickListener(clickListener);
        tvSelectedNum = (TextView) view.findViewById(R.id.tv_selected_num);


        tvBtnNext = (TextView) view.findViewById(R.id.tv_btn_next);
        tvBtnNext.setText("确认布置");
        tvBtnNext.setOnClickListener(clickListener);

        // 设置题目的悬停头部
        View sectionHeaderView = View.inflate(getActivity(), R.layout.layout_eng_strong_section_header, null);
        sectionHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.section_header_height)));
        questionListView.setPinnedHeaderView(sectionHeaderView);
        // The adapter starts with two empty lists; questions and their index numbers arrive later
        // through setData in showQuestions. It is also set as the list's scroll listener.
        questionAdapter = new EngStrongTrainingNewAdapter(getActivity(), new ArrayList<>(), new ArrayList<>());
        questionListView.setAdapter(questionAdapter);
        questionListView.setOnScrollListener(questionAdapter);
        questionAdapter.setOnCallbackListener(adapterCallback);

        // The later calls override these: the end state is tvBtn hidden, with the count label and
        // the confirm button shown. Each visibility change is also reported to VdsAgent.
        tvBtn.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvBtn, View.VISIBLE);
        tvBtnNext.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvBtnNext, View.GONE);

        tvBtn.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvBtn, View.GONE);
        tvSelectedNum.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvSelectedNum, View.VISIBLE);
        tvBtnNext.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvBtnNext, View.VISIBLE);
        tvSelectedNum.setText("已选0道习题");
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        // homeworkService is looked up lazily from the application context, so repeated calls
        // reuse it; the count listener added here is removed again in onDestroyImpl.
        if (homeworkService == null) {
            homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        }
        homeworkService.addOnCountChangedListener(countListener);
        // The result comes back asynchronously through questionLoadListener, which also reports
        // load start and failure.
        homeworkService.loadEnglishResultQuestions(subjectType, questionLoadListener);
    }

    /**
     * 展示习题
     */
    private void showQuestions(List<MultiQuestionInfo> questions, List<Integer> numbers) {
        // The flag turns true at the first question whose ready field is false. If no question has
        // ready false, which includes an empty list, the empty view is shown and the batch-edit
        // title text is hidden. Otherwise the adapter gets the questions together with their index
        // numbers.
        boolean hasReadyQuestion = false;
        for (MultiQuestionInfo question : questions) {
            if (!question.ready) {
                hasReadyQuestion = true;
                break;
            }
        }
        if (hasReadyQuestion == false) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            View rightTextView = getUIFragmentHelper().getTitleBar().getRightTextView();
            rightTextView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rightTextView, View.GONE);
        } else {
            questionAdapter.setData(questions, numbers);
            questionAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Deletes each id from several places in turn: the service's selection via setSelectedTab, the
     * adapter, and both the sectioned and the flat question lists of resultQuestion, keeping the
     * shown list and the data later passed to class selection in step. Null or empty input does
     * nothing, and resultQuestion must already be loaded.
     */
    private void removeQuestionIds(List<String> questionIds) {
        if (questionIds == null || questionIds.size() == 0) {
            return;
        }
        for (String questionId : questionIds) {
            homeworkService.setSelectedTab(questionId);
            questionAdapter.removeItemById(questionId);

            // 删除分组排序数据
            for (int i = 0; i < resultQuestion.sections.size(); i++) {
                OnlineEngResultQuestion.CourseSection courseSection = resultQuestion.sections.get(i);
                if (courseSection == null) {
                    continue;
                }
                for (int j = 0; j < courseSection.packages.size(); j++) {
                    OnlineEngResultQuestion.CoursePackage coursePackage = courseSection.packages.get(j);
                    if (coursePackage == null || coursePackage.questions == null) {
                        continue;
                    }

                    for (int k = 0; k < coursePackage.questions.size(); k++) {
                        MultiQuestionInfo questionInfo = coursePackage.questions.get(k);
                        if (questionId.equals(questionInfo.questionId)) {
                            resultQuestion.sections.get(i).packages.get(j).questions.remove(k);
                        }
                    }
                }


            }

            // 删除习题列表
            for (int j = 0; j < resultQuestion.questions.size(); j++) {
                MultiQuestionInfo questionInfo = resultQuestion.questions.get(j);
                if (questionInfo == null) {
                    continue;
                }
                if (questionId.equals(questionInfo.questionId)) {
                    resultQuestion.questions.remove(j);
                }
            }
        }

        // The count listener is called directly; it reads the count again from the service and
        // closes the page when it is zero, so deleting every selected question ends the preview.
        // The service selection is cleared only after that.
        countListener.onCountChanged(homeworkService.getSelectedCount());
        homeworkService.clearSelectionAll();
    }

    /**
     * 打开报错反馈
     */
    private void openErrorFeedback(MultiQuestionInfo question) {
        // A null question does nothing; otherwise the question is passed serialized, together with
        // the subject, to the error feedback page.
        if (question != null) {
            Bundle args = new Bundle();
            args.putSerializable("question", question);
            args.putString("subject_type", subjectType);
            ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    }

    /**
     * 监听的事件
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // The batch operator buttons and the delete ids call applyFeedback with no ids, so it
            // acts on every checked question in the adapter.
            switch (view.getId()) {
                case R.id.improve_difficulty_btn:       // 提升难度
                    applyFeedback(ACTION_IMPROVE);
                    logBoxEvent(BoxLogUtils.EnglishPreViewLog.IMPROVE_CLICK);
                    break;
                case R.id.reduce_difficulty_btn:        // 降低难度
                    applyFeedback(ACTION_REDUCE);
                    logBoxEvent(BoxLogUtils.EnglishPreViewLog.REDUCE_CLICK);
                    break;
                case R.id.kind_replace_btn:             // 同类替换
                case R.id.ll_update:
                    applyFeedback(ACTION_UPDATE);
                    logBoxEvent(BoxLogUtils.EnglishPreViewLog.SAME_REPLACE_CLICK);
                    break;
                case R.id.assign_basket_question_single_delete:
                case R.id.delete_question_btn:          // 删除
                case R.id.ll_delete:
                    applyFeedback(ACTION_DELETE);
                    logBoxEvent(BoxLogUtils.EnglishPreViewLog.DELETE_CLICK);
                    break;
                case R.id.tv_btn_next:
                case R.id.tv_btn:
                    logBoxEvent(BoxLogUtils.EnglishHWLog.PREVIEW_ASSIGN_CLICK);
                    // Three checks run in order before leaving: nothing selected, isBasketEmpty
                    // returning true, and more than maxSelectCount questions. Each shows a toast
                    // and keeps the page open; with 101 selected and the limit at 100, the third
                    // check stops.
                    if (homeworkService.getSelectedCount() == 0) {
                        ToastUtil.showToast(getActivity(), "出题框中没有习题");
                        return;
                    }
                    if (homeworkService.isBasketEmpty()) {
                        ToastUtil.showToast(getActivity(), "个性化背诵不可以单独布置，请搭配其他习题一起布置");
                        return;
                    }
                    int questionTotal = homeworkService.getSelectedCount();
                    if (maxSelectCount < questionTotal) {
                        ToastUtil.showToast(getActivity(), String.format(getActivity().getString(R.string.once_assign_work_out_certified), maxSelectCount));
                        return;
                    }
                    Bundle bundle;
                    // The fragment's own arguments bundle is reused when present, so the extra
                    // keys are written into this fragment's arguments too; a new bundle is made
                    // only when there are none.
                    bundle = getArguments() != null ? getArguments() : new Bundle();
                    bundle.putString("from", "multiCourse");
                    // 选班级页按预览的题 (question_ids) 布置
                    bundle.putSerializable("question_ids", resultQuestion);
                    bundle.putString("subject_type", subjectType);
                    bundle.putString("homework_type", homeworkType);
                    bundle.putInt("homework_assign_type", homeworkAssignType);
                    EnSelectClassFragment fragment = newFragment(getActivity(), EnSelectClassFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * True only for the normal and package homework types; for these, selection goes through the
     * service and the count label is refreshed on mode changes.
     */
    private boolean isNormalType() {
        return TextUtils.equals("homework_type_normal", homeworkType) || TextUtils.equals("homework_type_package", homeworkType);
    }

    /**
     * Entering batch mode swaps the bottom confirm bar for the operator bar, and leaving swaps
     * them back. In both directions every adapter item gets inBatch set to the new mode and its
     * checked flag cleared, so no selection carries across a mode change.
     */
    protected void setBatchMode(boolean enable) {
        if (enable) {
            bottomBtnLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomBtnLayout, View.GONE);
            operatorLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(operatorLayout, View.VISIBLE);
        } else {
            bottomBtnLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomBtnLayout, View.VISIBLE);
            operatorLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(operatorLayout, View.GONE);
        }
        int count = questionAdapter.getCount();
        for (int i = 0; i < count; i++) {
            MultiQuestionInfo item = ((MultiQuestionInfo) (questionAdapter.getItem(i)));
            item.inBatch = enable;
            item.checked = false;
        }
        // Only normal and package types refresh the count label here, using the service's selected
        // count.
        if (isNormalType()) {
            String selectStr = getSelectedText(homeworkService.getSelectedCount());
            tvSelectedNum.setText(selectStr);
        }
        homeworkService.getSelectedSections();
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the count label from the given count; countListener and questionLoadListener build
     * their own label text instead.
     */
    protected String getSelectedText(int count) {
        return "已选择" + count + "道练习";
    }

    /**
     * 当前已选中的习题数变更的监听
     */
    private HomeworkService.OnCountChangedListener countListener = new HomeworkService.OnCountChangedListener() {

        @Override
        public void onCountChanged(int count) {
            // The label shows the service's current count, read again here, and the page finishes
            // once that count is zero.
            int questionCount = homeworkService.getSelectedCount();
            tvSelectedNum.setText("已选择" + questionCount + "道习题");

            if (questionCount == 0) {
                finish();
            }
        }
    };

    private AddQuestionFragment.OnCallbackListener addQuestionCallback = new AddQuestionFragment.OnCallbackListener() {
        @Override
        public void onQuestionsChosen(List<MultiQuestionInfo> questions) {
            // If the title shows the batch-edit text, batch mode is off and setBatchMode(false)
            // resets the current items. The added questions are then marked unchecked and in batch
            // before the service loads them, with the result arriving through
            // questionLoadListener.
            if (rightTextView.getText().toString().equals("批量修改")) {
                setBatchMode(false);
            }
            for (MultiQuestionInfo info : questions) {
                info.checked = false;
                info.inBatch = true;
            }
            homeworkService.loadQuestionList(questions, questionLoadListener);
        }
    };

    /**
     * 切换批量修改模式
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The title text is the only record of the mode: the batch-edit text switches to done
            // and enters batch mode, and the done text switches back; any other text does nothing.
            // The batch-edit event is logged only for normal and package types.
            if (rightTextView.getText().toString().equals("批量修改")) {
                getUIFragmentHelper().getTitleBar().setRightText("完成");
                setBatchMode(true);
                if (isNormalType()) {
                    logBoxEvent(BoxLogUtils.EnglishPreViewLog.BATCH_EDIT_CLICK);
                }
            } else if (rightTextView.getText().toString().equals("完成")) {
                getUIFragmentHelper().getTitleBar().setRightText("批量修改");
                setBatchMode(false);
            }
        }
    };

    private TitleBar.TitleBarListener titleBarListener = new TitleBar.TitleBarListener() {
        @Override
        public void onBackClick(View view) {

        }

        @Override
        public void onMenuItemClick(MenuItem menuItem) {

        }
    };

    /**
     * 各种监听
     */
    private HomeworkService.OnLoadQuestionListener questionLoadListener = new HomeworkService.OnLoadQuestionListener() {
        @Override
        public void onQuestionLoaded(OnlineResultQuestion questionResult) {
            // The cast requires the service to return an OnlineEngResultQuestion. The stored
            // object is what deletion edits and what the confirm button passes on as question_ids.
            // The feedback flag map tagged on the list is cleared on each load.
            resultQuestion = (OnlineEngResultQuestion) questionResult;
            showContent();
            HashMap feedbackFlag = (HashMap) questionListView.getTag(R.id.id_attached);
            if (feedbackFlag != null) {
                feedbackFlag.clear();
            }
            tvSelectedNum.setText("已选择" + homeworkService.getSelectedCount() + "道习题");
            showQuestions(questionResult.questions, questionResult.indexList);
        }

        @Override
        public void onLoadStart() {
            getLoadingView().showLoading("习题加载中...");
        }

        @Override
        public void onLoadFailed(String error) {
            // Clears the checked marks left by the failed change: the popup's current question and
            // every question in every package of the last loaded result.
            if (currentQuestion != null) {
                currentQuestion.checked = false;
            }
            // The loop runs only when a previous load has set resultQuestion.
            if (resultQuestion != null) {
                for (OnlineEngResultQuestion.CourseSection groupInfo : resultQuestion.sections) {
                    for (OnlineEngResultQuestion.CoursePackage subGroupInfo : groupInfo.packages) {
                        for (MultiQuestionInfo item : subGroupInfo.questions) {
                            item.checked = false;
                        }
                    }
                }
            }
            questionAdapter.notifyDataSetChanged();
            showContent();
            ToastUtil.showToast(getActivity(), error);
        }
    };

    /**
     * 执行反馈操作（删除、变难、变易、同类替换）
     */
    private void applyFeedback(final int action, String... questionIds) {
        // Ids come from the arguments when given, as the popup does with one question. Otherwise
        // every checked adapter item is collected, and for any action but delete, items with
        // questionType 5 are left out and a toast is shown. For example, checking three questions
        // of which one has type 5 and pressing improve collects two ids and shows the toast.
        final List<String> ids = new ArrayList<String>();
        if (questionIds != null && questionIds.length > 0 && currentQuestion != null) {
            new HashMap<String, String>();
        }

        if (questionIds != null && questionIds.length != 0) {
            for (int i = 0; i < questionIds.length; i++) {
                ids.add(questionIds[i]);
            }
        } else {
            boolean containVideo = false;
            for (int i = 0; i < questionAdapter.getCount(); i++) {
                if (((MultiQuestionInfo) (questionAdapter.getItem(i))).checked) {
                    if (action != ACTION_DELETE && ((MultiQuestionInfo) (questionAdapter.getItem(i))).questionType == 5) {
                        containVideo = true;
                        continue;
                    }
                    ids.add(((MultiQuestionInfo) (questionAdapter.getItem(i))).questionId);
                }
            }
            if (containVideo) {
                ToastUtil.showToast(getActivity(), "视频配套习题不支持替换");
            }
            String[] array = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                array[i] = ids.get(i);
            }
        }

        // No ids, for example when nothing is checked or every checked item had type 5, ends here
        // without logging or calling the service.
        if (ids.size() == 0) {
            return;
        }

        this.pendingOperation = action;
        // Delete is done locally at once. The other three actions pass the whole resultQuestion to
        // the service with the mode Same, Improve or Reduce and wait for questionLoadListener, so
        // for them the ids only decide whether the call is made.
        if (action == ACTION_DELETE) {
            logBoxEvent(BoxLogUtils.EnglishPreViewLog.DELETE_SUBMIT);
            removeQuestionIds(ids);
            ids.clear();
        } else if (action == ACTION_UPDATE) {
            logBoxEvent(BoxLogUtils.EnglishPreViewLog.SAME_REPLACE_SUBMIT);
            homeworkService.loadResultQuestion(subjectType, resultQuestion, 1, "Same", questionLoadListener);
        } else if (action == ACTION_IMPROVE) {
            logBoxEvent(BoxLogUtils.EnglishPreViewLog.IMPROVE_SUBMIT);
            homeworkService.loadResultQuestion(subjectType, resultQuestion, 1, "Improve", questionLoadListener);
        } else if (action == ACTION_REDUCE) {
            logBoxEvent(BoxLogUtils.EnglishPreViewLog.REDUCE_SUBMIT);
            homeworkService.loadResultQuestion(subjectType, resultQuestion, 1, "Reduce", questionLoadListener);
        }

        // Feedback flags are cleared and the list redrawn right away in every case, before any
        // reload has returned.
        clearFeedbackTags();
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the map tagged on the list view under R.id.id_attached; nothing happens when no map
     * is tagged.
     */
    private void clearFeedbackTags() {
        HashMap feedbackFlag = (HashMap) questionListView.getTag(R.id.id_attached);
        if (feedbackFlag != null) {
            feedbackFlag.clear();
        }
    }

    /**
     * The question whose menu was opened last; set in onQuestionClick and read by the popup item
     * click and by onLoadFailed.
     */
    private MultiQuestionInfo currentQuestion;
    private int screenHeight;
    private PopupWindow feedbackPopup;
    private View popupView;
    private ListView feedbackList;
    private int itemHeight;
    private FeedbackAdapter feedbackAdapter;

    /**
     * partialFeedbackItems holds only delete and report, the last two entries of feedbackItems,
     * for questions of type 5, so the order of feedbackItems matters.
     */
    private List<FeedbackInfo> allFeedbackItems = new ArrayList<FeedbackInfo>();
    private List<FeedbackInfo> partialFeedbackItems = new ArrayList<FeedbackInfo>();
    private FeedbackInfo[] feedbackItems = {new FeedbackInfo("提升难度", ACTION_IMPROVE, R.drawable.ic_preview_improve),
            new FeedbackInfo("降低难度", ACTION_REDUCE, R.drawable.ic_preview_reduce),
            new FeedbackInfo("同类替换", ACTION_UPDATE, R.drawable.ic_preview_same),
            new FeedbackInfo("删  除", ACTION_DELETE, R.drawable.ic_preview_delete),
            new FeedbackInfo("报  错", ACTION_IGNORE, R.drawable.ic_preview_wrong)};

    private OnCallbackListener adapterCallback = new OnCallbackListener() {
        @Override
        public void onQuestionSelect(MultiQuestionInfo question) {
            // Normal and package types hand the toggle to the service, together with whether the
            // title currently shows the done text; other types flip checked on the item directly.
            if (isNormalType()) {
                homeworkService.toggleReplaceMark((rightTextView.getText().toString().equals("完成")), question);
            } else {
                question.checked = !question.checked;
            }
            questionAdapter.notifyDataSetChanged();
        }

        @Override
        public void onQuestionRemove(MultiQuestionInfo question) {

        }

        @Override
        public void onQuestionPreview(MultiQuestionInfo question) {

        }

        @Override
        public void onQuestionClick(MultiQuestionInfo question, View menuView) {
            BoxLogUtils.logEvent(BoxLogUtils.EnglishPreViewLog.MENU_SHOW);
            currentQuestion = question;
            // Menu height is estimated in units of Const.DP_1: 15, plus 35 per item, plus 10 more
            // for the short menu. The full menu is 15 + 5 × 35 = 190 and the type 5 menu is 25 + 2
            // × 35 = 95. If that exceeds the space from the anchor's top edge to the screen
            // bottom, the popup is shifted up by its height and uses the downward background;
            // otherwise it drops below the anchor.
            int menuHeight = Const.DP_1 * 15;
            if (feedbackPopup != null && feedbackAdapter != null) {
                if (question.questionType == 5) {
                    feedbackAdapter.setItems(partialFeedbackItems);
                    menuHeight = Const.DP_1 * 10 + menuHeight;
                } else {
                    feedbackAdapter.setItems(allFeedbackItems);
                }
                int[] location = new int[2];
                menuView.getLocationOnScreen(location);
                menuHeight += feedbackAdapter.getItems().size() * itemHeight;
                if (menuHeight > (screenHeight - location[1])) {
                    feedbackList.setBackgroundResource(R.drawable.bg_prview_modification_down);
                    feedbackPopup.showAsDropDown(menuView, 0, -menuHeight);
                    VdsAgent.showAsDropDown(feedbackPopup, menuView, 0, -menuHeight);
                } else {
                    feedbackList.setBackgroundResource(R.drawable.bg_prview_modification);
                    feedbackPopup.showAsDropDown(menuView);
                    VdsAgent.showAsDropDown(feedbackPopup, menuView);
                }
            }
        }
    };

    /**
     * One popup entry: its label, the ACTION_ constant it triggers, and its icon resource.
     */
    private class FeedbackInfo {
        String text;
        int type;
        int iconRes;

        public FeedbackInfo(String text, int type, int iconResId) {
            this.text = text;
            this.type = type;
            this.iconRes = iconResId;
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView titleText;
        View divider;
    }

    /**
     * Rows are recycled through ViewHolder tags; only the title text is clickable, and it carries
     * the entry's action constant as its tag.
     */
    private class FeedbackAdapter extends SingleTypeAdapter<FeedbackInfo> {

        public FeedbackAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.layout_preview_and_edit_modification_item, null);
                viewHolder.titleText = (TextView) view.findViewById(R.id.txt_modification);
                viewHolder.divider = view.findViewById(R.id.modification_divider);
                viewHolder.icon = (ImageView) view.findViewById(R.id.img_modification);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Dividers are hidden on the first two rows and the last row: with five rows they show
            // only at positions 2 and 3, and in the two-row menu none show.
            if (position == 0 || position == 1 || position == getItems().size() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.divider, View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.divider, View.VISIBLE);
            }
            FeedbackInfo info = (FeedbackInfo) getItem(position);
            viewHolder.titleText.setText(info.text);
            viewHolder.icon.setImageResource(info.iconRes);
            viewHolder.titleText.setTag(info.type);
            viewHolder.titleText.setOnClickListener(itemClickListener);

            return view;
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The current question is marked checked before the action, and onLoadFailed
                // clears that mark again if a reload fails. Report opens the error page, every
                // other action goes to applyFeedback with this one id, and the popup is dismissed
                // in all cases.
                currentQuestion.checked = true;

                if (view.getTag() != null && (view.getTag() instanceof Integer)) {
                    int actionId = (Integer) view.getTag();
                    if (actionId == ACTION_IGNORE) {
                        logEvent(EventConsts.intensivePreviewErrorReportClick);
                        logBoxEvent(BoxLogUtils.EnglishHWLog.PREVIEW_REPORT_ERROR);
                        openErrorFeedback(currentQuestion);
                    } else {
                        applyFeedback(actionId, currentQuestion.questionId);
                    }
                }
                feedbackPopup.dismiss();
            }
        };
    }

    private OnlineEngResultQuestion resultQuestion;
    private OnPageFinishListener pageFinishListener;

    /**
     * Optional; finish calls it with three nulls before the base finish runs.
     */
    public void setOnPageFinishListener(OnPageFinishListener listener) {
        this.pageFinishListener = listener;
    }

    @Override
    public void finish() {
        if (pageFinishListener != null) {
            pageFinishListener.onPageFinish(null, null, null);
        }
        super.finish();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The count listener is removed and nulled, so the service stops calling into this page
        // after it is destroyed.
        if (homeworkService != null && countListener != null) {
            homeworkService.removeOnCountChangedListener(countListener);
            countListener = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //pop打开的时候点击返回键，关闭pop
        if (keyCode == KeyEvent.KEYCODE_BACK && feedbackPopup != null && feedbackPopup.isShowing()) {
            feedbackPopup.dismiss();
        }
        // The key event is passed to the base class whether or not the popup was open.
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows the questions of one review package in a list and lets the teacher pick which ones to
 * assign, either one at a time or all at once, within a limit read from preferences. The creation
 * arguments set the mode: in mock mode the server builds the question set from a range id, a
 * question count and a sort, and a dialog can rebuild it; otherwise the package's fixed question
 * ids are fetched. Loading goes through onProcess, which fetches in the background by action type
 * 1 or 2, and onGet, which fills the adapter and, for type 2, rewrites reviewPackage. selectedIds
 * is shared with the adapter, and refreshSelectionState redraws the counters, the select-all icon
 * and the bottom bar after every change. Leaving hands selectedIds to the finish listener,
 * sometimes after a confirmation dialog.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewPackageDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.dialog.MathReviewMocksDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 复习包详情页
 */
public class ReviewPackageDetailFragment extends BaseUIFragment<UIFragmentHelper>
        implements View.OnClickListener {

    private LinearLayout topLayout;
    private TextView selectedNumTop;
    private TextView selectedNum;
    private TextView changeQuestionNum;
    private TextView nextButton;

    private ImageView checkIcon;
    private ListView questionList;
    private ReviewPackageDetailAdapter adapter;

    private OnlineReviewPackageDetail packageDetail;
    private OnFragmentFinishListener finishListener;

    public OnlineReviewPackageInfo.ReviewPackageInfo reviewPackage;
    /**
     * Passed to the adapter's constructor. This class only changes it in place (add, remove,
     * clear, addAll) and never reassigns it.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Set to zero when select-all is toggled, raised by accumulateSelectedScore for selected ids
     * in the loaded detail, and moved by each item's score on item clicks.
     */
    private long selectedScore;
    public int questionType;

    private TextView confirmButton;
    private View bottomBar;
    private HomeworkService taskService;
    /**
     * Read from preferences in onViewCreatedImpl with a default of 100. It caps the total count
     * from the assignment service plus this page's edits.
     */
    private int maxQuestionCount;
    public String source;
    private boolean fromMock;
    /**
     * Number of questions requested from the paper builder in mock mode. It defaults to 30 from
     * the arguments and is replaced by the change-count dialog.
     */
    private int questionCount;
    private int packageListSort;

    /**
     * Size of selectedIds when the page opened. Limit checks subtract it from the service total
     * and add the live selectedIds size. finish() compares against it to detect edits.
     */
    private int preselectedCount;
    private String rangeId;
    /**
     * Derived from rangeId by removing brackets and turning commas into underscores, e.g.
     * "[12,34]" becomes "12_34".
     */
    private String rangeKey;
    private CommonDialog dialog;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The HomeworkService comes from the hosting activity under a custom service name. Its
        // selected count feeds every limit check and counter on this page.
        taskService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            reviewPackage = (OnlineReviewPackageInfo.ReviewPackageInfo) getArguments()
                    .getSerializable("package_info");
            fromMock = getArguments().getBoolean("from_mock", false);
            questionType = getArguments().getInt("homework_question_type");
            source = getArguments().getString("source", "");
            // Falls back to 30 when the caller passes no count.
            questionCount = getArguments().getInt("question_count", 30);
            packageListSort = getArguments().getInt("package_list_sort");
            if (fromMock) {
                rangeId = getArguments().getString("range_id");
                // rangeKey starts as a copy of rangeId and is rewritten only when rangeId is
                // non-null, so a missing range leaves both null.
                rangeKey = rangeId;
                if (rangeKey != null) {
                    rangeKey = rangeKey.replace("[", "").replace("]", "").replace(",", "_");
                }
            }
            // Seeds the selection with ids the package already carries, so the list opens showing
            // the earlier choices.
            if (reviewPackage != null && reviewPackage.selectedQuestionIds != null) {
                selectedIds.addAll(reviewPackage.selectedQuestionIds);
                preselectedCount = selectedIds.size();
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_review_package_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        // The back button logs an event and then calls this class's overridden finish(), which may
        // show a dialog instead of closing.
        getUIFragmentHelper().getTitleBar().setTitleBarListener(new TitleBackListenAdapter() {
            @Override
            public void onBackClick(View v) {
                if (fromMock) {
                    BoxLogUtils.AssignHomeworkLog.log("1073", "danyuanfuxi", "0");
                } else {
                    BoxLogUtils.AssignHomeworkLog.log("1081", "danyuanfuxi", String.valueOf(reviewPackage.packageType));
                }
                finish();
            }
        });
        // reviewPackage is used here without a null check, so the package_info argument is
        // required for the page to open.
        getUIFragmentHelper().getTitleBar().setTitle(reviewPackage.packageName);
        bottomBar = view.findViewById(R.id.rl_bottom);
        // Kept hidden until refreshSelectionState finds at least one selected id.
        bottomBar.setVisibility(View.GONE);
        confirmButton = (TextView) view.findViewById(R.id.tv_btn);
        confirmButton.setOnClickListener(this);
        confirmButton.setText("确定");

        topLayout = (LinearLayout) view.findViewById(R.id.ll_top_bg);
        selectedNumTop = (TextView) view.findViewById(R.id.tv_selected_num_top);
        selectedNum = (TextView) view.findViewById(R.id.tv_selected_num);

        changeQuestionNum = (TextView) view.findViewById(R.id.tv_change_question_num);
        changeQuestionNum.setOnClickListener(this);

        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);
        // Types 31 and 32 show the confirm button and hide the overall counter. Other types use
        // the next button instead. Both buttons run the same branch in onClick.
        if (questionType == 32 || questionType == 31) {
            confirmButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            selectedNum.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            selectedNum.setVisibility(View.VISIBLE);
        }

        checkIcon = (ImageView) view.findViewById(R.id.iv_check);
        checkIcon.setOnClickListener(this);

        questionList = (ListView) view.findViewById(R.id.plv_questions);
        // The adapter receives the same selectedIds list, so notifyDataSetChanged is enough to
        // redraw check states after it changes.
        adapter = new ReviewPackageDetailAdapter(getContext(), selectedIds);
        adapter.setHighlighted(fromMock);
        adapter.setShowNumbering(isSpecialQuestionType());
        questionList.setAdapter(adapter);
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MultiQuestionInfo item = (MultiQuestionInfo) adapter.getItem(position);
                // Deselecting is always allowed. Selecting is allowed only if the new total stays
                // within the limit. For example, with a service count of 95, 5 preselected and 8
                // selected, 95-5+8+1=99 ≤ 100 passes; with 10 selected, 101 is rejected.
                if (selectedIds.contains(item.questionId) || (taskService.getSelectedCount() -
                        preselectedCount + selectedIds.size() + 1 <= maxQuestionCount)) {
                    if (selectedIds.contains(item.questionId)) {
                        selectedIds.remove(item.questionId);
                        selectedScore += item.score;
                        if (fromMock) {
                            BoxLogUtils.AssignHomeworkLog.log("1071", "danyuanfuxi", "0");
                        } else {
                            BoxLogUtils.AssignHomeworkLog.log("1079", "danyuanfuxi", String.valueOf(reviewPackage.packageType));
                        }
                    } else {
                        selectedIds.add(item.questionId);
                        selectedScore -= item.score;
                        if (fromMock) {
                            BoxLogUtils.AssignHomeworkLog.log("1070", "danyuanfuxi", "0");
                        } else {
                            BoxLogUtils.AssignHomeworkLog.log("1078", "danyuanfuxi", String.valueOf(reviewPackage.packageType));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    refreshSelectionState();
                    // Reports an item click together with whether that item is now selected.
                    logChoiceEvent(true, selectedIds.contains(item.questionId));
                } else {
                    showExceedLimitDialog();
                }
            }
        });

        // Runs once before data arrives so the counters show the preselected state. The select-all
        // icon stays off because packageDetail is still null.
        refreshSelectionState();
        // Mock mode asks the server to build a paper (action 2). Otherwise the package's own
        // questions are fetched (action 1).
        if (fromMock) {
            loadData(2, 1);
        } else {
            loadData(1, 1);
        }
    }

    private boolean isSpecialQuestionType() {
        return questionType == 32 || questionType == 31 || questionType == 3;
    }

    /**
     * currentSelectedCount is the assignment-wide total: the service count with this page's
     * original picks swapped for its current ones. Mock mode shows the requested paper size on
     * top. Normal mode shows the package-local count there instead.
     */
    protected void refreshSelectionState() {
        if (reviewPackage == null) {
            return;
        }
        int currentSelectedCount = taskService.getSelectedCount() + selectedIds.size() - preselectedCount;
        if (fromMock) {
            topLayout.setBackgroundResource(R.drawable.bg_btn_corner_16_f6f6f8);
            selectedNumTop.setText("共 " + questionCount + " 题");
            selectedNum.setText("已选 " + currentSelectedCount + " 道");
            changeQuestionNum.setVisibility(View.VISIBLE);
        } else {
            topLayout.setBackgroundResource(R.color.white);
            selectedNumTop.setText("已选 " + selectedIds.size() + " 道");
            selectedNum.setText("已选 " + currentSelectedCount + " 道");
            changeQuestionNum.setVisibility(View.GONE);
        }
        checkIcon.setSelected(isAllQuestionsSelected());
        if (selectedIds.size() > 0) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used only in mock mode. Choice 0 closes through super.finish(), which bypasses the
     * overridden finish() so this dialog is not shown again. Any other choice just dismisses it.
     */
    private void showBackConfirmDialog() {
        dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "现在返回将清空已组好的试卷？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int which) {
                        if (which == 0) {
                            BoxLogUtils.AssignHomeworkLog.log("1074", "danyuanfuxi", "0");
                            ReviewPackageDetailFragment.super.finish();
                        } else if (which == 1) {
                            BoxLogUtils.AssignHomeworkLog.log("1075", "danyuanfuxi", "0");
                        }
                        frameDialog.dismiss();
                    }
                });
        dialog.show(this);
    }

    /**
     * Choice 0 hands the edited selection to the listener first. The page then closes whatever was
     * chosen, so declining drops the edits rather than staying on the page.
     */
    private void showSaveConfirmDialog() {
        dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "是否保存编辑过的题目？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int which) {
                        if (which == 0) {
                            BoxLogUtils.AssignHomeworkLog.log("1082", "danyuanfuxi", "0");
                            if (finishListener != null) {
                                finishListener.onFinish(selectedIds);
                            }
                        } else if (which == 1) {
                            BoxLogUtils.AssignHomeworkLog.log("1083", "danyuanfuxi", "0");
                        }
                        frameDialog.dismiss();
                        ReviewPackageDetailFragment.super.finish();
                    }
                });
        dialog.show(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The limit is checked only when turning select-all on, and it uses the package's full
            // questionCount. For example, 80 assigned, 10 preselected and 35 in the package give
            // 105 > 100, so the dialog is shown and nothing changes.
            case R.id.iv_check:
                int currentSelectedCount = taskService.getSelectedCount()
                        + reviewPackage.questionCount - preselectedCount;
                if (!checkIcon.isSelected() && currentSelectedCount > maxQuestionCount) {
                    showExceedLimitDialog();
                    return;
                }
                checkIcon.setSelected(!checkIcon.isSelected());
                // The selection is cleared before refilling, so select-all never duplicates ids.
                // The refill comes from reviewPackage.questionIds, not from the loaded list.
                selectedIds.clear();
                selectedScore = 0L;
                if (checkIcon.isSelected()) {
                    selectedIds.addAll(reviewPackage.questionIds);
                    accumulateSelectedScore();
                    if (fromMock) {
                        BoxLogUtils.AssignHomeworkLog.log("1068", "danyuanfuxi", "0");
                    } else {
                        BoxLogUtils.AssignHomeworkLog.log("1076", "danyuanfuxi", String.valueOf(reviewPackage.packageType));
                    }
                } else if (fromMock) {
                    BoxLogUtils.AssignHomeworkLog.log("1069", "danyuanfuxi", "0");
                } else {
                    BoxLogUtils.AssignHomeworkLog.log("1077", "danyuanfuxi", String.valueOf(reviewPackage.packageType));
                }
                adapter.notifyDataSetChanged();
                refreshSelectionState();
                logChoiceEvent(false, isAllQuestionsSelected());
                break;

            case R.id.tv_btn:
            // Both buttons log, deliver the selection and close through super.finish(), which
            // skips the confirmation dialogs in finish().
            case R.id.tv_btn_next:
                if (TextUtils.equals(source, "source_unit")) {
                    BoxLogUtils.logEvent("hzxx263");
                } else if (TextUtils.equals(source, "source_week_report")) {
                    BoxLogUtils.logEvent("hzxx155");
                }
                if (fromMock) {
                    BoxLogUtils.AssignHomeworkLog.log("1072", "danyuanfuxi", "0");
                } else {
                    BoxLogUtils.AssignHomeworkLog.log("1080", "danyuanfuxi", String.valueOf(reviewPackage.packageType));
                }
                if (finishListener != null) {
                    finishListener.onFinish(selectedIds);
                }
                super.finish();
                break;

            // Only visible in mock mode, where refreshSelectionState shows this control.
            case R.id.tv_change_question_num:
                BoxLogUtils.logEvent("hzxx767");
                showChangeQuestionDialog();
                break;
        }
    }

    /**
     * Picks the analytics event from the mode, the package type and whether an item or select-all
     * triggered it. Package types outside 1–6 leave the id empty, so nothing is logged.
     */
    private void logChoiceEvent(boolean clickedItem, boolean isSelected) {
        String eventId = "";
        if (fromMock) {
            eventId = clickedItem ? "hzxx800" : "hzxx794";
        } else {
            switch (reviewPackage.packageType) {
                case 1:
                    eventId = clickedItem ? "hzxx796" : "hzxx790";
                    break;
                case 2:
                case 3:
                    eventId = clickedItem ? "hzxx799" : "hzxx793";
                    break;
                case 4:
                    eventId = clickedItem ? "hzxx797" : "hzxx791";
                    break;
                case 5:
                    eventId = clickedItem ? "hzxx798" : "hzxx792";
                    break;
                case 6:
                    eventId = clickedItem ? "hzxx801" : "hzxx795";
                    break;
            }
        }
        HashMap<String, String> paramMap = new HashMap<>();
        String value = isSelected ? "1" : "0";
        paramMap.put("choose", value);
        if (!TextUtils.isEmpty(eventId)) {
            BoxLogUtils.logEventWithParams(eventId, paramMap, false);
        }
    }

    /**
     * On confirm it stores the new count and sort and reloads with action 2. onGet then rewrites
     * reviewPackage from the rebuilt paper.
     */
    private void showChangeQuestionDialog() {
        MathReviewMocksDialog dialog =
                FrameDialog.createCenterDialog(
                        getActivity(), MathReviewMocksDialog.class, 0, null);
        dialog.setAssignedCount(taskService.getSelectedCount());
        dialog.setQuestionCount(questionCount);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnConfirmListener(new MathReviewMocksDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int count, int sort) {
                questionCount = count;
                packageListSort = sort;
                loadData(2, 1);
                BoxLogUtils.logEvent("hzxx802");
            }
        });
        dialog.show(this);
    }

    /**
     * Action 1 fetches details for the package's id list (in ArrayList toString form) and its
     * type. Action 2 builds a paper from rangeId, the class_id argument, questionCount and
     * packageListSort. Any other action returns null.
     */
    @Override
    public BaseObject onProcess(int actionType, int resultType, Object... params) {
        if (actionType == 1) {
            String url = OnlineServices.getReviewPackageDetailUrl(reviewPackage.questionIds.toString(), reviewPackage.packageType);
            DataAcquirer<OnlineReviewPackageDetail> acquirer = new DataAcquirer<>();
            return acquirer.get(url, new OnlineReviewPackageDetail());
        } else if (actionType == 2) {
            String paperUrl = OnlineServices.buildPaperProduceUrl(rangeId,
                    getArguments().getString("class_id"), questionCount, packageListSort);
            DataAcquirer<OnlineReviewPackageDetail> acquirer = new DataAcquirer<>();
            return acquirer.get(paperUrl, new OnlineReviewPackageDetail());
        }
        return null;
    }

    @Override
    public void onGet(int actionType, int downloadResultType,
            BaseObject result, Object... params) {
        super.onGet(actionType, downloadResultType, result, params);
        packageDetail = (OnlineReviewPackageDetail) result;
        // Runs before the items are replaced. It adds scores of already selected ids found in the
        // new detail to the running total.
        accumulateSelectedScore();
        adapter.setItems(packageDetail.questions);
        // After a mock rebuild, reviewPackage takes the generated ids, count and type, so
        // select-all and the limit check use the new paper. The package key joins rangeKey and
        // type, e.g. "12_34" and 5 give "12_34_5".
        if (actionType == 2) {
            reviewPackage.questionIds = new ArrayList<>();
            reviewPackage.questionIds.addAll(packageDetail.questionIds);
            reviewPackage.questionCount = packageDetail.questionCount;
            reviewPackage.packageType = packageDetail.packageType;
            reviewPackage.rangeKey = rangeKey;
            reviewPackage.packageKey = rangeKey + "_" + reviewPackage.packageType;
        }
        refreshSelectionState();
    }

    /**
     * Adds the score of each loaded question whose id is selected. It does nothing when no id is
     * selected or the detail is missing or empty, and it never resets the total itself.
     */
    private void accumulateSelectedScore() {
        if (selectedIds.size() == 0) {
            return;
        }
        if (packageDetail == null || packageDetail.questions.size() == 0) {
            return;
        }
        for (MultiQuestionInfo info : packageDetail.questions) {
            if (selectedIds.contains(info.questionId)) {
                selectedScore += info.score;
            }
        }
    }

    private void showExceedLimitDialog() {
        // Authentication state 2 selects the certified wording. The limit is formatted into the
        // chosen string.
        int hintResId = Utils.getCurrentUser().authenticationState != 2
                ? R.string.once_assign_work_out
                : R.string.once_assign_work_out_certified;
        String dialogMessage = String.format(getString(hintResId), maxQuestionCount);
        DialogUtils.showMessageDialog(getContext(), "超出限制", "确定", null,
                dialogMessage, new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int action) {
                        dialog.dismiss();
                    }
                }).show(this);
    }

    public void setFinishListener(OnFragmentFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Mock mode always asks before leaving. Otherwise it asks only when the selection size differs
     * from the opening size, so swapping one question for another closes without a prompt.
     */
    @Override
    public void finish() {
        if (fromMock) {
            showBackConfirmDialog();
        } else if (selectedIds.size() != preselectedCount) {
            showSaveConfirmDialog();
        } else {
            super.finish();
        }
    }

    /**
     * True only when details are loaded, the list is not empty and every loaded question id is in
     * selectedIds.
     */
    private boolean isAllQuestionsSelected() {
        if (packageDetail != null && packageDetail.questions != null && packageDetail.questions.size() > 0) {
            for (int i = 0; i < packageDetail.questions.size(); i++) {
                MultiQuestionInfo info = packageDetail.questions.get(i);
                if (!selectedIds.contains(info.questionId)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Receives the page's own selectedIds list when the teacher confirms the selection.
     */
    public interface OnFragmentFinishListener {
        void onFinish(ArrayList<String> selectedIds);
    }
}

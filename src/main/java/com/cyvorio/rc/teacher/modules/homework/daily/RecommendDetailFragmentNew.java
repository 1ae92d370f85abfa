/*
 * Lets a teacher pick questions from a recommended homework package, grouped into tabs, and then
 * move on to choosing classes. Action 11 fetches the package detail for the current tab id, and
 * onGet stores the questions in the shared RecommendHomeworkBasket singleton under a tab id.
 * refreshQuestionList then redraws them. Selections live in the basket, so returning to a cached
 * tab skips the network, and leaving with a non-empty basket asks before clearing it. Each
 * selection path checks maxQuestionCount first, and updateBottomMenu recomputes totals from the
 * basket after each change.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineFeedbackSubjectInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineRecommendDetailResult;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.RecommendHomeworkListAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.RecommendTabAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.RecommendFeedbackDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.RecommendHomeworkBasket;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推荐作业 班级选题页面
 */

public class RecommendDetailFragmentNew extends BaseUIFragment<UIFragmentHelper> {
    private ImageView backButton;
    private TextView titleView;
    private TextView questionFeedbackView;
    private RecyclerView tabRecyclerView;
    private RecommendTabAdapter tabAdapter;
    private ListView questionListView;
    private RecommendHomeworkListAdapter questionAdapter;
    private TextView homeworkNumberView;
    private TextView editButton;
    //选题 发送 底部布局
    private RelativeLayout bottomMenuLayout;
    private TextView selectedCountView;
    private TextView duplicationView;
    private TextView estimatedTimeView;
    private TextView selectClassButton;

    /**
     * Copy of questionAdapter.isAllSelected(), written only by updateChooseAllState. The edit
     * button reads it to decide whether a tap selects or clears the whole current tab.
     */
    private boolean allSelected;
    //上级页面传下来的数据
    private RecommendHomeworkItem homeworkItem;
    // 是否外层传来的选中第一个Tab参数
    private boolean shouldSelectFirstTab;
    //班级id
    private String classId;
    //最多可选数量
    private int maxQuestionCount;

    /**
     * Obtained in onCreateImpl through getSystemService with a custom service name. It reports
     * basket changes made elsewhere and resets the recommend basket on confirmed exit.
     */
    private HomeworkService homeworkService;
    /**
     * Singleton shared beyond this screen. It caches each tab's questions by tab id and holds the
     * selected questions, whose count is checked against maxQuestionCount.
     */
    private RecommendHomeworkBasket basket;
    //选定的专项id
    private int selectedTabId = 0;
    /**
     * Set together with selectedTabId on a tab tap or on first-tab selection. getSelectedTabTypes
     * reads types from the adapter's data instead.
     */
    private int selectedTabType;
    /**
     * Compared against "xueqing", "tuijian" and "dingzhi" to choose log events, and passed on to
     * the class picker and the feedback dialog.
     */
    private String recommendSource;
    /**
     * Defaults to "" when absent from the arguments. The value "source_recommend" adds an extra
     * log event when feedback is opened.
     */
    private String source;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            homeworkItem = (RecommendHomeworkItem) getArguments().getSerializable("RECOMMEND_HOMEWORK_ITEM");
            shouldSelectFirstTab = getArguments().getBoolean("SHOULD_SELECT_FIRST_TAB");
            classId = getArguments().getString("class_id");
            recommendSource = getArguments().getString("RECOMMEND_SOURCE");
            source = getArguments().getString("source", "");
        }
        basket = RecommendHomeworkBasket.getInstance();
        // Falls back to 100 when the preference is unset. Every limit check in this class compares
        // against this value.
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_recommend_homework_detail_new, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton = (ImageView) view.findViewById(R.id.iv_recommend_homework_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                handleBack();
            }
        });
        titleView = (TextView) view.findViewById(R.id.tv_detail_title);
        if (homeworkItem != null) {
            titleView.setText(homeworkItem.title);
        }

        questionFeedbackView = (TextView) view.findViewById(R.id.tv_question_feedback);
        questionFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Feedback is offered only once the current tab shows questions. loadData(12, 2)
                // fetches the feedback subjects, and onGet opens the dialog from the result.
                if (questionAdapter != null && questionAdapter.getItems().size() > 0) {
                    loadData(12, 2);
                    //log
                    if ("xueqing".equals(recommendSource)) {
                        BoxLogUtils.logEvent("hzxx125");
                    } else if ("dingzhi".equals(recommendSource)) {
                        BoxLogUtils.logEvent("hzxx446");
                    }

                    if (TextUtils.equals(source, "source_recommend")) {
                        BoxLogUtils.logEvent("hzxx286");
                    }
                }
            }
        });

        tabRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recommend_tab);
        // Starts with no data; onGet fills it through setNewData after the first action-11 result.
        tabAdapter = new RecommendTabAdapter(null);
        tabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only one tab is marked selected at a time, because every flag is cleared before
                // the tapped one is set.
                for (OnlineRecommendDetailResult.TabInfo info : (List<OnlineRecommendDetailResult.TabInfo>) adapter.getData()) {
                    info.selected = false;
                }
                ((OnlineRecommendDetailResult.TabInfo) adapter.getItem(position)).selected = true;
                adapter.notifyDataSetChanged();

                // The new tab id drives both the cache lookup below and the url that onProcess
                // builds for action 11.
                selectedTabId = ((OnlineRecommendDetailResult.TabInfo) adapter.getItem(position)).tabId;
                selectedTabType = ((OnlineRecommendDetailResult.TabInfo) adapter.getItem(position)).tabType;
                // 已缓存该专项的题目时直接刷新，否则重新请求
                if (basket.containsGroup(selectedTabId)) {
                    refreshQuestionList();
                } else {
                    loadData(11, 1);
                }
                //log
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "changeTab");
                BoxLogUtils.logEventWithParams("mtj004", map, false);
            }
        });
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        tabRecyclerView.setAdapter(tabAdapter);

        homeworkNumberView = (TextView) view.findViewById(R.id.tv_recommend_homework_number);
        editButton = (TextView) view.findViewById(R.id.tv_recommend_homework_edit);
        bottomMenuLayout = (RelativeLayout) view.findViewById(R.id.rl_recommend_homework_bottom_menu);
        selectedCountView = (TextView) view.findViewById(R.id.tv_select_homework_number);
        duplicationView = (TextView) view.findViewById(R.id.tv_duplication_number);
        estimatedTimeView = (TextView) view.findViewById(R.id.tv_select_homework_time);
        selectClassButton = (TextView) view.findViewById(R.id.tv_select_homework_preview);
        selectClassButton.setText("选择班级");
        selectClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The class picker receives the joined ids and types of every tab with selected
                // questions, not just the current tab.
                Bundle arguments = new Bundle();
                arguments.putString("subject_type", "0");
                arguments.putString("homework_type", "HOMEWORK_TYPE_RECOMMEND");
                arguments.putString("class_id", classId);
                arguments.putString("from", "HOMEWORK_TYPE_RECOMMEND");
                arguments.putString("RECOMMEND_SOURCE", recommendSource);
                arguments.putString("source", source);
                arguments.putString("RECOMMEND_TAB_ID", getSelectedTabIds());
                arguments.putString("RECOMMEND_TAB_TYPE", getSelectedTabTypes());
                arguments.putBoolean("RECOMMEND_DETAIL_NEW", true);
                SelectClassFragment fragment = (SelectClassFragment) Fragment.instantiate(getActivity(), SelectClassFragment.class.getName(), arguments);
                showFragment(fragment);

                HashMap<String, String> map = new HashMap<>();
                map.put("source", recommendSource);
                map.put("tabId", getSelectedTabIds());
                map.put("tabType", getSelectedTabTypes());
                BoxLogUtils.logEventWithParams("mtj007", map, false);

                if ("xueqing".equals(recommendSource)) {
                    BoxLogUtils.logEvent("hzxx127");
                } else if ("tuijian".equals(recommendSource)) {
                    BoxLogUtils.logEvent("hzxx288");
                } else if ("dingzhi".equals(recommendSource)) {
                    BoxLogUtils.logEvent("hzxx448");
                }
            }
        });
        questionListView = (ListView) view.findViewById(R.id.plv_questions);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // An empty list has nothing to toggle.
                if (questionAdapter == null || questionAdapter.getItems().size() <= 0) {
                    return;
                }
                // Only selecting needs the limit check. With maxQuestionCount 100, 95 questions in
                // the basket and 6 unselected in this tab, 95 + 6 = 101 exceeds the limit, so the
                // dialog shows and nothing changes.
                if (!allSelected) {
                    int chosenCount = RecommendHomeworkBasket.getInstance().getQuestions().size();
                    chosenCount += questionAdapter.getUnselectedCount();
                    if (chosenCount > maxQuestionCount) {
                        showOverLimitDialog();
                        return;
                    }
                }
                AnimUtils.pulseView(v);
                // Flips the whole tab to the opposite of allSelected, then re-derives the flag and
                // the bottom menu from the adapter and the basket.
                questionAdapter.selectAll(!allSelected);
                updateChooseAllState();
                updateBottomMenu();

                //log
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "chooseAll");
                BoxLogUtils.logEventWithParams("mtj004", map, false);
            }
        });

        questionAdapter = new RecommendHomeworkListAdapter(getContext());
        questionAdapter.setOnItemClickListener(new RecommendHomeworkListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MultiQuestionInfo question, int mistakeNum) {
                // Deselecting is never blocked. Selecting one more is refused when basket size + 1
                // passes the limit, for example 100 + 1 > 100.
                if (!question.selected) {
                    if ((basket.getQuestions().size() + 1) > maxQuestionCount) {
                        showOverLimitDialog();
                        return;
                    }
                }
                // toggleSelect gets mistakeNum exactly as the adapter reported it. The button
                // state and the basket totals are recomputed afterwards.
                questionAdapter.toggleSelect(mistakeNum);
                updateChooseAllState();
                updateBottomMenu();
                //log
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "choose");
                BoxLogUtils.logEventWithParams("mtj004", map, false);
            }

            @Override
            public void onSelectionChanged() {
                // Lets the tab views redraw from their current data after the question adapter
                // reports a selection change.
                if (tabAdapter != null) {
                    tabAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFeedbackClick(MultiQuestionInfo homeworkQuestionInfo) {
                Bundle args = new Bundle();
                args.putSerializable("question", homeworkQuestionInfo);
                args.putString("subject_type", "0");
                args.putBoolean("do_assign_homework_log", true);
                ErrorQuestionFeedbackFragment errorQuestionFeedbackFragment = BaseUIFragment.newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                errorQuestionFeedbackFragment.setArguments(args);
                showFragment(errorQuestionFeedbackFragment);

                //log
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "error");
                BoxLogUtils.logEventWithParams("mtj004", map, false);
            }
        });
        questionListView.setAdapter(questionAdapter);
        // Basket changes made elsewhere redraw the list only while this fragment is attached, so
        // detached views are not updated.
        homeworkService.setOnRecommendBasketChangedListener(new HomeworkService.OnRecommendBasketChangedListener() {
            @Override
            public void onRecommendBasketChanged() {
                if (RecommendDetailFragmentNew.this.isAdded()) {
                    refreshQuestionList();
                }
            }
        });
        // The first load runs with selectedTabId still 0. onGet then marks whichever tab carries
        // that id.
        loadData(11, 1);
    }

    /**
     * This joins the tabType of every tab with at least one selected question, separated by commas,
     * and drops the trailing comma. It returns an empty string when no tab has a selection.
     */
    private String getSelectedTabTypes() {
        StringBuffer sb = new StringBuffer();
        if (tabAdapter != null) {
            List<OnlineRecommendDetailResult.TabInfo> list = tabAdapter.getData();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).selectedCount > 0) {
                        sb.append(list.get(i).tabType);
                        sb.append(",");
                    }
                }
            }
        }
        String result = sb.toString();
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * This joins the tabId of every tab with at least one selected question, separated by
     * commas. It returns an empty string when none has a selection.
     */
    private String getSelectedTabIds() {
        StringBuffer sb = new StringBuffer();
        if (tabAdapter != null) {
            List<OnlineRecommendDetailResult.TabInfo> list = tabAdapter.getData();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).selectedCount > 0) {
                        sb.append(list.get(i).tabId);
                        sb.append(",");
                    }
                }
            }
        }
        // Example: tabs with ids 5, 6 and 7 and selectedCount 2, 0 and 1 build "5,7,", which
        // becomes "5,7".
        String result = sb.toString();
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the base class never handles it; handleBack decides whether to
        // confirm first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        // With an empty basket nothing would be lost, so the page closes without asking.
        if (basket.getQuestions().size() != 0) {
            showExitDialog();
        } else {
            finish();
        }
    }

    private void showExitDialog() {
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "退出后所选题目将会被清空,确定退出吗?", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int button) {
                // Button 0 takes the exit path: the dialog is dismissed, the shared basket and the
                // service's recommend basket are both reset, and then the page closes. Any other
                // button only dismisses.
                if (button == 0) {
                    if (dialog.isShown()) {
                        dialog.dismiss();
                    }
                    basket.clear();
                    homeworkService.resetRecommendBasket();
                    finish();
                } else {
                    if (dialog.isShown()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(this);
    }

    private void updateChooseAllState() {
        // Keeps the edit button's selected state and allSelected in step with the adapter, so the
        // next edit tap toggles the right way.
        if (questionAdapter.isAllSelected()) {
            editButton.setSelected(true);
            allSelected = true;
        } else {
            editButton.setSelected(false);
            allSelected = false;
        }
    }

    @Override
    public void onPreAction(int action, int flag) {
        // Action 12 calls showContent instead of the base pre-action handling, which action 11
        // still gets.
        if (action == 12) {
            showContent();
        } else {
            super.onPreAction(action, flag);
        }
    }

    @Override
    public BaseObject onProcess(int action, int flag, Object... args) {
        // Action 11 fetches the package detail for homeworkItem and selectedTabId, and builds the
        // result object with the same pair. Action 12 fetches feedback subjects. Other actions go
        // to the base class.
        if (action == 11) {
            String url = OnlineServices.getRecommendPackageDetailUrl(homeworkItem, selectedTabId);
            return new DataAcquirer<OnlineRecommendDetailResult>().get(url, new OnlineRecommendDetailResult(homeworkItem, selectedTabId));
        } else if (action == 12) {
            return new DataAcquirer<OnlineFeedbackSubjectInfo>().get(OnlineServices.getFeedbackSubjectUrl(), new OnlineFeedbackSubjectInfo());
        } else {
            return super.onProcess(action, flag, args);
        }
    }

    @Override
    public void onGet(int action, int flag, BaseObject baseObject, Object... args) {
        super.onGet(action, flag, baseObject, args);
        if (action == 11) {
            OnlineRecommendDetailResult data = (OnlineRecommendDetailResult) baseObject;
            // 判断相应的Tab是否选择了
            if (data.tabs.size() > 0) {
                for (int i = 0; i < data.tabs.size(); i++) {
                    if (selectedTabId == data.tabs.get(i).tabId) {
                        data.tabs.get(i).selected = true;
                    } else {
                        data.tabs.get(i).selected = false;
                    }
                }
                tabAdapter.setNewData(data.tabs);
                // The first tab's id replaces selectedTabId before addGroup below, so the fetched
                // questions are cached under that id rather than the one the request used.
                if (shouldSelectFirstTab) {
                    // tab选中第一个
                    selectedTabId = data.tabs.get(0).tabId;
                    selectedTabType = data.tabs.get(0).tabType;
                }
            }
            basket.addGroup(data.questions, selectedTabId);
            refreshQuestionList();

            // 是否选中第一个Tab
            if (shouldSelectFirstTab) {
                if (tabAdapter.getItem(0) != null) {
                    tabAdapter.getItem(0).selected = true;
                    tabAdapter.notifyDataSetChanged();
                }


                int chosenCount = RecommendHomeworkBasket.getInstance().getQuestions().size();
                chosenCount += questionAdapter.getUnselectedCount();
                if (chosenCount > maxQuestionCount) {
                    showOverLimitDialog();
                    return;
                }
                questionAdapter.selectAll(true);
                updateChooseAllState();
                updateBottomMenu();
                shouldSelectFirstTab = false;
            }
        }
        // Only a non-null, non-empty subject list opens the feedback dialog and logs the event.
        // Otherwise nothing visible happens.
        if (12 == action) {
            OnlineFeedbackSubjectInfo data = (OnlineFeedbackSubjectInfo) baseObject;
            if (data != null && data.feedbackSubjects != null && data.feedbackSubjects.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", data.feedbackSubjects);
                bundle.putString("source", recommendSource);
                RecommendFeedbackDialog qualityDialog = FrameDialog.createCenterDialog(getActivity(), RecommendFeedbackDialog.class, 0, bundle);
                qualityDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
                qualityDialog.show(this);

                //log
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "feedback");
                BoxLogUtils.logEventWithParams("mtj005", map, false);
            }
        }
    }

    private void refreshQuestionList() {
        // Each question's selected flag is re-derived from basket membership on every refresh, so
        // the list follows the basket rather than old flags.
        ArrayList<MultiQuestionInfo> questionList = basket.getGroupQuestions(selectedTabId);
        homeworkNumberView.setText("共" + questionList.size() + "题");
        for (MultiQuestionInfo question : questionList) {
            if (basket.containsQuestion(question)) {
                question.selected = true;
            } else {
                question.selected = false;
            }
        }
        // Empties the map stored on the list view under R.id.id_attached before the new items are
        // set.
        clearListViewTag();
        questionAdapter.setSelectable(true);
        if (homeworkItem.category.equalsIgnoreCase("口算练习")) {
            questionAdapter.setOralCalc(true);
        } else {
            questionAdapter.setOralCalc(false);
        }
        questionAdapter.setItems(questionList);
        updateChooseAllState();
        updateBottomMenu();
    }

    private void clearListViewTag() {
        HashMap<Integer, Object> tagMap = (HashMap<Integer, Object>) questionListView.getTag(R.id.id_attached);
        if (tagMap != null) {
            tagMap.clear();
        }
    }

    @Override
    public void onFail(int action, int flag, BaseObject object, Object... args) {
        // Runs when either action fails. The list is emptied, and a hint built by ErrorManager
        // from the raw result and the error description is shown as a toast.
        showContent();
        questionAdapter.setItems(new ArrayList());
        String message = ErrorManager.getInstance().getErrorHint(object.getRawResult(), object.getErrorDescription());
        ToastUtil.showToast(getActivity(), message);
    }

    private void updateBottomMenu() {
        ArrayList<MultiQuestionInfo> selectedQuestionList = basket.getQuestions();
        // 选中题目的数量
        int selectedCount = selectedQuestionList.size();
        // 重题数量
        int duplicationNumber = 0;
        long selectedEstimatedTimeInMilliseconds = 0;
        // Sums estimatedTime and the size of each selected question's duplicateQuestions over the
        // whole basket, not just the current tab.
        for (int i = 0; i < selectedQuestionList.size(); i++) {
            selectedEstimatedTimeInMilliseconds += selectedQuestionList.get(i).estimatedTime;
            duplicationNumber += selectedQuestionList.get(i).duplicateQuestions.size();
        }

        // 预计时间
        long selectedEstimatedTimeInMinutes = selectedEstimatedTimeInMilliseconds / 1000;
        // Turns the millisecond total into seconds, then into whole minutes rounded up. 120000 ms
        // is 120 s, exactly 2 minutes; 90000 ms is 90 s, giving 1 + 1 = 2; 500 ms is 0 s but a
        // nonzero total, giving 0 + 1 = 1. Only a zero total yields 0, which hides the time label.
        if (selectedEstimatedTimeInMinutes % 60 == 0 && selectedEstimatedTimeInMinutes / 60 > 0) {
            selectedEstimatedTimeInMinutes = selectedEstimatedTimeInMinutes / 60;
        } else if (selectedEstimatedTimeInMilliseconds == 0) {
            selectedEstimatedTimeInMinutes = 0;
        } else {
            selectedEstimatedTimeInMinutes = selectedEstimatedTimeInMinutes / 60 + 1;
        }

        // 显示或隐藏
        if (selectedCount > 0) {
            bottomMenuLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomMenuLayout, View.VISIBLE);
            selectedCountView.setText("已选" + selectedCount + "道题");
            if (selectedEstimatedTimeInMinutes > 0) {
                estimatedTimeView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(estimatedTimeView, View.VISIBLE);
                estimatedTimeView.setText("预计" + selectedEstimatedTimeInMinutes + "分钟");
            } else {
                estimatedTimeView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(estimatedTimeView, View.GONE);
            }
            // The duplicate note appears only when the duplicate total exceeds the selected count,
            // and it shows the difference. For example, 3 selected questions listing 2 duplicates
            // each give 6 > 3, so it shows 3.
            if (duplicationNumber > selectedCount) {
                duplicationView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(duplicationView, View.VISIBLE);
                duplicationView.setText("(已为您去掉" + (duplicationNumber - selectedCount) + "道重题)");
            } else {
                duplicationView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(duplicationView, View.GONE);
            }
        } else {
            bottomMenuLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomMenuLayout, View.GONE);
        }
    }

    protected void showOverLimitDialog() {
        String content;
        // authenticationState 2 picks a different message resource. Both messages receive
        // maxQuestionCount as their format argument.
        if (Utils.getCurrentUser().authenticationState == 2) {
            content = String.format(getContext().getString(R.string.once_assign_work_out_certified), maxQuestionCount);
        } else {
            content = String.format(getContext().getString(R.string.once_assign_work_out), maxQuestionCount);
        }
        // No cancel text is passed, and any button result simply dismisses the dialog.
        CommonDialog dialog = DialogUtils.showMessageDialog(getContext(), "超出限制", "确定", null, content, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int button) {
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }
}

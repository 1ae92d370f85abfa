/*
 * Builds the screen where a teacher sets up a timed arithmetic match and sends it to one or more
 * classes. The question set is read in onCreateImpl, from the fragment arguments or from the
 * shared homework service, and the view setup then fills in defaults for the name, duration, start
 * time and finish time. Picker dialogs and class-list clicks update shared fields such as
 * mSelectedTime, mFinishCalendar, finishTimeLabel, mCostMinutes and mSelectedClasses.
 * checkAndAssign validates those fields and asks for confirmation, and loadData then runs
 * onProcess to post them. onGet opens the notification screen and sends group messages, or redraws
 * the class list after a local class-change broadcast.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMatchesHomeworkIdsInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.SearchClassFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.DateEndPickerDialog;
import com.cyvorio.rc.teacher.modules.dialog.DatePickerDialog;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.dialog.MinutePickerDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.homework.guide.MatchEndTimeGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 创建比赛
 */
public class CreateMatchesFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Reads the launch arguments and the shared services that later steps depend on. A reused
     * match only needs a question count, the already-assigned class id and the match id. A new
     * match collects its question ids here, so this must run before onViewCreatedImpl sizes the
     * recommended duration from mQuestionIds.
     */
    @  SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Pan mode keeps the focused name field on screen without resizing the layout, and the
        // hidden state stops the keyboard from opening on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setSlideable(true);
        mClassTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        if (getArguments() != null) {
            mIsFromReuse = getArguments().getBoolean("is_from_reuse");
            if (mIsFromReuse) {
                mQuestionCount = getArguments().getInt("question_num");
                mAssignedClassId = getArguments().getString("assigned_class_id");
                mMatchId = getArguments().getString("match_id");
            }
            mSubjectType = getArguments().getString("subject_type");
            mSource = getArguments().getString("source", "");
        }
        // The homework service holds the teacher's current question selection, and onGet clears
        // that selection after a successful assign.
        mHomeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // With this source, the caller supplies ready-made ids in the arguments. This branch reads
        // getArguments() without the null guard used above, so this source is only reached with
        // arguments present.
        if (TextUtils.equals(mSource, "source_match_kousuan")) {
            mQuestionIds = getArguments().getStringArrayList("question_ids");
        } else if (!mIsFromReuse) {
            // Flattens every non-empty entry's question map into mQuestionIds. A null entry, or
            // one with no questions, adds nothing, so an empty selection leaves the list empty and
            // checkAndAssign later rejects it.
            List<MathEntry> questions = mHomeworkService.getMathEntries();
            if (!questions.isEmpty()) {
                for (MathEntry questionInfo : questions) {
                    if (questionInfo != null && !questionInfo.questions.isEmpty()) {
                        for (String questionId : questionInfo.questions.keySet()) {
                            // Each id is written as "sectionId|questionId". Duplicate question ids
                            // under different entries stay distinct.
                            mQuestionIds.add(questionInfo.sectionId + "|" + questionId);
                        }
                    }
                }
            }
        }
        // The rank switch row is shown by default. It is hidden only when the online config
        // provides settings whose showRank is false.
        configService = (OnlineConfigService) getSystemService("service_config");
        if (configService != null && configService.getNoticeInfo() != null && configService.getNoticeInfo().settings != null) {
            mShowRankEnabled = configService.getNoticeInfo().settings.showRank;
        }
    }

    /**
     * The activity window is shared, so the soft-input mode is set again each time this fragment
     * becomes visible after it has been initialised.
     */
    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (isInited() && visible) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_create_matches, null);
    }

    /**
     * Binds every view and fills in defaults: the name "口算比赛", a recommended duration, start
     * "立即布置" and a computed finish time. It then loads classes from the local table, switches
     * between the class list and the create/join tabs, and registers the class-change receiver.
     */
    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("创建比赛");
        mClassContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_class_content);
        mCreateOrJoinLayout = (LinearLayout) rootView.findViewById(R.id.tab_create_or_join_class);
        mBottomLayout = rootView.findViewById(R.id.rl_bottom);
        rootView.findViewById(R.id.create_class_tab).setOnClickListener(this);
        rootView.findViewById(R.id.join_class_tab).setOnClickListener(this);
        mNameEdit = (EditText) rootView.findViewById(R.id.matches_name_edit);
        // The length filter caps the name at 10 characters, which is the upper bound of the 2–10
        // rule checked in checkAndAssign.
        mNameEdit.setFilters(new InputFilter[]{new ClearableEditText.UserNameLoginFilter(), new InputFilter.LengthFilter(10)});
        mHomeworkService.setSubjectType("0");
        mNameEdit.setText("口算比赛");
        mCostMinuteText = (TextView) rootView.findViewById(R.id.cost_minute_text);
        // The recommended minutes are half the question count, rounded up. For example, 7
        // questions give (7 + 1) / 2 = 4 minutes and 6 questions give (6 + 0) / 2 = 3. Zero
        // questions give 0, which leaves the submit button disabled.
        int size = mIsFromReuse ? mQuestionCount : mQuestionIds.size();
        mCostMinutes = (size + (size % 2)) / 2;
        mCostMinuteText.setText("推荐用时" + mCostMinutes + "分钟");
        rootView.findViewById(R.id.cost_time_item_layout).setOnClickListener(clickListener);
        mStartTimeView = (TextView) rootView.findViewById(R.id.start_time);
        mStartTimeView.setText("立即布置");
        rootView.findViewById(R.id.start_time_item_layout).setOnClickListener(clickListener);
        mFinishTimeView = (TextView) rootView.findViewById(R.id.finish_time);
        mFinishTimeLayout = rootView.findViewById(R.id.finish_time_item_layout);
        mFinishTimeLayout.setOnClickListener(clickListener);
        String timesPerClass = PreferencesController.getString("matchTimesPerClass");
        String timesPerTeacher = PreferencesController.getString("matchTimesPerTeacher");
        // The daily-limit hint is shown only when both limits were stored earlier. Otherwise
        // mTimesPerText stays unbound and the default layout text remains.
        if (timesPerClass != null && timesPerTeacher != null) {
            mTimesPerText = (TextView) rootView.findViewById(R.id.times_per_text);
            mTimesPerText.setText("(每天最多发起" + timesPerTeacher + "场比赛，每班限" + timesPerClass + "场)");
        }
        mClassListView = (ListView) rootView.findViewById(R.id.class_listview);
        // Multiple choice mode lets the ListView track checked positions itself.
        // updateSelectedClasses reads those positions back.
        mClassListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
                // Redrawing the rows refreshes each check icon from isItemChecked. The selection
                // list and button state are then rebuilt from the new check state.
                mClassListAdapter.notifyDataSetChanged();
                updateSelectedClasses();
                updateSubmitState();
            }
        });
        mClassListView.setAdapter(mClassListAdapter = new ClassListAdapter(getActivity()));
        mClassListAdapter.setItems(mClassTable.getAllClasses());
        if (mClassListAdapter.getCount() == 0) {
            mClassContentLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mClassContentLayout, View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mBottomLayout, View.GONE);
            mCreateOrJoinLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mCreateOrJoinLayout, View.VISIBLE);
            getUIFragmentHelper().getEmptyView().setTopMargin((int) UIUtils.dip2px(124));
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_class_empty, "您还没有任何班级", "建议创建班级或添加现有班级", null, null);
        } else {
            // Runs after layout so getHeight() is real. If the list is taller than its rows need
            // (76dp each), it shrinks to exactly the row total. For example, 3 classes give a
            // 228dp list, and a shorter list is left as is.
            mClassListView.post(new Runnable() {
                @Override
                public void run() {
                    int height = mClassListAdapter.getCount() * com.cyvorio.base.utils.UIUtils.dip2px(76);
                    if (mClassListView.getHeight() > height) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                        mClassListView.setLayoutParams(layoutParams);
                    }
                }
            });
            mClassContentLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mClassContentLayout, View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mBottomLayout, View.VISIBLE);
            mCreateOrJoinLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mCreateOrJoinLayout, View.GONE);
        }
        mRankingLayout = rootView.findViewById(R.id.ll_ranking);
        mShowRankSwitch = (ImageView) rootView.findViewById(R.id.switch_show_student_rank);
        mShowRankSwitch.setSelected(false);
        if (mShowRankEnabled) {
            mRankingLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mRankingLayout, View.VISIBLE);
            mShowRankSwitch.setOnClickListener(clickListener);
        } else {
            mRankingLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mRankingLayout, View.GONE);
        }
        mSubmitButton = (TextView) rootView.findViewById(R.id.tv_btn);
        mSubmitButton.setText("确认发起");
        mSubmitButton.setOnClickListener(clickListener);
        updateSubmitState();
        // Any broadcast with this action makes the receiver reload classes through
        // ACTION_GET_CLASS_LIST. onDestroyViewImpl unregisters it so no reload is attempted after
        // the views are gone.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.rc.action_classinfochange");
        MsgCenter.registerLocalReceiver(mClassInfoReceiver, filter);
        // Must run after mFinishTimeView and mFinishTimeLayout are bound, because it writes the
        // default finish text and may anchor the guide on that layout.
        initFinishTime();
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Pairs with the registration in onViewCreatedImpl, so each created view registers the
        // receiver once and removes it once.
        MsgCenter.unregisterLocalReceiver(mClassInfoReceiver);
    }

    /**
     * Handles the form rows, the rank switch and the submit button. The keyboard is hidden first
     * so that a dialog or a new screen never opens over it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
            switch (v.getId()) {
                case R.id.tv_btn:
                    if (TextUtils.equals(mSource, "source_match_kousuan")) {
                        BoxLogUtils.logEvent("hzxx298");
                    }
                    checkAndAssign();
                    break;
                case R.id.switch_show_student_rank:
                    // The switch keeps its state only as the view's selected flag. onProcess reads
                    // that flag and sends "1" or "0" as the rank option.
                    mShowRankSwitch.setSelected(!mShowRankSwitch.isSelected());
                    if (TextUtils.equals(mSource, "source_match_kousuan") && mShowRankSwitch.isSelected()) {
                        BoxLogUtils.logEvent("hzxx297");
                    }
                    break;
                case R.id.start_time_item_layout:
                    DatePickerDialog pickDialog = DatePickerDialog.newInstance(getActivity());
                    pickDialog.setInvalidTimeTip("比赛开始时间不能早于当前时间");
                    pickDialog.setDatePickerListener(mStartTimeListener);
                    // The picker opens at the current time each time, not at the previously chosen
                    // start.
                    pickDialog.resetToCurrentTime();
                    pickDialog.show(CreateMatchesFragment.this);
                    break;
                case R.id.finish_time_item_layout:
                    mFinishTimePicker = DateEndPickerDialog.newInstance(getActivity());
                    mFinishTimePicker.setSelectedOption(finishTimeLabel);
                    mFinishTimePicker.setDatePickerListener(mFinishTimeListener);
                    // The finish picker is given the chosen start as its base time. It is also
                    // kept in mFinishTimePicker so adjustFinishTime can ask whether the user
                    // picked an explicit time.
                    mFinishTimePicker.setBaseTime(mSelectedTime);
                    mFinishTimePicker.show(CreateMatchesFragment.this);
                    break;
                case R.id.cost_time_item_layout:
                    MinutePickerDialog dialog = MinutePickerDialog.newInstance(getActivity());
                    dialog.setListener(new MinutePickerDialog.OnMinuteChangeListener() {
                        @Override
                        public void onMinuteChanged(int minute) {
                            // A manual choice replaces the recommended duration. Choosing 0
                            // disables submit through updateSubmitState.
                            mCostMinutes = minute;
                            mCostMinuteText.setText(minute + "分钟");
                            updateSubmitState();
                        }
                    });
                    dialog.show(CreateMatchesFragment.this);
                    break;
                case R.id.empty_btn:
                    CreateClassFragment classFragment = (CreateClassFragment) Fragment.instantiate(getActivity(), CreateClassFragment.class.getName());
                    showFragment(classFragment);
                    break;
            }
        }
    };

    /**
     * Checks the form in order and stops at the first failure with a toast: empty name, name
     * shorter than 2, no questions (only for new matches), no class selected, and a scheduled
     * start already in the past. A confirmation dialog with the start description follows, and
     * only button index 0 starts the assign request.
     */
    private void checkAndAssign() {
        String nameStr = mNameEdit.getText().toString().trim();
        if (nameStr.length() <= 0) {
            ToastUtil.showToast(getActivity(), "请填写比赛名称");
            return;
        }
        if (nameStr.length() < 2) {
            ToastUtil.showToast(getActivity(), "比赛名称在2-10个字符");
            return;
        }
        if (!mIsFromReuse && mQuestionIds.isEmpty()) {
            ToastUtil.showToast(getActivity(), "出题框中没有题目");
            return;
        }
        if (mSelectedClasses.size() == 0) {
            ToastUtil.showToast(getActivity(), "请选择班级");
            return;
        }
        // A scheduled start can become past while the form stays open. An immediate start skips
        // this check because it sends -1 instead of a time.
        if (!isStartImmediately && mSelectedTime.getTimeInMillis() < Calendar.getInstance(Locale.getDefault()).getTimeInMillis()) {
            ToastUtil.showToast(getActivity(), "开始时间已过期，请重新设置");
            return;
        }
        String title;
        if (isStartImmediately) {
            title = "速算比赛将立即开始";
        } else {
            title = "速算比赛将于" + DateUtils.formatDateTime(mSelectedTime.getTime()) + "开始";
        }
        DialogUtils.showMessageDialog(getActivity(), "确认发起", "确认", "取消", title, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog fragment, int which) {
                // The dialog is dismissed for every button. Only index 0 triggers the assign
                // request.
                if (which == 0) {
                    if (TextUtils.equals(mSource, "source_match_kousuan")) {
                        BoxLogUtils.logEvent("hzxx299");
                    }
                    loadData(ACTION_ASSIGN_HOMEWORK, 1);
                }
                fragment.dismiss();
            }
        }).show(CreateMatchesFragment.this);
    }

    /**
     * The start time defaults to the moment the fragment is created. It is used only when
     * isStartImmediately is false, and it always serves as the base time for the finish picker.
     */
    private Calendar mSelectedTime = Calendar.getInstance(Locale.getDefault());
    private boolean isStartImmediately = true;
    /**
     * A picked time at or before now is treated as an immediate start, so onProcess sends -1. In
     * every case the finish time is checked again against the new start.
     */
    private DatePickerDialog.DatePickerListener mStartTimeListener = new DatePickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar selectTime) {
            if (DateUtils.isNowOrPast(selectTime)) {
                mStartTimeView.setText("立即开始");
                isStartImmediately = true;
            } else {
                mStartTimeView.setText(DateUtils.formatDateTime(selectTime.getTime()));
                isStartImmediately = false;
            }
            mSelectedTime.setTime(selectTime.getTime());
            adjustFinishTime(mSelectedTime);
        }
    };

    /**
     * 判断是否可以发布
     */
    private void updateSubmitState() {
        if (mCostMinutes > 0) {
            mSubmitButton.setEnabled(true);
        } else {
            mSubmitButton.setEnabled(false);
        }
    }

    /**
     * 查询所有选中的班级
     */
    private void updateSelectedClasses() {
        // Rebuilt from scratch on each change, so the list always mirrors the ListView's check
        // state. The order follows the checked positions.
        mSelectedClasses.clear();
        SparseBooleanArray selectedArray = mClassListView.getCheckedItemPositions();
        if (selectedArray != null) {
            for (int i = 0; i < selectedArray.size(); i++) {
                // The checked-position array can keep unchecked positions as false entries, so
                // each value is tested before its class is added.
                if (selectedArray.valueAt(i)) {
                    mSelectedClasses.add(mClassListAdapter.getItem(selectedArray.keyAt(i)));
                }
            }
        }
    }

    /**
     * Request codes passed to loadData and routed again through onProcess, onGet and onFail.
     */
    private static final int ACTION_ASSIGN_HOMEWORK = 1;
    private static final int ACTION_GET_CLASS_LIST = 2;
    private boolean mIsFromReuse;
    /**
     * Only set for reused matches, where no question ids are loaded. It replaces
     * mQuestionIds.size() in the duration estimate.
     */
    private int mQuestionCount;
    private List<String> mQuestionIds = new ArrayList<String>();
    private ClassListAdapter mClassListAdapter;
    private List<ClassItem> mSelectedClasses = new ArrayList<ClassItem>();
    private ListView mClassListView;
    /**
     * Class id of an existing assignment when reusing. Rows with this id get a grey "(已布置)"
     * suffix.
     */
    private String mAssignedClassId;
    private HomeworkService mHomeworkService;
    private ClassTable mClassTable;
    private String mMatchId;
    /**
     * Starts true so the rank row is visible unless the online config turns it off.
     */
    private boolean mShowRankEnabled = true;
    private OnlineConfigService configService;
    private TextView mSubmitButton;
    private View mRankingLayout;
    private ImageView mShowRankSwitch;

    /**
     * 两个Tab，未创建班级状态
     */
    private LinearLayout mCreateOrJoinLayout;
    /**
     * 班级列表
     */
    private LinearLayout mClassContentLayout;
    /**
     * 底部布置按钮
     */
    private View mBottomLayout;
    private EditText mNameEdit;
    /**
     * The finish option label chosen in the picker or set by the defaults, such as "当日 22:00" or
     * "次日 22:00". When it equals "不限时间", onProcess sends -1 instead of mFinishCalendar.
     */
    private String finishTimeLabel;


    /**
     * Reloads classes from the local table on each class-change broadcast, for example after
     * returning from the create-class or search-class screens.
     */
    private BroadcastReceiver mClassInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            loadData(ACTION_GET_CLASS_LIST, 1);
        }
    };

    /**
     * Builds the request for each action. Assign posts the form: the duration in seconds (minutes
     * × 60), the selected classes, the start in epoch seconds or -1 for immediate, the rank flag
     * and the finish in epoch seconds or -1 for unlimited. Reuse sends the match id in place of
     * question ids. A class-list load reads the local table with no network call.
     */
    @Override
    public BaseObject onProcess(int action, int direction, Object... params) {
        if (action == ACTION_ASSIGN_HOMEWORK) {
            if (mIsFromReuse) {
                DataAcquirer<OnlineMatchesHomeworkIdsInfo> acquirer = new DataAcquirer<OnlineMatchesHomeworkIdsInfo>();
                // For example, 4 minutes are sent as 240 seconds, and a start of 1,700,000,000,123
                // ms is sent as 1,700,000,000 seconds.
                return acquirer.post(OnlineServices.getReuseMatchUrl(), OnlineServices.buildCopyMatchParams(mMatchId, mNameEdit.getText().toString(), mCostMinutes * 60, mSelectedClasses, isStartImmediately ? -1 : mSelectedTime.getTimeInMillis() / 1000, mShowRankSwitch.isSelected() ? "1" : "0", TextUtils.equals(finishTimeLabel, "不限时间") ? -1 : mFinishCalendar.getTimeInMillis() / 1000), new OnlineMatchesHomeworkIdsInfo());
            } else {
                DataAcquirer<OnlineMatchesHomeworkIdsInfo> acquirer = new DataAcquirer<OnlineMatchesHomeworkIdsInfo>();
                return acquirer.post(OnlineServices.createOnlineMatchUrl(), OnlineServices.buildCreateMatchParams(mNameEdit.getText().toString(), mCostMinutes * 60, mSelectedClasses, mQuestionIds, isStartImmediately ? -1 : mSelectedTime.getTimeInMillis() / 1000, mShowRankSwitch.isSelected() ? "1" : "0", TextUtils.equals(finishTimeLabel, "不限时间") ? -1 : mFinishCalendar.getTimeInMillis() / 1000), new OnlineMatchesHomeworkIdsInfo());
            }
        } else if (action == ACTION_GET_CLASS_LIST) {
            OnlineClassInfo classData = new OnlineClassInfo();
            classData.setErrorCode(1);
            // The list is copied, so the adapter's items are not the table's own list object.
            classData.classList = new ArrayList<>(mClassTable.getAllClasses());
            return classData;
        }
        return super.onProcess(action, direction, params);
    }

    /**
     * After an assign, the current question selection is cleared and the invite popup is fetched.
     * If the response has homework ids, the first id opens the notification screen and all ids are
     * messaged to the selected classes. After a class reload, the list and layout are refreshed.
     */
    @Override
    public void onGet(int action, int direction, BaseObject bObj, Object... params) {
        super.onGet(action, direction, bObj, params);
        if (action == ACTION_ASSIGN_HOMEWORK) {
            ToastUtil.showToast(getActivity(), "比赛创建成功");
            DialogManager.getInstance().setInvitePopCode("mathOnlineMatch");
            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
            mHomeworkService.clearSelectionAll();
            DialogManager.getInstance().fetchInvitePop();
            OnlineMatchesHomeworkIdsInfo singleData = (OnlineMatchesHomeworkIdsInfo) bObj;
            StringBuffer homeworkBuffer = new StringBuffer();
            if (singleData != null && singleData.homeworkIds != null) {
                Bundle bundle = new Bundle();
                // The notification screen receives only the first id, even when several classes
                // each produced one.
                bundle.putString("homeworkId", singleData.homeworkIds.get(0));
                bundle.putString("subject_type", "0");
                bundle.putString("homework_type", "5");
                bundle.putString("source", mSource);
                bundle.putString("homework_assign_type", "2001");
                bundle.putBoolean("need_log", false);
                bundle.putBoolean("isImmediately", isStartImmediately);
                bundle.putBoolean("from_share_homework_notification", false);
                HomeworkNotificationFragment homeworkNotificationFragment = newFragment(getActivity(), HomeworkNotificationFragment.class);
                homeworkNotificationFragment.setArguments(bundle);
                showFragment(homeworkNotificationFragment);
                sendImMessage(singleData);
            }
        } else if (action == ACTION_GET_CLASS_LIST) {
            List<ClassItem> classList = ((OnlineClassInfo) bObj).classList;
            mClassListAdapter.setItems(classList);
            // Choices are stored by position, and a reloaded list can place different classes at
            // the same positions. So all checks are cleared and mSelectedClasses is emptied
            // through updateSelectedClasses.
            mClassListView.clearChoices();
            updateSelectedClasses();
            if (mClassListAdapter.getCount() == 0) {
                mClassContentLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mClassContentLayout, View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mBottomLayout, View.VISIBLE);
                mCreateOrJoinLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mCreateOrJoinLayout, View.VISIBLE);
                getUIFragmentHelper().getEmptyView().setTopMargin((int) UIUtils.dip2px(124));
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_class_empty, "您还没有任何班级", "建议创建班级或添加现有班级", null, null);
            } else {
                mClassListView.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = mClassListAdapter.getCount() * com.cyvorio.base.utils.UIUtils.dip2px(76);
                        if (mClassListView.getHeight() > height) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                            mClassListView.setLayoutParams(layoutParams);
                        }
                    }
                });
                mClassContentLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mClassContentLayout, View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mBottomLayout, View.VISIBLE);
                mCreateOrJoinLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mCreateOrJoinLayout, View.GONE);
            }
        }
    }

    /**
     * Restores the content view and shows the hint that ErrorManager derives from the raw result
     * and its error description.
     */
    @Override
    public void onFail(int action, int errCode, BaseObject baseObject, Object... params) {
        super.onFail(action, errCode, baseObject, params);
        showContent();
        String strHintMsg = "";
        // 想显示错误
        strHintMsg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
        ToastUtil.showToast(getActivity(), strHintMsg);
    }

    /**
     * Handles the two tabs shown when the teacher has no classes. Each opens a screen for creating
     * or finding a class, and returning from it can fire the class-change broadcast that reloads
     * this list.
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.create_class_tab:
                CreateClassFragment classFragment = (CreateClassFragment) Fragment.instantiate(getActivity(), CreateClassFragment.class.getName());
                showFragment(classFragment);
                break;
            case R.id.join_class_tab:
                SearchClassFragment searchFragment = (SearchClassFragment) Fragment.instantiate(getActivity(), SearchClassFragment.class.getName());
                showFragment(searchFragment);
                break;
        }
    }

    private DateEndPickerDialog mFinishTimePicker;

    /**
     * Draws one row per class, reusing row views through a tag-held Holder. The check icon mirrors
     * the ListView's checked state, so it only changes when the list redraws.
     */
    public class ClassListAdapter extends SingleTypeAdapter<ClassItem> {

        public ClassListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder = null;
            if (view == null) {
                holder = new Holder();
                view = View.inflate(context, R.layout.layout_assign_select_class, null);
                holder.nameText = (TextView) view.findViewById(R.id.assign_class_item_classname_text);
                holder.classPhoto = (ImageView) view.findViewById(R.id.class_photo);
                holder.gradeText = (TextView) view.findViewById(R.id.assign_grade_item_gradename_text);
                holder.transferCheckIcon = (ImageView) view.findViewById(R.id.assign_class_item_img);
                holder.transferText = (TextView) view.findViewById(R.id.assign_class_item_transfer);
                holder.dividerView = view.findViewById(R.id.item_devider);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            ClassItem classItem = getItem(position);
            // The grey span starts right after the class name, so only the appended " (已布置)"
            // suffix is coloured.
            if (TextUtils.equals(mAssignedClassId, classItem.classId)) {
                SpannableString spannableString = new SpannableString(classItem.className + " (已布置)");
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_bfbfbf)), classItem.className.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.nameText.setText(spannableString);
            } else {
                holder.nameText.setText(classItem.className);
            }
            holder.gradeText.setText(ClassNameUtils.getGradeName(classItem.grade));
            ImageUtil.displayImage(classItem.headPhoto, holder.classPhoto, R.drawable.icon_class_genric);
            // A clickable row consumes its own touches, so the list's item click, and with it
            // checking, does not happen for rows with transferState "1". Those rows show the
            // transfer label in place of the check icon.
            if (classItem.transferState.equals("1")) {
                holder.transferText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.transferText, View.VISIBLE);
                holder.transferCheckIcon.setVisibility(View.GONE);
                view.setClickable(true);
            } else {
                // Non-clickable rows let the ListView handle the click and toggle the row's
                // checked state.
                view.setClickable(false);
                holder.transferText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.transferText, View.GONE);
                holder.transferCheckIcon.setVisibility(View.VISIBLE);
                holder.transferCheckIcon.setSelected(mClassListView.isItemChecked(position));
            }
            // The last row hides its divider. For example, with 5 rows only position 4 has none.
            int dividerVisibility = position == getCount() - 1 ? View.GONE : View.VISIBLE;
            holder.dividerView.setVisibility(dividerVisibility);
            VdsAgent.onSetViewVisibility(holder.dividerView, dividerVisibility);
            return view;
        }

        class Holder {
            public TextView nameText;
            public TextView gradeText;
            public ImageView transferCheckIcon;
            public ImageView classPhoto;
            public TextView transferText;
            public View dividerView;
        }
    }

    /**
     * Sends one group message carrying every returned homework id to every selected class. The
     * first argument is 5, the same value passed as homework_type to the notification screen.
     */
    private void sendImMessage(OnlineMatchesHomeworkIdsInfo homeworkIdsInfo) {
        IMHomeworkService imHomeworkService = (IMHomeworkService) getSystemService("service_im_teacher");
        List<String> assignIds = new ArrayList<String>();
        List<String> classIds = new ArrayList<String>();
        if (homeworkIdsInfo.homeworkIds != null) {
            if (this.mSelectedClasses != null) {
                for (int j = 0; j < this.mSelectedClasses.size(); j++) {
                    classIds.add(mSelectedClasses.get(j).classId);
                }
            }
            for (int i = 0; i < homeworkIdsInfo.homeworkIds.size(); i++) {
                assignIds.add(homeworkIdsInfo.homeworkIds.get(i));
            }
            imHomeworkService.sendHomeworkMessageToGroups(5, assignIds, classIds);
        }
    }

    private TextView mFinishTimeView;
    private View mFinishTimeLayout;
    private TextView mTimesPerText;
    private TextView mCostMinuteText;
    private int mCostMinutes;
    private String mSubjectType;
    private String mSource;
    /**
     * The finish time starts as the creation moment. initFinishTime and adjustFinishTime move it
     * to 22:00, and the finish picker listener can replace it.
     */
    private Calendar mFinishCalendar = Calendar.getInstance(Locale.CHINESE);
    private DateEndPickerDialog.DatePickerListener mFinishTimeListener = new DateEndPickerDialog.DatePickerListener() {
        @Override
        public void onDateTimeSelected(Calendar selectTime, String dateString, String timestamp) {
            mFinishTimeView.setText(dateString);
            if (selectTime != null) {
                mFinishCalendar.setTime(selectTime.getTime());
            }
            finishTimeLabel = timestamp;
        }
    };

    private TextView mStartTimeView;

    /**
     * 开始时间变化后，按需调整截止时间
     */
    private void adjustFinishTime(Calendar calendar) {
        // An unlimited finish time is not tied to the start, so nothing is adjusted.
        if ("不限时间".equals(mFinishTimeView.getText().toString())) {
            return;
        }
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        // If the finish time is before the new start, it moves to 22:00 on the start's day, or on
        // the next day when the start hour is 21 or later. For example, a start at 23:00 on day D
        // gives 22:00 on D+1, and a start at 10:00 on D+2 gives 22:00 on D+2. A dialog reports the
        // change.
        if (mFinishCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
            mFinishCalendar.setTimeInMillis(calendar.getTimeInMillis());
            mFinishCalendar.set(Calendar.MINUTE, 0);
            mFinishCalendar.set(Calendar.HOUR_OF_DAY, 22);
            finishTimeLabel = "当日 22:00";
            if (startHour >= 21) {
                mFinishCalendar.add(Calendar.DAY_OF_MONTH, 1);
                finishTimeLabel = "次日 22:00";
            }
            DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "", "您已将发布时间调整为既定的截止时间之后，故截止时间已被自动调整为 " + DateUtils.formatRelativeTime(mFinishCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000), new DialogUtils.OnDialogListener() {

                @Override
                public void onDialogResult(FrameDialog fragment, int which) {
                    fragment.dismiss();
                }
            }).show(this);
        } else {
            int startDay = calendar.get(Calendar.DAY_OF_MONTH);
            int endDay = mFinishCalendar.get(Calendar.DAY_OF_MONTH);
            // The finish is not earlier than the start, but a start from 21:00 on leaves little
            // time before a same-day 22:00 finish. For example, a 21:30 start with a 22:00 finish
            // on the same day moves the finish to 22:00 the next day, unless the user explicitly
            // chose a time in the finish picker.
            if (startHour >= 21 && startDay == endDay) {
                boolean needNext = true;
                if (mFinishTimePicker != null && mFinishTimePicker != null && mFinishTimePicker.isTimeSelected()) {
                    needNext = false;
                }
                if (needNext) {
                    mFinishCalendar.set(Calendar.MINUTE, 0);
                    mFinishCalendar.set(Calendar.HOUR_OF_DAY, 22);
                    mFinishCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    finishTimeLabel = "次日 22:00";
                    DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "", "您将发布时间调整为21:00之后，故截止时间已被自动调整为第二天22:00", new DialogUtils.OnDialogListener() {

                        @Override
                        public void onDialogResult(FrameDialog fragment, int which) {
                            fragment.dismiss();
                        }
                    }).show(this);
                }
            }
        }
        // A finish text containing "一周后" is replaced by an absolute year, month-day and hour. Any
        // other text is rewritten as the relative form of mFinishCalendar.
        if (mFinishTimeView.getText().toString().contains("一周后")) {
            mFinishTimeView.setText(mFinishCalendar.get(Calendar.YEAR) + "年" + DateUtils.formatMonthDay(mFinishCalendar.getTimeInMillis() / 1000) + " " + mFinishCalendar.get(Calendar.HOUR_OF_DAY) + ":00");
        } else {
            mFinishTimeView.setText(DateUtils.formatRelativeTime(mFinishCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Shows the finish-time guide once per user. It then sets the default finish: 22:00 today if
     * the current time is before 21:00 today, otherwise 22:00 tomorrow. For example, 20:15 gives
     * today 22:00 with "当日 22:00", and 21:05 gives tomorrow 22:00 with "次日 22:00".
     */
    private void initFinishTime() {
        if (!PreferencesController.getBoolean("match_finish_time_guide" + Utils.getCurrentUserId(), false)) {
            showFinishTimeGuide();
        }
        Calendar currentTime = Calendar.getInstance(Locale.CHINESE);
        currentTime.set(Calendar.MINUTE, 0);
        // Only the hour and minute are set, so the comparison uses the current seconds on both
        // sides and the 21:00 cut-off applies from the first minute of that hour.
        currentTime.set(Calendar.HOUR_OF_DAY, 21);
        if (mFinishCalendar.getTimeInMillis() < currentTime.getTimeInMillis()) {
            finishTimeLabel = "当日 22:00";
            mFinishCalendar.set(Calendar.MINUTE, 0);
            mFinishCalendar.set(Calendar.HOUR_OF_DAY, 22);
            mFinishTimeView.setText(DateUtils.formatRelativeTime(mFinishCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        } else {
            finishTimeLabel = "次日 22:00";
            mFinishCalendar.set(Calendar.MINUTE, 0);
            mFinishCalendar.set(Calendar.HOUR_OF_DAY, 22);
            mFinishCalendar.add(Calendar.DAY_OF_MONTH, 1);
            mFinishTimeView.setText(DateUtils.formatRelativeTime(mFinishCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    private void showFinishTimeGuide() {
        // The guide is delayed by 500 ms so the target layout has been laid out before it is
        // highlighted.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                new GuideBuilder(getActivity()).setTargetView(mFinishTimeLayout).setAlpha(180).addComponent(new MatchEndTimeGuideComponent()).show(CreateMatchesFragment.this);
            }
        }, 500);
        // The flag is stored as soon as the guide is scheduled, keyed by user id, so each user
        // sees the guide on the first visit only.
        PreferencesController.putBoolean("match_finish_time_guide" + Utils.getCurrentUserId(), true);
    }
}

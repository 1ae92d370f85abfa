/*
 * Builds the teacher's screen for launching a sudoku match and sends the create request. Arguments
 * supply the puzzle names, recommended minutes, practice flag and, when reusing a match, its ids.
 * parseSudokuTypes turns the '#'-separated names into a JSON game list. The teacher edits the
 * name, duration, start time, deadline, ranking switch and target classes. Action 1 posts either a
 * create or a copy request, and action 2 rebuilds the class list from the local ClassTable after a
 * class-change broadcast. The Calendars startTime and finishTime and the string finishTimeLabel
 * are shared by the pickers, adjustFinishTime, initFinishTime and onProcess, which turns them into
 * epoch seconds or -1. On success the screen clears its fragments, opens a notification fragment
 * and sends IM messages to every selected class.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.solsabex.framework.app.widget.AccuracListView;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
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
import com.cyvorio.rc.teacher.modules.homework.guide.MatchEndTimeGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.NotifyUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the create-class and join-class tabs shown when there
 * are no classes; every form control uses optionClickListener instead.
 */
public class CreateSudokuFragment extends BaseUIFragment<UIFragmentHelper> implements
        View.OnClickListener {
    private EditText matchNameEdit;
    private TextView costMinuteText;
    private TextView timesPerText;
    private TextView confirmButton;
    private AccuracListView classListView;
    private ClassTable classTable;
    private ClassListAdapter classListAdapter;
    /**
     * Rebuilt from the ListView's checked positions by collectSelectedClasses after each row tap
     * and after each reload. confirmCreate refuses to continue while it is empty, and both
     * onProcess and assignHomeworkToClasses read it.
     */
    private List<ClassItem> selectedClasses = new ArrayList<>();
    private LinearLayout selectClassContent;
    private View bottomLayout;
    private LinearLayout createOrJoinTab;
    private View finishTimeLayout;
    private ImageView rankSwitch;
    private View rankingLayout;
    /**
     * Starts true and is replaced by the config service's showRank setting when that chain is
     * non-null. It only decides whether the ranking row is visible; the value sent to the server
     * comes from rankSwitch's selected state.
     */
    private boolean showRanking = true;
    private OnlineConfigService configService;
    /**
     * Number of '#'-separated puzzle names. It stays 0 when no list string was passed, and it is
     * sent with the create request and put in the notification bundle.
     */
    private int questionCount;
    /**
     * Starts from the "Susoku_time" argument and is 0 when that key is absent. The confirm button
     * stays disabled until it is positive, and it is sent multiplied by 60, so 15 minutes is
     * posted as 900.
     */
    private int costMinutes;
    /**
     * JSON array built by parseSudokuTypes. It stays null when the argument string is empty, and
     * only the non-reuse create request reads it.
     */
    private String sudokuTypesJson;
    private boolean hasPractice;
    /**
     * Read only when is_from_reuse is true. ClassListAdapter uses it to mark the matching row with
     * a grey "(已布置)" suffix.
     */
    private String assignedClassId;
    /**
     * Read only when is_from_reuse is true, and sent only in the copy request.
     */
    private String matchId;
    private boolean isFromReuse;

    /**
     * Registered at the end of onViewCreatedImpl and unregistered in onDestroyViewImpl, so it
     * fires only while the view exists. It reloads the list through action 2, which clears the
     * current choices.
     */
    private BroadcastReceiver classChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            loadData(2, 1);
        }
    };

    private TextView startTimeView;
    private TextView finishTimeView;
    /**
     * Holds the creation instant until the start picker reports a time. It matters only when
     * publishImmediately is false; otherwise the request sends -1 as the start.
     */
    private Calendar startTime = Calendar.getInstance(Locale.getDefault());
    /**
     * True while the start shows "立即布置". It then makes the request send -1 for the start and skips
     * the stale-start check in confirmCreate.
     */
    private boolean publishImmediately = true;

    /**
     * A picked time that is now or past switches back to immediate publishing; a future time is
     * shown formatted. In both cases the picked instant is copied into startTime and the deadline
     * is checked against it.
     */
    private DatePickerDialog.DatePickerListener startDateListener = new DatePickerDialog.DatePickerListener() {

        @Override
        public void onDateSelected(Calendar calendar) {
            if (DateUtils.isNowOrPast(calendar)) {
                startTimeView.setText("立即布置");
                publishImmediately = true;
            } else {
                startTimeView.setText(DateUtils.formatDateTime(calendar.getTime()));
                publishImmediately = false;
            }

            // The copy is done even for past picks, so adjustFinishTime always compares against
            // the instant actually chosen.
            startTime.setTime(calendar.getTime());
            adjustFinishTime(startTime);
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Keeps the keyboard hidden on entry and pans rather than resizes the window.
        // setVisibleToUser applies the same mode again each time the page becomes visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setSlideable(true);
        classTable = DataBaseManager.getInstance().getTable(ClassTable.class);

        // Without arguments, costMinutes and questionCount stay 0 and sudokuTypesJson stays null,
        // so the confirm button starts disabled.
        if (getArguments() != null) {
            isFromReuse = getArguments().getBoolean("is_from_reuse");
            if (isFromReuse) {
                assignedClassId = getArguments().getString("assigned_class_id");
                matchId = getArguments().getString("match_id");
            }
            hasPractice = getArguments().getBoolean("Sudoku_has_practice");
            costMinutes = getArguments().getInt("Susoku_time");
            // Must run before onViewCreatedImpl, which shows costMinutes, and before any request,
            // which sends questionCount and sudokuTypesJson.
            parseSudokuTypes(getArguments().getString("Sudoku_list_str"));
        }
        configService = (OnlineConfigService) this.getSystemService("service_config");
        if (configService != null && configService.getNoticeInfo() != null && configService.getNoticeInfo().settings != null) {
            showRanking = configService.getNoticeInfo().settings.showRank;
        }
    }

    /**
     * Example: "四宫格#九宫格(困难)" gives questionCount 2 and
     * [{"type":4,"difficulty":1},{"type":9,"difficulty":3}]. The grid size becomes type, and the
     * level in brackets becomes difficulty 1 to 3.
     */
    private void parseSudokuTypes(String mathStr) {
        if (TextUtils.isEmpty(mathStr)) {
            return;
        }
        // String.split drops trailing empty pieces, so "四宫格#六宫格#" counts as 2 questions.
        String[] sudokuStrs = mathStr.split("#");
        questionCount = sudokuStrs.length;

        JSONArray games = new JSONArray();
        for (int j = 0; j < questionCount; j++) {
            JSONObject game = new JSONObject();
            try {
                if (TextUtils.equals("四宫格", sudokuStrs[j])) {
                    game.put("type", 4);
                    game.put("difficulty", 1);
                } else if (TextUtils.equals("六宫格", sudokuStrs[j])) {
                    game.put("type", 6);
                    game.put("difficulty", 1);
                } else if (TextUtils.equals("九宫格(简单)", sudokuStrs[j])) {
                    game.put("type", 9);
                    game.put("difficulty", 1);
                } else if (TextUtils.equals("九宫格(一般)", sudokuStrs[j])) {
                    game.put("type", 9);
                    game.put("difficulty", 2);
                } else if (TextUtils.equals("九宫格(困难)", sudokuStrs[j])) {
                    game.put("type", 9);
                    game.put("difficulty", 3);
                }
                // The object is appended even when no name matched, so an unrecognised name
                // becomes {} and is still counted in questionCount.
                games.put(game);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sudokuTypesJson = games.toString();
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // The isInited check stops this from touching the window before initialisation, since
        // visibility can change earlier.
        if (isInited() && visibleToUser) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_create_twenty_four_point_matches, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("创建比赛");
        selectClassContent = (LinearLayout) view.findViewById(R.id.ll_select_class_content);
        createOrJoinTab = (LinearLayout) view.findViewById(R.id.tab_create_or_join_class);
        bottomLayout = view.findViewById(R.id.rl_bottom);
        view.findViewById(R.id.create_class_tab).setOnClickListener(this);
        view.findViewById(R.id.join_class_tab).setOnClickListener(this);

        matchNameEdit = (EditText) view.findViewById(R.id.matches_name_edit);
        // The second filter caps the name at 10 characters while the user types. confirmCreate
        // enforces the 2-character minimum, which together give the 2-10 range in its toast.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new ClearableEditText.UserNameLoginFilter();
        filters[1] = new InputFilter.LengthFilter(10);
        matchNameEdit.setFilters(filters);
        matchNameEdit.setText("数独比赛");

        //使用时间
        costMinuteText = (TextView) view.findViewById(R.id.cost_minute_text);
        // Shows the recommended value from the arguments; after a pick, the minute listener
        // replaces it with just the minutes.
        costMinuteText.setText("推荐用时" + costMinutes + "分钟");
        view.findViewById(R.id.cost_time_item_layout).setOnClickListener(optionClickListener);

        //开始时间
        startTimeView = (TextView) view.findViewById(R.id.start_time);
        startTimeView.setText("立即布置");

        view.findViewById(R.id.start_time_item_layout).setOnClickListener(optionClickListener);

        //结束时间

        finishTimeView = (TextView) view.findViewById(R.id.finish_time);
        finishTimeLayout = view.findViewById(R.id.finish_time_item_layout);
        view.findViewById(R.id.finish_time_item_layout).setOnClickListener(optionClickListener);

        // Both limits must be stored. If either is missing, timesPerText is never bound and stays
        // null.
        String times1 = PreferencesController.getString("matchTimesPerClass");
        String times2 = PreferencesController.getString("matchTimesPerTeacher");
        if (times1 != null && times2 != null) {
            timesPerText = (TextView) view.findViewById(R.id.times_per_text);
            timesPerText.setText("(每天最多发起" + times2 + "场比赛，每班限" + times1 + "场)");
        }
        //班级列表选择
        classListView = (AccuracListView) view.findViewById(R.id.class_listview);
        // The ListView owns the checked state. The adapter reads it through isItemChecked, and
        // collectSelectedClasses copies it into selectedClasses.
        classListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(matchNameEdit.getWindowToken(), 0);
                classListAdapter.notifyDataSetChanged();
                collectSelectedClasses();
                updateConfirmEnabled();
            }
        });
        classListAdapter = new ClassListAdapter(getActivity());
        classListView.setAdapter(classListAdapter);
        // The first fill reads ClassTable directly in this call; later fills go through action 2.
        classListAdapter.setItems(classTable.getAllClasses());

        // With no classes, the form and confirm bar are hidden and the create/join tabs and an
        // empty view are shown instead.
        if (classListAdapter.getCount() == 0) {
            selectClassContent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectClassContent, View.GONE);
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
            createOrJoinTab.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(createOrJoinTab, View.VISIBLE);
            getUIFragmentHelper().getEmptyView().setTopMargin(UIUtils.dip2px(124.0F));
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_class_empty,
                    "您还没有任何班级",
                    "建议创建班级或添加现有班级", null, null);

        } else {
            // Posted so the list has been laid out and getHeight is real. If the list is taller
            // than its rows need, it is shrunk to count × 76dp; for example, 3 classes give 228dp.
            classListView.post(new Runnable() {
                @Override
                public void run() {
                    int contentHeight = classListAdapter.getCount() * com.cyvorio.base.utils.UIUtils.dip2px(76.0F);
                    if (classListView.getHeight() > contentHeight) {
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
                        classListView.setLayoutParams(lParams);
                    }
                }
            });
            selectClassContent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectClassContent, View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
            createOrJoinTab.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(createOrJoinTab, View.GONE);
        }

        rankingLayout = view.findViewById(R.id.ll_ranking);
        rankSwitch = (ImageView) view.findViewById(R.id.switch_show_student_rank);
        // Always starts unselected, so "0" is sent unless the teacher taps it. When the row is
        // hidden no listener is attached, and the value stays "0".
        rankSwitch.setSelected(false);
        if (showRanking) {
            rankingLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rankingLayout, View.VISIBLE);
            rankSwitch.setOnClickListener(optionClickListener);
        } else {
            rankingLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rankingLayout, View.GONE);
        }

        confirmButton = (TextView) view.findViewById(R.id.tv_btn);
        confirmButton.setText("确认发起");
        confirmButton.setOnClickListener(optionClickListener);
        // Runs after confirmButton is bound, because updateConfirmEnabled dereferences it.
        updateConfirmEnabled();

        IntentFilter filter = new IntentFilter("com.cyvorio.rc.action_classinfochange");
        MsgCenter.registerGlobalReceiver(classChangeReceiver, filter);
        // Must follow the finishTimeView and finishTimeLayout lookups, because it writes the first
        // and the guide targets the second.
        initFinishTime();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        MsgCenter.unregisterGlobalReceiver(classChangeReceiver);
    }

    /**
     * Each branch runs after the keyboard is hidden, so a pending edit to the name field does not
     * cover a dialog.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(matchNameEdit.getWindowToken(), 0);
            switch (v.getId()) {
                case R.id.cost_time_item_layout:
                    MinutePickerDialog minutePicker = MinutePickerDialog.newInstance(getActivity());
                    minutePicker.setListener(new MinutePickerDialog.OnMinuteChangeListener() {
                        @Override
                        public void onMinuteChanged(int minute) {
                            // A picked minute replaces the recommended value and can enable the
                            // confirm button once it is positive.
                            costMinutes = minute;
                            costMinuteText.setText(costMinutes + "分钟");
                            updateConfirmEnabled();
                        }
                    });
                    minutePicker.show(CreateSudokuFragment.this);
                    break;
                case R.id.tv_btn:
                    BoxLogUtils.logEvent("hzxx313");
                    confirmCreate();
                    break;
                case R.id.empty_btn:
                    CreateClassFragment fragment = (CreateClassFragment) Fragment.instantiate(getActivity(), CreateClassFragment.class.getName());
                    showFragment(fragment);
                    break;
                // resetToCurrentTime runs on every open, so the picker starts at now rather than
                // at the earlier pick; the result goes to startDateListener.
                case R.id.start_time_item_layout:
                    DatePickerDialog dateDialog = DatePickerDialog.newInstance(getActivity());
                    dateDialog.setInvalidTimeTip("比赛开始时间不能早于当前时间");
                    dateDialog.setDatePickerListener(startDateListener);
                    dateDialog.resetToCurrentTime();
                    dateDialog.show(CreateSudokuFragment.this);
                    break;
                case R.id.finish_time_item_layout:
                    // Kept in a field so adjustFinishTime can ask whether the teacher explicitly
                    // picked a time. The picker opens on the current label and measures its
                    // options from startTime.
                    finishTimePicker = DateEndPickerDialog.newInstance(getActivity());
                    finishTimePicker.setSelectedOption(finishTimeLabel);
                    finishTimePicker.setDatePickerListener(finishDateListener);
                    finishTimePicker.setBaseTime(startTime);
                    finishTimePicker.show(CreateSudokuFragment.this);
                    break;
                case R.id.switch_show_student_rank:
                    // Toggling selection is the whole state change; onProcess reads isSelected()
                    // when the request is built.
                    rankSwitch.setSelected(!rankSwitch.isSelected());
                    if (rankSwitch.isSelected()) {
                        BoxLogUtils.logEvent("hzxx312");
                    }
                    break;
            }
        }
    };

    /**
     * Checks in order: a non-empty name, at least 2 characters, at least one class, and a
     * scheduled start still in the future. Only then does it ask for confirmation. For example, "
     * a " trims to "a" and stops at the 2-10 toast.
     */
    private void confirmCreate() {
        String matchName = matchNameEdit.getText().toString().trim();
        if (matchName.length() <= 0) {
            ToastUtil.showToast(getActivity(), "请填写比赛名称");
            return;
        }
        if (matchName.length() < 2) {
            ToastUtil.showToast(getActivity(), "比赛名称在2-10个字符");
            return;
        }
        if (selectedClasses.size() == 0) {
            ToastUtil.showToast(getActivity(), "请选择班级");
            return;
        }

        // A future start can pass while the form stays open. The time is rechecked against the
        // clock here rather than trusting the earlier picker result.
        if (!publishImmediately && startTime.getTimeInMillis() < Calendar.getInstance(Locale.getDefault()).getTimeInMillis()) {
            ToastUtil.showToast(getActivity(), "开始时间已过期，请重新设置");
            return;
        }

        String info = publishImmediately ? "数独比赛将立即开始" : "数独比赛将于" + DateUtils.formatDateTime(startTime.getTime()) + "开始";

        DialogUtils.showMessageDialog(getActivity(), "确认发起", "确认", "取消", info, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog frameDialog, int result) {
                // Result 0 is the "确认" button; any other result only dismisses the dialog.
                if (result == 0) {
                    BoxLogUtils.logEvent("hzxx314");
                    loadData(1, 1);
                }
                frameDialog.dismiss();
            }
        }).show(CreateSudokuFragment.this);
    }


    /**
     * Only the duration controls this button. Name and class checks happen on tap in
     * confirmCreate, so the button can be enabled while the form is incomplete.
     */
    private void updateConfirmEnabled() {
        if (costMinutes > 0) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * getCheckedItemPositions keeps entries with value false after a row is unchecked, so only
     * true values are added. Example: tap rows 0 and 2, then untap 0; the array holds {0:false,
     * 2:true} and one class is collected.
     */
    private void collectSelectedClasses() {
        selectedClasses.clear();
        SparseBooleanArray choiceArray = classListView.getCheckedItemPositions();
        if (choiceArray != null) {
            for (int i = 0; i < choiceArray.size(); i++) {
                if (choiceArray.valueAt(i)) {
                    ClassItem classItem = classListAdapter.getItem(choiceArray.keyAt(i));
                    selectedClasses.add(classItem);
                }
            }
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // Action 1 builds the request from the current form. Times are epoch seconds, -1 means an
        // immediate start or an unlimited deadline, ranking is "1" or "0", and duration is in
        // seconds.
        if (action == 1) {
            DataAcquirer<OnlineMatchesHomeworkIdsInfo> acquirer = new DataAcquirer<OnlineMatchesHomeworkIdsInfo>();
            // The copy request identifies the source by matchId and omits the puzzle JSON, the
            // practice flag and the question count that the create request sends.
            if (isFromReuse) {
                return acquirer.post(OnlineServices.getReuseMatchUrl(), OnlineServices.buildCopyMatchParams(matchId,
                        matchNameEdit.getText().toString(), costMinutes * 60, selectedClasses,
                        publishImmediately ? -1L : startTime.getTimeInMillis() / 1000L, rankSwitch.isSelected() ? "1" : "0",
                        TextUtils.equals(finishTimeLabel, "不限时间") ? -1L : finishTime.getTimeInMillis() / 1000L), new OnlineMatchesHomeworkIdsInfo());
            } else {
                return acquirer.post(OnlineServices.getCreateSudokuMatchUrl(), OnlineServices.buildSudoMatchParams(sudokuTypesJson,
                        matchNameEdit.getText().toString(), costMinutes * 60, selectedClasses, hasPractice ? "1" : "0",
                        publishImmediately ? -1L : startTime.getTimeInMillis() / 1000L, rankSwitch.isSelected() ? "1" : "0",
                        TextUtils.equals(finishTimeLabel, "不限时间") ? -1L : finishTime.getTimeInMillis() / 1000L, questionCount), new OnlineMatchesHomeworkIdsInfo());
            }
        } else if (action == 2) {
            // Action 2 only wraps a copy of the local ClassTable rows, with error code 1 set on
            // the result; nothing is fetched from the network here.
            OnlineClassInfo classInfo = new OnlineClassInfo();
            classInfo.setErrorCode(1);
            classInfo.classList = new ArrayList<>(classTable.getAllClasses());
            return classInfo;
        }
        return super.onProcess(action, type, params);
    }

    @Override
    public void onGet(int action, int type, BaseObject responseInfo, Object... objects) {
        super.onGet(action, type, responseInfo, objects);
        // On success, the invite pop code is set before the fragment stack is cleared and
        // fetchInvitePop runs after it. The notification fragment is then opened on top.
        if (action == 1) {
            ToastUtil.showToast(getActivity(), "比赛创建成功");
            DialogManager.getInstance().setInvitePopCode("mathOnlineMatch");
            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
            removeAllFragment();
            DialogManager.getInstance().fetchInvitePop();
            OnlineMatchesHomeworkIdsInfo matchesHomeworkIdsInfo = (OnlineMatchesHomeworkIdsInfo) responseInfo;
            if (matchesHomeworkIdsInfo != null && matchesHomeworkIdsInfo.homeworkIds != null) {
                Bundle bundle = new Bundle();
                bundle.putString("subject_type", "0");
                bundle.putBoolean("do_log_for_review", true);
                bundle.putString("homework_type", "51");
                bundle.putString("source", "source_match_sudo");
                bundle.putInt("homework_assign_type", 51);
                // Only the first returned homework id is passed to the notification screen; all
                // ids go to assignHomeworkToClasses.
                bundle.putString("homeworkId", matchesHomeworkIdsInfo.homeworkIds.get(0));
                bundle.putInt("question_num",
                        questionCount);
                // The share flag comes from whether notification type 52 is allowed, not from
                // anything chosen on this screen.
                bundle.putBoolean("from_share_homework_notification", NotifyUtils.isAllowedType(52));

                HomeworkNotificationFragment notifyFragment = BaseUIFragment.newFragment(
                        getActivity(), HomeworkNotificationFragment.class);
                notifyFragment.setArguments(bundle);
                showFragment(notifyFragment);
                assignHomeworkToClasses(matchesHomeworkIdsInfo);
            }
        }
        if (action == 2) {
            OnlineClassInfo classInfo = (OnlineClassInfo) responseInfo;
            List<ClassItem> classItems = classInfo.classList;
            classListAdapter.setItems(classItems);
            // Choices are cleared because the refreshed list may reorder rows, which would leave
            // old checked positions pointing at other classes. Collecting afterwards therefore
            // empties selectedClasses.
            classListView.clearChoices();
            collectSelectedClasses();

            // Unlike the first fill in onViewCreatedImpl, this empty branch leaves the bottom bar
            // visible.
            if (classListAdapter.getCount() == 0) {
                selectClassContent.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(selectClassContent, View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
                createOrJoinTab.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(createOrJoinTab, View.VISIBLE);
                getUIFragmentHelper().getEmptyView().setTopMargin(UIUtils.dip2px(124.0F));
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_class_empty,
                        "您还没有任何班级",
                        "建议创建班级或添加现有班级", null, null);

            } else {
                classListView.post(new Runnable() {
                    @Override
                    public void run() {
                        int contentHeight = classListAdapter.getCount() * com.cyvorio.base.utils.UIUtils.dip2px(76.0F);
                        if (classListView.getHeight() > contentHeight) {
                            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
                            classListView.setLayoutParams(lParams);
                        }
                    }
                });
                selectClassContent.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(selectClassContent, View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
                createOrJoinTab.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(createOrJoinTab, View.GONE);
            }
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject responseInfo, Object... objects) {
        super.onFail(action, type, responseInfo, objects);
        // The content view is restored first. The toast text comes from ErrorManager, built from
        // the raw result and the error description.
        showContent();
        String desc = ErrorManager.getInstance().getErrorHint(responseInfo.getRawResult(), responseInfo.getErrorDescription());
        ToastUtil.showToast(getActivity(), desc);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.create_class_tab:
                CreateClassFragment fragment = (CreateClassFragment) Fragment.instantiate(getActivity(),
                        CreateClassFragment.class.getName());
                showFragment(fragment);
                break;
            case R.id.join_class_tab:
                SearchClassFragment search = (SearchClassFragment) Fragment.instantiate(getActivity(),
                        SearchClassFragment.class.getName());
                showFragment(search);
                break;
        }
    }

    /**
     * Sends every returned homework id to every selected class in one call. For example, 2 ids and
     * 3 classes give lists of sizes 2 and 3, with message type 5. Nothing is sent when homeworkIds
     * is null.
     */
    private void assignHomeworkToClasses(OnlineMatchesHomeworkIdsInfo imMatchesHomeworkIdsInfo) {
        IMHomeworkService imHomeworkService = (IMHomeworkService) this.getSystemService("service_im_teacher");
        List<String> homeworkIds = new ArrayList<>();
        List<String> classIds = new ArrayList<String>();

        if (imMatchesHomeworkIdsInfo.homeworkIds != null) {

            if (selectedClasses != null) {
                for (int j = 0; j < selectedClasses.size(); j++) {
                    classIds.add(selectedClasses.get(j).classId);
                }
            }

            for (int j = 0; j < imMatchesHomeworkIdsInfo.homeworkIds.size(); j++) {
                homeworkIds.add(imMatchesHomeworkIdsInfo.homeworkIds.get(j));
            }
            imHomeworkService.sendHomeworkMessageToGroups(5, homeworkIds, classIds);
        }
    }

    /**
     * Binds each ClassItem to a row of layout_assign_select_class. The row's arrow selection
     * mirrors the ListView's checked state for that position.
     */
    public class ClassListAdapter extends SingleTypeAdapter<ClassItem> {
        class Holder {
            public TextView classNameText;
            public TextView gradeNameText;
            public ImageView arrowImage;
            public ImageView classPhoto;
            public TextView transferText;
            public View dividerView;
        }

        public ClassListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Holder holder = null;
            // A new row is inflated only when none is recycled; its views are cached in a Holder
            // stored as the tag, and recycled rows reuse that Holder.
            if (convertView == null) {
                holder = new Holder();
                view = View.inflate(context, R.layout.layout_assign_select_class, null);
                holder.classNameText = (TextView) view.findViewById(R.id.assign_class_item_classname_text);
                holder.classPhoto = (ImageView) view.findViewById(R.id.class_photo);
                holder.gradeNameText = (TextView) view.findViewById(R.id.assign_grade_item_gradename_text);
                holder.arrowImage = (ImageView) view.findViewById(R.id.assign_class_item_img);
                holder.transferText = (TextView) view.findViewById(R.id.assign_class_item_transfer);
                holder.dividerView = view.findViewById(R.id.item_devider);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            ClassItem classItem = getItem(position);
            // Only the suffix is greyed: the span starts at the class name's length. For a
            // 2-character name, it covers characters 2 to the end, which is " (已布置)".
            if (TextUtils.equals(assignedClassId, classItem.classId)) {
                SpannableString spannableString = new SpannableString(classItem.className + " (已布置)");
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_bfbfbf)), classItem.className.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.classNameText.setText(spannableString);
            } else {
                holder.classNameText.setText(classItem.className);
            }

            holder.gradeNameText.setText(ClassNameUtils.getGradeName(classItem.grade));
            ImageUtil.displayImage(classItem.headPhoto, holder.classPhoto, R.drawable.icon_class_genric);

            // For a class with transferState "1", the row is made clickable, which consumes the
            // tap before the list sees it. That class therefore cannot be checked, and it shows
            // transferText instead of the check arrow.
            if ("1".equals(classItem.transferState)) {
                holder.transferText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.transferText, View.VISIBLE);
                holder.arrowImage.setVisibility(View.GONE);
                view.setClickable(true);

            } else {
                view.setClickable(false);
                holder.transferText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.transferText, View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
                // Reading isItemChecked here is why row taps call notifyDataSetChanged: without
                // the redraw, the arrow would keep its old state.
                holder.arrowImage.setSelected(classListView.isItemChecked(position));
            }

            // Every row but the last shows a divider; with 4 rows, position 3 hides it.
            int dividerVisibility = position != getCount() - 1 ? View.VISIBLE : View.GONE;
            holder.dividerView.setVisibility(dividerVisibility);
            VdsAgent.onSetViewVisibility(holder.dividerView, dividerVisibility);
            return view;
        }

    }

    private DateEndPickerDialog finishTimePicker;
    /**
     * Set by the finish picker, initFinishTime or adjustFinishTime. When it equals "不限时间",
     * onProcess sends -1 instead of finishTime.
     */
    private String finishTimeLabel;
    /**
     * A null calendar leaves finishTime as it was, but the displayed text and the label are still
     * replaced by what the picker reports.
     */
    private DateEndPickerDialog.DatePickerListener finishDateListener = new DateEndPickerDialog.DatePickerListener() {
        @Override
        public void onDateTimeSelected(Calendar calendar, String time, String label) {
            finishTimeView.setText(time);
            if (calendar != null) {
                finishTime.setTime(calendar.getTime());
            }
            finishTimeLabel = label;
        }
    };
    /**
     * Starts at the creation instant. initFinishTime then moves it to 22:00 today or tomorrow,
     * keeping the current seconds.
     */
    private Calendar finishTime = Calendar.getInstance(Locale.CHINESE);

    // Moves the deadline to 22:00 when the new start time would pass it
    private void adjustFinishTime(Calendar startTime) {
        // This test reads the displayed text, not finishTimeLabel, so an unlimited deadline is
        // never moved.
        if ("不限时间".equals(finishTimeView.getText().toString())) {
            return;
        }
        final int startHour = startTime.get(Calendar.HOUR_OF_DAY);
        // If the deadline falls before the new start, it is set to 22:00 on the start's day, or
        // the next day when the start hour is 21 or later. For example, start 21:30 on day D gives
        // D+1 22:00, and start 15:00 on D+2 gives D+2 22:00.
        if (finishTime.getTimeInMillis() < startTime.getTimeInMillis()) {
            finishTime.setTimeInMillis(startTime.getTimeInMillis());
            finishTime.set(Calendar.MINUTE, 0);
            finishTime.set(Calendar.HOUR_OF_DAY, 22);
            finishTimeLabel = "当日 22:00";
            if (startHour >= 21) {
                finishTime.add(Calendar.DATE, 1);
                finishTimeLabel = "次日 22:00";
            }
            DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "", "您已将发布时间调整为既定的截止时间之后，" +
                            "故截止时间已被自动调整为 " + DateUtils.formatRelativeTime(finishTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000),
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog frameDialog, int i) {
                            frameDialog.dismiss();
                        }
                    }).show(CreateSudokuFragment.this);
        } else {
            // The deadline is still after the start, but both are on the same day-of-month and the
            // start is at 21:00 or later. The deadline then moves to the next day's 22:00 unless
            // the teacher explicitly chose a time in the picker. Example: start 21:15 with
            // deadline 22:00 the same day gives 22:00 the next day.
            int startDay = startTime.get(Calendar.DATE);
            int finishDay = finishTime.get(Calendar.DATE);
            if (startHour >= 21 && startDay == finishDay) {
                if (finishTimePicker == null ||
                        finishTimePicker != null && !finishTimePicker.isTimeSelected()) {
                    finishTime.set(Calendar.MINUTE, 0);
                    finishTime.set(Calendar.HOUR_OF_DAY, 22);
                    finishTime.add(Calendar.DATE, 1);
                    finishTimeLabel = "次日 22:00";
                    DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "", "您将发布时间调整为21:00之后，" +
                                    "故截止时间已被自动调整为第二天22:00",
                            new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog frameDialog, int i) {
                                    frameDialog.dismiss();
                                }
                            }).show(CreateSudokuFragment.this);
                }
            }
        }
        // A label containing "一周后" is rewritten as an absolute year, month-day and hour; any other
        // label gets the relative format measured from now.
        if (finishTimeView.getText().toString().contains("一周后")) {
            finishTimeView.setText(finishTime.get(Calendar.YEAR) + "年" + DateUtils.formatMonthDay(finishTime.getTimeInMillis() / 1000) +
                    " " + finishTime.get(Calendar.HOUR_OF_DAY) + ":00");
        } else {
            finishTimeView.setText(DateUtils.formatRelativeTime(finishTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * The guide is shown at most once per user id. The default deadline is 22:00 today before
     * 21:00 and 22:00 tomorrow from 21:00 on; for example, 20:59 gives today and 21:00 gives
     * tomorrow.
     */
    private void initFinishTime() {
        if (!PreferencesController.getBoolean("match_finish_time_guide" + Utils.getCurrentUserId(), false)) {
            showFinishTimeGuide();
        }
        Calendar finishTimeStart = Calendar.getInstance(Locale.CHINESE);
        finishTimeStart.set(Calendar.MINUTE, 0);
        finishTimeStart.set(Calendar.HOUR_OF_DAY, 21);
        // finishTime still holds the creation instant here, so this compares the current time with
        // 21:00 today.
        if (finishTime.getTimeInMillis() < finishTimeStart.getTimeInMillis()) {
            finishTimeLabel = "当日 22:00";
            finishTime.set(Calendar.MINUTE, 0);
            finishTime.set(Calendar.HOUR_OF_DAY, 22);
            finishTimeView.setText(DateUtils.formatRelativeTime(finishTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        } else {
            finishTimeLabel = "次日 22:00";
            finishTime.set(Calendar.MINUTE, 0);
            finishTime.set(Calendar.HOUR_OF_DAY, 22);
            finishTime.add(Calendar.DATE, 1);
            finishTimeView.setText(DateUtils.formatRelativeTime(finishTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    private void showFinishTimeGuide() {
        // The 500 ms delay leaves time for the screen to lay out before the guide highlights
        // finishTimeLayout.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder(getActivity());
                builder.setTargetView(finishTimeLayout)
                        .setAlpha(180)
                        .addComponent(new MatchEndTimeGuideComponent()).show(CreateSudokuFragment.this);
            }
        }, 500L);

        // The flag is stored right after posting, not when the guide appears, so the guide will
        // not be shown again even if this screen closes within the delay.
        PreferencesController.putBoolean("match_finish_time_guide" + Utils.getCurrentUserId(), true);
    }
}

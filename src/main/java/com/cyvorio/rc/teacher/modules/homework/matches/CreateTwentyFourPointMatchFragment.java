/*
 * Runs the screen where a teacher sets up and launches a 24-point match: its name, minutes per
 * match, start and finish times, whether ranks are shown, and which classes from the local class
 * table take part. The pickers and the list callbacks write the user's choices into shared fields
 * (costMinutes, startNow, startTime, finishTime, finishTimeDesc, selectedClasses). confirmCreate
 * checks those fields and then calls loadData(1, 1). The framework runs onProcess with command 1
 * to post the request, and then onGet opens the notification screen and pushes the new homework
 * ids to the chosen class groups. A local class-change broadcast calls loadData(2, 1), which
 * rereads the class table, refreshes the list and clears the selection.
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
import android.text.TextUtils;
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
import com.solsabex.framework.bean.KeyValuePair;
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
import com.cyvorio.rc.teacher.modules.dialog.TwentyFourMinutePickerDialog;
import com.cyvorio.rc.teacher.modules.homework.guide.MatchEndTimeGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.NotifyUtils;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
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
 * The fragment itself handles clicks only for the two empty-state tabs (create or join a class).
 * Every other control goes through the separate clickListener field.
 */
public class CreateTwentyFourPointMatchFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{

    private EditText nameEdit;
    private TextView costMinuteText;
    private TextView startTimeText;
    private OnlineConfigService configService;
    private LinearLayout classContentLayout;
    private LinearLayout emptyClassTabLayout;
    private TextView timesPerText;
    private View bottomLayout;
    private AccuracListView classListView;
    private ImageView rankSwitch;
    private View rankLayout;
    private TextView finishTimeText;
    /**
     * Null until the finish-time row is first tapped. adjustFinishTime uses it to check whether
     * the user has explicitly picked a finish time.
     */
    private DateEndPickerDialog finishTimePicker;
    private View finishTimeLayout;
    private ClassListAdapter classAdapter;
    private TextView submitButton;
    private List<String> classNames = new ArrayList<>();
    /**
     * Rebuilt from the list's checked positions by updateSelectedClasses. confirmCreate, onProcess
     * and sendHomeworkToIm read it, so it must be refreshed after every change to the checked
     * state.
     */
    private List<ClassItem> selectedClasses = new ArrayList<>();
    /**
     * While true, the start time sent by onProcess is -1 instead of startTime in seconds, and
     * confirmCreate skips the past-start check.
     */
    private boolean startNow = true;
    /**
     * Defaults to true and is replaced by the config's showRank setting when that setting is
     * present. It only decides whether the rank row is shown; the value sent to the server comes
     * from rankSwitch's selected state.
     */
    private boolean rankEnabled = true;
    /**
     * Starts equal to questionNum and is sent as seconds (costMinutes * 60). The submit button is
     * disabled while it is zero or negative.
     */
    private int costMinutes;
    /**
     * Chooses between the reuse endpoint, which takes the single sectionId, and the create
     * endpoint, which takes sectionIds and questionNum.
     */
    private boolean fromReuse;
    private String sectionId;
    private ClassTable classTable;
    /**
     * Holds just the one sectionId from the arguments, possibly null. It stays empty when the
     * fragment has no arguments.
     */
    private ArrayList<String> sectionIds = new ArrayList<>();
    private String gradeName;
    private int questionNum;
    /**
     * Option text of the current finish time. When it equals the no-limit text, onProcess sends -1
     * as the end time. It also preselects the option when the finish-time picker reopens.
     */
    private String finishTimeDesc;

    /**
     * Updates the label, the description and finishTime from the picker's choice. When the picker
     * passes a null calendar, finishTime keeps its old value even though the label and description
     * change.
     */
    private DateEndPickerDialog.DatePickerListener finishTimeListener = new DateEndPickerDialog.DatePickerListener() {
        @Override
        public void onDateTimeSelected(Calendar calendar, String optionDesc, String timeDesc) {
            finishTimeText.setText(optionDesc);
            if (calendar != null) {
                finishTime.setTime(calendar.getTime());
            }
            finishTimeDesc = timeDesc;
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Pan mode with the keyboard hidden keeps the name field from opening the keyboard on
        // entry. setVisibleToUser applies it again, because the mode belongs to the shared
        // activity window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setSlideable(true);
        classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        // Without arguments, questionNum stays 0, sectionId stays null and sectionIds stays empty.
        // costMinutes then starts at 0, which leaves the submit button disabled.
        if (getArguments() != null) {
            fromReuse = getArguments().getBoolean("is_from_reuse");
            questionNum = getArguments().getInt("TWENTY_FOUR_POINT_QUESTION_NUM");
            sectionId = getArguments().getString("TWENTY_FOUR_POINT_SECTION_ID");
            gradeName = getArguments().getString("TWENTY_FOUR_POINT_GRADE_NAME");
            sectionIds.add(sectionId);
        }
        configService = (OnlineConfigService) getSystemService("service_config");
        // Every link in the config chain is checked for null, so a missing config or missing
        // settings simply leaves rankEnabled at true.
        if (configService != null && configService.getNoticeInfo() != null && configService.getNoticeInfo().settings != null) {
            rankEnabled = configService.getNoticeInfo().settings.showRank;
        }
    }

    @Override
    public void setVisibleToUser(boolean bVisible) {
        super.setVisibleToUser(bVisible);
        // Only re-applied once the fragment is initialised and becoming visible, for example when
        // returning from a class-creation screen.
        if (isInited() && bVisible) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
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
        classContentLayout = (LinearLayout) view.findViewById(R.id.ll_select_class_content);
        emptyClassTabLayout = (LinearLayout) view.findViewById(R.id.tab_create_or_join_class);
        bottomLayout = view.findViewById(R.id.rl_bottom);
        view.findViewById(R.id.create_class_tab).setOnClickListener(this);
        view.findViewById(R.id.join_class_tab).setOnClickListener(this);
        nameEdit = (EditText) view.findViewById(R.id.matches_name_edit);
        // Caps the name at 10 characters while typing. The lower bound of 2 is only checked in
        // confirmCreate.
        nameEdit.setFilters(new InputFilter[]{new ClearableEditText.UserNameLoginFilter(), new InputFilter.LengthFilter(10)});
        nameEdit.setText("24点比赛");

        costMinuteText = (TextView) view.findViewById(R.id.cost_minute_text);
        // The recommended time is one minute per question. For example, 12 questions shows 12
        // minutes and sends 720 seconds unless the teacher picks another value.
        costMinutes = questionNum;
        costMinuteText.setText("推荐用时" + costMinutes + "分钟");
        view.findViewById(R.id.cost_time_item_layout).setOnClickListener(clickListener);

        startTimeText = (TextView) view.findViewById(R.id.start_time);
        startTimeText.setText("立即布置");
        view.findViewById(R.id.start_time_item_layout).setOnClickListener(clickListener);
        finishTimeText = (TextView) view.findViewById(R.id.finish_time);
        finishTimeLayout = view.findViewById(R.id.finish_time_item_layout);
        finishTimeLayout.setOnClickListener(clickListener);

        String classMatchNum = PreferencesController.getString("matchTimesPerClass");
        String teacherMatchNum = PreferencesController.getString("matchTimesPerTeacher");
        // The per-day limit hint is filled only when both preference values exist. Otherwise
        // timesPerText stays null and the hint view keeps its layout text.
        if (classMatchNum != null && teacherMatchNum != null) {
            timesPerText = (TextView) view.findViewById(R.id.times_per_text);
            timesPerText.setText("(每天最多发起" + teacherMatchNum + "场比赛，每班限" + classMatchNum + "场)");
        }
        classListView = (AccuracListView) view.findViewById(R.id.class_listview);
        // The ListView owns the checked state. The adapter reads isItemChecked to draw each tick,
        // and updateSelectedClasses copies the checked items out.
        classListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(CreateTwentyFourPointMatchFragment.this.nameEdit.getWindowToken(), 0);
                // The list toggles the checked state before this callback runs.
                // notifyDataSetChanged redraws the tick images, and then the selection list and
                // button state are brought in line.
                classAdapter.notifyDataSetChanged();
                updateSelectedClasses();
                updateSubmitButton();
            }
        });
        // The adapter is stored in classAdapter and attached to the list in the same step, so
        // later callbacks and onGet can refill it.
        classListView.setAdapter(classAdapter = new ClassListAdapter(getActivity()));
        classAdapter.setItems(classTable.getAllClasses());
        // With no classes, the list and bottom bar are hidden and the create/join tabs plus the
        // empty view are shown. Otherwise the reverse.
        if (classAdapter.getCount() == 0) {
            classContentLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(classContentLayout, View.GONE);
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
            emptyClassTabLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(emptyClassTabLayout, View.VISIBLE);
            getUIFragmentHelper().getEmptyView().setTopMargin(UIUtils.dip2px(124f));
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_class_empty, "您还没有任何班级", "建议创建班级或添加现有班级", null, null);
        } else {
            // Posted so it runs after layout, when getHeight is real. The list only shrinks to
            // 76dp per row, never grows; for example, 3 classes cap it at 228dp when the laid-out
            // list is taller.
            classListView.post(new Runnable() {
                @Override
                public void run() {
                    int count = classAdapter.getCount();
                    int height = count * com.cyvorio.base.utils.UIUtils.dip2px(76.0F);
                    if (classListView.getHeight() > height) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, height);
                        classListView.setLayoutParams(layoutParams);
                    }
                }
            });
            classContentLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(classContentLayout, View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
            emptyClassTabLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(emptyClassTabLayout, View.GONE);
        }
        rankLayout = view.findViewById(R.id.ll_ranking);
        rankSwitch = (ImageView) view.findViewById(R.id.switch_show_student_rank);
        // Ranks start off, even when the rank row is visible; the switch's selected state is sent
        // as "1" or "0".
        rankSwitch.setSelected(false);
        if (rankEnabled) {
            rankLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rankLayout, View.VISIBLE);
            rankSwitch.setOnClickListener(clickListener);
        } else {
            rankLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rankLayout, View.GONE);
        }
        submitButton = (TextView) view.findViewById(R.id.tv_btn);
        submitButton.setText("确认发起");
        submitButton.setOnClickListener(clickListener);
        updateSubmitButton();
        // Registered here and unregistered in onDestroyViewImpl, so each view creation is matched
        // by exactly one removal.
        IntentFilter filter = new IntentFilter("com.cyvorio.rc.action_classinfochange");
        MsgCenter.registerLocalReceiver(classChangeReceiver, filter);
        // Must run after the views are bound, because it writes finishTimeText and may target
        // finishTimeLayout with the guide.
        initFinishTimeDefault();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        MsgCenter.unregisterLocalReceiver(classChangeReceiver);
    }

    /**
     * Checks run in order: empty name, name shorter than 2 after trimming, no class selected, then
     * a scheduled start already in the past. The first failing check shows a toast and stops. If
     * all pass, a confirmation dialog opens, and only button type 0 starts the request; any button
     * dismisses it.
     */
    private void confirmCreate() {
        String matchName = nameEdit.getText().toString().trim();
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
        if (!startNow && startTime.getTimeInMillis() < Calendar.getInstance(Locale.getDefault()).getTimeInMillis()) {
            ToastUtil.showToast(getActivity(), "开始时间已过期，请重新设置");
            return;
        }
        // Tells the teacher either that the match starts now or the formatted scheduled start
        // time.
        String tip = startNow ? "24点比赛比赛将立即开始" : "24点比赛将于" + DateUtils.formatDateTime(startTime.getTime()) + "开始";
        DialogUtils.showMessageDialog(getActivity(), "确认发起", "确认", "取消", tip, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int buttonType) {
                if (buttonType == 0) {
                    BoxLogUtils.logEvent("hzxx307");
                    loadData(1, 1);
                }
                dialog.dismiss();
            }
        }).show(this);
    }

    /**
     * Depends only on costMinutes; an empty class selection is caught later by confirmCreate
     * instead.
     */
    private void updateSubmitButton() {
        if (costMinutes > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Cleared first so unchecked classes drop out. The checked-positions array can hold false
     * entries for rows that were unchecked, which is why each value is tested before its key is
     * used as an adapter position.
     */
    private void updateSelectedClasses() {
        selectedClasses.clear();
        SparseBooleanArray result = classListView.getCheckedItemPositions();
        if (result != null) {
            for (int index = 0; index < result.size(); index++) {
                if (result.valueAt(index)) {
                    ClassItem classItem = (ClassItem) classAdapter.getItem(result.keyAt(index));
                    selectedClasses.add(classItem);
                }
            }
        }
    }

    /**
     * Any class change triggers command 2, which reloads from the local table rather than the
     * network.
     */
    private BroadcastReceiver classChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context _context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, _context, intent);
            loadData(2, 1);
        }
    };

    /**
     * Command 1 builds and posts the create or reuse request; command 2 wraps the current class
     * table rows. Times are sent in seconds (milliseconds / 1000), with -1 meaning start now or no
     * end time. Other commands fall through to the base class.
     */
    @Override
    public BaseObject onProcess(int command, int tag, Object... args) {
        if (command == 1) {
            if (fromReuse) {
                long endTime = -1L;
                // The reuse request differs from the create request in two ways: it takes the
                // single sectionId instead of sectionIds, and it carries no question count.
                ArrayList<KeyValuePair> pairs = OnlineServices.buildCopyMatchParams(
                        sectionId, nameEdit.getText().toString(), costMinutes * 60,
                        selectedClasses, startNow ? -1L : startTime.getTimeInMillis() / 1000L,
                        rankSwitch.isSelected() ? "1" : "0",
                        TextUtils.equals(finishTimeDesc, "不限时间") ? endTime : finishTime.getTimeInMillis() / 1000L);
                DataAcquirer<OnlineMatchesHomeworkIdsInfo> acquirer = new DataAcquirer<OnlineMatchesHomeworkIdsInfo>();
                return acquirer.post(OnlineServices.getReuseMatchUrl(), pairs, new OnlineMatchesHomeworkIdsInfo());
            } else {
                long endTime = -1L;
                ArrayList<KeyValuePair> pairs = OnlineServices.buildPointMatchParams(
                        nameEdit.getText().toString(), costMinutes * 60,
                        selectedClasses, sectionIds, startNow ? -1L : startTime.getTimeInMillis() / 1000L,
                        questionNum,
                        rankSwitch.isSelected() ? "1" : "0", TextUtils.equals(finishTimeDesc, "不限时间") ? endTime :
                                finishTime.getTimeInMillis() / 1000L);
                DataAcquirer<OnlineMatchesHomeworkIdsInfo> acquirer = new DataAcquirer<OnlineMatchesHomeworkIdsInfo>();
                return acquirer.post(OnlineServices.getCreatePointMatchUrl(), pairs, new OnlineMatchesHomeworkIdsInfo());
            }
        } else if (command == 2) {
            // No network call is made here. The table rows are copied into an OnlineClassInfo so
            // onGet can handle them the same way as a fetched result.
            OnlineClassInfo dataObject = new OnlineClassInfo();
            dataObject.setErrorCode(1);
            dataObject.classList = new ArrayList<>(classTable.getAllClasses());
            return dataObject;
        }
        return super.onProcess(command, tag, args);
    }

    @Override
    public void onGet(int command, int tag, BaseObject baseObject, Object... args) {
        super.onGet(command, tag, baseObject, args);
        // The success toast appears as soon as the call returns. Navigation and the group push
        // happen only when the response carries homework ids, and the notification screen receives
        // just the first id.
        if (command == 1) {
            ToastUtil.showToast(getActivity(), "比赛创建成功");
            OnlineMatchesHomeworkIdsInfo info = (OnlineMatchesHomeworkIdsInfo) baseObject;
            if (info != null && info.homeworkIds != null) {
                Bundle bundle = new Bundle();
                bundle.putString("subject_type", "0");
                bundle.putBoolean("do_log_for_review", true);
                bundle.putString("homework_type", "52");
                bundle.putString("source", "source_match_24POINT");
                bundle.putString("homeworkId", info.homeworkIds.get(0));
                bundle.putInt("question_num",
                        questionNum);
                bundle.putInt("homework_assign_type",
                        52);
                bundle
                        .putBoolean("from_share_homework_notification", NotifyUtils.isAllowedType(52));
                HomeworkNotificationFragment fragment
                        = BaseUIFragment.newFragment(getActivity(),
                        HomeworkNotificationFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
                sendHomeworkToIm(info);
            }
        }
        // Positions checked before the reload may now point at different classes, so all choices
        // are cleared and selectedClasses is rebuilt, which leaves it empty.
        if (command == 2) {
            List<ClassItem> items = ((OnlineClassInfo) baseObject).classList;
            classAdapter.setItems(items);
            classListView.clearChoices();
            updateSelectedClasses();
            // Unlike the first layout in onViewCreatedImpl, this empty branch keeps the bottom bar
            // visible.
            if (classAdapter.getCount() == 0) {
                classContentLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(classContentLayout, View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
                emptyClassTabLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyClassTabLayout, View.VISIBLE);
                getUIFragmentHelper().getEmptyView().setTopMargin(UIUtils.dip2px(124f));
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_class_empty, "您还没有任何班级", "建议创建班级或添加现有班级", null, null);
            } else {
                classListView.post(new Runnable() {
                    @Override
                    public void run() {
                        int count = classAdapter.getCount();
                        int height = count * com.cyvorio.base.utils.UIUtils.dip2px(76.0F);
                        if (classListView.getHeight() > height) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, height);
                            classListView.setLayoutParams(layoutParams);
                        }
                    }
                });
                classContentLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(classContentLayout, View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
                emptyClassTabLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyClassTabLayout, View.GONE);
            }
        }
    }

    @Override
    public void onFail(int command, int tag, BaseObject baseObject, Object... args) {
        super.onFail(command, tag, baseObject, args);
        showContent();
        // The hint shown comes from ErrorManager, which is given both the raw result and the error
        // description.
        String msg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
        ToastUtil.showToast(getActivity(), msg);
    }

    /**
     * Every click here first hides the keyboard opened by the name field, so dialogs and new
     * screens do not open with it still showing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            switch (v.getId()) {
                case R.id.cost_time_item_layout:
                    TwentyFourMinutePickerDialog pickerDialog =
                            TwentyFourMinutePickerDialog.newInstance(getActivity());
                    // After a manual pick, the label shows only the minutes, without the
                    // "recommended" prefix, and the button state is rechecked, since zero disables
                    // it.
                    pickerDialog.setMinuteChangeListener(new TwentyFourMinutePickerDialog.OnMinuteChangeListener() {
                        @Override
                        public void onMinuteChanged(int minute) {
                            costMinutes = minute;
                            costMinuteText.setText(minute + "分钟");
                            updateSubmitButton();
                        }
                    });
                    pickerDialog.show(CreateTwentyFourPointMatchFragment.this);
                    break;
                case R.id.start_time_item_layout:
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            getActivity());
                    datePickerDialog.setInvalidTimeTip("比赛开始时间不能早于当前时间");
                    datePickerDialog.setDatePickerListener(startTimeListener);
                    // Each time the start picker opens, it resets to the current time rather than
                    // the last chosen start.
                    datePickerDialog.resetToCurrentTime();
                    datePickerDialog.show(CreateTwentyFourPointMatchFragment.this);
                    break;
                case R.id.finish_time_item_layout:
                    finishTimePicker = DateEndPickerDialog.newInstance(
                            getActivity());
                    finishTimePicker.setSelectedOption(finishTimeDesc);
                    finishTimePicker.setDatePickerListener(finishTimeListener);
                    // The finish picker's options are measured from the chosen start time.
                    finishTimePicker.setBaseTime(startTime);
                    finishTimePicker.show(CreateTwentyFourPointMatchFragment.this);
                    break;
                case R.id.switch_show_student_rank:
                    // A simple toggle. Its selected state is the value onProcess sends for showing
                    // ranks.
                    rankSwitch.setSelected(!rankSwitch.isSelected());
                    if (rankSwitch.isSelected()) {
                        BoxLogUtils.logEvent("hzxx305");
                    }
                    break;
                case R.id.tv_btn:
                    BoxLogUtils.logEvent("hzxx306");
                    confirmCreate();
                    break;
                case R.id.empty_btn:
                    CreateClassFragment createClassFragment = (CreateClassFragment) Fragment.instantiate(getActivity(),
                            CreateClassFragment.class.getName());
                    showFragment(createClassFragment);
                    break;
            }
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        // Both tabs open class screens. When a class is added, the class-change broadcast
        // refreshes this list.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.create_class_tab:
                showFragment((CreateClassFragment) Fragment.instantiate(getActivity(),
                        CreateClassFragment.class.getName()));
                break;
            case R.id.join_class_tab:
                showFragment((SearchClassFragment) Fragment.instantiate(getActivity(),
                        SearchClassFragment.class.getName()));
                break;
        }
    }

    /**
     * Draws a class row with its name, grade, photo, tick image and divider. The tick reflects the
     * ListView's checked state.
     */
    public class ClassListAdapter extends SingleTypeAdapter<ClassItem> {

        public ClassListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Standard view-holder reuse: the lookups happen only when a row is first inflated,
            // and recycled rows get their holder from the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.layout_assign_select_class, null);
                holder.classNameText = (TextView) convertView
                        .findViewById(R.id.assign_class_item_classname_text);
                holder.classPhoto = (ImageView) convertView.findViewById(
                        R.id.class_photo);
                holder.gradeNameText = (TextView) convertView
                        .findViewById(R.id.assign_grade_item_gradename_text);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.assign_class_item_img);
                holder.transferText = (TextView) convertView.findViewById(R.id.assign_class_item_transfer);
                holder.divider = convertView.findViewById(R.id.item_devider);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ClassItem classItem = (ClassItem) getItem(position);
            holder.classNameText.setText(classItem.className);
            holder.gradeNameText.setText(ClassNameUtils.getGradeName(classItem.grade));
            ImageUtil.displayImage(classItem.headPhoto, holder.classPhoto, R.drawable.icon_class_genric);
            // A class with transfer state "1" shows the transfer label instead of a tick. Its row
            // view is made clickable, so it takes the touch itself and the list's item click, and
            // with it checking, does not happen. Other rows leave the click to the list.
            if (classItem.transferState.equals("1")) {
                holder.transferText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.transferText, View.VISIBLE);
                holder.selectImage.setVisibility(View.GONE);
                convertView.setClickable(true);
            } else {
                convertView.setClickable(false);
                holder.transferText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.transferText, View.GONE);
                holder.selectImage.setVisibility(View.VISIBLE);
                holder.selectImage.setSelected(classListView.isItemChecked(position));
            }
            // The last row hides its divider. It is recomputed for every row because recycled
            // views may have had it set either way.
            holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.divider, position == getCount() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        class Holder {
            public TextView classNameText;
            public TextView gradeNameText;
            public ImageView classPhoto;
            public ImageView selectImage;
            public TextView transferText;
            public View divider;
        }
    }

    /**
     * A start time that is now or already past counts as starting immediately. startTime is
     * updated in both cases, and the finish time is then checked against it.
     */
    private DatePickerDialog.DatePickerListener startTimeListener = new DatePickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar calendar) {
            if (DateUtils.isNowOrPast(calendar)) {
                startTimeText.setText("立即布置");
                startNow = true;
            } else {
                String assignBeginDesc = DateUtils.formatDateTime(calendar.getTime());
                startTimeText.setText(assignBeginDesc);
                startNow = false;
            }
            startTime.setTime(calendar.getTime());
            adjustFinishTime(startTime);
        }
    };

    /**
     * Collects every selected class id and every returned homework id and sends them in a single
     * group message. Nothing is sent when the response has no homework ids.
     */
    private void sendHomeworkToIm(OnlineMatchesHomeworkIdsInfo info) {
        IMHomeworkService pushService =
                (IMHomeworkService) getSystemService("service_im_teacher");
        List<String> homeworkIds = new ArrayList<String>();
        List<String> classIds = new ArrayList<String>();
        if (info.homeworkIds != null) {
            if (selectedClasses != null) {
                for (int i = 0; i < selectedClasses.size(); i++) {
                    classIds.add(selectedClasses.get(i).classId);
                }
            }
            for (int i = 0; i < info.homeworkIds.size(); i++) {
                homeworkIds.add(info.homeworkIds.get(i));
            }
            pushService.sendHomeworkMessageToGroups(5, homeworkIds, classIds);
        }
    }

    /**
     * Both are set to the current time when the fragment is built, before any lifecycle callback
     * runs. initFinishTimeDefault and the pickers then move them.
     */
    private Calendar startTime = Calendar.getInstance(Locale.getDefault());
    private Calendar finishTime = Calendar.getInstance(Locale.CHINESE);

    /**
     * Keeps the finish time after the new start and moves it to 22:00. For example, starting at
     * 23:00 with the finish at 22:00 that day sets the finish to the start day at 22:00, and since
     * 23 is at least 21 it moves to the next day. Starting at 21:30 with an unpicked finish at
     * 22:00 that same day also moves it to the next day at 22:00. The no-limit check reads the
     * label text, not finishTimeDesc.
     */
    private void adjustFinishTime(Calendar startTime) {
        if ("不限时间".equals(finishTimeText.getText().toString())) {
            return;
        }
        int startHour = startTime.get(Calendar.HOUR_OF_DAY);
        if (finishTime.getTimeInMillis() < startTime.getTimeInMillis()) {
            finishTime.setTimeInMillis(startTime.getTimeInMillis());
            finishTime.set(Calendar.MINUTE, 0);
            finishTime.set(Calendar.HOUR_OF_DAY, 22);
            finishTimeDesc = "当日 22:00";
            if (startHour >= 21) {
                finishTime.add(Calendar.DATE, 1);
                finishTimeDesc = "次日 22:00";
            }
            DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "",
                    "您已将发布时间调整为既定的截止时间之后，故截止时间已被自动调整为 "
                            + DateUtils.formatRelativeTime(finishTime.getTimeInMillis() / 1000,
                            System.currentTimeMillis() / 1000), new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int buttonType) {
                            dialog.dismiss();
                        }
                    }).show(CreateTwentyFourPointMatchFragment.this);
        } else {
            int startDay = startTime.get(Calendar.DAY_OF_MONTH);
            int finishDay = finishTime.get(Calendar.DAY_OF_MONTH);
            // Compares only the day-of-month fields. A finish time the user picked explicitly is
            // left alone in this branch.
            if (startHour >= 21 && startDay == finishDay && (finishTimePicker == null || finishTimePicker != null && !finishTimePicker.isTimeSelected())) {
                finishTime.set(Calendar.MINUTE, 0);
                finishTime.set(Calendar.HOUR_OF_DAY, 22);
                finishTime.add(Calendar.DATE, 1);
                finishTimeDesc = "次日 22:00";
                DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "",
                        "您将发布时间调整为21:00之后，故截止时间已被自动调整为第二天22:00",
                        new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog dialog, int buttonType) {
                                dialog.dismiss();
                            }
                        }).show(CreateTwentyFourPointMatchFragment.this);
            }
        }
        // A label containing the one-week-later option is replaced with an absolute year, month,
        // day and hour. Any other label is rewritten as a time relative to now.
        if (finishTimeText.getText().toString().contains("一周后")) {
            finishTimeText.setText(finishTime.get(Calendar.YEAR) + "年" + DateUtils.formatMonthDayTime(finishTime.getTimeInMillis() / 1000)
                    + " " + finishTime.get(Calendar.HOUR_OF_DAY) + ":00");
        } else {
            finishTimeText.setText(DateUtils
                    .formatRelativeTime(finishTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Shows the finish-time guide once per user, then sets the default finish to 22:00. It is
     * today's 22:00 when the current time is before 21:00 today, otherwise tomorrow's. For
     * example, 20:15 gives today 22:00 and 21:05 gives tomorrow 22:00.
     */
    private void initFinishTimeDefault() {
        if (!PreferencesController.getBoolean("match_finish_time_guide" + Utils.getCurrentUserId(), false)) {
            showFinishTimeGuide();
        }
        Calendar current = Calendar.getInstance(Locale.CHINESE);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.HOUR_OF_DAY, 21);
        if (finishTime.getTimeInMillis() < current.getTimeInMillis()) {
            // 当日22点
            finishTimeDesc = "当日 22:00";
            finishTime.set(Calendar.MINUTE, 0);
            finishTime.set(Calendar.HOUR_OF_DAY, 22);
            finishTimeText.setText(DateUtils
                    .formatRelativeTime(finishTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        } else {
            finishTimeDesc = "次日 22:00";
            finishTime.set(Calendar.MINUTE, 0);
            finishTime.set(Calendar.HOUR_OF_DAY, 22);
            finishTime.add(Calendar.DATE, 1);
            finishTimeText.setText(DateUtils
                    .formatRelativeTime(finishTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * The 500ms delay lets the finish-time row be laid out before the guide highlights it. The
     * shown flag is saved right away, so the guide is not offered again even if the delayed show
     * never happens.
     */
    private void showFinishTimeGuide() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity()).setTargetView(finishTimeLayout).setAlpha(180)
                        .addComponent(new MatchEndTimeGuideComponent()).show(CreateTwentyFourPointMatchFragment.this);
            }
        }, 500L);
        PreferencesController.putBoolean("match_finish_time_guide" + Utils.getCurrentUserId(), true);
    }
}

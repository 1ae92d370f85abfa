/*
 * A fragment, built on the shared assign-homework screen, that assigns exercises to a single fixed
 * class, with a time of day as the only editable setting. Arguments read in onCreateImpl give the
 * class, the exercise list, a start time in seconds and the subject. onViewCreatedImpl turns that
 * start time into a default publish time and shows it. Tapping the first panel opens an
 * hour-minute picker, whose result updates both the shown text and the time kept for submitting.
 * submitAssign checks that exercises exist, shows a confirmation message built from that time, and
 * on button 0 starts the base class's loadData.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.HourMinutePickerDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.BaseAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AssignVacationHomework extends BaseAssignHomeworkFragment implements View.OnClickListener {

    private String homeworkList;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    private HourMinutePickerDialog pickerDialog;
    /**
     * Mirrors the last time passed to updateDateText; the confirmation message in submitAssign is
     * formatted from this, not from selectedCalendar.
     */
    private Calendar calendar = Calendar.getInstance(Locale.CHINESE);
    private TextView firstPanelContent;
    private CommonDialog confirmDialog;
    private int isPersonal;
    /**
     * Starting value handed to the picker; it is null until onViewCreatedImpl runs.
     */
    private Calendar selectedCalendar;
    /**
     * Seconds since the epoch, not milliseconds; it stays 0 when the fragment has no arguments,
     * since the clamp below never runs.
     */
    private long startTime;
    private ClassItem classItem;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            classItem = (ClassItem) getArguments().getSerializable("class_item");
            homeworkList = getArguments().getString("holiday_homework_list");
            isPersonal = getArguments().getInt("holiday_personal");
            startTime = getArguments().getLong("holiday_start_time");
            subjectType = getArguments().getString("subject_type");
            // start time is in seconds; one in the past is moved to now
            if (startTime * 1000 < System.currentTimeMillis()) {
                startTime = System.currentTimeMillis() / 1000;
            }
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_first_panal_title)).setText("每份练习发布时间");
        // Only the first panel stays in use: the second panel and the edit field are hidden, and
        // the plain text view is shown; each change is also reported to VdsAgent.
        View secPanel = view.findViewById(R.id.rl_sec_panal);
        secPanel.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(secPanel, View.GONE);
        View firstPanelEditText = view.findViewById(R.id.et_first_panal_content);
        firstPanelEditText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(firstPanelEditText, View.GONE);
        firstPanelContent = (TextView) view.findViewById(R.id.tv_first_panal_content);
        firstPanelContent.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(firstPanelContent, View.VISIBLE);
        // The whole first-panel row is the click target that onClick matches to open the picker.
        view.findViewById(R.id.rl_first_panal).setOnClickListener(this);

        View ivArrow = view.findViewById(R.id.iv_sec_panal_arrow);
        ivArrow.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(ivArrow, View.INVISIBLE);

        // default publish time is 08:00 on the start day
        selectedCalendar = Calendar.getInstance(Locale.CHINESE);
        // Only the hour and minute are overwritten, so the seconds and milliseconds carried over
        // from startTime remain.
        selectedCalendar.setTimeInMillis(startTime * 1000);
        selectedCalendar.set(Calendar.HOUR_OF_DAY, 8);
        selectedCalendar.set(Calendar.MINUTE, 0);
        // Must run after firstPanelContent is assigned above, because updateDateText writes into
        // it.
        updateDateText(selectedCalendar);
    }

    @Override
    public void initContentView() {
        // The list always holds exactly the one class from the arguments; unchecking is turned off
        // and the list disabled, so it cannot be changed here.
        List<ClassItem> classItemArrayList = new ArrayList<>();
        classItemArrayList.add(classItem);
        classListAdapter.setCheckable(false);
        classListAdapter.setItems(classItemArrayList);
        selectClassListView.setEnabled(false);
    }

    @Override
    protected BaseObject createAssignRequest() {
        return null;
    }

    @Override
    protected void showRewardInfo() {
        rewardDivider.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(rewardDivider, View.VISIBLE);
        rewardHelpLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(rewardHelpLayout, View.VISIBLE);
        rewardLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(rewardLayout, View.VISIBLE);

        String rewardStr = "";
        ArrayList<String> classNames = rewardCoinInfo.classNames;
        // A class missing from the reward ids wins over canReward: the switch is disabled with a
        // fixed tip, even if rewards are otherwise allowed.
        if (!rewardCoinInfo.classIds.contains(classItem.classId)) {
            rewardSwitch.setEnabled(false);
            rewardStr = "今日无可奖励班级，暂不可设置练习奖励";
        } else if (!rewardCoinInfo.canReward) {
            rewardSwitch.setEnabled(false);
            rewardStr = rewardCoinInfo.disableTip;
        } else {
            rewardSwitch.setSelected(true);
            // rewardCoins is set only in this enabled branch, where the switch starts selected.
            rewardCoins = rewardCoinInfo.coinCount;
            StringBuffer buffer = new StringBuffer();
            buffer.append("今日还可奖励班级：");
            // Names are joined with a separator between them, e.g. ["A","B"] gives the prefix
            // followed by "A、B".
            for (int j = 0; j < classNames.size(); j++) {
                if (j != 0) {
                    buffer.append("、");
                }
                buffer.append(classNames.get(j));
            }
            rewardStr = buffer.toString();
        }
        rewardSubDesc.setText(rewardStr);
    }

    @Override
    public void submitAssign() {
        // A null or empty list stops here with a toast, and no dialog is shown.
        if (TextUtils.isEmpty(homeworkList)) {
            ToastUtil.showToast(getActivity(), "出题框中没有习题");
            return;
        }
        // The message carries HTML font tags that colour the start date and the time of day, both
        // taken from the calendar field.
        String time = "将于<font color='#48c2ff'>" + dateFormat.format(calendar.getTime()) + "起</font>每天<font color='#48c2ff'>" + timeFormat.format(calendar.getTime()) + "</font>布置一份练习给学生(节假日除外)";
        confirmDialog = DialogUtils.showMessageDialog(getActivity(), "确认布置", "确定", "取消", time, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog frameDialog, int which) {
                // Only button 0 triggers loadData; every result dismisses the dialog.
                if (which == 0) {
                    loadData(2, 2);
                }
                frameDialog.dismiss();
            }
        });
        // Skips showing when the dialog is already visible, so repeated taps do not stack dialogs.
        if (confirmDialog != null && !confirmDialog.isShown()) {
            confirmDialog.show(this);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int i = v.getId();
        if (i == R.id.rl_first_panal) {
            pickerDialog = FrameDialog.createCenterDialog(getActivity(),
                    HourMinutePickerDialog.class, 0, null);
            pickerDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
            pickerDialog.setCanceledOnTouchOutside(false);
            // Opens on the current selection, so reopening the picker starts from the last chosen
            // time.
            pickerDialog.setTime(selectedCalendar);
            pickerDialog.setDatePickerListener(datePickerListener);
            pickerDialog.show(this);
        }
    }

    private HourMinutePickerDialog.DatePickerListener datePickerListener = new HourMinutePickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar time) {
            // The text and the calendar field are updated first; selectedCalendar then takes the
            // same object, which seeds the next picker.
            updateDateText(time);
            selectedCalendar = time;
        }
    };

    private void updateDateText(Calendar time) {
        calendar.setTime(time.getTime());
        firstPanelContent.setText("当天 " + timeFormat.format(time.getTime()));
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Dismisses a picker that is still held and drops the reference when the fragment is
        // destroyed.
        if (pickerDialog != null) {
            pickerDialog.dismiss();
            pickerDialog = null;
        }
    }
}

/*
 * Dialog for choosing an end time relative to baseCalendar. A quick panel offers 21:00 today,
 * 21:00 the next day, or a custom choice that swaps in a panel of date, hour and minute wheels.
 * The wheels write single fields of selectedCalendar through valueChangeListener, and the done
 * button checks it against now and baseCalendar before passing it, a display string and an option
 * label to DatePickerListener. refreshOptions does nothing until baseCalendar is set, and the
 * quick choices read baseCalendar directly, so it must be set before those buttons are used.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.numberpicker.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class HomeSchoolDateEndPickerDialog extends FrameDialog {
    private View cancelView, doneView;

    private LinearLayout timePanel,pickerPanel;

    private NumberPicker datePicker, hourPicker, minutePicker;

    private TextView titleView;

    private TextView todayView, tomorrowView, userSelectView;

    /**
     * Maps each index of the date wheel to its date; initPickers fills it and the date wheel's
     * listener reads it.
     */
    private List<Date> dateList;

    /**
     * Set to true when a custom time is confirmed and to false by either quick choice.
     */
    private boolean timeChosen;

    private DatePickerListener listener;

    /**
     * Shown when the chosen end is not later than both now and baseCalendar.
     */
    private String timeErrorMessage = "练习截止时间不能早于当前发布时间";

    /**
     * Start time every bound and quick choice is measured from.
     */
    private Calendar baseCalendar;

    //起始位
    private Calendar startCalendar = Calendar.getInstance(Locale.CHINESE);

    /**
     * The custom end time being edited; the wheels change its fields one at a time and the done
     * button validates it.
     */
    private Calendar selectedCalendar = Calendar.getInstance(Locale.CHINESE);

    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");

    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年");

    /**
     * Label of the current option, matched by updateOptionColors to highlight one button.
     */
    private String selectedOption;

    /**
     * Handles every button in the layout. Close dismisses. Today and tomorrow report their choice
     * and then dismiss even when a toast rejected it. Custom shows the wheels, cancel returns to
     * the quick panel, and done validates before reporting.
     */
    private View.OnClickListener clickListener  = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(final View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.dialog_datepicker_close:
                    dismiss();
                    break;
                case R.id.tv_today:
                    selectToday();
                    dismiss();
                    break;
                case R.id.tv_tomorrow:
                    selectTomorrow();
                    dismiss();
                    break;
                case R.id.tv_user_select:
                    showDatePickerPanel();
                    break;
                case R.id.dialog_datepicker_datetime_cancel:
                    showTimePanel();
                    break;
                case R.id.dialog_datepicker_datetime_done:
                    timeChosen = true;
                    // The two-day bound copies only the date and minute of baseCalendar onto the
                    // current time, so its hour comes from now, not from the base.
                    Calendar minCalendar = Calendar.getInstance(Locale.CHINESE);
                    // maxCalendar is baseCalendar plus 29 minutes, and any selection before it is
                    // rejected; with a base of 10:00, anything earlier than 10:29 fails.
                    Calendar maxCalendar = Calendar.getInstance(Locale.CHINESE);
                    maxCalendar.setTimeInMillis(baseCalendar.getTimeInMillis());
                    maxCalendar.add(Calendar.MINUTE,29);


                    Calendar maxCalendarr = Calendar.getInstance(Locale.CHINESE);
                    maxCalendarr.set(Calendar.DATE,baseCalendar.get(Calendar.DATE));
                    maxCalendarr.set(Calendar.MINUTE,baseCalendar.get(Calendar.MINUTE));
                    // For example, with a base on the 3rd at 10:15 and the current hour 14, the
                    // upper bound is the 5th at 14:15.
                    maxCalendarr.add(Calendar.DATE,2);

                    // The selection must be strictly later than both now and baseCalendar;
                    // otherwise timeErrorMessage is shown and the dialog stays open.
                    if (selectedCalendar.getTimeInMillis() > minCalendar.getTimeInMillis() && selectedCalendar.getTimeInMillis() > baseCalendar.getTimeInMillis()) {

                        if(selectedCalendar.before(maxCalendar)) {
                            ToastUtils.showShortToast(getActivity(), "最小间隔30分钟");
                            return;
                        }
                        if(selectedCalendar.after(maxCalendarr)) {
                            ToastUtils.showShortToast(getActivity(), "不能大于48小时");
                            return;
                        }

                        if (listener != null) {
                            Calendar c = Calendar.getInstance(Locale.CHINESE);
                            // A selection on today's or tomorrow's month and day gets a relative
                            // string from DateUtils, computed in seconds. Any other day gets a
                            // full year, month, day, hour and minute label. All three branches
                            // pass the same option label.
                            if (dayFormat.format(c.getTime()).equals(dayFormat.format(selectedCalendar.getTime()))) {
                                listener.onDateSelected(selectedCalendar, DateUtils.formatRelativeTime(selectedCalendar.getTimeInMillis()/1000, System.currentTimeMillis()/1000), "自选时间");
                            } else if (dayFormat.format(getTomorrow().getTime()).equals(dayFormat.format(selectedCalendar.getTime()))) {
                                listener.onDateSelected(selectedCalendar, DateUtils.formatRelativeTime(selectedCalendar.getTimeInMillis()/1000, System.currentTimeMillis()/1000), "自选时间");
                            } else {
                                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                listener.onDateSelected(selectedCalendar, dateTimeFormat.format(selectedCalendar.getTime()), "自选时间");
                            }
                        }
                        // Only a selection that passed every check reaches the dismiss; each
                        // rejection returns early and keeps the wheels open.
                        dismiss();
                    } else {
                        ToastUtils.showShortToast(getActivity(), timeErrorMessage);
                    }
                    break;
            }
        }
    };

    /**
     * Copies each wheel's new value into the matching field of selectedCalendar. The date wheel
     * also retitles the dialog with the chosen year.
     */
    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            switch (numberPicker.getId()) {
                case R.id.dialog_datepicker_datetime_date:
                    // Only indices inside dateList are applied; any other value leaves
                    // selectedCalendar unchanged.
                    if (newVal >= 0 && newVal < dateList.size()) {
                        Date date = dateList.get(newVal);
                        Calendar c = Calendar.getInstance(Locale.CHINESE);
                        c.setTime(date);
                        // Only year, month and day are copied, so the hour and minute set by the
                        // other wheels are kept.
                        selectedCalendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
                        selectedCalendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
                        titleView.setText(yearFormat.format(c.getTime()));
                    }
                    break;
                case R.id.dialog_datepicker_datetime_hour:
                    selectedCalendar.set(Calendar.HOUR_OF_DAY, newVal);
                    break;
                case R.id.dialog_datepicker_datetime_minute:
                    selectedCalendar.set(Calendar.MINUTE, newVal);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_home_school_end_picker_date_time, null);

        cancelView = view.findViewById(R.id.dialog_datepicker_datetime_cancel);
        doneView = view.findViewById(R.id.dialog_datepicker_datetime_done);
        timePanel = (LinearLayout) view.findViewById(R.id.ll_time_panel);
        pickerPanel = (LinearLayout) view.findViewById(R.id.ll_picker_panel);

        datePicker = (NumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_date);
        hourPicker = (NumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_hour);
        minutePicker = (NumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_minute);

        titleView = (TextView) view.findViewById(R.id.dialog_datepicker_datetime_title);

        todayView = (TextView) view.findViewById(R.id.tv_today);
        tomorrowView = (TextView) view.findViewById(R.id.tv_tomorrow);
        userSelectView = (TextView) view.findViewById(R.id.tv_user_select);

        todayView.setOnClickListener(clickListener);
        tomorrowView.setOnClickListener(clickListener);
        userSelectView.setOnClickListener(clickListener);

        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);

        datePicker.setOnValueChangedListener(valueChangeListener);
        hourPicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnValueChangedListener(valueChangeListener);

        refreshOptions();
        initPickers();
        return view;
    }

    /**
     * Resets selectedCalendar to the default 21:00 and moves the hour and minute wheels to match,
     * then swaps the quick panel for the wheel panel with a blue year title. The date wheel keeps
     * its position.
     */
    private void showDatePickerPanel() {
        setDefaultTime();
        hourPicker.setValue(selectedCalendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(selectedCalendar.get(Calendar.MINUTE));
        cancelView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(cancelView, View.VISIBLE);
        doneView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(doneView, View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
        timePanel.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(timePanel, View.GONE);
        pickerPanel.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(pickerPanel, View.VISIBLE);
        titleView.setText(yearFormat.format(selectedCalendar.getTime()));
        titleView.setTextColor(Color.parseColor("#48c2ff"));
    }

    /**
     * Builds the date wheel from startCalendar's day, which is today or, after resetToBaseTime,
     * the day of base plus one hour, set to 21:00. For example, at 22:30 on the 3rd the list holds
     * the 4th, 5th and 6th. After the loop, startCalendar sits one day past the last entry, still
     * at 21:00, so the hour wheel starts at 21 and the minute wheel at 0.
     */
    private void initPickers() {
        titleView.setText("截止时间");
        startCalendar.set(Calendar.HOUR_OF_DAY, 21);
        startCalendar.set(Calendar.MINUTE, 0);
        // If now is already past 21:00 on that day, the list begins on the next day.
        if(Calendar.getInstance(Locale.CHINESE).after(startCalendar)){
            startCalendar.add(Calendar.DATE,1);
        }
        Calendar tempEnd = Calendar.getInstance(Locale.CHINESE);
        tempEnd.setTime(startCalendar.getTime());
        tempEnd.add(Calendar.DATE, 2);

        //遍历日期列表
        dateList = new ArrayList<>();
        // The bound is inclusive, so the date two days on is also added, giving three entries.
        while (startCalendar.getTimeInMillis() <= tempEnd.getTimeInMillis()) {
            dateList.add(startCalendar.getTime());
            startCalendar.add(Calendar.DATE, 1);
        }

        datePicker.setMinValue(0);
        datePicker.setMaxValue(dateList.size() - 1);
        datePicker.setDisplayedValues(buildDateLabels(dateList));
        datePicker.setValue(0);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(startCalendar.get(Calendar.HOUR_OF_DAY));

        // With minValue at 0, the hour labels run from 0 to 23 and line up index for index with
        // the wheel's range. Single digits are zero-padded, so 7 becomes 07时.
        int minValue = 0;

        String[] hours = new String[minValue + 24];

        for (int i = 0; i < hours.length; i++) {
            if (i + minValue < 10) {
                hours[i] = "0" + (i + minValue) + "时";
            } else {
                hours[i] = "" + (i + minValue) + "时";
            }
        }
        hourPicker.setDisplayedValues(hours);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        int min = startCalendar.get(Calendar.MINUTE);
        minutePicker.setValue(min);
        startCalendar.set(Calendar.MINUTE, min);

        minValue = 0;
        // Minute labels follow the same scheme for 0 to 59; for example, 5 becomes 05分.
        String[] minutes = new String[minValue + 60];

        for (int i = 0; i < minutes.length; i++) {
            if (i + minValue < 10) {
                minutes[i] = "0" + (i + minValue) + "分";
            } else {
                minutes[i] = "" + (i + minValue) + "分";
            }
        }
        minutePicker.setDisplayedValues(minutes);
    }

    /**
     * Moves selectedCalendar to 21:00 on the day it already holds. Seconds and milliseconds are
     * left as they were.
     */
    public void setDefaultTime() {
        selectedCalendar.set(Calendar.HOUR_OF_DAY, 21);
        selectedCalendar.set(Calendar.MINUTE, 0);
        // Like the first offered day: once 21:00 has passed, the next day.
        if (Calendar.getInstance(Locale.CHINESE).after(selectedCalendar)) {
            selectedCalendar.add(Calendar.DATE, 1);
        }
    }

    /**
     * 重置时间基线
     */
    public void resetToBaseTime() {
            // Puts both startCalendar and selectedCalendar one hour after baseCalendar; for
            // example, a base of 20:40 gives 21:40. baseCalendar must be non-null, which
            // refreshOptions checks before calling this.
            startCalendar.setTimeInMillis(baseCalendar.getTimeInMillis());
            startCalendar.add(Calendar.HOUR_OF_DAY, 1);
            selectedCalendar.setTimeInMillis(baseCalendar.getTimeInMillis());
            selectedCalendar.add(Calendar.HOUR_OF_DAY, 1);
    }

    /**
     * 刷新可选时间按钮选项
     */
    public void refreshOptions() {
        // With no base time, button visibility and colours are left as they are.
        if (baseCalendar != null) {
            Calendar today = Calendar.getInstance(Locale.CHINESE);
            today.setTimeInMillis(baseCalendar.getTimeInMillis());
            // today is a copy of baseCalendar's instant, so the choice rests on the base hour: a
            // base at 20:59 shows the today button, and one at 21:00 hides it.
            if (baseCalendar.get(Calendar.HOUR_OF_DAY) < 21 && today.get(Calendar.DATE) == baseCalendar.get(Calendar.DATE)) {
                todayView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(todayView, View.VISIBLE);
            } else {
                todayView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(todayView, View.GONE);
            }
            resetToBaseTime();
            updateOptionColors();
        }
    }

    /**
     * Resets all three buttons to grey, then colours blue the one whose label equals
     * selectedOption. An unmatched label leaves all three grey.
     */
    private void updateOptionColors() {
        todayView.setTextColor(Color.parseColor("#333333"));
        tomorrowView.setTextColor(Color.parseColor("#333333"));
        userSelectView.setTextColor(Color.parseColor("#333333"));
        switch (selectedOption) {
            case "当日 22:00":
                todayView.setTextColor(Color.parseColor("#48c2ff"));
                break;
            case "次日 22:00":
                tomorrowView.setTextColor(Color.parseColor("#48c2ff"));
                break;
            case "自选时间":
                userSelectView.setTextColor(Color.parseColor("#48c2ff"));
                break;
        }
    }

    /**
     * Labels each date by comparing its month-day text with now and with now plus one day, giving
     * 今天, 明天, or the month and day followed by the weekday from DateUtils. The comparison does not
     * look at the year.
     */
    private String[] buildDateLabels(List<Date> dateList) {
        String[] labels = new String[dateList.size()];
        Calendar c = Calendar.getInstance(Locale.CHINESE);
        for (int i = 0; i < dateList.size(); i++) {
            Date date = dateList.get(i);
            String weekDay = DateUtils.getWeekDay(date.getTime());
            if (dayFormat.format(c.getTime()).equals(dayFormat.format(date))) {
                labels[i] = "今天";
            } else if (dayFormat.format(getTomorrow().getTime()).equals(dayFormat.format(date))) {
                labels[i] = "明天";
            } else {
                labels[i] = dayFormat.format(date) + " 周" + weekDay;
            }
        }
        return labels;
    }

    /**
     * Undoes showDatePickerPanel: hides cancel, done and the wheels, shows the quick choices, and
     * restores the grey default title. selectedCalendar keeps whatever the wheels set.
     */
    private void showTimePanel() {
        cancelView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(cancelView, View.GONE);
        doneView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(doneView, View.GONE);
        titleView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
        timePanel.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(timePanel, View.VISIBLE);
        pickerPanel.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(pickerPanel, View.GONE);
        titleView.setText("截止时间");
        titleView.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * The current time plus one calendar day; it is used only for month-and-day comparisons.
     */
    private Calendar getTomorrow() {
        Calendar tomorrow = Calendar.getInstance(Locale.CHINESE);
        tomorrow.add(Calendar.DATE, 1);
        return tomorrow;
    }

    /**
     * Builds 21:00 on baseCalendar's day. When the base is earlier, that time is reported with the
     * label 当日 22:00 and timeChosen is cleared; otherwise a toast explains the refusal.
     */
    private void selectToday() {
        Calendar today = Calendar.getInstance(Locale.CHINESE);
        today.setTimeInMillis(baseCalendar.getTimeInMillis());
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 21);
        // For example, a base of 20:30 passes and reports 21:00 that day, while a base of 21:10
        // fails and falls through to a toast.
        if (baseCalendar.getTimeInMillis() < today.getTimeInMillis()) {
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.HOUR_OF_DAY, 21);
            timeChosen = false;
            if (listener != null) {
                listener.onDateSelected(today, DateUtils.formatRelativeTime(today.getTimeInMillis()/1000, System.currentTimeMillis()/1000), "当日 22:00");
            }
        } else if (baseCalendar.get(Calendar.DATE) > today.get(Calendar.DATE)) {
            ToastUtils.showShortToast(getContext(), timeErrorMessage);
        } else {
            ToastUtils.showShortToast(getContext(), "超过九点不可选择");
        }
    }

    /**
     * Builds 21:00 on the day after baseCalendar and clears timeChosen before checking it. For a
     * base on the 3rd at 23:00, the candidate is the 4th at 21:00, which is later, so it is
     * reported with the label 次日 22:00.
     */
    private void selectTomorrow() {
        Calendar tomorrow = Calendar.getInstance(Locale.CHINESE);
        tomorrow.setTimeInMillis(baseCalendar.getTimeInMillis());
        tomorrow.set(Calendar.HOUR_OF_DAY, 21);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.add(Calendar.DATE, 1); //当前加一天
        timeChosen = false;
        if (baseCalendar.getTimeInMillis() >= tomorrow.getTimeInMillis()) {
            ToastUtils.showShortToast(getContext(), timeErrorMessage);
        } else {
            if (listener != null) {
                listener.onDateSelected(tomorrow, DateUtils.formatRelativeTime(tomorrow.getTimeInMillis()/1000, System.currentTimeMillis()/1000), "次日 22:00");
            }
        }
    }

    /**
     * Receives the chosen end time, a display string, and one of the three option labels that
     * updateOptionColors recognises.
     */
    public interface DatePickerListener {
        void onDateSelected(Calendar calendar, String dateTime, String option);
    }
}

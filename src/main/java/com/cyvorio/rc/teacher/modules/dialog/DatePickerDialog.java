/*
 * Bottom dialog with three wheels (day, hour and five-minute step) for picking a future moment, by
 * default an exercise publish time. onCreateView finds the views, hooks one shared change listener
 * to all three wheels and then calls initPickerData. initPickerData rounds the moment the dialog
 * object was built up to the next five-minute mark and fills the wheels from it. Each wheel change
 * writes only its own fields into selectedCalendar. The done button rejects a choice earlier than
 * the current time with a toast; otherwise it hands selectedCalendar to the listener and
 * dismisses.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.numberpicker.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间选择的弹出框
 */
@SuppressLint("SimpleDateFormat")
public class DatePickerDialog extends FrameDialog {

    /**
     * Called on an accepted choice with the dialog's own selectedCalendar instance, not a copy.
     */
    public interface DatePickerListener {
        void onDateSelected(Calendar calendar);
    }

    private NumberPicker dateWheel;

    private NumberPicker hourWheel;

    private NumberPicker minuteWheel;

    private View cancelView;

    private View doneView;

    private TextView titleView;

    private DatePickerListener listener;

    private String invalidTimeTip = "练习发布时间不能早于当前时间";

    /**
     * Captured when the dialog object is built and used as the earliest pickable moment.
     * initPickerData rounds it and then advances it day by day while listing dates, so after that
     * call it no longer holds the start time.
     */
    private Calendar startCalendar = Calendar.getInstance(Locale.CHINESE);

    /**
     * Set to the rounded start time in initPickerData; after that only the wheels' change callbacks
     * and resetToCurrentTime move it, so an untouched wheel keeps that field's value.
     */
    private Calendar selectedCalendar = Calendar.getInstance(Locale.CHINESE);

    // 每五分钟一个刻度
    private static int MINUTE_INTERVAL = 5;

    /**
     * Month-day label with no year, used both for the date wheel labels and to find today's entry.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");

    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年");

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.dialog_datepicker_datetime_cancel:
                    dismiss();
                    break;
                case R.id.dialog_datepicker_datetime_done:
                    Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                    // Compared against a fresh current time. A choice that is already past, such
                    // as a slot whose time has gone by while the dialog was open, shows
                    // invalidTimeTip and returns without dismissing.
                    if (selectedCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
                        ToastUtil.showToast(getActivity(), invalidTimeTip);
                        return;
                    }
                    if (listener != null) {
                        listener.onDateSelected(selectedCalendar);
                    }
                    dismiss();
                    break;
            }

        }
    };

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            switch (picker.getId()) {
                case R.id.dialog_datepicker_datetime_date:
                    // The wheel index points into dates, and out-of-range indexes are ignored.
                    // Only year, month and day are copied, so the chosen hour and minute survive a
                    // day change. The title follows the picked day's year, so moving from a
                    // late-December day to a January one switches the title to the new year.
                    if (newVal >= 0 && newVal < dates.size()) {
                        Date date = dates.get(newVal);
                        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                        calendar.setTime(date);
                        selectedCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        selectedCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                        selectedCalendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
                        titleView.setText(yearFormat.format(calendar.getTime()));
                    }
                    break;
                case R.id.dialog_datepicker_datetime_hour:
                    selectedCalendar.set(Calendar.HOUR_OF_DAY, newVal);
                    break;
                case R.id.dialog_datepicker_datetime_minute:
                    // The wheel index counts five-minute steps: index 3 becomes minute 15.
                    selectedCalendar.set(Calendar.MINUTE, newVal * MINUTE_INTERVAL);
                    break;
                default:
                    break;
            }
        }
    };

    private NumberPicker.OnScrollListener scrollListener = new NumberPicker.OnScrollListener() {

        @Override
        public void onScrollStateChange(NumberPicker view, int scrollState) {
        }
    };

    List<Date> dates;

    public static DatePickerDialog newInstance(Activity act) {
        DatePickerDialog dialog = FrameDialog.create(act, DatePickerDialog.class, 0, null);
        dialog.setAlign(12);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_datepicker_datetime, null);
        dateWheel = (NumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_date);
        hourWheel = (NumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_hour);
        minuteWheel = (NumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_minute);
        cancelView = view.findViewById(R.id.dialog_datepicker_datetime_cancel);
        doneView = view.findViewById(R.id.dialog_datepicker_datetime_done);
        titleView = (TextView) view.findViewById(R.id.dialog_datepicker_datetime_title);

        dateWheel.setOnValueChangedListener(valueChangeListener);
        hourWheel.setOnValueChangedListener(valueChangeListener);
        minuteWheel.setOnValueChangedListener(valueChangeListener);
        dateWheel.setOnScrollListener(scrollListener);
        hourWheel.setOnScrollListener(scrollListener);
        minuteWheel.setOnScrollListener(scrollListener);
        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);
        // Runs last because it fills titleView and all three wheels looked up above.
        initPickerData();

        return view;
    }

    /**
     * Replaces the toast text shown when done is pressed with a past time.
     */
    public void setInvalidTimeTip(String tip) {
        invalidTimeTip = tip;
    }

    /**
     * 根据当前时间设定每个pickview的初始值
     */
    private void initPickerData() {
        titleView.setText(yearFormat.format(startCalendar.getTime()));

        minuteWheel.setMinValue(0);
        minuteWheel.setMaxValue(11);
        int startMinute = startCalendar.get(Calendar.MINUTE);
        // 不能被整除需要向上
        int minuteValue = startMinute % MINUTE_INTERVAL == 0 ? startMinute / MINUTE_INTERVAL : (startMinute / MINUTE_INTERVAL + 1);
        // Rounds the minute up to a multiple of five: 10:07 becomes 10:10 and 10:15 stays. From
        // minute 55 on, including 55 itself, the else branch adds the minutes left in the hour, so
        // the result is never minute 60. Calendar carries into the next hour and day, e.g. 23:58
        // becomes 00:00 of the next day.
        if (startMinute < 60 - MINUTE_INTERVAL) {
            startCalendar.set(Calendar.MINUTE, minuteValue * MINUTE_INTERVAL);
        } else {
            // The minute wheel index is set below from the adjusted calendar, so for minutes
            // 55..59 it shows 00 like the calendar.
            startCalendar.add(Calendar.MINUTE, 60 - startMinute);
        }
        minuteWheel.setValue(startCalendar.get(Calendar.MINUTE) / MINUTE_INTERVAL);
        // The copy must happen here, before the date loop below advances startCalendar. The hour
        // wheel's setValue further down likewise reads it before that loop.
        selectedCalendar.setTime(startCalendar.getTime());
        // Labels are indexed like the wheel values: slot i reads i times five, with a leading zero
        // below 10, so slot 1 shows 05分 and slot 11 shows 55分.
        String[] minuteArrays = new String[12];
        for (int i = 0; i < 12; i++) {
            int minute = i * MINUTE_INTERVAL;
            if (minute < 10) {
                minuteArrays[i] = "0" + minute + "分";
            } else {
                minuteArrays[i] = minute + "分";
            }
        }
        minuteWheel.setDisplayedValues(minuteArrays);

        hourWheel.setMinValue(0);
        hourWheel.setMaxValue(23);
        hourWheel.setValue(startCalendar.get(Calendar.HOUR_OF_DAY));
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours[i] = "0" + i + "时";
            } else {
                hours[i] = i + "时";
            }
        }
        hourWheel.setDisplayedValues(hours);

        // The end bound is three months after the rounded start, at the same time of day. The loop
        // adds one Date per day from the start day through the end day inclusive, each carrying
        // the start's hour and minute. It leaves startCalendar one day past the end.
        Calendar endCalenar = Calendar.getInstance(Locale.CHINESE);
        endCalenar.setTime(startCalendar.getTime());
        // 往后加三个月
        endCalenar.add(Calendar.MONTH, 3);
        dates = new ArrayList<>();
        while (startCalendar.getTimeInMillis() <= endCalenar.getTimeInMillis()) {
            dates.add(startCalendar.getTime());
            startCalendar.add(Calendar.DATE, 1);
        }
        dateWheel.setMinValue(0);
        // Wheel values are indexes into dates, with 0 being the start day.
        dateWheel.setMaxValue(dates.size() - 1);
        dateWheel.setDisplayedValues(buildDateLabels(dates));
        dateWheel.setValue(0);
    }

    /**
     * Rounds the current time the same way as initPickerData and stores it only in
     * selectedCalendar. The wheels and the dates list keep their positions, so what they show can
     * differ from the value that done reports.
     */
    public void resetToCurrentTime() {
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        selectedCalendar.setTime(calendar.getTime());
        int minute = calendar.get(Calendar.MINUTE);
        int minuteValue = minute % MINUTE_INTERVAL == 0 ? minute / MINUTE_INTERVAL : (minute / MINUTE_INTERVAL + 1);
        if (minute < 60 - MINUTE_INTERVAL) {
            selectedCalendar.set(Calendar.MINUTE, minuteValue * MINUTE_INTERVAL);
        } else {
            selectedCalendar.add(Calendar.MINUTE, 60 - minute);
        }
    }

    private String[] buildDateLabels(List<Date> list) {
        String[] labels = new String[list.size()];
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        for (int i = 0; i < list.size(); i++) {
            Date date = list.get(i);
            String week = DateUtils.getWeekDay(date.getTime());
            // An entry whose month and day match today's gets 今天; the others get month-day, then 周
            // and the DateUtils weekday text. At most one entry can match, because the list spans
            // only about three months.
            if (dayFormat.format(calendar.getTime()).equals(dayFormat.format(date))) {
                labels[i] = "今天";
            } else {
                labels[i] = dayFormat.format(date) + " 周" + week;
            }
        }
        return labels;
    }

    public void setDatePickerListener(DatePickerListener listener) {
        this.listener = listener;
    }
}

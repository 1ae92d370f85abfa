/*
 * Shows a single wheel of day labels between two bounds and reports the chosen day's midnight, in
 * seconds, through DatePickerListener. onCreateView normalises start, end and initial day to local
 * midnight and fills days with one millisecond timestamp per day. Each wheel index is the position
 * of an entry in that list. The layout's hour and minute wheels are hidden. The setters must be
 * called before the view is created, because excludeLastDay and startTimePicker are read only in
 * onCreateView.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.numberpicker.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 假期作业的日期选择框：在 holiday_start_time 与 holiday_end_time 之间按天选择，
 * 初始停在 holiday_start_date 所在的那一天（三者与选中的日期都以秒计）
 */
public class HolidayTimePickerDialog extends FrameDialog {

    public interface DatePickerListener {
        void onDateSelected(long time);
    }

    /**
     * Step between consecutive wheel entries, in milliseconds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private DatePickerListener listener;
    private boolean excludeLastDay;
    private boolean startTimePicker = true;
    /**
     * Midnight of each selectable day, in milliseconds, in wheel order. onCreateView appends to it
     * without clearing it first.
     */
    private List<Long> days = new ArrayList<>();
    /**
     * Wheel position of the current choice. The value-change listener keeps it in step, and Done
     * reads it.
     */
    private int selectedIndex;

    public void setDatePickerListener(DatePickerListener listener) {
        this.listener = listener;
    }

    /** 为 true 时不能选最后一天 */
    public void setExcludeLastDay(boolean excludeLastDay) {
        this.excludeLastDay = excludeLastDay;
    }

    /** 选开始日期（true）还是结束日期（false），只影响标题 */
    public void setStartTimePicker(boolean startTimePicker) {
        this.startTimePicker = startTimePicker;
    }

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_datepicker_datetime, null);
        NumberPicker dateWheel = (NumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_date);
        view.findViewById(R.id.dialog_datepicker_datetime_hour).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_datepicker_datetime_minute).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.dialog_datepicker_datetime_title)).setText(startTimePicker ? "开始日期" : "结束日期");

        // Without arguments, an empty Bundle stands in, so each getLong returns 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Arguments are in seconds. They are turned into milliseconds before being cut to the
        // start of their day.
        long start = dayStart(args.getLong("holiday_start_time") * 1000);
        long end = dayStart(args.getLong("holiday_end_time") * 1000);
        long current = dayStart(args.getLong("holiday_start_date") * 1000);
        // If start and end lie three days apart, the loop yields 4 entries. With excludeLastDay it
        // yields 3, because end itself is left out.
        for (long day = start; excludeLastDay ? day < end : day <= end; day += DAY) {
            days.add(day);
        }
        // When end is before start, or equal to it with excludeLastDay, the loop adds nothing. The
        // start day alone is then offered, so the wheel never has zero entries.
        if (days.isEmpty()) {
            days.add(start);
        }
        // indexOf gives -1 when the initial day is outside the range. Clamping that to 0 starts
        // the wheel on the first day.
        selectedIndex = Math.max(0, days.indexOf(current));

        SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINESE);
        String[] labels = new String[days.size()];
        for (int i = 0; i < days.size(); i++) {
            // Each Long is passed to format as a millisecond instant.
            labels[i] = format.format(days.get(i));
        }
        dateWheel.setMinValue(0);
        // days is never empty at this point, so the maximum is at least 0.
        dateWheel.setMaxValue(days.size() - 1);
        dateWheel.setDisplayedValues(labels);
        dateWheel.setValue(selectedIndex);
        dateWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedIndex = newVal;
            }
        });
        view.findViewById(R.id.dialog_datepicker_datetime_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_datepicker_datetime_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Divided by 1000 so the listener gets seconds, matching the arguments.
                    listener.onDateSelected(days.get(selectedIndex) / 1000);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Truncates to 00:00:00.000 in the device's default time zone. The locale argument does not
     * change the zone.
     */
    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}

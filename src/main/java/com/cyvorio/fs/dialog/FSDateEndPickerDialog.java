/*
 * Bottom-anchored picker for a deadline, with a day wheel covering every day from the first
 * offered day to the last day of that day's year, an hour wheel and a minute wheel. The first
 * offered day is today if 22:00 has not passed, else tomorrow, and selectedTime starts at 22:00 on
 * that day. Each wheel change writes into selectedTime. Callers open it with show, must call
 * setBaseTime before the done button is pressed, and may set a listener. Done accepts only a time
 * after both now and the base time, then reports it with a text label and closes.
 */
package com.cyvorio.fs.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.numberpicker.FSBoxNumberPicker;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.fs.xutils.FSFrameDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class FSDateEndPickerDialog extends FSFrameDialog {

    public interface DatePickerListener {
        void onDateSelected(Calendar calendar, String newText);
    }

    private TextView titleView;
    private View cancelView;
    private View doneView;
    private FSBoxNumberPicker datePicker;
    private FSBoxNumberPicker hourPicker;
    private FSBoxNumberPicker minutePicker;

    private Calendar minTime;
    private LinearLayout panelLayout;

    //日期
    private Calendar selectedTime;

    /**
     * Also used to decide today and tomorrow by comparing month and day text; the year is not part
     * of the comparison.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");

    /**
     * Feeds the title once the date wheel moves; until then the title reads the fixed heading.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年");

    private DatePickerListener pickerListener;

    private String errorMessage = "作业截止时间不能早于当前发布时间";

    /**
     * One entry per offered day; a date wheel value is an index into this list.
     */
    private List<Date> dates;

    private boolean confirmed;

    /**
     * Second lower bound checked on confirm, besides the current time. It is null until
     * setBaseTime is called, and the done handler reads it without a check.
     */
    private Calendar baseTime;

    /**
     * Builds the dialog through FSFrameDialog.create with bottom animation style and no animation
     * type; the caller still sets the base time and listener.
     */
    public static FSDateEndPickerDialog show(Activity activity) {
        FSDateEndPickerDialog dialog = FSFrameDialog.create(activity,
                FSDateEndPickerDialog.class, 0, null);
        dialog.setAlign(12);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    public FSDateEndPickerDialog() {
        // Both start at the current time; resetSelectedTime and initPickers later move them to
        // 22:00.
        minTime = Calendar.getInstance(Locale.CHINESE);
        selectedTime = Calendar.getInstance(Locale.CHINESE);

    }

    @Override
    public View createView(Bundle bundle) {
        View dialogPanel = View.inflate(getActivityIn(), R.layout.fs_dialog_end_picker_date_time, null);
        cancelView = dialogPanel.findViewById(R.id.tv_cancel);
        doneView = dialogPanel.findViewById(R.id.tv_done);
        panelLayout = (LinearLayout) dialogPanel.findViewById(R.id.ll_picker_panel);
        datePicker = (FSBoxNumberPicker) dialogPanel.findViewById(R.id.dialog_datepicker_datetime_date);
        hourPicker = (FSBoxNumberPicker) dialogPanel.findViewById(R.id.dialog_datepicker_datetime_hour);
        minutePicker = (FSBoxNumberPicker) dialogPanel.findViewById(R.id.dialog_datepicker_datetime_minute);
        titleView = (TextView) dialogPanel.findViewById(R.id.tv_title);
        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);
        datePicker.setOnValueChangedListener(valueListener);
        hourPicker.setOnValueChangedListener(valueListener);
        minutePicker.setOnValueChangedListener(valueListener);
        // Must come before initPickers. Both apply the same 22:00 rule, so selectedTime names the
        // day at wheel index 0 with the wheels' starting 22:00.
        resetSelectedTime();
        initPickers();
        return dialogPanel;
    }

    private void initPickers() {

        titleView.setText("截止时间");
        //最小时间（今天的22点，已过则为明天的22点）
        minTime.set(Calendar.HOUR_OF_DAY, 22);
        minTime.set(Calendar.MINUTE, 0);
        // Example: opened at 23:10, the first offered day is tomorrow at 22:00; opened at 21:00,
        // it is today at 22:00.
        if (Calendar.getInstance(Locale.CHINESE).after(minTime)) {
            minTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        //最大时间（最小时间所在年年底的23点）
        Calendar maxTime = (Calendar) minTime.clone();
        // This is the last day of the first offered day's year, 365 or 366, so leap years end on day 366.
        int daysInYear = maxTime.getActualMaximum(Calendar.DAY_OF_YEAR);

        maxTime.set(Calendar.HOUR_OF_DAY, 23);
        maxTime.set(Calendar.MINUTE, 59);
        // Example: if the first offered day is the year's last day, the list holds just that one
        // day, since its 22:00 comes before the 23:59 end.
        maxTime.set(Calendar.DAY_OF_YEAR, daysInYear);

        //从最小时间到年底的所有日期
        dates = new ArrayList<>();
        // Every entry keeps minTime's 22:00 clock time, and the loop leaves minTime one day past
        // the last entry. The range always holds at least the first offered day.
        while (minTime.getTimeInMillis() <= maxTime.getTimeInMillis()) {
            dates.add(minTime.getTime());
            minTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        datePicker.setMinValue(0);
        datePicker.setMaxValue(dates.size() - 1);
        //根据日期产生标签
        datePicker.setDisplayedValues(buildDayLabels(dates));
        datePicker.setValue(0);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // minTime still holds 22:00 after the loop, since only its day changed, so the hour wheel
        // starts at 22 and the minute wheel below starts at 0.
        hourPicker.setValue(minTime.get(Calendar.HOUR_OF_DAY));
        String[] hours = new String[24];
        // Zero-padded labels: for example, 7 becomes "07时" and 15 becomes "15时".
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours[i] = "0" + i + "时";
            } else {
                hours[i] = i + "时";
            }
        }
        hourPicker.setDisplayedValues(hours);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        int minute = minTime.get(Calendar.MINUTE);
        minutePicker.setValue(minute);
        minTime.set(Calendar.MINUTE, minute);

        String[] mins = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                mins[i] = "0" + i + "分";
            } else {
                mins[i] = i + "分";
            }
        }
        minutePicker.setDisplayedValues(mins);
    }

    /**
     * The hour and minute change. The date stays as it was, which on a new dialog is today, unless
     * 22:00 on it has already passed, in which case it moves one day on.
     */
    public void resetSelectedTime() {
        // Seconds and milliseconds keep the values from when the dialog was created.
        selectedTime.set(Calendar.HOUR_OF_DAY, 22);
        selectedTime.set(Calendar.MINUTE, 0);
        if (Calendar.getInstance(Locale.CHINESE).after(selectedTime)) {
            selectedTime.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    //根据日期产生的标签
    private String[] buildDayLabels(List<Date> dates) {
        // Only the month and day are compared, so today's date gets "今天" and tomorrow's gets "明天".
        // Other days get the month and day plus the weekday from FSDateUtils.
        String[] days = new String[dates.size()];
        Calendar todayCal = Calendar.getInstance(Locale.CHINESE);
        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            if (dayFormat.format(todayCal.getTime()).equals(dayFormat.format(date))) {
                days[i] = "今天";
            } else if (dayFormat.format(tomorrow().getTime()).equals(dayFormat.format(date))) {
                days[i] = "明天";
            } else {
                days[i] = dayFormat.format(date) + " " + FSDateUtils.getWeekday(date.getTime());
            }
        }
        return days;
    }


    /**
     * Current time plus one day; callers only compare its month and day text.
     */
    private Calendar tomorrow() {
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (v.getId() == R.id.tv_cancel) {
                dismiss();
            } else if (v.getId() == R.id.tv_done) {
                // Set before validation, so it is true even when the time is then rejected.
                confirmed = true;
                Calendar current = Calendar.getInstance(Locale.CHINESE);
                Calendar oneHour = Calendar.getInstance(Locale.CHINESE);
                oneHour.set(Calendar.DAY_OF_MONTH, baseTime.get(Calendar.DAY_OF_MONTH));
                oneHour.set(Calendar.MINUTE, baseTime.get(Calendar.MINUTE));
                oneHour.add(Calendar.MINUTE, 29);
                Calendar afterTwoDay = Calendar.getInstance(Locale.CHINESE);
                afterTwoDay.set(Calendar.DAY_OF_MONTH, baseTime.get(Calendar.DAY_OF_MONTH));
                afterTwoDay.set(Calendar.MINUTE, baseTime.get(Calendar.MINUTE));
                afterTwoDay.add(Calendar.DAY_OF_MONTH, 2);
                // Rejects unless the selected time is strictly after both now and the base time.
                // Example: with base 20:00 and now 21:00, a selected 22:00 the same day passes,
                // while a selected 20:00 fails with the toast and the dialog stays open.
                if (selectedTime.getTimeInMillis() <= current.getTimeInMillis() ||
                        selectedTime.getTimeInMillis() <= baseTime.getTimeInMillis()) {
                    ToastUtils.showShortToast(getActivity(), errorMessage);
                } else {
                    if (pickerListener != null) {
                        Calendar today = Calendar.getInstance(Locale.CHINESE);
                        // Today and tomorrow get a relative label built from seconds since the
                        // epoch; any later day gets the full year, month, day, hour and minute
                        // text.
                        if (dayFormat.format(today.getTime()).equals(dayFormat.format(selectedTime.getTime()))) {
                            pickerListener.onDateSelected(selectedTime, FSDateUtils.formatRelativeDate(
                                    selectedTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, true));
                        } else if (dayFormat.format(tomorrow().getTime()).equals(dayFormat.format(selectedTime.getTime()))) {
                            pickerListener.onDateSelected(selectedTime, FSDateUtils.formatRelativeDate(
                                    selectedTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, true));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                            pickerListener.onDateSelected(selectedTime, sdf.format(selectedTime.getTime()));
                        }
                    }
                    // Dismisses on a valid time even when no listener is set.
                    dismiss();
                }
            }
        }
    };

    /**
     * Each wheel writes straight into selectedTime, so the confirm check sees the latest
     * combination of date, hour and minute.
     */
    private FSBoxNumberPicker.OnValueChangeListener valueListener = new FSBoxNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(FSBoxNumberPicker picker, int oldVal, int newVal) {
            if (picker.getId() == R.id.dialog_datepicker_datetime_date) {
                // Out-of-range values are ignored. The date wheel copies year, month and day from
                // the list entry but keeps the chosen hour and minute.
                if (newVal >= 0 && newVal < dates.size()) {
                    Date date = dates.get(newVal);
                    Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                    calendar.setTime(date);
                    selectedTime.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    selectedTime.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    selectedTime.set(Calendar.DATE, calendar.get(Calendar.DAY_OF_MONTH));
                    // Replaces the fixed heading with the chosen day's year.
                    titleView.setText(yearFormat.format(calendar.getTime()));
                }
            } else if (picker.getId() == R.id.dialog_datepicker_datetime_hour) {
                selectedTime.set(Calendar.HOUR_OF_DAY, newVal);
            } else if (picker.getId() == R.id.dialog_datepicker_datetime_minute) {
                selectedTime.set(Calendar.MINUTE, newVal);
            }
        }
    };

    public void setBaseTime(Calendar baseTime1) {
        // Keeps the caller's Calendar object itself, so any later change the caller makes to it is
        // seen on confirm.
        this.baseTime = baseTime1;
    }


    public void setDatePickerListener(DatePickerListener pickerListener) {
        // Optional; with none set, a valid confirm just dismisses.
        this.pickerListener = pickerListener;
    }

}

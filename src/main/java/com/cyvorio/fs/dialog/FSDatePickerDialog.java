/*
 * Shows a bottom dialog with three wheels (day, hour and five-minute slot) for choosing a future
 * moment, and hands that moment to a DatePickerListener. createView binds the views and listeners
 * and then calls initPickers. initPickers rounds nowCalendar up to the next five-minute slot and
 * builds the day list from that point to the end of the year. Each wheel change copies its field
 * into selectedCalendar, which the Done button checks against a fresh clock reading before the
 * listener gets it. Cancel, or an accepted Done, dismisses the dialog.
 */
package com.cyvorio.fs.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.numberpicker.FSBoxNumberPicker;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.fs.xutils.FSFrameDialog;
import com.cyvorio.fs.xutils.FSToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择
 */
@SuppressLint("SimpleDateFormat")
public class FSDatePickerDialog extends FSFrameDialog {

    private TextView titleView;
    private View cancelView;
    private View doneView;
    private FSBoxNumberPicker datePicker;
    private FSBoxNumberPicker hourPicker;
    private FSBoxNumberPicker minutePicker;

    private DatePickerListener listener;

    /**
     * Builds the dialog through FSFrameDialog.create and sets its placement and bottom animation
     * style; the views are only assigned once createView runs.
     */
    public static FSDatePickerDialog create(Activity activityContext) {
        FSDatePickerDialog dialog = FSFrameDialog.create(activityContext, FSDatePickerDialog.class, 0, null);
        dialog.setAlign(12);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    /**
     * 时间selected不能早于当前时间，如果早，toast提示。
     */
    private String timeErrorMessage = "作业发布时间不能早于当前时间";

    /**
     * Rounded and then advanced day by day inside initPickers, so after that call it sits one day
     * past the last listed date and no longer holds the current time.
     */
    private Calendar nowCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * Starts as the instant the dialog object was built; in the shown code it changes only through
     * wheel changes and roundSelectedMinute, so untouched fields keep that starting value.
     */
    private Calendar selectedCalendar = Calendar.getInstance(Locale.CHINESE);

    /**
     * Month and day without year; formatDateLabels relies on this format to find today's entry.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年");

    /**
     * One entry per selectable day, indexed by the date wheel's value; each carries the rounded
     * time of day, but only its year, month and date are copied into selectedCalendar.
     */
    List<Date> dates;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (v.getId() == R.id.tv_cancel) {
                dismiss();
            } else if (v.getId() == R.id.tv_done) {
                // A fresh reading that shadows the field, because initPickers has already moved
                // the field past the end of the year.
                Calendar nowCalendar = Calendar.getInstance(Locale.CHINESE);
                // Rejects a moment already past; the dialog stays open so the user can pick again.
                if (selectedCalendar.getTimeInMillis() < nowCalendar.getTimeInMillis()) {
                    FSToastUtil.showShortToastFromContext(getActivity(), timeErrorMessage);
                } else {
                    if (listener != null)
                        listener.onDateSelected(selectedCalendar);
                    dismiss();
                }
            }
        }
    };

    private FSBoxNumberPicker.OnValueChangeListener valueChangeListener = new FSBoxNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(FSBoxNumberPicker picker, int oldVal, int newVal) {
            int id = picker.getId();
            if (id == R.id.dialog_datepicker_datetime_date) {
                // Guards against wheel values outside the list built by initPickers.
                if (newVal >= 0 && newVal < dates.size()) {
                    Date time = dates.get(newVal);
                    final Calendar pickedCalendar = Calendar.getInstance(Locale.CHINESE);
                    pickedCalendar.setTime(time);

                    // Only the calendar date is taken; hour and minute stay as their own wheels
                    // set them.
                    selectedCalendar.set(Calendar.YEAR, pickedCalendar.get(Calendar.YEAR));
                    selectedCalendar.set(Calendar.MONTH, pickedCalendar.get(Calendar.MONTH));
                    selectedCalendar.set(Calendar.DATE, pickedCalendar.get(Calendar.DATE));

                    // The title shows the picked day's year, which the day labels leave out.
                    titleView.setText(yearFormat.format(pickedCalendar.getTime()));
                }
            } else if (id == R.id.dialog_datepicker_datetime_hour) {
                // Wheel values 0 to 23 map straight to the 24-hour clock hour.
                selectedCalendar.set(Calendar.HOUR_OF_DAY, newVal);
            } else if (id == R.id.dialog_datepicker_datetime_minute) {
                // 分钟选择器的每一项代表 5 分钟
                selectedCalendar.set(Calendar.MINUTE, 5 * newVal);
            }
        }
    };

    /**
     * Scroll states cause no action; only value changes update selectedCalendar.
     */
    private FSBoxNumberPicker.OnScrollListener scrollListener = new FSBoxNumberPicker.OnScrollListener() {
        @Override
        public void onScrollStateChange(FSBoxNumberPicker view, int scrollState) {
        }
    };

    @Override
    public View createView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.fs_dialog_datepicker_datetime, null);

        datePicker = (FSBoxNumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_date);
        hourPicker = (FSBoxNumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_hour);
        minutePicker = (FSBoxNumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_minute);

        cancelView = view.findViewById(R.id.tv_cancel);
        doneView = view.findViewById(R.id.tv_done);
        titleView = (TextView) view.findViewById(R.id.tv_title);


        datePicker.setOnValueChangedListener(valueChangeListener);
        hourPicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnValueChangedListener(valueChangeListener);

        datePicker.setOnScrollListener(scrollListener);
        hourPicker.setOnScrollListener(scrollListener);
        minutePicker.setOnScrollListener(scrollListener);

        cancelView.setOnClickListener(buttonClickListener);
        doneView.setOnClickListener(buttonClickListener);

        // Must run after the wheels are assigned above, since it sets their ranges, labels and
        // starting values.
        initPickers();

        return view;
    }

    /**
     * Sets up the minute, hour and day wheels in that order. The order matters because the minute
     * step rounds nowCalendar, which can move the hour and even the day that the later steps read.
     */
    private void initPickers() {
        // 分钟
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(11);
        int minute = nowCalendar.get(Calendar.MINUTE);
        // Rounds up to a five-minute slot: minute 23 gives 23 / 5 + 1 = 5, shown as 25分, while
        // minute 20 stays at slot 4.
        int partMinute = 0;
        if (minute % 5 == 0) {
            partMinute = minute / 5;
        } else {
            partMinute = minute / 5 + 1;
        }

        minutePicker.setValue(partMinute % 12);
        // From minute 56 to 59 rounding up would land on slot 12, past the last slot, so the
        // calendar moves on to the next full hour instead. The picker then shows slot 0.
        if (minute < 55) {
            nowCalendar.set(Calendar.MINUTE, partMinute * 5);
        } else {
            nowCalendar.add(Calendar.MINUTE, 60 - minute);
        }

        // Labels run from 00分 to 55分, zero-padded below 10.
        String[] minutes = new String[12];
        for (int i = 0; i < minutes.length; i++) {
            int mi = i * 5;
            if (mi < 10) {
                minutes[i] = "0" + mi + "分";
            } else {
                minutes[i] = mi + "分";
            }

        }
        minutePicker.setDisplayedValues(minutes);

        // 小时
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // Read after rounding, so at 14:57 this shows hour 15.
        hourPicker.setValue(nowCalendar.get(Calendar.HOUR_OF_DAY));

        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            if (i < 10) {
                hours[i] = "0" + i + "时";
            } else {
                hours[i] = i + "时";
            }
        }
        hourPicker.setDisplayedValues(hours);

        // 设置天
        Calendar calendar = (Calendar) nowCalendar.clone();
        // The date list runs from the rounded current moment to the last day of that moment's
        // year. Near year end it may hold just one entry.
        int maxDayInYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        // HOUR_OF_DAY is the 24-hour field, so the end bound is 23:59, the end of the day.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.DAY_OF_YEAR, maxDayInYear);

        dates = new ArrayList<Date>();
        // Example: if the rounded start is 14:25 on the year's second-to-last day, the list gets
        // that day and the last day, both at 14:25. The next step lands in the new year and ends
        // the loop.
        while (nowCalendar.getTimeInMillis() <= calendar.getTimeInMillis()) {
            dates.add(nowCalendar.getTime());
            // Adding a day keeps the time of day; this mutates nowCalendar itself, not a copy.
            nowCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        datePicker.setMinValue(0);
        // The bound is never before the rounded time, so the list holds at least one day.
        datePicker.setMaxValue(dates.size() - 1);
        String[] dateStrs = formatDateLabels(dates);
        datePicker.setDisplayedValues(dateStrs);
        // Index 0 is the rounded current day, matching the starting values of the minute and hour
        // wheels.
        datePicker.setValue(0);
    }

    /**
     * 刷新时分使之进入下一个时间单位
     */
    public void roundSelectedMinute() {
        // Applies the same rounding as initPickers to selectedCalendar, using a fresh clock
        // minute. In the last slot the offset 60 - minute comes from the clock, not from
        // selectedCalendar's own minute, and seconds are left as they are.
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        int minute = calendar.get(Calendar.MINUTE);
        int partMinute = 0;
        if (minute % 5 == 0) {
            partMinute = minute / 5;
        } else {
            partMinute = minute / 5 + 1;
        }

        if (minute < 55) {
            selectedCalendar.set(Calendar.MINUTE, partMinute * 5);
        } else {
            selectedCalendar.add(Calendar.MINUTE, 60 - minute);
        }
    }

    /**
     * A date whose month-day text equals today's is labelled 今天; every other date gets its
     * month-day plus the weekday from FSDateUtils. When rounding at 23:55 or later rolls the start
     * into the next day, no entry reads 今天.
     */
    private String[] formatDateLabels(List<Date> list) {
        String[] dateStrs = new String[list.size()];
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        for (int i = 0; i < list.size(); i++) {
            Date date = list.get(i);
            if (dayFormat.format(calendar.getTime()).equals(dayFormat.format(date))) {
                dateStrs[i] = "今天";
            } else {
                dateStrs[i] = dayFormat.format(date) + FSDateUtils.getWeekday(date.getTime());
            }
        }
        return dateStrs;
    }

    /**
     * 设置日期选择的监听者
     */
    public void setDatePickerListener(DatePickerListener listener) {
        // Replaces any earlier listener; with null, Done still validates and dismisses but reports
        // nothing.
        this.listener = listener;
    }

    /**
     * Receives the dialog's own selectedCalendar instance, not a copy.
     */
    public interface DatePickerListener {
        void onDateSelected(Calendar selectedCalendar);
    }
}

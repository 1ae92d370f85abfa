/*
 * Lets the user pick an hour from 0 to 23 and a minute in 5-minute steps, and returns the result
 * as a Calendar. baseCalendar holds the starting time. initPickers rounds its minutes up to the
 * next multiple of 5, rolls over to the next hour when needed, and copies the result into
 * selectedCalendar. valueChangeListener then updates selectedCalendar as the pickers move, and
 * confirm hands that Calendar to DatePickerListener. setTime must run before onViewCreatedImpl,
 * because baseCalendar is read only once, in initPickers.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.numberpicker.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择"小时分钟"对话框
 */
public class HourMinutePickerDialog extends FrameDialog implements View.OnClickListener {

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    /**
     * baseCalendar is the starting time used to place the pickers. selectedCalendar is the
     * Calendar passed to the listener, so its date, seconds and milliseconds come from the start
     * time.
     */
    private Calendar baseCalendar = Calendar.getInstance(Locale.CHINESE);
    private Calendar selectedCalendar = Calendar.getInstance(Locale.CHINESE);

    public interface DatePickerListener {
        // 选择了指定的时间
        public void onDateSelected(Calendar date);
    }

    private DatePickerListener datePickerListener;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_datapicker_hour_minute, null);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        TextView confirm = (TextView) contentView.findViewById(R.id.confirm);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        hourPicker = (NumberPicker) contentView.findViewById(R.id.hour);
        minutePicker = (NumberPicker) contentView.findViewById(R.id.minute);
        hourPicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnValueChangedListener(valueChangeListener);
        initPickers();
    }

    private void initPickers() {
        minutePicker.setMinValue(0);
        // Minute picker values are indexes from 0 to 11. Each one stands for index × 5 minutes.
        minutePicker.setMaxValue(11);// (0, 5, 10 ..11*5)
        int cMinute = baseCalendar.get(Calendar.MINUTE);
        int quotient;
        // The minute is rounded up to a multiple of 5. For example, 17 gives quotient 3 + 1 = 4,
        // which is 20 minutes, and 20 gives exactly 4.
        if (cMinute % 5 == 0) {
            quotient = cMinute / 5;
        } else {
            quotient = cMinute / 5 + 1;
        }
        // Minutes from 55 to 59 would need index 12 or more, so the time moves to the next full
        // hour with index 0 instead. Exactly 55 also takes this branch. For example, 14:57 plus 3
        // minutes is 15:00, and 23:58 rolls into the next day at 00:00.
        if (cMinute < 55) {
            // Only MINUTE is changed, so seconds and milliseconds are kept from the starting time.
            baseCalendar.set(Calendar.MINUTE, quotient * 5);
        } else {
            baseCalendar.add(Calendar.MINUTE, 60 - cMinute);// 下一小时
            quotient = 0;
        }
        minutePicker.setValue(quotient);
        // The copy is made after rounding so that confirming without touching the pickers returns
        // the rounded time.
        selectedCalendar.setTime(baseCalendar.getTime());
        String[] minuteArr = new String[12];
        for (int i = 0; i < 12; i++) {
            int minute = i * 5;
            if (minute < 10) {
                // Labels are zero-padded. Index 1 shows "05分" and index 11 shows "55分".
                minuteArr[i] = "0" + minute + "分";
            } else {
                minuteArr[i] = minute + "分";
            }
        }
        minutePicker.setDisplayedValues(minuteArr);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // The hour is read after rounding, so a rollover such as 14:57 to 15:00 selects 15 here.
        hourPicker.setValue(baseCalendar.get(Calendar.HOUR_OF_DAY));

        String[] hourArr = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourArr[i] = "0" + i + "时";
            } else {
                hourArr[i] = i + "时";
            }
        }
        hourPicker.setDisplayedValues(hourArr);
    }

    public void setTime(Calendar c) {
        // selectedCalendar receives the unrounded time here, and initPickers later overwrites it
        // with the rounded copy.
        baseCalendar.setTime(c.getTime());
        selectedCalendar.setTime(c.getTime());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // Without a listener, confirm just closes the dialog.
                if (datePickerListener != null) {
                    // selectedCalendar changes only when the pickers move. If neither picker
                    // moves, it keeps the rounded start time that is shown.
                    datePickerListener.onDateSelected(selectedCalendar);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            switch (picker.getId()) {
                case R.id.hour:
                    // Each picker changes only its own field, so the date part stays as it was in
                    // the starting time.
                    selectedCalendar.set(Calendar.HOUR_OF_DAY, newVal);
                    break;
                case R.id.minute:
                    // The picker index is converted back to minutes. For example, index 7 sets 35
                    // minutes.
                    selectedCalendar.set(Calendar.MINUTE, newVal * 5);
                    break;
                default:
                    break;
            }
        }
    };

    public void setDatePickerListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }
}

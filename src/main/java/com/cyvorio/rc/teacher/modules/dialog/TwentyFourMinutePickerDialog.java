/*
 * Bottom-aligned picker that lets the user choose a whole number of minutes from 1 to 30. It
 * reports the choice through OnMinuteChangeListener when OK is pressed. newInstance creates and
 * configures the dialog. onCreateView fills the picker with 30 labels and tracks the chosen index
 * in selectedMinute, and the OK button converts that index to minutes.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.numberpicker.NumberPicker;

/**
 * 分钟选择对话框，可选择1到30分钟
 */
public class TwentyFourMinutePickerDialog extends FrameDialog {

    private OnMinuteChangeListener minuteChangeListener;

    /**
     * Zero-based picker index from 0 to 29, not a minute count. It stays 0 until the picker value
     * changes, so pressing OK without scrolling reports 1.
     */
    private int selectedMinute;
    private NumberPicker minutePicker;


    public static TwentyFourMinutePickerDialog newInstance(Activity context) {
        TwentyFourMinutePickerDialog pickerDialog = FrameDialog.create(context, TwentyFourMinutePickerDialog.class, 0, null);
        pickerDialog.setAlign(12);
        pickerDialog.setAnimationType(AnimType.ANIM_NONE);
        pickerDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return pickerDialog;
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View pickerView = View.inflate(super.getActivityIn(), R.layout.dialog_datepicker_time, null);
        minutePicker = (NumberPicker) pickerView.findViewById(R.id.dialog_datepicker_datetime_minutes);
        // Index i shows the label (i + 1) + "分", so index 0 shows 1 and index 29 shows 30. The
        // labels array must have 30 entries to match the range 0 to 29.
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(29);
        String[] minutes = new String[30];
        for (int j = 0; j < minutes.length; j++) {
            minutes[j] = (j + 1) + "分";
        }
        minutePicker.setDisplayedValues(minutes);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                selectedMinute = i1;
            }
        });

        pickerView.findViewById(R.id.dialog_datepicker_time_cancel).setOnClickListener(buttonClickListener);
        pickerView.findViewById(R.id.dialog_datepicker_time_ok).setOnClickListener(buttonClickListener);

        return pickerView;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.dialog_datepicker_time_cancel:
                    dismiss();
                    break;
                case R.id.dialog_datepicker_time_ok:
                    if (minuteChangeListener != null) {
                        // Converts the index to minutes; for example, index 14, labelled "15分",
                        // gives 15. Cancel dismisses without calling the listener.
                        minuteChangeListener.onMinuteChanged(selectedMinute + 1);
                    }
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Holds one listener; a later call replaces it, and with null the OK button only dismisses.
     */
    public void setMinuteChangeListener(OnMinuteChangeListener minuteChangeListener) {
        this.minuteChangeListener = minuteChangeListener;
    }

    public interface OnMinuteChangeListener {
        void onMinuteChanged(int minute);
    }
}

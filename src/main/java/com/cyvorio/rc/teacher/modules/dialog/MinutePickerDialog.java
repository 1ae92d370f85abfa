/*
 * Shows a minute picker and reports the chosen value to a listener when OK is tapped. The picker's
 * internal values run 0 to 59, while its labels read one higher, so the value passed to the
 * listener is the picker value plus one, giving 1 to 60. A change listener keeps the current value
 * in a field, which is read only when OK is pressed; cancel just dismisses. newInstance is the
 * construction path that also sets alignment and animation.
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

public class MinutePickerDialog extends FrameDialog {
    private OnMinuteChangeListener listener;
    private NumberPicker minutePicker;
    /**
     * Stays 0 until the user scrolls, so pressing OK straight away reports 1.
     */
    private int minute;

    @Override
    public View onCreateView(Bundle bundle) {
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_datepicker_time, null);
        minutePicker = (NumberPicker) contentView.findViewById(R.id.dialog_datepicker_datetime_minutes);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        String[] minuteDis = new String[60];
        for (int index = 0; index < minuteDis.length; index++) {
            // Labels are offset by one: picker value 0 shows "1分" and value 59 shows "60分".
            minuteDis[index] = (index + 1) + "分";
        }
        minutePicker.setDisplayedValues(minuteDis);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minute = newVal;
            }
        });
        contentView.findViewById(R.id.dialog_datepicker_time_cancel).setOnClickListener(clickListener);
        contentView.findViewById(R.id.dialog_datepicker_time_ok).setOnClickListener(clickListener);
        return contentView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.dialog_datepicker_time_cancel:
                    dismiss();
                    break;
                case R.id.dialog_datepicker_time_ok:
                    if (listener != null) {
                        // Adds one to match the visible label. For example, value 14 is labelled
                        // "15分" and reports 15.
                        listener.onMinuteChanged(minute + 1);
                    }
                    dismiss();
                    break;
            }
        }
    };

    public static MinutePickerDialog newInstance(Activity activity) {
        // Alignment and animation are set only in this factory, so a dialog built any other way
        // lacks them.
        MinutePickerDialog dialog = FrameDialog.create(activity, MinutePickerDialog.class, 0, null);
        dialog.setAlign(12);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    public void setListener(OnMinuteChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called at most once per OK tap, before the dialog is dismissed.
     */
    public interface OnMinuteChangeListener {
        void onMinuteChanged(int minute);
    }
}

/*
 * Shows a bottom-styled dialog with a picker of fifteen rows labelled 1 to 15 and passes the
 * chosen value to a listener on OK. onCreateView builds the labels and records every value change
 * in selectedNumber. OK reports that value and dismisses, while cancel only dismisses. Nothing is
 * read from the arguments, so the dialog needs no data beyond the listener.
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
import com.cyvorio.rc.teacher.modules.beans.TwentyFourPointTypeResult;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.numberpicker.TwentyFourPointPicker;

import java.util.ArrayList;

/**
 * 24点弹题数选择弹出框
 */

public class TwentyFourPointNumberPickerDialog extends FrameDialog {

    private TwentyFourPointPicker numberPicker;

    /**
     * Holds the picker's zero-based value, not its label, so choosing the row shown as 5 stores 4.
     * It stays 0 until the picker reports a change.
     */
    private int selectedNumber;

    private OnSelectedChangeListener changeListener;

    /**
     * Passes null arguments, which works because onCreateView never reads them.
     */
    public static TwentyFourPointNumberPickerDialog newInstance(Activity context, ArrayList<TwentyFourPointTypeResult.DifficultyType> types) {
        TwentyFourPointNumberPickerDialog dialog = TwentyFourPointNumberPickerDialog
                .create(context, TwentyFourPointNumberPickerDialog.class,
                        0, null);
        dialog.setAlign(12);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(Bundle args) {
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_twenty_four_point_number_picker, null);
        numberPicker = contentView.findViewById(R.id.dialog_number_picker);
        // Values run from 0 to 14 and label i shows i + 1. The maximum value and the array length
        // of 15 must change together to keep exactly one label per value.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(14);
        String[] numberStrings = new String[15];
        for (int i = 0; i < 15; i++) {
            numberStrings[i] = (i + 1) + "";
        }
        numberPicker.setDisplayedValues(numberStrings);
        numberPicker.setOnValueChangedListener(new TwentyFourPointPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(TwentyFourPointPicker picker, int oldVal, int newVal) {
                selectedNumber = newVal;
            }
        });
        View cancelView = contentView.findViewById(R.id.dialog_datepicker_time_cancel);
        cancelView.setOnClickListener(clickListener);

        View okView = contentView.findViewById(R.id.dialog_datepicker_time_ok);
        okView.setOnClickListener(clickListener);
        return contentView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this,v);
            switch (v.getId()) {
                case R.id.dialog_datepicker_time_cancel:
                    TwentyFourPointNumberPickerDialog.this.dismiss();
                    break;
                case R.id.dialog_datepicker_time_ok:
                    // The listener gets the raw zero-based value, so a caller wanting the
                    // displayed count must add 1. Without a listener, OK only dismisses.
                    if (changeListener != null) {
                        changeListener.onSelectedChanged(selectedNumber);
                    }
                    TwentyFourPointNumberPickerDialog.this.dismiss();
                    break;
            }
        }
    };

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        changeListener = listener;
    }

    public interface OnSelectedChangeListener {
        void onSelectedChanged(int number);
    }
}

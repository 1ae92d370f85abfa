/*
 * Shows a bottom-styled dialog with a scrollable picker of grade names and returns the chosen
 * GradeType. newInstance puts the list in the arguments Bundle. onCreateView reads it back, maps
 * picker values 0 to size-1 onto the list's names, and tracks the current value in selectedIndex
 * through the picker's change callback. OK hands the entry at that index to the listener, if any,
 * then dismisses. Cancel only dismisses.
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
 * 24点选择年级弹出框
 */
public class TwentyFourPointGradePickerDialog extends FrameDialog {

    private TwentyFourPointPicker gradePicker;

    /**
     * Index into gradeTypes. It starts at 0 and changes only through the value-change callback, so
     * pressing OK without scrolling reports the first grade.
     */
    private int selectedIndex;

    private ArrayList<TwentyFourPointTypeResult.GradeType> gradeTypes;

    private OnGradeChangeListener changeListener;

    /**
     * The Bundle key must match the one onCreateView reads, or gradeTypes comes back null.
     */
    public static TwentyFourPointGradePickerDialog newInstance(Activity context, ArrayList<TwentyFourPointTypeResult.GradeType> types) {
        Bundle args = new Bundle();
        args.putSerializable("TWENTY_FOUR_POINT_GRADE_LIST", types);
        TwentyFourPointGradePickerDialog dialog = TwentyFourPointGradePickerDialog
                .create(context, TwentyFourPointGradePickerDialog.class,
                        0, args);
        dialog.setAlign(12);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(Bundle args) {
        gradeTypes = (ArrayList<TwentyFourPointTypeResult.GradeType>) args.getSerializable("TWENTY_FOUR_POINT_GRADE_LIST");
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_twenty_four_point_grade_picker, null);
        gradePicker = contentView.findViewById(R.id.dialog_grade_picker);
        // With a null or empty list the picker is left unconfigured. For three grades the range is
        // 0 to 2, and each value displays the name at that index, so scrolling to the last row
        // sets selectedIndex to 2.
        if (gradeTypes != null && gradeTypes.size() > 0) {
            gradePicker.setMinValue(0);
            gradePicker.setMaxValue(gradeTypes.size() - 1);
            String[] gradeStrings = new String[gradeTypes.size()];
            for (int i = 0; i < gradeTypes.size(); i++) {
                gradeStrings[i] = gradeTypes.get(i).name;
            }
            gradePicker.setDisplayedValues(gradeStrings);
            gradePicker.setOnValueChangedListener(new TwentyFourPointPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(TwentyFourPointPicker picker, int oldVal, int newVal) {
                    selectedIndex = newVal;
                }
            });
        }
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
                    TwentyFourPointGradePickerDialog.this.dismiss();
                    break;
                case R.id.dialog_datepicker_time_ok:
                    // The list check stops get from running on a null or empty list. Without a
                    // listener the choice is dropped, but the dialog still closes.
                    if (changeListener != null && gradeTypes != null && !gradeTypes.isEmpty()) {
                        changeListener.onGradeChanged(gradeTypes.get(selectedIndex));
                    }
                    TwentyFourPointGradePickerDialog.this.dismiss();
                    break;
            }
        }
    };

    public void setOnGradeChangeListener(OnGradeChangeListener listener) {
        changeListener = listener;
    }

    public interface OnGradeChangeListener {
        void onGradeChanged(TwentyFourPointTypeResult.GradeType grade);
    }
}

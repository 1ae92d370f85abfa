/*
 * A bottom-anchored dialog that shows one scrolling picker over a string array. setData sets the
 * title and options and resets the selection to the first entry; picker changes update
 * selectedIndex. Done passes the index and its string to the listener and then dismisses, while
 * Cancel only dismisses.
 */
package com.cyvorio.fs.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.numberpicker.FSBoxNumberPicker;
import com.cyvorio.fs.xutils.FSFrameDialog;

@SuppressLint("SimpleDateFormat")
public class FSSinglePickerDialog extends FSFrameDialog {

    /**
     * Builds the dialog through the FSFrameDialog factory, anchored at the bottom with no enter
     * animation.
     */
    public static FSSinglePickerDialog newInstance(Activity activity) {
        FSSinglePickerDialog dialog = FSFrameDialog.create(activity,
                FSSinglePickerDialog.class, 0, null);
        dialog.setAlign(12);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    private String title;
    private String[] options;
    private SinglePickerListener pickerListener;
    private FSBoxNumberPicker numberPicker;
    private View cancelView;
    private View doneView;
    private TextView titleView;
    private int selectedIndex;


    @Override
    public View createView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.fs_dialog_single_select, null);
        numberPicker = (FSBoxNumberPicker) view.findViewById(R.id.picker);
        cancelView = view.findViewById(R.id.tv_cancel);
        doneView = view.findViewById(R.id.tv_done);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        numberPicker.setOnValueChangedListener(valueChangeListener);
        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Uses the views from createView, so setData must be called after the view exists; options
     * must be non-null.
     */
    private void refreshPicker() {
        titleView.setText(title == null ? "" : title);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(options.length - 1);
        // The picker is reset to the first item, and selectedIndex is reset with it so that it
        // never holds an index from an older options array.
        numberPicker.setValue(0);
        selectedIndex = 0;
        numberPicker.setDisplayedValues(options);
    }

    /**
     * Each call replaces the options and moves the selection back to index 0.
     */
    public void setData(String title, String[] options) {
        this.title = title;
        this.options = options;
        refreshPicker();
    }

    public void setPickerListener(SinglePickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }



    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_cancel) {
                dismiss();
            } else if (view.getId() == R.id.tv_done) {
                if (pickerListener != null) {
                    // selectedIndex stays within 0..options.length-1, the range set on the picker,
                    // so the array lookup matches what the picker shows.
                    pickerListener.onItemPicked(selectedIndex, options[selectedIndex]);
                }
                dismiss();
            }
        }
    };

    private FSBoxNumberPicker.OnValueChangeListener valueChangeListener = new FSBoxNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(FSBoxNumberPicker picker, int oldIndex, int newIndex) {
            selectedIndex = newIndex;
        }
    };

    public interface SinglePickerListener {
        void onItemPicked(int index, String item);
    }
}

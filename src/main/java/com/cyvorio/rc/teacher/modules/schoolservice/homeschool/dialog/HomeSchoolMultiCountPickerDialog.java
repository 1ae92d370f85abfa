/*
 * Dialog with a single number wheel for choosing a count. Each wheel change stores the wheel value
 * plus baseCount in selectedCount, and the OK button passes that to CountPickerListener before
 * dismissing. Close dismisses without calling the listener, and when no listener is set OK only
 * dismisses.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.numberpicker.NumberPicker;

@SuppressLint("SimpleDateFormat")
public class HomeSchoolMultiCountPickerDialog extends FrameDialog {
    private View closeView, okView;

    private NumberPicker countPicker;

    private CountPickerListener listener;

    /**
     * Offset added to the wheel value, so wheel value 0 stands for baseCount.
     */
    private int baseCount;

    /**
     * Changed only by wheel movement, so if the wheel is never moved, OK reports the value already
     * held, which is 0 on a new dialog.
     */
    private int selectedCount;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(final View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.tv_close:
                    dismiss();
                    break;
                case R.id.tv_ok:
                    if (listener != null) {
                        listener.onCountSelected(selectedCount);
                    }
                    dismiss();
                    break;
            }
        }
    };

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            // For example, a baseCount of 1 and a wheel value of 4 give a selectedCount of 5.
            selectedCount = newVal + baseCount;
        }
    };


    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_home_school_multi_count_picker, null);

        closeView = view.findViewById(R.id.tv_close);
        okView = view.findViewById(R.id.tv_ok);

        countPicker = (NumberPicker) view.findViewById(R.id.dialog_count_picker);

        closeView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);

        countPicker.setOnValueChangedListener(valueChangeListener);
        return view;
    }

    /**
     * Stores the callback; null is accepted, and OK then just dismisses.
     */
    public void setCountPickerListener(CountPickerListener listener) {
        this.listener = listener;
    }

    public interface CountPickerListener {
        void onCountSelected(int count);
    }
}

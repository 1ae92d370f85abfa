/*
 * Lets the user pick one sudoku type from five text options and reports the choice on confirm. The
 * current type arrives in the bundle under "type_str" and becomes the starting selection. A
 * selection is stored only as the text of the tapped option, so each option's label is also its
 * type value. refreshSelectState redraws every mark from selectedType; it runs once after the
 * views are bound and again on each option tap. Confirm passes the original and current types to
 * the listener and dismisses; cancel dismisses without a callback.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 数独类型选择弹窗
 */
public class SudokuTypeSelectDialog extends FrameDialog implements View.OnClickListener {
    /**
     * The text of these labels is compared with selectedType, so changing a label in the layout
     * changes the type value it selects and reports.
     */
    private TextView sudoku4Option;
    private TextView sudoku6Option;
    private TextView sudoku9Option1;
    private TextView sudoku9Option2;
    private TextView sudoku9Option3;
    /**
     * Check marks for the options above, paired one-to-one in the same order.
     */
    private View selectedMark4;
    private View selectedMark6;
    private View selectedMark9_1;
    private View selectedMark9_2;
    private View selectedMark9_3;

    //原有选择
    private String originalType;
    //已选择
    private String selectedType;
    //回调
    private SudokuTypeSelectListener selectListener;

    @Override
    public View onCreateView(Bundle bundle) {
        // Both fields start from the same value so confirm can report whether the type changed;
        // with no bundle both stay null and no option is marked until one is tapped.
        if (bundle != null) {
            selectedType = bundle.getString("type_str");
            originalType = selectedType;
        }
        View view = View.inflate(getActivityIn(), R.layout.dialog_sudoku_type_select, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        View confirm = view.findViewById(R.id.confirm);
        View cancel = view.findViewById(R.id.cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        sudoku4Option = (TextView) view.findViewById(R.id.sudoku_4);
        sudoku6Option = (TextView) view.findViewById(R.id.sudoku_6);
        sudoku9Option1 = (TextView) view.findViewById(R.id.sudoku_9_1);
        sudoku9Option2 = (TextView) view.findViewById(R.id.sudoku_9_2);
        sudoku9Option3 = (TextView) view.findViewById(R.id.sudoku_9_3);
        sudoku4Option.setOnClickListener(this);
        sudoku6Option.setOnClickListener(this);
        sudoku9Option1.setOnClickListener(this);
        sudoku9Option2.setOnClickListener(this);
        sudoku9Option3.setOnClickListener(this);
        selectedMark4 = view.findViewById(R.id.selected_sudoku_4);
        selectedMark6 = view.findViewById(R.id.selected_sudoku_6);
        selectedMark9_1 = view.findViewById(R.id.selected_sudoku_9_1);
        selectedMark9_2 = view.findViewById(R.id.selected_sudoku_9_2);
        selectedMark9_3 = view.findViewById(R.id.selected_sudoku_9_3);

        // Must run after all ten option and mark fields are bound, since refreshSelectState
        // dereferences each of them.
        refreshSelectState();
    }

    /**
     * Each option whose text equals selectedType is set selected with its mark visible, and every
     * other option is cleared. TextUtils.equals treats null and any text as unequal, so a null
     * selection clears all marks. Example: if selectedType equals the text of sudoku_6, only
     * sudoku6Option is selected and only selectedMark6 shows. Two options with identical text
     * would both be marked.
     */
    private void refreshSelectState() {
        if (TextUtils.equals(selectedType, sudoku4Option.getText().toString())) {
            sudoku4Option.setSelected(true);
            selectedMark4.setVisibility(View.VISIBLE);
            // Each visibility change is also passed to VdsAgent so its view tracking sees the new
            // state.
            VdsAgent.onSetViewVisibility(selectedMark4, View.VISIBLE);
        } else {
            sudoku4Option.setSelected(false);
            selectedMark4.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectedMark4, View.GONE);
        }
        if (TextUtils.equals(selectedType, sudoku6Option.getText().toString())) {
            sudoku6Option.setSelected(true);
            selectedMark6.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectedMark6, View.VISIBLE);
        } else {
            sudoku6Option.setSelected(false);
            selectedMark6.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectedMark6, View.GONE);
        }
        if (TextUtils.equals(selectedType, sudoku9Option1.getText().toString())) {
            sudoku9Option1.setSelected(true);
            selectedMark9_1.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectedMark9_1, View.VISIBLE);
        } else {
            sudoku9Option1.setSelected(false);
            selectedMark9_1.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectedMark9_1, View.GONE);
        }
        if (TextUtils.equals(selectedType, sudoku9Option2.getText().toString())) {
            sudoku9Option2.setSelected(true);
            selectedMark9_2.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectedMark9_2, View.VISIBLE);
        } else {
            sudoku9Option2.setSelected(false);
            selectedMark9_2.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectedMark9_2, View.GONE);
        }
        if (TextUtils.equals(selectedType, sudoku9Option3.getText().toString())) {
            sudoku9Option3.setSelected(true);
            selectedMark9_3.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectedMark9_3, View.VISIBLE);
        } else {
            sudoku9Option3.setSelected(false);
            selectedMark9_3.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectedMark9_3, View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.confirm:
                if (selectListener != null) {
                    // Confirming without tapping an option passes the same value twice. When no
                    // listener is set, the callback is skipped but the dialog still dismisses.
                    selectListener.onTypeSelected(originalType, selectedType);
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            // All five options share one branch: the tapped view's text becomes the selection, so
            // tapping the already selected option changes nothing visible.
            case R.id.sudoku_4:
            case R.id.sudoku_6:
            case R.id.sudoku_9_1:
            case R.id.sudoku_9_2:
            case R.id.sudoku_9_3:
                TextView textView = (TextView) v;
                selectedType = textView.getText().toString();
                refreshSelectState();
                break;
            default:
                break;
        }
    }

    /**
     * A listener set after the user confirms is never called for that choice.
     */
    public void setSelectListener(SudokuTypeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SudokuTypeSelectListener {
        void onTypeSelected(String originalType, String selectedType);
    }
}

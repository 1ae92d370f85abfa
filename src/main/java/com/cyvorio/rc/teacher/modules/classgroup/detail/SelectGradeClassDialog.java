/*
 * Shows two number pickers, grade 1 to 6 and class 1 to 24, with text labels in place of the raw
 * numbers. When the finish button is tapped, it reports the chosen pair to a listener and then
 * closes. One shared change listener writes selectedGrade or selectedClass according to the picker
 * id. Both fields start at 1 to match the pickers' first value, so tapping finish without
 * scrolling reports grade 1, class 1. If no listener was set, finish just closes the screen.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.numberpicker.NumberPicker;

/**
 * 选择年级班次
 */
public class SelectGradeClassDialog extends BaseUIFragment<UIFragmentHelper> {
	
	private NumberPicker gradePicker;
	private NumberPicker classPicker;
	
	/**
	 * These fields mirror the picker values and are the only thing read on finish. They must stay
	 * in step with the setValue(1) calls below.
	 */
	private int selectedGrade = 1;
	private int selectedClass = 1;
	
	private OnItemSelectedListener itemSelectedListener;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dialog_select_grade_class, null);
		view.findViewById(R.id.finish_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (itemSelectedListener != null) {
					itemSelectedListener.onItemSelected(selectedGrade, selectedClass);
				}
				finish();
			}
		});
		gradePicker = ((NumberPicker)view.findViewById(R.id.grade_picker));
		gradePicker.setOnValueChangedListener(valueChangeListener);
		gradePicker.setMinValue(1);
		gradePicker.setMaxValue(6);
		// One label per value from 1 to 6: index i holds the name of grade i+1, so index 0 labels
		// value 1.
		String[] displayGrades = new String[6];
		for (int i = 0; i < displayGrades.length; i++) {
			displayGrades[i] = getGradeName(i+1);
		}
		gradePicker.setDisplayedValues(displayGrades);
		gradePicker.setValue(1);
		
		classPicker = ((NumberPicker)view.findViewById(R.id.class_picker));
		classPicker.setOnValueChangedListener(valueChangeListener);
		classPicker.setMinValue(1);
		classPicker.setMaxValue(24);
		// One label per value from 1 to 24: index 2 holds the label for class 3, made from i+1 and
		// a suffix.
		String[] displayClasses = new String[24];
		for (int i = 0; i < displayClasses.length; i++) {
			displayClasses[i] = (i+1)+"班";
		}
		classPicker.setDisplayedValues(displayClasses);
		classPicker.setValue(1);
		return view;
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
	}
	
	private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Both pickers share this listener, so the view id decides which field is updated. A
			// picker with any other id changes nothing.
			switch (picker.getId()) {
			case R.id.grade_picker:
				selectedGrade = newVal;
				break;
			case R.id.class_picker:
				selectedClass = newVal;
				break;
			}
		}
	};
	
	public interface OnItemSelectedListener {
		void onItemSelected(int grade, int gradeClass);
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}
	
	/**
	 * Maps 1 to 6 to grade names. Any other number, including 0, returns the fallback label.
	 */
	public static final String getGradeName(int grade) {
		switch (grade) {
		case 1:
			return "一年级";
		case 2:
			return "二年级";
		case 3:
			return "三年级";
		case 4:
			return "四年级";
		case 5:
			return "五年级";
		case 6:
			return "六年级";
		default:
			return "未知";
		}
	}
}

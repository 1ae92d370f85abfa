/*
 * Shows a list of grade choices, all grades plus grades 1 to 6. The tapped choice is reported to a
 * listener as an index with its display name, and then the screen closes. Index 0 stands for all
 * grades, and 1 to 6 for each single grade. The caller sets the current choice with
 * setSelectedIndex before the view is created, and onViewCreatedImpl colours that entry blue.
 * Tapping the surrounding content layout closes the screen without reporting anything.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

/**
 * 选择年级
 */
public class SelectGradeDialog extends BaseUIFragment<UIFragmentHelper> implements OnClickListener {
	
	private TextView allGradeText;
	private TextView firstGradeText;
	private TextView secondGradeText;
	private TextView thirdGradeText;
	private TextView forthGradeText;
	private TextView fifthGradeText;
	private TextView sixthGradeText;
	
	/**
	 * Defaults to 0, so the all-grades entry is highlighted unless the caller sets another index.
	 * Values outside 0 to 6 highlight nothing.
	 */
	private int selectedIndex;
	
	private OnItemSelectedListener itemSelectedListener;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dialog_select_grade, null);
		// The content layout shares the click handler, so a tap on it outside the entries closes
		// the screen without a choice.
		view.findViewById(R.id.content_layout).setOnClickListener(this);
		allGradeText = (TextView)view.findViewById(R.id.all_grade_text);
		allGradeText.setOnClickListener(this);
		firstGradeText = (TextView)view.findViewById(R.id.first_grade_text);
		firstGradeText.setOnClickListener(this);
		secondGradeText = (TextView)view.findViewById(R.id.second_grade_text);
		secondGradeText.setOnClickListener(this);
		thirdGradeText = (TextView)view.findViewById(R.id.third_grade_text);
		thirdGradeText.setOnClickListener(this);
		forthGradeText = (TextView)view.findViewById(R.id.forth_grade_text);
		forthGradeText.setOnClickListener(this);
		fifthGradeText = (TextView)view.findViewById(R.id.fifth_grade_text);
		fifthGradeText.setOnClickListener(this);
		sixthGradeText = (TextView)view.findViewById(R.id.sixth_grade_text);
		sixthGradeText.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// The highlight is applied once, here. A later setSelectedIndex call has no visible effect
		// on this view.
		int blueColor = getActivity().getResources().getColor(R.color.blue_default);
		switch (selectedIndex) {
		case 0:
			allGradeText.setTextColor(blueColor);
			break;
		case 1:
			firstGradeText.setTextColor(blueColor);
			break;
		case 2:
			secondGradeText.setTextColor(blueColor);
			break;
		case 3:
			thirdGradeText.setTextColor(blueColor);
			break;
		case 4:
			forthGradeText.setTextColor(blueColor);
			break;
		case 5:
			fifthGradeText.setTextColor(blueColor);
			break;
		case 6:
			sixthGradeText.setTextColor(blueColor);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each entry calls the listener before finish. For 1 to 6 the names match what
		// SelectGradeClassDialog.getGradeName returns for the same numbers.
		switch (v.getId()) {
		case R.id.content_layout:
			finish();
			break;
		case R.id.all_grade_text:
			if (itemSelectedListener != null) {
				itemSelectedListener.onItemSelected(0, "全部年级");
			}
			finish();
			break;
		case R.id.first_grade_text:
			if (itemSelectedListener != null) {
				itemSelectedListener.onItemSelected(1, "一年级");
			}
			finish();
			break;
		case R.id.second_grade_text:
			if (itemSelectedListener != null) {
				itemSelectedListener.onItemSelected(2, "二年级");
			}
			finish();
			break;
		case R.id.third_grade_text:
			if (itemSelectedListener != null) {
				itemSelectedListener.onItemSelected(3, "三年级");
			}
			finish();
			break;
		case R.id.forth_grade_text:
			if (itemSelectedListener != null) {
				itemSelectedListener.onItemSelected(4, "四年级");
			}
			finish();
			break;
		case R.id.fifth_grade_text:
			if (itemSelectedListener != null) {
				itemSelectedListener.onItemSelected(5, "五年级");
			}
			finish();
			break;
		case R.id.sixth_grade_text:
			if (itemSelectedListener != null) {
				itemSelectedListener.onItemSelected(6, "六年级");
			}
			finish();
			break;
		}
	}
	
	/**
	 * Only controls which entry is highlighted; the listener never receives it back.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	public interface OnItemSelectedListener {
		/**
		 * index is 0 for all grades or 1 to 6 for a single grade, and gradeName is the label shown
		 * for that entry.
		 */
		void onItemSelected(int index, String gradeName);
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}
}

/*
 * Shows the detail screen for one kind of online English homework by overriding hooks of
 * HomeworkDetailFragment. It sets a fixed type label and color, hides the right tab, and asks the
 * parent to load data with loadData(4,1). Once the view is built, it arranges the bottom buttons
 * from homeworkItem.isSelf and the visibility of the detail button. When the submit info arrives,
 * it sets a single page in the pager, a HomeworkStudentListFragment that gets the info through its
 * arguments. The header refresh hides or shows the detail button by reportDone, and question type
 * "38" also counts as special.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnglishHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;

import java.util.ArrayList;
import java.util.List;

public class EnRoleHwDetailFragment extends HomeworkDetailFragment {
	@Override
	protected void setHomeworkTypeLabel(TextView label,OnlineHomeworkInfo.HomeworkItem item) {
		label.setText("\u60c5\u666f\u5bf9\u8bdd");
		setRoundBackground(label, Color.parseColor("#D27CD5"));
	}

	@Override
	protected void updateTabStyle(TextView leftTab, TextView rightTab) {
		rightTab.setVisibility(View.GONE);
	}

	@Override
	protected void loadHomeworkData() {
		loadData(4,1);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		((TextView)view.findViewById(R.id.homework_detail_right_unit)).setText("\u5206");
		((TextView)view.findViewById(R.id.homework_detail_right_desc)).setText("\u5e73\u5747\u5206");
		// Clicks on the reassign button go to the parent's tabClickListener. This code relies on
		// detailButton visibility having already been set by the time the parent's
		// onViewCreatedImpl returns.
		view.findViewById(R.id.btn_assign_again).setOnClickListener(tabClickListener);
		// For the owner's homework, the reassign button is shown, and the divider is hidden when
		// the detail button is hidden. Otherwise, the whole bottom bar is hidden if the detail
		// button is hidden, and if it is shown only the detail button stays.
		if(homeworkItem.isSelf){
			view.findViewById(R.id.btn_assign_again).setVisibility(View.VISIBLE);
			if(detailButton.getVisibility() == View.GONE){
				view.findViewById(R.id.divider).setVisibility(View.GONE);
			}
		}else{
			if(detailButton.getVisibility() == View.GONE){
				view.findViewById(R.id.ll_bottom_root).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.btn_assign_again).setVisibility(View.GONE);
				view.findViewById(R.id.divider).setVisibility(View.GONE);
			}
		}

	}
	
	@Override
	public BaseObject onProcess(int callbackId, int actionId, Object... objects) {
		return super.onProcess(callbackId, actionId, objects);
	}

	@Override
	public void onGet(int callbackId, int actionId, BaseObject baseObject,
			Object... objects) {
		super.onGet(callbackId, actionId, baseObject, objects);
	}

	@Override
	protected void applyEnglishHomeworkInfo(BaseObject baseObject) {
		// The cast assumes the parent passes an OnlineEnglishHomeworkSubmitInfo; any other type
		// throws ClassCastException.
		OnlineEnglishHomeworkSubmitInfo info = (OnlineEnglishHomeworkSubmitInfo) baseObject;
		this.homeworkItem.reportUrl = info.reportUrl;
		List<BaseUIFragment> fragmentList = new ArrayList<BaseUIFragment>();
		// Appending "" turns the average into text, so a null Integer or an unformatted decimal is
		// shown as it is.
		rightRateView.setText(info.averageScore + "");
		// A copy of the arguments keeps the added submit info out of this fragment's own Bundle.
		Bundle args = new Bundle(this.getArguments());
		args.putParcelable("online_homework_submit_info", info);
		HomeworkStudentListFragment studentListFragment = newFragment(getActivity(), HomeworkStudentListFragment.class);
		studentListFragment.setArguments(args);
		studentListFragment.setAnimationType(AnimType.ANIM_NONE);
		fragmentList.add(studentListFragment);
		// The pager gets exactly one page, which is why the right tab is hidden in updateTabStyle.
		pagerAdapter.setFragments(fragmentList);
	}

	@Override
	protected void refreshHeaderInfo() {
		super.refreshHeaderInfo();
		reportRequireView.setVisibility(View.GONE);
		totalQuestionsView.setText(homeworkItem.questionNum + "\u7bc7");
		// A finished report (reportDone == 1) hides the detail button and its divider; any other
		// value shows both again.
		if (homeworkItem.reportDone == 1) {
			detailButton.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		} else {
			detailButton.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isSpecialHomework() {
		// Keeps the parent's rule and also treats question type "38" as special.
		return super.isSpecialHomework() || TextUtils.equals(homeworkItem.questionType, "38");
	}
}

/*
 * Two-list courseware picker shown through FakeBasePopwindow. Its lists and listener are package
 * fields that CoursewareItemClickListener reads, and a tap on the parent_layout view dismisses it.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;

public class SelectCoursewareDialog extends FakeBasePopwindow implements View.OnClickListener,LifeCircleContext {
	/**
	 * CoursewareItemClickListener compares these by identity against the clicked parent to tell
	 * the left list from the right.
	 */
	ListView leftListView,rightListView;
	OnSelectCoursewareItemClickListener itemClickListener;
	@Override
	public Context getContext() {
		return context;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Only the parent_layout view closes the picker; other clicks routed here are ignored.
		if (v.getId()==R.id.parent_layout) {
			dismiss();
		}
		
	}
	
	public interface OnSelectCoursewareItemClickListener {
		void onLeftItemClick(int position);
		void onRightItemClick(int position);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.window_select_grade_courseware;
	}

	protected SelectCoursewareDialog() {
		super(null,null);
	}
}

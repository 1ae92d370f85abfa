/*
 * Routes item clicks from the two lists of a SelectCoursewareDialog to that dialog's listener. A
 * left-list click only reports the position, while a right-list click first closes the dialog and
 * then reports it.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class CoursewareItemClickListener implements AdapterView.OnItemClickListener {
	
	SelectCoursewareDialog dialog;

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// With no listener set, the click is ignored on either list.
		if (dialog.itemClickListener == null) {
			return;
		} else if (dialog.leftListView==parent) {
			dialog.itemClickListener.onLeftItemClick(position);
		} else if (dialog.rightListView==parent) {
			dialog.dismiss();
			dialog.itemClickListener.onRightItemClick(position);
		}
		
	}

}

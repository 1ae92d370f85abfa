/*
 * Click listener that dismisses the ShowConfigPopWindow passed to its constructor whenever the
 * view it is attached to is clicked.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.dialog;

import android.view.View;

class PopWindowDismissClickListener implements View.OnClickListener {
	ShowConfigPopWindow popWindow;

	PopWindowDismissClickListener(ShowConfigPopWindow popWindow) {
		this.popWindow = popWindow;
	}

	@Override
	public void onClick(View v) {
		popWindow.dismiss();
	}

}

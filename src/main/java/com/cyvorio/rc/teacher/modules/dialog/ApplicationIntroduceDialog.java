/*
 * Shows a fixed introduction layout over the black_80 background. The close icon calls finish().
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 应用题介绍弹窗
 * 
 */
public class ApplicationIntroduceDialog extends FrameDialog {

	@Override
	public View onCreateView(Bundle savedInstanceState) {
		return View.inflate(getActivityIn(),R.layout.dialog_application_question_introduce,null);
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// mRootView comes from FrameDialog; the dark colour covers the whole root behind the
		// content.
		mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
		// Taps outside the content no longer close the dialog, leaving the close icon as the way
		// out on screen.
		setCanceledOnTouchOutside(false);
		view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this,v);
				finish();
			}
		});
	}
}

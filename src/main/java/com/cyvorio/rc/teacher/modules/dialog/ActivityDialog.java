/*
 * Inflates the activity dialog layout and keeps references to its image view and delete view;
 * ActivityDialogImageListener puts a loaded bitmap into the image view.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 活动弹窗
 *
 */
public class ActivityDialog extends FrameDialog {

	@Override
	public View onCreateView(Bundle bundle) {
		View view = View.inflate(getActivityIn(), R.layout.dialog_activity, null);
		// The views are bound during onCreateView, so imageView is set as soon as the view exists.
		initViews(view);
		return view;
	}

	/**
	 * Package-private so that ActivityDialogImageListener can set the loaded bitmap on it.
	 */
	ImageView imageView;
	private View deleteButton;
	private void initViews(View view){
		imageView = (ImageView) view.findViewById(R.id.dialog_activity_img);
		deleteButton = view.findViewById(R.id.dialog_activity_delete);
	}
}

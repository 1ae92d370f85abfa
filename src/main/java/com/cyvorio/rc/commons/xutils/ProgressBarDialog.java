/*
 * Shows a dialog holding a title and a download-style progress bar. onCreateView inflates the
 * layout and binds the views, and then setTitle and setProgress push values into those views.
 */
package com.cyvorio.rc.commons.xutils;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.ReadingDownLoadBar;

public class ProgressBarDialog extends FrameDialog{

	protected LinearLayout progressPanel;
	
	protected TextView progressTitle;
	
	private ReadingDownLoadBar downloadBar;

	@Override
	public View onCreateView() {
		View view = View.inflate(getActivityIn(), R.layout.dialog_progressbar, null);
		initViews(view);
		return view;
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
	}

	private void initViews(View view){
		progressPanel = (LinearLayout)view.findViewById(R.id.dialog_progress_panel);
		progressTitle = (TextView)view.findViewById(R.id.dialog_progress_title);
		downloadBar = (ReadingDownLoadBar) view.findViewById(R.id.download_bar);
	}
	
	/**
	 * This setter and setProgress use views that are bound in initViews. They only work after
	 * onCreateView has run; before that, both fields are still null.
	 */
	public void setTitle(String title) {
		progressTitle.setText(title);
	}
	
	public void setProgress( int progress) {
		downloadBar.setProcess(progress);
	}

}

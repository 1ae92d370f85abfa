/*
 * Shows a coin reward: its title, description, coin text and date text from an
 * AssignHomeworkCoinInfo stored under "coinInfo" in savedInstanceState. The info is read in
 * onCreateView and written to the text views in onViewCreatedImpl, and confirm finishes the
 * dialog.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignHomeworkCoinInfo;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 发作业领取知识币
 * 
 */
public class AssignHomeworkCoinGainedDialog extends FrameDialog implements View.OnClickListener{

	private TextView titleView;
	private TextView descView;
	private TextView coinNumberView;
	private TextView sendTimeView;

	/**
	 * Loaded from the "coinInfo" key. When it is absent, the text views keep whatever the layout
	 * gives them.
	 */
	private OnlineAssignHomeworkCoinInfo.AssignHomeworkCoinInfo coinInfo;

	@Override
	public View onCreateView(Bundle savedInstanceState) {
		// onViewCreatedImpl reads coinInfo, so the info has to be loaded here before that method
		// runs.
		if (savedInstanceState != null){
			coinInfo = (OnlineAssignHomeworkCoinInfo.AssignHomeworkCoinInfo) savedInstanceState.getSerializable("coinInfo");
		}
		return View.inflate(getActivityIn(),R.layout.dialog_assign_homework_coin,null);
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
		titleView = (TextView)view.findViewById(R.id.dialog_assign_coin_title);
		descView = (TextView)view.findViewById(R.id.dialog_assign_coin_desc);
		coinNumberView = (TextView)view.findViewById(R.id.dialog_assign_coin_number);
		sendTimeView = (TextView)view.findViewById(R.id.dialog_envelope_send_time);

		// Without coinInfo the views are bound but not filled in.
		if (coinInfo != null){
			titleView.setText(coinInfo.title);
			descView.setText(coinInfo.desc);
			coinNumberView.setText(coinInfo.coin);
			sendTimeView.setText(coinInfo.dateDesc);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this,v);
		switch (v.getId()){
			// Confirm is the only registered view, and it closes the dialog.
			case R.id.dialog_confirm:
				finish();
				break;
		}
	}
}

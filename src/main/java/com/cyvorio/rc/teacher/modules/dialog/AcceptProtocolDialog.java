/*
 * Shows the prompt to agree to the user service and privacy terms. Each term link opens a
 * WebFragment with a fixed title and a URL that OnlineServices gives at click time. Cancel only
 * shows a toast, and confirm calls the OnConfirmListener if one is set. Back cannot close the
 * prompt: two presses within 2000 ms exit the app.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 同意协议弹窗
 * 
 */
public class AcceptProtocolDialog extends FrameDialog implements View.OnClickListener {

	/**
	 * Set by the first back press and cleared by a runnable 2000 ms later; while it is true, the
	 * next back press exits the app.
	 */
	private boolean mCanPressBackToQuit = false;

	/**
	 * Read on confirm; while it is null, tapping confirm does nothing.
	 */
	private OnConfirmListener listener;

	@Override
	public View onCreateView(Bundle bundle) {
		return View.inflate(getActivityIn(),R.layout.dialog_accept_protocol,null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		view.findViewById(R.id.about_service_tip_text).setOnClickListener(this);
		view.findViewById(R.id.about_privacy_tip_text).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this,v);
		switch (v.getId()){
			case R.id.about_service_tip_text:
				Bundle bundle = new Bundle();
				bundle.putString(WebFragment.TITLE, "用户服务协议");
				bundle.putString(WebFragment.WEBURL, OnlineServices.getServiceProtocolUrl());
				showFragment(WebFragment.class, bundle);
				break;
				
			case R.id.about_privacy_tip_text:
				bundle = new Bundle();
				bundle.putString(WebFragment.TITLE, "用户隐私协议");
				bundle.putString(WebFragment.WEBURL, OnlineServices.getPrivacyProtocolUrl());
				showFragment(WebFragment.class, bundle);
				break;

			// Cancel neither dismisses the prompt nor notifies anyone, so the user stays on it.
			case R.id.cancel:
				ToastUtil.showToast(getActivity(),"您需要同意才能继续使用产品和服务");
				break;

			case R.id.confirm:

				// Confirm does not dismiss the dialog itself.
				if (listener != null){
					listener.onConfirm();
				}
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode== KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(mCanPressBackToQuit) {
				((App)BaseApp.getApp()).exitApp();
				getActivity().finish();
			} else {
				ToastUtil.showToast(getActivity(), "再按一次退出程序");
				mCanPressBackToQuit = true;
				// Example: a press at 0 ms arms the flag, a press at 1500 ms exits, and a press at
				// 2500 ms only shows the toast again.
				UiThreadHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mCanPressBackToQuit = false;
					}
				}, 2000);
			}
			// Every back ACTION_DOWN is consumed, so super never gets the chance to close the
			// dialog.
			return true;
		}
        return super.onKeyDown(keyCode, event);
	}


	public interface OnConfirmListener{
		public void onConfirm();
	}
}

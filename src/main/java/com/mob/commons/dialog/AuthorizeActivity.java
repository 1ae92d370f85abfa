/*
 * Hosts the privacy-consent dialog inside a FakeActivity and reports the user's choice. onCreate
 * applies a theme, falling back to a named translucent style, and then sets a placeholder layout.
 * onResume builds and shows an AuthorizeDialog. The dialog's accept, reject and error callbacks
 * all lead to finishWithResult, which submits the grant to MobSDK, notifies the caller's callback
 * on a new thread and finishes the activity. If neither theme can be applied, the callback gets
 * the first Throwable through onFailure.
 */
package com.mob.commons.dialog;

import android.app.Dialog;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.RHolder;
import com.mob.commons.dialog.layout.DialogLayout;
import com.mob.commons.dialog.utils.ResourceUtils2;
import com.mob.tools.FakeActivity;
import com.mob.tools.MobLog;

public class AuthorizeActivity extends FakeActivity   {
	/**
	 * May be null, in which case notifyCallback does nothing and the outcome is only submitted to
	 * MobSDK.
	 */
	private OperationCallback<Boolean> callback;

	public AuthorizeActivity(OperationCallback<Boolean> cb) {
		callback = cb;
	}
	
	@Override
	public void onCreate() {	
		int themeId = RHolder.getInstance().getActivityThemeId();		
		try {
			activity.setTheme(themeId);
		} catch (Throwable t) {
			MobLog.getInstance().e(t);
			try {
				themeId = ResourceUtils2.getStyleRes(activity, "mobcommon_TranslucentTheme");
				activity.setTheme(themeId);
			} catch (Throwable t1) {
				MobLog.getInstance().e(t1);
				notifyCallback(callback, t);
				activity.finish();
			}			
		}
		
		//必须在设置完主题后在调用super	
		super.onCreate();
		setContentView(new DialogLayout(activity).createView());
	}
	
	@Override
	public void onResume() {
		super.onResume();		

		// This runs on every resume, so each resume creates and shows a fresh dialog.
		showDialog();
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showDialog() {
		DialogStyle config = DialogConfigProvider.getInstance().getDialogStyle();		
		AuthorizeDialog ad = new AuthorizeDialog(activity, config, new OnDialogListener() {
			@Override
			public void onAccept() {
				finishWithResult(true);
			}

			@Override
			public void onReject() {
				finishWithResult(false);
			}

			@Override
			public void onError(Throwable t) {
				// A setup error reaches the caller as a false result through onComplete, not as
				// onFailure.
				activity.finish();
				finishWithResult(false);
			}
		});
		ad.show();
		// This reports the dialog to the GrowingIO agent after it has been shown.
		VdsAgent.showDialog((Dialog) ad);
	}

	private void submitGrant(boolean agreed) {
		// The submission outcome is only logged. The caller's callback is notified without waiting
		// for it.
		MobSDK.submitPolicyGrantResult(agreed, DialogConfigProvider.getInstance().getPolicyInfo(), new OperationCallback<Void>() {
			@Override
			public void onComplete(Void t) {
				MobLog.getInstance().d("Submit pp grnt rst: S.");
			}

			@Override
			public void onFailure(Throwable t) {
				MobLog.getInstance().d("Submit pp grnt rst: F.");
			}
		});
	}
	
	private void finishWithResult(boolean result) {	
		// The grant is submitted first, then the caller is notified, and the activity is finished
		// last.
		submitGrant(result);	
		notifyCallback(callback, result);
		activity.finish();
	}

	/**
	 * The result is typed Object so that one path can carry either a Throwable (sent to onFailure)
	 * or a Boolean (sent to onComplete). Any other type is dropped. Each call starts a new thread,
	 * so the callback never runs on the UI thread, and exceptions it throws are logged.
	 */
	private void notifyCallback(final OperationCallback<Boolean> cb, final Object result) {
		if (cb != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {					
					try {
						if (result instanceof Throwable) {
							cb.onFailure((Throwable) result);
						} else if (result instanceof Boolean) {
							cb.onComplete((boolean) result);
						}
					} catch (Throwable t) {
						MobLog.getInstance().e(t);
					}
				}
			}).start();
		}
	}

}

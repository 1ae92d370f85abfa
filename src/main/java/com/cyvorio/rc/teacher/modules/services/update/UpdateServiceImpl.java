/*
 * Checks for a newer app version on a worker thread, one check at a time. fetchVersion turns the
 * online dotted version into an integer and compares it with the installed version code. It stores
 * the outcome in the version field and the "versionInfo" preference, then tells the per-call
 * listener and then the observer's listeners. All callbacks run on the worker thread.
 */
package com.cyvorio.rc.teacher.modules.services.update;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineVersion;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

public class UpdateServiceImpl implements UpdateService {
	private UpdateServiceObserver observer;
	private OnlineVersion version;

	/**
	 * volatile so that later callers see the worker's reset; the synchronized checkVersion makes
	 * the test and set atomic.
	 */
	private volatile boolean isChecking;

	public UpdateServiceImpl() {
		observer = new UpdateServiceObserver();
		isChecking = false;
	}

	@Override
	public void releaseAll() {

	}

	@Override
	public OnlineVersion getVersion() {
		return version;
	}

	@Override
	public synchronized void checkVersion(final boolean isShowToast, final CheckVersionListener listener) {
		// A call made while a check is running returns at once, and its listener is never called.
		if (isChecking) {
			return;
		}
		isChecking = true;
		new Thread() {
			@Override
			public void run() {
				try {
					UmengUtils.onEvent(UmengUtils.appUpdate);
					fetchVersion(isShowToast, listener);
				} catch (Exception e) { // 检查升级异常,忽略

				}
				// Reset after the catch, so a failed check doesn't block later ones.
				isChecking = false;
			}
		}.start();
	}

	@Override
	public UpdateServiceObserver getObserver() {
		return observer;
	}

	private void fetchVersion(boolean isShowToast, CheckVersionListener listener) {
		String url = OnlineServices.versionUrl();
		DataAcquirer<OnlineVersion> versionAcquirer = new DataAcquirer<>();
		OnlineVersion onlineVersion = versionAcquirer.get(
				url, new OnlineVersion());
		if (onlineVersion.isAvailable()) {
			if (onlineVersion.version != null) {
				int onlineVersionCode = -1;
				try {
					// Dots are removed, so "1.2.3" becomes 123. A string that doesn't parse leaves
					// -1 and ends in error 1.
					onlineVersionCode = Integer.valueOf(onlineVersion.version.replace(".", ""));
				} catch (Exception e) {
				}
				if (onlineVersionCode < 0) {
					version = null;
					PreferencesController.putString("versionInfo", "");
					if (listener != null) {
						listener.onCheckError(isShowToast, 1);
					}
					getObserver().notifyCheckError(isShowToast, 1);

				} else if (VersionUtils.getVersionCode(BaseApp.getAppContext()) < onlineVersionCode) {
					PreferencesController.putString("versionInfo",
							onlineVersion.toString());
					version = onlineVersion;
					if (listener != null) {
						listener.onVersionFound(isShowToast, onlineVersion);
					}
					getObserver().
							notifyVersionFound(isShowToast, onlineVersion);

				} else {
					// An online version that is not newer than the installed one is also reported
					// as error 1.
					PreferencesController.putString("versionInfo", "");
					version = null;
					if (listener != null) {
						listener.onCheckError(isShowToast, 1);
					}
					getObserver().notifyCheckError(isShowToast, 1);
				}
			} else {
				PreferencesController.putString("versionInfo", "");
				version = null;
				if (listener != null) {
					listener.onCheckError(isShowToast, 2);
				}
				getObserver().notifyCheckError(isShowToast, 2);
			}
		} else {
			// When the response isn't available, version and the preference keep their previous
			// values; only error 2 is sent.
			if (listener != null) {
				listener.onCheckError(isShowToast, 2);
			}
			getObserver().notifyCheckError(isShowToast, 2);
		}
	}
}

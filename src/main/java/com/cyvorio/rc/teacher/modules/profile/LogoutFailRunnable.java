/*
 * Runnable for a failed logout: when run, it restores the owning SettingsFragment's content view
 * and shows a "退出失败" toast on its activity.
 */
package com.cyvorio.rc.teacher.modules.profile;

import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

class LogoutFailRunnable implements Runnable {
	SettingsFragment owner;
	@Override
	public void run() {
		owner.showContent();
		ToastUtil.showToast(owner.getActivity(), "退出失败");
	}

	LogoutFailRunnable(SettingsFragment fragment) {
		super();
		this.owner = fragment;
	}
}

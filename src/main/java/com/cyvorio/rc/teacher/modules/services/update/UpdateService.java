/*
 * Declares an app version check that reports to a per-call listener and to the observer's
 * listeners, and keeps the newer version it last found.
 */
package com.cyvorio.rc.teacher.modules.services.update;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.rc.teacher.modules.beans.OnlineVersion;

/**
 * 功能：版本升级
 */

public interface UpdateService extends BaseService {
	void checkVersion(boolean isShowToast, CheckVersionListener listener);

	UpdateServiceObserver getObserver();

	OnlineVersion getVersion();

    // 调用方使用的其他名称
}

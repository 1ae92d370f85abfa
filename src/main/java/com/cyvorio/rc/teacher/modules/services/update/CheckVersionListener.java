/*
 * Receives version-check results: either a newer version, or an error code, which
 * UpdateServiceImpl sends as 1 or 2.
 */
package com.cyvorio.rc.teacher.modules.services.update;

import com.cyvorio.rc.teacher.modules.beans.OnlineVersion;

/**
 * 功能：版本升级
 */

public interface CheckVersionListener {
	void onVersionFound(boolean isShowToast, OnlineVersion onlineVersion);

	void onCheckError(boolean isShowToast, int errorCode);
}

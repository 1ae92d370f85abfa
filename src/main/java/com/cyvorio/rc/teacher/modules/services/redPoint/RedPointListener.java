/*
 * Callback given the id of a red-point node that was added or removed.
 */
package com.cyvorio.rc.teacher.modules.services.redPoint;

/**
 * 功能：小红点刷新回调
 */

public interface RedPointListener {
	void onChanged(int nodeId);
}

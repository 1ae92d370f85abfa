/*
 * Base type whose getType returns -1 unless a subclass overrides it.
 */
package com.cyvorio.rc.teacher.modules.beans;

public class BaseRecommendHomeworkInfo {

	public int getType() {
		return -1;
	}
}

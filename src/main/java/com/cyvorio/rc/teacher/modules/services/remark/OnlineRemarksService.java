package com.cyvorio.rc.teacher.modules.services.remark;

/**
 * 评语服务层接口
 */

public interface OnlineRemarksService {

	/**
	 * 同步评语到本地缓存
	 */
	void syncRemarks();

}

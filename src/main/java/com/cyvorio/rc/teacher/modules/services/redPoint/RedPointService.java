/*
 * Declares a tree of red-point nodes that can be added, removed, queried for text and children,
 * and cleared. It also offers an observer for change callbacks and a helper that aligns one
 * number's magnitude to another's.
 */
package com.cyvorio.rc.teacher.modules.services.redPoint;

import com.solsabex.framework.service.BaseService;

/**
 * 功能：红点管理
 */

public interface RedPointService extends BaseService {
	void addNode(int nodeId, int parentId);

	void addNode(int nodeId, String text, int parentId);

	void removeNode(int nodeId);

	/**
	 * 根据nodeId获取对应的文字
	 */
	String getText(int nodeId);

	/**
	 * 将value与otherValue的数量级对齐,如果value数量级比otherValue大,返回-1,反之,
	 * 将otherValue对齐到与value的数量级相同,返回对齐后的otherValue
	 */
	int alignValue(int value, int otherValue);

	/**
	 * 从根节点开始，查找是否有子节点
	 *
	 * @param nodeId -节点ID
	 * @return true- 有子节点
	 *         false- 无子节点
	 */
	boolean hasChildren(int nodeId);

	RedPointObserver getObserver();

	void clear();
}

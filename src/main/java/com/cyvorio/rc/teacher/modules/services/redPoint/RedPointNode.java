/*
 * Node of the red-point tree, holding an id, a parent id, text and a list of children. equals
 * compares nodeId only, and the tree's indexOf and remove calls rely on that to find nodes by id.
 */
package com.cyvorio.rc.teacher.modules.services.redPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：小红点节点
 */

public class RedPointNode {
	public int nodeId;
	public int parentId;
	public String text;
	public List<RedPointNode> children = new ArrayList<>();

	public RedPointNode(int nodeId) {
		this.nodeId = nodeId;
	}

	public RedPointNode(int nodeId, String text, int parentId) {
		this.nodeId = nodeId;
		this.parentId = parentId;
		this.text = text;
	}

	/**
	 * The copy takes the id, parent and text but starts with its own empty child list.
	 */
	public RedPointNode(RedPointNode otherNode) {
		this.parentId = otherNode.parentId;
		this.nodeId = otherNode.nodeId;
		this.text = otherNode.text;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (obj instanceof RedPointNode
				&& ((RedPointNode)obj).nodeId == this.nodeId) {
			return true;
		}
		return false;
	}
}

/*
 * Tree rooted at a sentinel node with id -1. Nodes with parentId -1 go directly under the root;
 * all others go under the first node, searched depth-first, whose id matches their parentId.
 */
package com.cyvorio.rc.teacher.modules.services.redPoint;

/**
 * 功能：小红点
 */

public class RedPointTree {
	private RedPointNode root;

	public RedPointTree() {
		root = new RedPointNode(-1);
	}

	public boolean insert(RedPointNode parent, RedPointNode node) {
		if (node.parentId == -1) {
			if (parent.children.indexOf(node) == -1) {
				parent.children.add(node);
			}
		} else {
			for (RedPointNode child : parent.children) {
				if (child.nodeId == node.parentId) {
					// The tree stores a copy, so later edits to the passed node don't reach it. If
					// that id is already a child here, only its text is updated, and both cases
					// return true.
					RedPointNode newNode = new RedPointNode(node);
					if (child.children.indexOf(newNode) == -1) {
						child.children.add(newNode);
					} else {
						RedPointNode existNode = child.children.get(child.children.indexOf(newNode));
						existNode.text = node.text;
					}
					return true;
				}
				if (child.children.size() > 0) {
					if (insert(child, node)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * parent must not be null, because its children are read even when the first check fails.
	 */
	public RedPointNode find(RedPointNode parent, int nodeId) {
		if (parent != null && parent.nodeId == nodeId) {
			return parent;
		}
		RedPointNode targetNode = null;
		for (RedPointNode child : parent.children) {
			if (child.nodeId == nodeId) {
				targetNode = child;
				break;
			} else if (child.children.size() > 0) {
				targetNode = find(child, nodeId);
				if (targetNode != null) {
					break;
				}
			}
		}
		return targetNode;
	}

	public boolean remove(RedPointNode parent, int nodeId) {
		RedPointNode targetNode = find(parent, nodeId);
		// Only leaves are removed: an unknown id, or a node that has children, returns false.
		if (targetNode == null || targetNode.children.size() > 0) {
			return false;
		} else {
			RedPointNode nodeParent = find(parent, targetNode.parentId);
			if (nodeParent.children.size() > 0) {
				// remove uses equals, so it drops the child with the same id.
				nodeParent.children.remove(targetNode);
			}
			return true;
		}
	}

	public void clear() {
		if (root != null) {
			root.children.clear();
		}
	}

	public boolean hasChildren(RedPointNode node) {
		return node.children.size() > 0;
	}

	public RedPointNode getRoot() {
		return root;
	}
}

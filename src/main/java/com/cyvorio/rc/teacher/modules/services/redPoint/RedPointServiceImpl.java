/*
 * Keeps a RedPointTree and a RedPointObserver, and notifies listeners with the node id whenever
 * the tree reports that an add or a removal took effect. alignValue compares magnitudes in groups
 * of two decimal digits.
 */
package com.cyvorio.rc.teacher.modules.services.redPoint;

public class RedPointServiceImpl implements RedPointService {
	private RedPointTree tree;
	private RedPointObserver observer;

	public RedPointServiceImpl() {
		observer = new RedPointObserver();
		tree = new RedPointTree();
	}

	@Override
	public void clear() {
		// Listeners are cleared along with the nodes, so they must be registered again after
		// clear.
		observer.clearListeners();
		tree.clear();
	}

	@Override
	public void addNode(int nodeId, int parentId) {
		addNode(nodeId, "", parentId);
	}

	@Override
	public void addNode(int nodeId, String text, int parentId) {
		RedPointNode node = new RedPointNode(nodeId, text, parentId);
		// insert returns false for a node with parentId -1, so adding a top-level node never
		// notifies; only nodes placed under an existing parent do.
		boolean notify = tree.insert(tree.getRoot(), node);
		if (notify) {
			observer.notifyListeners(nodeId);
		}
	}

	@Override
	public void removeNode(int nodeId) {
		boolean notify = tree.remove(tree.getRoot(), nodeId);
		if (notify) {
			observer.notifyListeners(nodeId);
		}
	}

	@Override
	public RedPointObserver getObserver() {
		return observer;
	}

	@Override
	public String getText(int nodeId) {
		RedPointNode node = tree.find(tree.getRoot(), nodeId);
		return node == null ? "" : node.text;
	}

	@Override
	public int alignValue(int value, int otherValue) {
		int valueLength = getDigitGroup(value);
		int otherValueLength = getDigitGroup(otherValue);
		if (valueLength > otherValueLength) {// value数量级大，其他数字数量级小，不升级
			return -1;
		} else if (valueLength == otherValueLength) {
			return otherValue;
		} else {
			// value数量级小，其他数量级大
			int lengthInflation = otherValueLength - valueLength;
			// Each group of difference divides otherValue by 100. For example, value 50 (one
			// group) with otherValue 12345 (three groups) gives 12345/100/100 = 1, while value
			// 5000 with otherValue 50 returns -1.
			for (int i = 0; i < lengthInflation; i++) {
				otherValue = otherValue / 100;
			}
			return otherValue;
		}
	}

	/**
	 * Negative values give 0 and 1..100 give 1. Other values are divided by 100 until they fall
	 * under 100, so 0 and 101..9999 give 2, and 10000..999999 give 3.
	 */
	private int getDigitGroup(int value) {
		if (value < 0) {
			return 0;
		}
		if (value <= 100 && value > 0) {
			return 1;
		}
		for (int i = 1; i < 20; i++) {
			value = value / 100;
			if (value < 100) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public boolean hasChildren(int nodeId) {
		RedPointNode targetNode = tree.find(tree.getRoot(), nodeId);
		if (targetNode != null) {
			return tree.hasChildren(targetNode);
		} else {
			return false;
		}

	}

	@Override
	public void releaseAll() {

	}
}

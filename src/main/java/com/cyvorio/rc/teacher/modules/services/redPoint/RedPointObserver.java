/*
 * Holds red-point listeners in registration order and calls each one with a node id.
 */
package com.cyvorio.rc.teacher.modules.services.redPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：小红点刷新回调观察者
 */

public class RedPointObserver {
	private List<RedPointListener> listeners = new ArrayList<>();

	public void addListener(RedPointListener listener) {
		// contains uses equals, so registering the same listener twice still gets it called only
		// once per notification.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(RedPointListener listener) {
		listeners.remove(listener);
	}

	public void clearListeners() {
		listeners.clear();
	}

	public void notifyListeners(int nodeId) {
		for (int i = 0; i < listeners.size(); i++) {
			RedPointListener listener = listeners.get(i);
			if (null != listener) {
				listener.onChanged(nodeId);
			}
		}
	}

}

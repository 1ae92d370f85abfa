/*
 * Keeps a list of basket-change listeners and forwards each basket update to all of them, in the
 * order they were added.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计选择情况的观察者
 */
public class HomeworkServiceObserver {
	private List<OnBasketChangeListener> listeners = new ArrayList<>();

	public void addListener(OnBasketChangeListener listener) {
		// contains() compares with equals(), so a listener is stored once and hears each update
		// once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(OnBasketChangeListener listener) {
		listeners.remove(listener);
	}

	public void notifyBasketChanged(int total, int normalCount, int multiCount,
			int choice, long id) {
		// The loop uses the ArrayList iterator, so adding or removing a listener from inside
		// onBasketChanged throws ConcurrentModificationException.
		for (OnBasketChangeListener listener : listeners) {
			listener.onBasketChanged(total, normalCount, multiCount, choice, id);
		}
	}
}

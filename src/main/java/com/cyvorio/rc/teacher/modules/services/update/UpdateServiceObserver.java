/*
 * Passes version-check results to each registered listener, in the order they were added, on the
 * calling thread.
 */
package com.cyvorio.rc.teacher.modules.services.update;

import com.cyvorio.rc.teacher.modules.beans.OnlineVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes check results to registered listeners; each is kept once until it is removed.
 */
public class UpdateServiceObserver {
	private List<CheckVersionListener> listeners;

	public UpdateServiceObserver() {
		listeners = new ArrayList<>();
	}

	public void addListener(CheckVersionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(CheckVersionListener listener) {
		listeners.remove(listener);
	}

	public void notifyVersionFound(boolean isShowToast, OnlineVersion onlineVersion) {
		// Because of the for-each iterator, a listener must not add or remove listeners during a
		// callback, or ArrayList throws ConcurrentModificationException.
		for (CheckVersionListener checkVersionListener : listeners) {
			checkVersionListener.onVersionFound(isShowToast, onlineVersion);
		}
	}

	public void notifyCheckError(boolean isShowToast, int errorCode) {
		for (CheckVersionListener checkVersionListener : listeners) {
			checkVersionListener.onCheckError(isShowToast, errorCode);
		}
	}
}

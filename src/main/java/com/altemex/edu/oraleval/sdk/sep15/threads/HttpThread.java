/*
 * Looper thread started at priority -16 whose constructor waits until its looper exists.
 */
package com.altemex.edu.oraleval.sdk.sep15.threads;

import android.os.HandlerThread;

public class HttpThread extends HandlerThread {

	/**
	 * 以优先级-16创建并立即启动线程
	 * 
	 * @param name
	 */
	public HttpThread(String name) {
		super(name, -16);
		this.start();
		this.getLooper();
	}

}

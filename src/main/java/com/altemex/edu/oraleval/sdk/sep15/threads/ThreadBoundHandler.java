/*
 * Handler bound to a supplied HandlerThread's looper that keeps the thread so subclasses can quit
 * or join it; the thread must already be started.
 */
package com.altemex.edu.oraleval.sdk.sep15.threads;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadBoundHandler extends Handler {
	private HandlerThread thread;

	/**
	 * ThreadBoundHandler
	 * 
	 * @param thread
	 */
	public ThreadBoundHandler(HandlerThread thread) {
		super(thread.getLooper());
		this.thread = thread;
	}

	/**
	 * 获取HandlerThread
	 * 
	 * @return HandlerThread
	 */
	public HandlerThread getThread() {
		return thread;
	}
}

/*
 * Runs each submitted task at once on the thread that calls execute.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import com.altemex.edu.oraleval.sdk.sep15.intf.OralEvalSdkContext;

import java.util.concurrent.Executor;

/**
 * 直接执行
 */

public class DirectExecutor implements Executor {

	private OralEvalSdkContext context;

    /**
     * 构造方法
     */
	public DirectExecutor(OralEvalSdkContext context) {
		this.context = context;

	}

	@Override
	/**
	 * 在调用线程中直接执行
	 */
	public void execute(Runnable runnable) {
		// Exceptions thrown by the task reach the caller of execute.
		runnable.run();
	}

}

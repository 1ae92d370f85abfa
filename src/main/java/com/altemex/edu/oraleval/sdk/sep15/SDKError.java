/*
 * Immutable error value carrying a category, a numeric code and an optional cause; toString gives
 * category:errno followed by the exception when there is one.
 */
package com.altemex.edu.oraleval.sdk.sep15;

/**
 * 评测错误：类别、错误码和引起它的异常
 */
public class SDKError {
	public enum Category {
		Device, Network, Server
	}

	public final Category category;
	public final int errno;
	public final Exception exception;

	public SDKError(Category category, int errno, Exception exception) {
		this.category = category;
		this.errno = errno;
		this.exception = exception;
	}

	@Override
	public String toString() {
		return category + ":" + errno + (exception == null ? "" : " " + exception);
	}
}

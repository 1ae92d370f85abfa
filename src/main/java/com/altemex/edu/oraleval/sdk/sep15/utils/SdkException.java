/*
 * A checked exception that carries an SDKError; no message is passed to Exception, so getMessage
 * returns null.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import com.altemex.edu.oraleval.sdk.sep15.SDKError;

public class SdkException extends Exception {

	private SDKError error;

	public SdkException(SDKError error) {
		this.error = error;
	}


	public SDKError getError() {
		return error;
	}
}

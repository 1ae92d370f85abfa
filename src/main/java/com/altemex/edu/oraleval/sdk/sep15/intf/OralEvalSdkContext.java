/*
 * Extends the public SDK interface with per-session state that internal components read. It also
 * creates named handlers that take a MessageReceiver, and supports reset and release.
 */
package com.altemex.edu.oraleval.sdk.sep15.intf;

import android.content.Context;
import android.os.Handler;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

public interface OralEvalSdkContext extends IOralEvalSDK {
	Handler createHandler(String name, MessageReceiver receiver);

	String getSessionId();

	int getErrorCode();

	String getAudioPath();

	void release();

	String getSentence();

	String getMode();

	ICallback getCallback();

	Context getContext();

	public void reset();

	OralEvalSDKFactory.StartConfig getStartConfig();

}

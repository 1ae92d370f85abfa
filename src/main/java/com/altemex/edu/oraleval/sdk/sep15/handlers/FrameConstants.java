/*
 * Holds the PCM format constants shared by recording and encoding, and a static reference to the
 * session currently evaluating.
 */
package com.altemex.edu.oraleval.sdk.sep15.handlers;

import com.altemex.edu.oraleval.sdk.sep15.intf.OralEvalSdkContext;

public class FrameConstants {
	/** 16kHz、16bit单声道，每帧60ms，即3个640字节的编码帧 */
	public static final int SAMPLE_RATE = 16000;
	/**
	 * At 16kHz 16-bit mono, 1920 bytes is 960 samples.
	 */
	public static final int PCM_FRAME_LENGTH = 1920;

	/** 正在评测的实例，评测结束后置空 */
	public static volatile OralEvalSdkContext instance;
}

/*
 * Declares the handle for one evaluation session: the callback interface through which the
 * implementation reports start, volume, audio, results, errors and cancellation, and the two calls
 * a caller can make on a running session.
 */
package com.altemex.edu.oraleval.sdk.sep15;

/**
 * 语音评测实体：OralEvalSDKFactory.start()返回，stop()结束录音并取得评测结果
 */
public interface IOralEvalSDK {

	enum OfflineSDKError {
		NOERROR, WRONG_MODEL, CANNT_WRITE_DIR, UNKNOWN
	}

	/** 录音结束的原因：用户停止、VAD检测到语音结束、超时自动停止、音频流读完 */
	enum EndReason {
		UserAction, VoiceEnd, AutoStop, StreamEnd
	}

	interface ICallback {
		void onStart(IOralEvalSDK sdk, int audioId);

		void onVolume(IOralEvalSDK sdk, int volume);

		void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);

		/**
		 * offline is true when the result came from the offline engine; the implementation then
		 * passes a null serviceId.
		 */
		void onStop(IOralEvalSDK sdk, String result, boolean offline, String serviceId, EndReason reason);

		void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len);

		void onOpusData(IOralEvalSDK sdk, byte[] data, int offset, int len);

		void onAsyncResult(IOralEvalSDK sdk, String url);

		void onCancel();

		void onStartOralEval();
	}

	void stop();

	void setNewOralEvalObject(boolean newOralEvalObject);
}

/*
 * Drives the native offline evaluation engine on its own looper thread, so recognition runs off
 * the caller's thread. start queues the mode and text for MSG_START, and sendVoices feeds each
 * chunk to the engine's recognizer. stop halts the engine and stores its result, and shutdown
 * stops a running engine and ends the thread. Engine return codes pass through checkError, which
 * records failures under "error" in a shared ConcurrentHashMap that callers read with getResults.
 */
package com.altemex.edu.oraleval.sdk.sep15.threads;

import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import cn.yunzhisheng.oralEdu;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OfflineHandler extends ThreadBoundHandler {
	private static final String TAG = "Offline-Thread";
	private static final int MSG_START = 1;
	private static final int MSG_STOP = 2;// 停止引擎并保存评测结果
	private static final int MSG_SEND_VOICE = 3;
	private static final int MSG_SHUTDOWN = 4;
	private HandlerThread thread;
	/**
	 * True until a start succeeds with no recorded error, and set back to true on stop or on any
	 * error; MSG_START acts only while it is true.
	 */
	private boolean stopped;
	ConcurrentHashMap results = new ConcurrentHashMap(3);// 保存离线评测结果的Map容器，key: error、result

	/**
	 * OfflineHandler(离线)
	 */
	public OfflineHandler() {
		super(new HttpThread("offline"));
		this.stopped = true;
		this.thread = this.getThread();
	}

	/**
	 * 错误编码检测
	 * 
	 * @param i
	 */
	private void checkError(int i) {
		IOralEvalSDK.OfflineSDKError offlineSDKError = oralEdu.getError(i);
		if (offlineSDKError != IOralEvalSDK.OfflineSDKError.NOERROR) {
			LogBuffer.ONE.e(TAG, "offline error :" + offlineSDKError);
			// The "error" entry is never removed, so once it is set MSG_STOP skips the engine and
			// later starts cannot mark it running.
			results.put("error", offlineSDKError);
			stopped = true;
		}
	}

	/**
	 * 判断是否有错误
	 * 
	 * @return boolean
	 */
	private boolean hasError() {
		return results.containsKey("error");
	}

	/**
	 * 停止离线引擎
	 */
	private void stopEngine() {
		if (!stopped) {
			oralEdu.stop();
		}
	}

	/**
	 * 停止离线识别
	 */
	public void stop() {
		sendEmptyMessage(MSG_STOP);
	}

	/**
	 * 开始离线识别
	 * 
	 * @param mode
	 * @param sentence
	 */
	public void start(String mode, String sentence) {
		HashMap objects = new HashMap();
		objects.put("mode", mode);
		objects.put("text", sentence);
		obtainMessage(MSG_START, objects).sendToTarget();
	}

	/**
	 * 发送语音到线程
	 * 
	 * @param voiceBufer
	 */
	public void sendVoices(List voiceBufer) {
		obtainMessage(MSG_SEND_VOICE, voiceBufer).sendToTarget();
	}

	/**
	 * 停止离线识别线程
	 */
	public void shutdown() {
		sendEmptyMessage(MSG_SHUTDOWN);
		// Blocks until the looper ends, and messages queued before MSG_SHUTDOWN run first; calling
		// this on the handler's own thread would wait forever.
		try {
			thread.join();// 等待线程结束
		} catch (Exception e) {
		}
		thread = null;
	}

	/**
	 * 获取保存离线识别结果的容器
	 * 
	 * @return Map
	 */
	public Map getResults() {
		return results;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		LogBuffer.ONE.i(TAG, "to handle " + paramMessage.what);
		switch (paramMessage.what) {
		case MSG_START:
			if (stopped) {
				Map objects = (Map) paramMessage.obj;
				checkError(oralEdu.start((String) objects.get("mode"),
						(String) objects.get("text"),
						OralEvalSDKFactory.OFFLINE_SDK_WORKING_DIR));
				if (!hasError()) {
					stopped = false;
				}
			}
			break;
		case MSG_STOP:
			if (!hasError()) {// 停止离线引擎
				checkError(oralEdu.stop());
				stopped = true;
				if (!hasError()) {// 保存评测结果
					results.put("result", oralEdu
							.getResult());
				}
			}
			break;
		case MSG_SEND_VOICE:
			List buffer = (List) paramMessage.obj;
			try {
				if (buffer == null) {// 缓冲区为空时按错误码-4处理
					checkError(-4);
					break;
				}
				for (Iterator ite = buffer.iterator(); ite.hasNext();) {
					byte[] buf = (byte[]) ite.next();
					int r = oralEdu.recognize(buf, buf.length);
					Log.i(TAG, "Store.THIS.pcm.packCount():r:" + r);
					checkError(r);
					if (hasError()) {// 识别出错直接跳出循环
						break;
					}
				}
			} catch (Exception e) {
				LogBuffer.ONE.e(TAG, "MSG_SEND_VOICE:", e);
			}
			break;
		case MSG_SHUTDOWN:
			stopEngine();// 停止离线引擎
			thread.quit();// 结束线程
			break;
		default:
			LogBuffer.ONE.w(TAG, "unhandled message:" + paramMessage.what);
			break;
		}
	}
}

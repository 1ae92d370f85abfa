/*
 * Runs the voice upload to the server on its own looper thread, with each public call queuing a
 * message so network work stays off the caller's thread. connect stores the client and opens the
 * connection, creating the byte queue the client takes voice from. sendVoices appends chunks to
 * that queue, and sendRequest finishes the queue, uploads it and reads the response. Outcomes land
 * in a ConcurrentHashMap that caller threads poll through isConnected and getResults. Calls must
 * follow the order connect, sendVoices, sendRequest, since voice or requests handled before the
 * queue exists are dropped.
 */
package com.altemex.edu.oraleval.sdk.sep15.threads;

import android.os.HandlerThread;
import android.os.Message;

import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.utils.ByteQueueInputStream;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.http.VoiceUploadClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHandler extends ThreadBoundHandler {
	private static final String TAG = "HTTP-Thread";
	private static final int MSG_CONNECT = 1;
	private static final int MSG_REQUEST = 2;
	private static final int MSG_SEND_VOICE = 3;
	private static final int MSG_SHUTDOWN = 4;
	private final String serverUrl;
	private HandlerThread thread; // same as the super.getThread
	private VoiceUploadClient request;
	ByteQueueInputStream voiceBuffer;
	ConcurrentHashMap results = new ConcurrentHashMap(3);// 保存http请求的结果的Map容器，key: exception、isconnected、url、code、error、result

	/**
	 * HttpHandler
	 * 
	 * @param serverUrl
	 */
	public HttpHandler(String serverUrl) {
		super(new HttpThread("http"));
		this.serverUrl = serverUrl;
		this.thread = getThread();
	}

	private void disconnect() {
		// Exceptions are swallowed, including the one raised when connect was never called and
		// request is still null, so shutdown is tolerated at any point.
		try {
			request.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 与服务器连接，发送消息http请求
	 */
	public void sendRequest() {
		sendEmptyMessage(MSG_REQUEST);
	}

	/**
	 * 与服务器连接，发送消息http请求
	 * 
	 * @param server
	 */
	public void connect(VoiceUploadClient server) {
		request = server;
		sendEmptyMessage(MSG_CONNECT);
	}

	/**
	 * 发送语音数据到HTTP请求空间
	 * 
	 * @param voiceBufer
	 */
	public void sendVoices(List voiceBufer) {
		obtainMessage(MSG_SEND_VOICE, voiceBufer).sendToTarget();
	}

	/**
	 * 结束线程并关闭HTTP请求
	 */
	public void shutdown() {
		// Quits the looper directly from the caller's thread, which drops queued messages, then
		// closes the client on the caller's thread too.
		this.thread.quit();
		disconnect();
	}

	/**
	 * 获取HTTP连接状态
	 * 
	 * @return boolean
	 */
	public boolean isConnected() {
		return Boolean.TRUE.equals(results
				.get("isconnected"));
	}

	/**
	 * 获取保存HTTP请求结果的容器
	 * 
	 * @return Map
	 */
	public Map getResults() {
		return results;
	}

	@Override
	public void handleMessage(Message msg) {
		LogBuffer.ONE.i(TAG, "to handle " + msg.what);
		switch (msg.what) {
		case MSG_CONNECT:
			try {
				request.openConnection(serverUrl);
				results.put("isconnected", true);
				voiceBuffer = new ByteQueueInputStream();
				request.setVoiceStream(voiceBuffer);
			} catch (Exception e) {
				results.put("exception",
						new SDKError(SDKError.Category.Network, -7, e));
				results.put("isconnected", false);
				disconnect();
			}
			break;
		case MSG_REQUEST:
			if (voiceBuffer == null) {
				return;
			}
			// Marks the queue finished first; later MSG_SEND_VOICE messages see isFinished and are
			// ignored.
			voiceBuffer.finish();
			// Each stage stores its own code (-7 connect, -9 upload, -8 response) under
			// "exception" and stops; that entry is never removed.
			try {
				request.connect();
			} catch (Exception e) {
				results.put("exception",
						new SDKError(SDKError.Category.Network, -7, e));
				return;
			}
			try {
				request.uploadVoice();
				request.finishUpload();
			} catch (Exception e) {
				results.put("exception",
						new SDKError(SDKError.Category.Network, -9, e));
				return;
			}
			try {
				HashMap response = request.readResponse();
				// Copies only non-null response values, which also matters because
				// ConcurrentHashMap rejects null values.
				if (response.get(VoiceUploadClient.KEY_SESSION_ID) != null) {
					LogBuffer.ONE.i(TAG, "url:"
							+ response.get(VoiceUploadClient.KEY_SESSION_ID));
					results.put("url",
							response.get(VoiceUploadClient.KEY_SESSION_ID));
				}
				if (response.get(VoiceUploadClient.KEY_STATUS_CODE) != null) {
					LogBuffer.ONE.i(TAG, "http status code:"
							+ response.get(VoiceUploadClient.KEY_STATUS_CODE));
					results.put("code",
							response.get(VoiceUploadClient.KEY_STATUS_CODE));
				}
				if (response.get(VoiceUploadClient.KEY_ERROR) != null) {
					LogBuffer.ONE.i(TAG, "error msg:"
							+ response.get(VoiceUploadClient.KEY_ERROR));
					results.put("error",
							response.get(VoiceUploadClient.KEY_ERROR));
				}
				if (response.get(VoiceUploadClient.KEY_RESULT) != null) {
					LogBuffer.ONE.i(TAG, "result:"
							+ response.get(VoiceUploadClient.KEY_RESULT));
					results.put("result",
							response.get(VoiceUploadClient.KEY_RESULT));
				}
			} catch (Exception e) {
				results.put("exception",
						new SDKError(SDKError.Category.Network, -8, e));
				return;
			}
			break;
		case MSG_SEND_VOICE:
			// Voice arriving before connect (no queue yet) or after sendRequest (queue finished)
			// is discarded.
			if (voiceBuffer != null && !voiceBuffer.isFinished()) {
				int len = 0;
				for (Iterator ite = ((List) msg.obj).iterator(); ite.hasNext();) {
					byte[] buf = (byte[]) ite.next();
					voiceBuffer.append(buf, 0, buf.length);
					len += buf.length;
				}
				LogBuffer.ONE.i(TAG, "send " + len + " bytes voices to buffer");
			}
			break;
		case MSG_SHUTDOWN:
			disconnect();
			this.thread.quit();
			break;
		default:
			LogBuffer.ONE.w(TAG, "unhandled message:" + msg.what);
			break;
		}
	}
}

/*
 * Sends one voice recording to an evaluation endpoint as a chunked multipart HTTP POST and
 * collects the reply. A caller builds the client with create and wraps the audio with
 * setVoiceStream. It then calls openConnection, connect, uploadVoice and finishUpload, and reads
 * the outcome with readResponse. close releases whatever is open. The session id serves both as a
 * request header and, without hyphens, as the multipart boundary shared by the header and the
 * body.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils.http;

import android.text.TextUtils;

import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 发送录音流工具类,封装的URL请求
 */
public class VoiceUploadClient {

	public static VoiceUploadClient create(int connectTimeout, int readTimeout,
			String deviceId, String appKey, String text, String mode,
			String sessionId, String proxyAddress, OralEvalEnum engtype) throws IOException {
		VoiceUploadClient client = new VoiceUploadClient();
		// Hyphens are dropped so the session id can serve as the boundary, e.g. "ab-12-cd" becomes
		// "ab12cd". A null session id throws NullPointerException here.
		client.boundary = sessionId.replaceAll("-", "");
		client.text = text;
		client.mode = mode;
		client.connectTimeout = connectTimeout;
		client.readTimeout = readTimeout;
		client.deviceId = deviceId;
		client.appKey = appKey;
		client.sessionId = sessionId;
		client.proxyAddress = proxyAddress;
		client.engineType = engtype;
		return client;
	}

	private int connectTimeout;
	private int readTimeout;
	private String deviceId;
	private String appKey;
	/**
	 * openConnection replaces the placeholder with its host argument.
	 */
	static final String ENDPOINT_TEMPLATE = "http://_HOST_TBR_/eval/opus";
	private HttpURLConnection connection;
	private MultipartBodyStream voiceInput;
	private OutputStream outputStream;
	private String boundary;
	private String text;
	private String mode;
	private String sessionId;
	private String proxyAddress;
	private OralEvalEnum engineType=OralEvalEnum.OnlineUS;
	/**
	 * Keys of the map returned by readResponse.
	 */
	public static final Integer KEY_SESSION_ID = 1;
	public static final Integer KEY_RESULT = 2;
	public static final Integer KEY_ERROR = 3;
	public static final Integer KEY_STATUS_CODE = 4;

	public VoiceUploadClient() {

	}

	/**
	 * Always records the status code, and adds the session-id response header only on HTTP 200
	 * when it is non-empty. It then reads the whole body. If getInputStream throws, as
	 * HttpURLConnection does for error statuses, only those entries are returned. A body starting
	 * with "{" is stored as the result; anything else, including an empty body, is stored as the
	 * error.
	 */
	public HashMap readResponse() throws IOException {
		HashMap ret = new HashMap(4);

		ret.put(KEY_STATUS_CODE, connection.getResponseCode());
		if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
			String sessionId = connection.getHeaderField("session-id");
			if (!TextUtils.isEmpty(sessionId)) {
				ret.put(KEY_SESSION_ID, sessionId);
			}
		}

		InputStream responseReader = null;
		try {
			responseReader = connection.getInputStream();
			if (null == responseReader) {
				return ret;
			}
		} catch (Exception ex) {
			return ret;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
		int n = 0;
		byte[] buffer = new byte[1024];
		do {
			n = responseReader.read(buffer);
			if (n > 0) {
				baos.write(buffer, 0, n);
			}
		} while (n > 0);
		// Decoded with the platform default charset.
		String encString = new String(baos.toByteArray());
		if (!encString.startsWith("{")) {
			ret.put(KEY_ERROR, encString);
		} else {
			ret.put(KEY_RESULT, encString);
		}
		try {
			responseReader.close();
		} catch (Exception ex) {
			responseReader = null;
		}
		return ret;
	}

	public void setVoiceStream(InputStream voiceInput) {
		this.voiceInput = new MultipartBodyStream(this.boundary, this.text,
				this.mode, voiceInput);
	}

	public void openConnection(String host) throws IOException {
		URLConnection tmpConnection = null;
		if (proxyAddress == null || proxyAddress.trim().equals("")) {
			tmpConnection = new URL(ENDPOINT_TEMPLATE.replace("_HOST_TBR_",
					host)).openConnection();
		} else {
			Proxy proxy = null;
			// "host:8080" gives port 8080. A value with no colon, or with more than one, uses its
			// first piece and port 80. A non-numeric port throws NumberFormatException.
			String[] hostAndPort = proxyAddress.split(":");
			if (hostAndPort.length == 2) {
				proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(hostAndPort[0],
						Integer.parseInt(hostAndPort[1])));
			} else {
				proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(hostAndPort[0],
						80));
			}
			tmpConnection = new URL(ENDPOINT_TEMPLATE.replace("_HOST_TBR_",
					host)).openConnection(proxy);
		}
		this.connection = (HttpURLConnection) tmpConnection;

		if (engineType == OralEvalEnum.OnlineCH) {
			connection.setRequestProperty("X-EngineType", "oral.zh_CH");
		}

		this.connection.setConnectTimeout(this.connectTimeout);
		this.connection.setReadTimeout(this.readTimeout);
		this.connection.setDoOutput(true);
		// Chunked mode lets the body be written without a known length. This setting and the
		// headers below must be set before connect.
		this.connection.setChunkedStreamingMode(1);
		this.connection.setRequestProperty("Connection", "close");
		this.connection.setRequestProperty("X-Attr", host);
		this.connection.setRequestProperty("session-id", this.sessionId);
		this.connection.setRequestProperty("device-id", this.deviceId);
		this.connection.setRequestProperty("appkey", this.appKey);
		this.connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + this.boundary);
	}

	/**
	 * Each step swallows its own exception so the later steps still run, even when a field is
	 * still null.
	 */
	public void close() throws IOException {
		try {
			this.outputStream.close();
		} catch (Exception ex) {

		}
		try {
			this.voiceInput.close();
		} catch (Exception ex) {

		}
		try {
			this.connection.disconnect();
		} catch (Exception ex) {

		}
		this.outputStream = null;
		this.voiceInput = null;
		this.connection = null;
	}

	public void connect() throws Exception {
		this.connection.connect();
	}

	public void uploadVoice() throws Exception {
		byte[] tmp_buffer;
		int readBytes;
		// Requires setVoiceStream and openConnection first. Copies the body in pieces of up to
		// 1024 bytes until the body stream reports its end.
		this.outputStream = this.connection.getOutputStream();
		do {
			tmp_buffer = new byte[1024];
			readBytes = this.voiceInput.read(tmp_buffer);
			if (readBytes > 0) {
				this.outputStream.write(tmp_buffer, 0, readBytes);
			}
		} while (readBytes > 0);
	}

	public void finishUpload() throws Exception {
		// Closing the output stream sends the final chunk, which completes the request body before
		// readResponse.
		this.outputStream.close();
	}

}

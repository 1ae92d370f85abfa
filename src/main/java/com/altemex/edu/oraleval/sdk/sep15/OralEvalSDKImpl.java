/*
 * Runs one evaluation on a background thread named oraleval: it connects an HTTP handler, reads
 * PCM frames from the microphone or a supplied stream until a stop condition, stores and encodes
 * each frame and sends the encoded frames to the HTTP thread, then waits for that thread and
 * reports the server result. A network failure can fall back to the offline engine, fed with the
 * stored PCM. Results and errors reach the callback through a main-looper Handler, after release
 * has shut down the HTTP thread and cleared the audio. The instance registers itself in
 * FrameConstants.instance while it runs.
 */
package com.altemex.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.altemex.edu.oraleval.sdk.sep15.handlers.FrameConstants;
import com.altemex.edu.oraleval.sdk.sep15.intf.MessageReceiver;
import com.altemex.edu.oraleval.sdk.sep15.intf.OralEvalSdkContext;
import com.altemex.edu.oraleval.sdk.sep15.threads.HttpHandler;
import com.altemex.edu.oraleval.sdk.sep15.threads.HttpThread;
import com.altemex.edu.oraleval.sdk.sep15.threads.OfflineHandler;
import com.altemex.edu.oraleval.sdk.sep15.threads.ThreadBoundHandler;
import com.altemex.edu.oraleval.sdk.sep15.utils.AudioStore;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;
import com.altemex.edu.oraleval.sdk.sep15.utils.ServerAddresses;
import com.altemex.edu.oraleval.sdk.sep15.utils.http.VoiceUploadClient;
import com.altemex.jni.UniVadnn;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 语音评测实现：录音（或读取音频流），编码后通过HTTP上传到评测服务器，把结果交给回调。
 * 连接失败且允许离线时改用离线引擎。回调在主线程执行。
 */
public class OralEvalSDKImpl implements OralEvalSdkContext {
	private static final String TAG = "OralEvalSDKImpl";
	private static final String APP_KEY = "oraleval";
	/**
	 * Read timeout in milliseconds given to the upload client; the connect timeout comes from the
	 * config.
	 */
	private static final int READ_TIMEOUT = 30000;

	/** 服务器地址，由OralEvalSDKFactory.initServerAndPort设置；为空时使用ServerAddresses的默认地址 */
	static String server;
	static int port;

	private final Context context;
	private final OralEvalSDKFactory.StartConfig config;
	private final ICallback callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String sessionId = UUID.randomUUID().toString();
	/**
	 * Written by stop() on the caller's thread and polled by the record loop on the evaluation
	 * thread, hence volatile.
	 */
	private volatile boolean stopRequested;
	private boolean newOralEvalObject = true;
	private int errorCode;
	private AudioStore audioStore;
	private HttpHandler httpHandler;

	OralEvalSDKImpl(Context context, OralEvalSDKFactory.StartConfig config, ICallback callback) {
		this.context = context;
		this.config = config;
		this.callback = callback;
		// Registered before the thread starts; release clears it only if it still points here, so
		// a newer instance stays registered.
		FrameConstants.instance = this;
		LogBuffer.SETONE(config.isBufferLog());
		// Constructing starts the evaluation at once; there is no separate start call on this
		// class.
		new Thread(new Runnable() {
			@Override
			public void run() {
				evaluate();
			}
		}, "oraleval").start();
	}

	private void evaluate() {
		audioStore = new AudioStore();
		// onStartOralEval and onStart are queued before connecting, so the caller hears of the
		// start even if the connection then fails.
		post(new Runnable() {
			@Override
			public void run() {
				callback.onStartOralEval();
				callback.onStart(OralEvalSDKImpl.this, 0);
			}
		});
		httpHandler = new HttpHandler(getServerUrl());
		EndReason reason;
		try {
			// A connect or recording failure is reported as a Device error with errno -1, without
			// trying the offline engine.
			httpHandler.connect(VoiceUploadClient.create(config.getConnectTimeout(), READ_TIMEOUT,
					Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
					APP_KEY, config.getOralText(), getMode(), sessionId, null, config.getOralEvalMode()));
			reason = record();
		} catch (Exception e) {
			LogBuffer.ONE.e(TAG, "record", e);
			finishWithError(new SDKError(SDKError.Category.Device, -1, e), OfflineSDKError.NOERROR);
			return;
		}
		// The countdown is posted to the HTTP handler after sendRequest, so the results are read
		// only once that task has run.
		final CountDownLatch done = new CountDownLatch(1);
		httpHandler.sendRequest();
		httpHandler.post(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; results are then read without waiting further.
			Thread.currentThread().interrupt();
		}
		readResults(httpHandler.getResults(), reason);
	}

	private String getServerUrl() {
		// A server set through the factory overrides the default and is combined with port as
		// server:port.
		if (server != null) {
			return server + ":" + port;
		}
		// Otherwise the default address is chosen by whether the mode is OnlineCH.
		return ServerAddresses.getAddress(config.getOralEvalMode() == OralEvalEnum.OnlineCH).toString();
	}

	/**
	 * 读取音频直到stop()、音频流结束、VAD判定结束或超时，每帧存入AudioStore并送往HTTP线程
	 */
	private EndReason record() throws Exception {
		// A supplied stream replaces the microphone; it is read with readFully and closed in the
		// finally block.
		InputStream in = config.getAudioStream();
		AudioRecord recorder = null;
		if (in == null) {
			int min = AudioRecord.getMinBufferSize(FrameConstants.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, FrameConstants.SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(min, FrameConstants.PCM_FRAME_LENGTH * 4));
			recorder.startRecording();
		}
		UniVadnn vad = null;
		if (config.isVadEnable()) {
			try {
				// A VAD that fails to load, even with an Error such as a missing native library,
				// only disables voice-end detection.
				vad = new UniVadnn(context, config.getVadAfterMs(), config.getVadBeforeMs());
			} catch (Throwable e) {
				LogBuffer.ONE.w(TAG, "vad unavailable", e);
			}
		}
		long start = System.currentTimeMillis();
		try {
			while (true) {
				if (stopRequested) {
					return EndReason.UserAction;
				}
				// A timeout of zero or less disables auto-stop; the check runs before each read,
				// so the stop can come up to one frame late.
				if (config.getAutoStopTimeout() > 0 && System.currentTimeMillis() - start > config.getAutoStopTimeout()) {
					return EndReason.AutoStop;
				}
				final byte[] frame = new byte[FrameConstants.PCM_FRAME_LENGTH];
				int len = in != null ? readFully(in, frame) : recorder.read(frame, 0, frame.length);
				// An empty microphone read is retried; an empty stream read ends the stream.
				if (len <= 0) {
					if (in != null) {
						return EndReason.StreamEnd;
					}
					continue;
				}
				// Each frame with data is sent before VAD checks it, so the frame on which voice
				// end is detected is still uploaded.
				onPcm(frame, len);
				if (vad != null) {
					// VAD consumes 320-byte pieces, six per full 1920-byte frame; a tail shorter
					// than 320 bytes is not checked.
					for (int i = 0; i + 320 <= len; i += 320) {
						byte[] piece = new byte[320];
						System.arraycopy(frame, i, piece, 0, 320);
						if (vad.deal(piece) != 0) {
							return EndReason.VoiceEnd;
						}
					}
				}
				// A short stream read means readFully hit end of stream, so this partial frame is
				// the last.
				if (in != null && len < frame.length) {
					return EndReason.StreamEnd;
				}
			}
		} finally {
			// Runs on every exit, including exceptions, so the recorder, VAD and stream are
			// released whichever way the loop ends.
			if (recorder != null) {
				recorder.stop();
				recorder.release();
			}
			if (vad != null) {
				vad.release();
			}
			if (in != null) {
				in.close();
			}
		}
	}

	private static int readFully(InputStream in, byte[] buf) throws java.io.IOException {
		int total = 0;
		int n;
		// Loops because read may return fewer bytes than asked; stops at a full buffer or when
		// read returns 0 or -1.
		while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0) {
			total += n;
		}
		return total;
	}

	/** 不足一帧的尾部补零，编码后的帧送往HTTP线程 */
	private void onPcm(final byte[] frame, final int len) {
		// The frame array handed to the callback is the one stored below; record allocates a new
		// array per frame, so later reads do not overwrite it.
		post(new Runnable() {
			@Override
			public void run() {
				callback.onAudioData(OralEvalSDKImpl.this, frame, 0, len);
			}
		});
		if (config.getVolumeReport()) {
			final int volume = volumeOf(frame, len);
			post(new Runnable() {
				@Override
				public void run() {
					callback.onVolume(OralEvalSDKImpl.this, volume);
				}
			});
		}
		audioStore.opusStore.addPcm(frame);
		// The frames added by this call lie between the counts before and after encoding; only
		// those are copied and sent.
		int before = audioStore.pcmStore.getFrameCount();
		audioStore.pcmStore.encodeAndStore(frame, this);
		List<byte[]> encoded = new ArrayList<>(audioStore.pcmStore.frames.subList(before, audioStore.pcmStore.getFrameCount()));
		httpHandler.sendVoices(encoded);
	}

	/** 音量：按帧的均方根换算成0-100 */
	private static int volumeOf(byte[] pcm, int len) {
		long sum = 0;
		// Samples are little-endian signed 16-bit; an odd trailing byte is skipped.
		for (int i = 0; i + 1 < len; i += 2) {
			int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			sum += (long) s * s;
		}
		// The mean is over len/2 samples, at least 1 so an empty frame does not divide by zero.
		double rms = Math.sqrt(sum / (double) Math.max(1, len / 2));
		// Full-scale RMS maps to 400 and is capped at 100, so the meter tops out at a quarter of
		// full scale: an RMS of 4096 gives 50.
		return (int) Math.min(100, rms * 100 / 32768 * 4);
	}

	private void readResults(Map results, final EndReason reason) {
		// The result map is read by the keys exception, url, result, code and error; success needs
		// a result and no exception.
		Object exception = results.get("exception");
		final String url = (String) results.get("url");
		final String result = (String) results.get("result");
		if (exception == null && result != null) {
			// With async recognition and a url, onAsyncResult is queued before onStop.
			if (config.isAsyncRecognize() && url != null) {
				post(new Runnable() {
					@Override
					public void run() {
						callback.onAsyncResult(OralEvalSDKImpl.this, url);
					}
				});
			}
			finish(new Runnable() {
				@Override
				public void run() {
					callback.onStop(OralEvalSDKImpl.this, result, false, url, reason);
				}
			});
			return;
		}
		SDKError error;
		if (exception != null) {
			error = (SDKError) exception;
		} else {
			// A missing code gives errno -8, and the error value becomes the exception message
			// through String.valueOf.
			Integer code = (Integer) results.get("code");
			error = new SDKError(SDKError.Category.Server, code == null ? -8 : code,
					new Exception(String.valueOf(results.get("error"))));
		}
		// Only Network errors fall back to the offline engine, and only when the config allows it;
		// Server and Device errors go straight to onError.
		if (error.category == SDKError.Category.Network && config.is_useOfflineWhenFailedToConnectToServer()) {
			evaluateOffline(error, reason);
		} else {
			finishWithError(error, OfflineSDKError.NOERROR);
		}
	}

	/** 连接服务器失败时用离线引擎评测已录下的PCM */
	private void evaluateOffline(SDKError networkError, final EndReason reason) {
		// Runs synchronously on the evaluation thread: start, feed all stored PCM, stop, shut
		// down, then read the results.
		OfflineHandler offline = new OfflineHandler();
		offline.start(getMode(), getSentence());
		List<byte[]> pcm = new ArrayList<>();
		for (int i = 0; i < audioStore.opusStore.getFrameCount(); i++) {
			// opusStore receives each raw frame through addPcm in onPcm, so this replays
			// everything recorded.
			pcm.add(audioStore.opusStore.getPcm(i, AudioStore.StoreSource.offline));
		}
		offline.sendVoices(pcm);
		offline.stop();
		offline.shutdown();
		final Object result = offline.getResults().get("result");
		OfflineSDKError offlineError = (OfflineSDKError) offline.getResults().get("error");
		if (offlineError == null && result != null) {
			finish(new Runnable() {
				@Override
				public void run() {
					callback.onStop(OralEvalSDKImpl.this, (String) result, true, null, reason);
				}
			});
		} else {
			// If the offline engine also fails, the original network error is reported together
			// with the offline error, UNKNOWN when none was given.
			finishWithError(networkError, offlineError == null ? OfflineSDKError.UNKNOWN : offlineError);
		}
	}

	private void finishWithError(final SDKError error, final OfflineSDKError offlineError) {
		// Kept so getErrorCode still answers after the session ends.
		errorCode = error.errno;
		LogBuffer.ONE.e(TAG, "eval failed: " + error);
		finish(new Runnable() {
			@Override
			public void run() {
				callback.onError(OralEvalSDKImpl.this, error, offlineError);
			}
		});
	}

	private void finish(Runnable report) {
		// release runs on the evaluation thread before the report is queued, so the callback runs
		// after the HTTP thread is shut down and the audio cleared.
		release();
		post(report);
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	@Override
	public void stop() {
		// Only sets the flag; recording ends at the next loop check and the result arrives later
		// through the callback.
		stopRequested = true;
	}

	@Override
	public void setNewOralEvalObject(boolean newOralEvalObject) {
		this.newOralEvalObject = newOralEvalObject;
	}

	@Override
	public Handler createHandler(String name, final MessageReceiver receiver) {
		// Each call creates a new HttpThread and a handler bound to it that forwards every message
		// to the receiver.
		return new ThreadBoundHandler(new HttpThread(name)) {
			@Override
			public void handleMessage(Message msg) {
				receiver.dispatch(msg);
			}
		};
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getAudioPath() {
		return null;
	}

	/** 结束HTTP线程并清空音频，之后工厂会创建新的实例 */
	@Override
	public void release() {
		// The null checks let release run before the evaluation thread has set these fields;
		// nulling audioStore makes a second call skip the clear.
		if (httpHandler != null) {
			httpHandler.shutdown();
		}
		if (audioStore != null) {
			audioStore.clear();
			audioStore = null;
		}
		if (FrameConstants.instance == this) {
			FrameConstants.instance = null;
		}
	}

	@Override
	public String getSentence() {
		return config.getOralText();
	}

	@Override
	public String getMode() {
		return config.getServiceType();
	}

	@Override
	public ICallback getCallback() {
		return callback;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void reset() {
		// Clears the stop flag and the last error code; it does not restart an evaluation.
		stopRequested = false;
		errorCode = 0;
	}

	@Override
	public OralEvalSDKFactory.StartConfig getStartConfig() {
		return config;
	}
}

/*
 * Prepares and hands out the speech-evaluation engine. initOfflineSDK rebuilds an offline model
 * directory from numbered asset chunks, guarded by a version marker file, then starts the native
 * oralEdu engine there; cleanupOfflineSDK releases it. start checks its arguments, copies the
 * vadnn.dat asset to external storage through initVadnn, and returns a static OralEvalSDKImpl that
 * is reused while it and FrameConstants.instance are non-null. StartConfig carries per-evaluation
 * settings, and its getServiceType expands a short mode name into the full service parameter
 * string when a score multiplier other than 1 is set.
 */
package com.altemex.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.yunzhisheng.oralEdu;

import com.altemex.edu.oraleval.sdk.sep15.handlers.FrameConstants;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/*
* 提供SDK的初始化工厂
* 
*/
public class OralEvalSDKFactory {

	static final String TAG = "OralEvalSDKFactory";
	/**
	 * Set to the working directory just before oralEdu.init is called in initOfflineSDK, whatever
	 * init then returns; it stays null until that point.
	 */
	public static String OFFLINE_SDK_WORKING_DIR = null;
	/**
	 * Resolved once, when the class loads, from the external storage root; initVadnn creates this
	 * directory and copies vadnn.dat to WORKINGDIRFILE inside it.
	 */
	public final static String WORKINGDIR = Environment.getExternalStorageDirectory() + "/yunzhisheng/";
	public final static String WORKINGDIRFILE = WORKINGDIR + "vadnn.dat";
	public final static String SDK_VERSION = "3.6.35";
	/**
	 * Shared evaluator returned by start; it is replaced only when it is null or
	 * FrameConstants.instance is null.
	 */
	private  static IOralEvalSDK mIOralEvalSDK;
	
	/**
	 * Deletes depth-first so each directory is already empty when its own delete runs. For a plain
	 * file listFiles gives null and only the file is deleted; a missing path does nothing. Failed
	 * deletes are not reported.
	 */
	private static void deleteFolder(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f: files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		file.delete();
	}
	
	/**
	 * Releases the native engine started by initOfflineSDK; OFFLINE_SDK_WORKING_DIR keeps its
	 * value.
	 */
	public static void cleanupOfflineSDK(Context context) {
		oralEdu.release();
	}
	
	/**
	 * Reports problems as an OfflineSDKError instead of throwing: WRONG_MODEL for unreadable or
	 * corrupt model assets, CANNT_WRITE_DIR for write failures, UNKNOWN for anything else, or
	 * whatever oralEdu.getError maps from the init result. A null or empty sdkWorkingDir falls
	 * back to the app's external files directory; if that is unavailable, the NullPointerException
	 * ends in UNKNOWN through the outer catch.
	 */
	public static IOralEvalSDK.OfflineSDKError initOfflineSDK(Context context, String sdkWorkingDir) {
		try {
			if (TextUtils.isEmpty(sdkWorkingDir)) {
				sdkWorkingDir = context.getExternalFilesDir(null).getAbsolutePath();
			}
			File targetDir = new File(sdkWorkingDir);
			
			// read version file
			int version, mc;
			DataInputStream in = null;
			try {
				in = new DataInputStream(context.getAssets().open("usc/version"));
				// usc/version holds two big-endian ints read by DataInputStream: the model
				// version, then the number of chunk assets. Example: version 7 and mc 3 mean
				// chunks usc/m0, usc/m1 and usc/m2, and the marker file ver7.
				version = in.readInt();
				mc = in.readInt();
				in.close();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "file not found", e);
				return IOralEvalSDK.OfflineSDKError.WRONG_MODEL;
			} catch (IOException e) {
				Log.e(TAG, "file not found", e);
				return IOralEvalSDK.OfflineSDKError.WRONG_MODEL;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {}
				}
			}

			// The marker is created only after a full extraction, so its presence means this model
			// version is already unpacked and the copy is skipped; a new version number in the
			// assets forces a rebuild.
			if (new File(sdkWorkingDir + "/ver" + version).exists()) {
				OFFLINE_SDK_WORKING_DIR = sdkWorkingDir;
				return oralEdu.getError(oralEdu.init(sdkWorkingDir, (short)0));
			}
			// Removes the whole working directory, not only earlier model files, so stale versions
			// and half-finished extractions are gone before the fresh copy; with the default
			// directory this clears the app's external files directory.
			deleteFolder(targetDir);
			targetDir.mkdirs();
			
			// read assets
			File zipfile = new File(targetDir, "model.zip");
			
			// write to model.zip
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(zipfile);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "creating model.zip", e);
				return IOralEvalSDK.OfflineSDKError.CANNT_WRITE_DIR;
			}
			// One 10240-byte buffer serves both the chunk copy and the unzip loop below.
			byte[] buff = new byte[10240];
			int rc;
			try {
				// Chunks are appended in index order to a single output stream, so model.zip is
				// exactly their concatenation.
				for (int i = 0; i < mc; ++i) {
					InputStream is = null;
					try {
						is = context.getAssets().open("usc/m" + i);
						while ((rc = is.read(buff)) != -1) {
							try {
								out.write(buff, 0, rc);
							} catch (IOException e) {
								Log.e(TAG, "writing model.zip", e);
								// Returning here still runs both finally blocks, which close the
								// chunk stream and model.zip.
								return IOralEvalSDK.OfflineSDKError.CANNT_WRITE_DIR;
							}
						}
					} catch (IOException e) {
						Log.e(TAG, "reading assets", e);
						return IOralEvalSDK.OfflineSDKError.WRONG_MODEL;
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {}
						}
					}
				}
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {}
				}
			}
			
			// unzip
			ZipFile zf = null;
			try {
				// Parents are created only for directory entries, so a file entry can be written
				// only if its directory exists or came earlier in the archive; otherwise opening
				// it fails and the method returns CANNT_WRITE_DIR.
				zf = new ZipFile(zipfile);
				Enumeration<? extends ZipEntry> entries = zf.entries();
				while (entries.hasMoreElements()) {
					ZipEntry ze = entries.nextElement();
					File f = new File(targetDir, ze.getName());
					if (ze.isDirectory()) {
						if (!f.exists()) {
							f.mkdirs();
						}
					} else {
						InputStream is = zf.getInputStream(ze);
						try {
							// out is reassigned for each entry and closed by the inner finally, so
							// no entry's stream outlives its loop pass.
							out = new FileOutputStream(f);
							try {
								int len;
								while ((len = is.read(buff)) != -1) {
									out.write(buff, 0, len);
								}
							} finally {
								out.close();
							}
						} finally {
							is.close();
						}
					}
				}
			} catch (ZipException e) {
				// ZipException is a subclass of IOException and must be caught first; it marks a
				// corrupt archive, while other I/O errors here are treated as write failures.
				Log.e(TAG, "extract model", e);
				return IOralEvalSDK.OfflineSDKError.WRONG_MODEL;
			} catch (IOException e) {
				Log.e(TAG, "extract model", e);
				return IOralEvalSDK.OfflineSDKError.CANNT_WRITE_DIR;
			} finally {
				if (zf != null) {
					try {
						zf.close();
					} catch (Exception e) {}
				}
			}

			// write version
			// init
			try {
				(new File(sdkWorkingDir + "/ver" + version)).createNewFile();
				// The ver marker is created before init runs, so even if init reports an error the
				// next call finds the marker and skips extraction; createNewFile simply returns
				// false when the file already exists.
				OFFLINE_SDK_WORKING_DIR = sdkWorkingDir;
				return oralEdu.getError(oralEdu.init(sdkWorkingDir, (short)0));
			} catch (Exception e) {
				Log.e(TAG, "preparing offline sdk", e);
				return IOralEvalSDK.OfflineSDKError.UNKNOWN;
			}
		} catch (Exception e) {
			Log.e(TAG, "preparing offline sdk", e);
			return IOralEvalSDK.OfflineSDKError.UNKNOWN;
		}
	}
	
	/**
	 * 用于设置SDK内部的网络连接参数，如服务器地址等；该方法可在start()方法前调用；
	 * 注意：
	 * 1.非内部人员禁止调用该函数；
	 * 2.如需用该方法，需保证方法调用在start()方法调用之前，并确保服务器地址信息有效。
	 * @param server 服务器IP地址。
	 * @param port 服务器端口号。
	 */

	public static void initServerAndPort(String server, int port) {
		// Writes static fields of OralEvalSDKImpl, so the values are shared process-wide rather
		// than held by one evaluator.
		try {
			OralEvalSDKImpl.server = server;
			OralEvalSDKImpl.port = port;
		} catch (Exception e) {
		}
	}
	
	/**
	 * Called by start before an evaluator is handed out; I/O problems are logged rather than
	 * thrown, so start proceeds either way.
	 */
	public static void initVadnn(Context context){
		// 将assets中的vadnn.dat复制到WORKINGDIR
		File fileDir = new File(WORKINGDIR);
		if (!fileDir.exists()){
			fileDir.mkdirs();
		}
		File f = new File(WORKINGDIRFILE);
		// The file is copied only once, because only its existence is checked. If the copy fails
		// with an I/O error, the partial file is deleted so that a later call copies it again.
		if (!f.exists()){
			FileOutputStream out = null;
			try {
				// If the output file cannot be opened, nothing has been created, so returning
				// early lets the next call try again.
				out = new FileOutputStream(f);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}
			byte[] buff = new byte[10240];
			int rc;
			InputStream is = null;
			try {
				is = context.getAssets().open("vadnn.dat");
				while ((rc = is.read(buff)) != -1) {
					out.write(buff, 0, rc);
				}
			} catch (IOException e) {
				Log.e(TAG, "copying vadnn.dat", e);
				f.delete();
			} finally{
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
				try {
					if (out != null)
						out.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 获取语音评测实体类
	 * @param context Android 上下文环境
	 * @param config 语音评测的配置文件
	 * @param callback 评测回调
	 */
	public static IOralEvalSDK start(Context context,StartConfig config,IOralEvalSDK.ICallback callback)
	{
		// Arguments are checked before initVadnn runs, so a rejected call touches no files.
		if(config == null) {
			throw new IllegalArgumentException("config can not be null");
		}
		
		if(callback == null) {
			throw new IllegalArgumentException("callback can not be null");
		}
		
		if(context == null){
			throw new IllegalArgumentException("context can not be null");
		}
		
		// 准备VAD数据文件
		initVadnn(context);
		
		boolean newOralEvalObject = true;
		// A new evaluator is built only when none exists or FrameConstants.instance is null;
		// otherwise the stored one is returned and this call's config and callback are not passed
		// to it here.
		if(FrameConstants.instance == null || mIOralEvalSDK == null){
			mIOralEvalSDK = new OralEvalSDKImpl(context, config, callback);
		}else{
			newOralEvalObject = false;
		}
		
		// Passes true when this call created the object and false when it reused an earlier one.
		mIOralEvalSDK.setNewOralEvalObject(newOralEvalObject);
		
		return mIOralEvalSDK;
	}
	
	
	/*
	 * 语音评测配置文件，通过该工厂方法来实例化语音评测模块
	 * 用于OralEvalSDKFactory.start()方法调用
	 */
	
	public static class StartConfig {
		/**
		 * Fields without an initializer start as null, false or 0; the constructors below set the
		 * VAD margins, service type and timeouts they need.
		 */
		private String uid;	//客户标识
		private boolean vadEnable; // 是否启用VAD,自动过滤静音部分
		private int vadBeforeMs;// vad开始
		private int vadAfterMs;// vad结束
		private String serviceType; // 服务类型 不传的时候默认A服务类型
		private int connectTimeout; // 连接服务器超时时间
		private int autoStopTimeout; // 停止录音超时时间
		private String oralText; // 评测文本
		private InputStream audioStream; // 音频文件流
		private boolean mp3Audio; //判断音频流中为wav还是mp3格式
		private String online_ip;  //线上服务器ip
		private String host_ip;   //备机ip
		private int socket_timeout=0;
		private boolean reTry=false;
		private boolean asyncRecognize = false;
		private OralEvalEnum  oralEvalMode = OralEvalEnum.OnlineUS;
		private boolean _useOfflineWhenFailedToConnectToServer = false;
		/**
		 * Compared exactly against 1 in getServiceType; any other value adds OUT_SCORE_COEFFICIENT
		 * to the service string.
		 */
		private float _scoreAdjuest = 1;
		private boolean bufferLog = false;

		/*
		设置是否显示音量
		*/
		public boolean getVolumeReport() {
			return volumeReport;
		}

		public void setVolumeReport(boolean volumeReport) {
			this.volumeReport = volumeReport;
		}
		
		/**
		 * Declared below its accessors but initialized with the other fields, so volume reporting
		 * is on by default.
		 */
		private boolean volumeReport=true;
		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
		

		/**
		 * The audio stream reference is shared, so both configs read from one stream. Fields not
		 * listed, such as online_ip, host_ip, socket_timeout, reTry, oralEvalMode and
		 * volumeReport, keep their initializer values in the copy.
		 */
		StartConfig(StartConfig startConfig){
			this.uid = startConfig.uid;
			this.vadEnable = startConfig.vadEnable;
			this.vadBeforeMs = startConfig.vadBeforeMs;
			this.vadAfterMs = startConfig.vadAfterMs;
			this.oralText = startConfig.oralText;
			this.serviceType = startConfig.serviceType;
			this.connectTimeout = startConfig.connectTimeout;
			this.autoStopTimeout = startConfig.autoStopTimeout;
			this.audioStream = startConfig.audioStream;
			this.mp3Audio = startConfig.mp3Audio;
			this._useOfflineWhenFailedToConnectToServer = startConfig._useOfflineWhenFailedToConnectToServer;
			this._scoreAdjuest = startConfig._scoreAdjuest;
			this.bufferLog = startConfig.bufferLog;
			this.asyncRecognize = startConfig.asyncRecognize;
		}
		
		public boolean isBufferLog() {
			return bufferLog;
		}

		public void setBufferLog(boolean bufferLog) {
			this.bufferLog = bufferLog;
		}

		/**
		 * 获取当前的分数调整倍数。
		 * @return   调整倍数
		 */
		public float getScoreAdjuest() {
			return _scoreAdjuest;
		}
		
		public void setScoreAdjuest(float scoreAdjuest) {
			this._scoreAdjuest = scoreAdjuest;
		}
		
		/**
		 * 若网络访问失败，是否调用离线语音评测服务。
		 * 需要支持离线
		 */
		public boolean is_useOfflineWhenFailedToConnectToServer() {
			return _useOfflineWhenFailedToConnectToServer;
		}

		
		public void set_useOfflineWhenFailedToConnectToServer(
				boolean _useOfflineWhenFailedToConnectToServer) {
			this._useOfflineWhenFailedToConnectToServer = _useOfflineWhenFailedToConnectToServer;
		}
		
		/**
		 * Leaves the VAD margins at 0 and takes serviceType as given, which may be null;
		 * getServiceType replaces null with A only when a score multiplier is set.
		 */
		public StartConfig(String oralText, String serviceType,int connectTimeout,
				int autoStopTimeout, InputStream inputStream, boolean mp3Audio, boolean useOfflineWhenFailedToConnectToServer) {
			this.oralText = oralText;
			this.serviceType = serviceType;
			this.connectTimeout = connectTimeout;
			this.autoStopTimeout = autoStopTimeout;
			this.audioStream = inputStream;
			this.mp3Audio = mp3Audio;
			this._useOfflineWhenFailedToConnectToServer = useOfflineWhenFailedToConnectToServer;
		}
		
		
		public boolean isAsyncRecognize() {
			return asyncRecognize;
		}

		public void setAsyncRecognize(boolean asyncRecognize) {
			this.asyncRecognize = asyncRecognize;
		}
		/**
		 * 以音频文件作为音频来源创建评测配置。
		 * @param oralText 评测文本
		 * @param audioPath 音频文件的路径
		 */
		public StartConfig(String oralText, String audioPath) throws IOException {
			// Opens the file at once, so a missing path throws FileNotFoundException from the
			// constructor; nothing in this class closes the stream. VAD stays disabled even though
			// its margins are set.
			this.vadBeforeMs = 2000;
			this.vadAfterMs = 2000;
			this.serviceType = "A"; 
			this.connectTimeout = 1000;
			this.oralText = oralText;
			this.audioStream = new FileInputStream(audioPath);
			this._useOfflineWhenFailedToConnectToServer = false;
		}
		/**
		 * 以默认参数创建评测配置。
		 * @param oralText 评测文本
		 */
		public StartConfig(String oralText) {
			// Same defaults as the file-based constructor, but audioStream stays null.
			this.vadBeforeMs = 2000;
			this.vadAfterMs = 2000;
			this.serviceType = "A"; 
			this.connectTimeout = 1000;
			this.oralText = oralText;
			this._useOfflineWhenFailedToConnectToServer = false;
		}

		public String getOnline_ip() {
			return online_ip;
		}

		public void setOnline_ip(String online_ip) {
			this.online_ip = online_ip;
		}

		public String getHost_ip() {
			return host_ip;
		}

		public void setHost_ip(String host_ip) {
			this.host_ip = host_ip;
		}


		public int getSocket_timeout() {
			return socket_timeout;
		}

		public void setSocket_timeout(int socket_timeout) {
			this.socket_timeout = socket_timeout;
		}

		public boolean isReTry() {
			return reTry;
		}

		public void setReTry(boolean reTry) {
			this.reTry = reTry;
		}

		
		public void setMp3Audio(boolean mp3Audio) {
			this.mp3Audio = mp3Audio;
		}
		
		public boolean isVadEnable() {
			return vadEnable;
		}

		public void setVadEnable(boolean vadEnable) {
			this.vadEnable = vadEnable;
		}

		public int getVadBeforeMs() {
			return vadBeforeMs;
		}

		public void setVadBeforeMs(int vadBeforeMs) {
			this.vadBeforeMs = vadBeforeMs;
		}

		public int getVadAfterMs() {
			return vadAfterMs;
		}

		public void setVadAfterMs(int vadAfterMs) {
			this.vadAfterMs = vadAfterMs;
		}

		/*
		 * serviceType:服务业务模式
		 * 分数调整倍数不为1时，在服务参数串后追加OUT_SCORE_COEFFICIENT
		 */
		public String getServiceType() {
			// With a multiplier of exactly 1 the stored value is returned unchanged. Otherwise a
			// value over 30 characters counts as a full parameter string and gets the suffix
			// unless it already contains OUT_SCORE_COEFFICIENT, while a shorter one counts as a
			// mode name and is expanded first. Example: serviceType C with multiplier 1.5 yields
			// the full C string plus #OUT_SCORE_COEFFICIENT=1.5.
			String _sertMode = serviceType;
			if(_scoreAdjuest != 1){
				// A null type is replaced by A and written back to serviceType, so this getter
				// changes the config.
				if(_sertMode == null)
					_sertMode = serviceType = "A";
				if(_sertMode.length() > 30){
					if(_sertMode.contains("OUT_SCORE_COEFFICIENT")){
						Log.w(TAG, "igonre scoreAdjuest, use OUT_SCORE_COEFFICIENT in serviceType");
					}else
						_sertMode = _sertMode + "#OUT_SCORE_COEFFICIENT=" + String.valueOf(_scoreAdjuest);
				}else
					_sertMode = getServiceParametersByMode(_sertMode) + "#OUT_SCORE_COEFFICIENT=" + String.valueOf(_scoreAdjuest);
				
			}
			return _sertMode;
		}
		public void setServiceType(String _sertMode) {
			this.serviceType = _sertMode;
		}

		public int getConnectTimeout() {
			return connectTimeout;
		}

		public void setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
		}

		public int getAutoStopTimeout() {
			return autoStopTimeout;
		}

		public void setAutoStopTimeout(int autoStopTimeout) {
			this.autoStopTimeout = autoStopTimeout;
		}

		public String getOralText() {
			return oralText;
		}

		public void setOralText(String oralText) {
			this.oralText = oralText;
		}
		
		
		public InputStream getAudioStream() {
			return audioStream;
		}

		public void setAudioStream(InputStream audioStream) {
			this.audioStream = audioStream;
		}

		public boolean isMp3Audio() {
			return mp3Audio;
		}

		public OralEvalEnum getOralEvalMode() {
			return oralEvalMode;
		}

		public void setOralEvalMode(OralEvalEnum oralEvalMode) {
			this.oralEvalMode = oralEvalMode;
		}
		

		/**
		 * Builds a string of the form mode, a number, then flags joined by #. Null and any
		 * unlisted name fall back to the A string; the paired names B and E, G and gzedunet, and H
		 * and gzedunet_answer keep the caller's name as the prefix, so E gives a string starting
		 * with E,1.
		 */
		private static String getServiceParametersByMode(String mode) {
			if (mode == null)
				mode = "A";
			String serviceParameters = "";
			
			/* 根据模式返回对应的服务参数串，未知模式按A模式处理 */
			if(mode.equals("enstar"))
				serviceParameters = "enstar,1,IN_ACCENT#OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_VOLUME#OUT_PHONE_ACCENT#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU";
			else if(mode.equals("B") || mode.equals("E"))
				serviceParameters = mode+",1,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_VOLUME#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU";
			else if(mode.equals("C"))
				serviceParameters = "C,1,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU#OUT_TOTAL_SCORE";		
			else if(mode.equals("D"))
				serviceParameters =  "D,0,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_VOLUME#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU#OUT_PHONE_SCORE";
			else if(mode.equals("G") || mode.equals("gzedunet"))
				serviceParameters = mode+",1,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_SCORE#OUT_PHONE_VOLUME#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU";
			else if(mode.equals("H") || mode.equals("gzedunet_answer"))
				serviceParameters = mode+",2,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_SCORE#OUT_PHONE_VOLUME#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS";
			else
				serviceParameters = "A,0,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU";
			return serviceParameters;
		}

	}
}

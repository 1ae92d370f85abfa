/*
 * Records speech through a cloud oral-evaluation SDK, scores it against a reference text and lets
 * the recording be replayed. startRecord strips punctuation, builds a JSON request and a start
 * config, and the SDK callbacks then stream PCM into a local file. On stop, the JSON result
 * becomes a VoxResult that goes first to the per-call listener and then to the shared observer.
 * The result's audio URL becomes replayUrl, which startReplay hands to the app's player bus, whose
 * status events update the replaying flag on the UI thread. init should run first, because it
 * prepares the record directory and the analytics service that result logging uses.
 */
package com.cyvorio.enmodule.base.service.oral;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.chivox.cube.pattern.RefText;
import com.chivox.cube.util.FileHelper;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.services.UmengService;
import com.cyvorio.rc.commons.services.voxeval.OralEvalVoiceScoreUtil;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalObserver;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalReplayListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.Utils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;
import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音评测类
 */
public class OralEvalServiceImpl implements VoxEvalService {
    private static final String TAG = "OralEvalServiceImpl";
    /**
     * Handle of the most recently started SDK session, kept so stopRecord can end it.
     */
    IOralEvalSDK sdk;
    long bytesReceived = 0;
    /**
     * Opened lazily on the first audio chunk of a session and set back to null by
     * closeOutputStream, so each session writes to a fresh stream.
     */
    private FileOutputStream outputStream;
    /**
     * Set by setRecordLimit and read only when a session is configured. Zero means no auto-stop
     * limit is passed to the SDK.
     */
    private long autoStopTimeout;
    private VoxEvalObserver observer = new VoxEvalObserver();
    /**
     * Set through setTimeout. A value of 1 selects Chinese scoring mode, and 2 selects the English
     * keys in analytics.
     */
    private int evalType;
    private boolean recording;
    private String audioPath;
    private boolean replaying;
    /**
     * Filled by buildResult after a successful evaluation. Until then startReplay has nothing to
     * play.
     */
    private String replayUrl;
    private PlayerBusService playerBus;
    private Status status = Status.IDLE;
    private UmengService umengService;
    private String refText;
    private VoxEvalReplayListener replayListener;

    /**
     * Shared player events arrive for every song, so events whose URL differs from replayUrl are
     * dropped. Each handled case is posted to the UI thread, so the flag and the callbacks change
     * on the main thread.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(final Song song, int status) {
            if (!TextUtils.equals(song.getUrl(), replayUrl)) {
                return;
            }
            //4 开始回放, 5-8 回放结束, -1 出错
            switch (status) {
                case 5:
                case 6:
                case 7:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            replaying = false;
                            if (replayListener != null) {
                                replayListener.onReplayEnd();
                            }
                            // The end event goes to the one-off replay listener and also to every
                            // observer subscriber.
                            getObserver().dispatchReplayEnd();
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            replaying = true;
                            if (replayListener != null) {
                                replayListener.onReplayStart();
                            }
                        }
                    });
                    break;
                case -1:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            replaying = false;
                            if (replayListener != null) {
                                // A playback error is reported as progress -1 rather than as a
                                // separate error callback.
                                replayListener.onReplayProgress(-1);
                            }
                            getObserver().dispatchReplayProgress(-1);
                        }
                    });
                    break;
            }
        }
    };

    enum Status {
        RECORDING, IDLE, REPLAYING
    }

    @Override
    public void init(Context context) {
        // The app's internal files directory is created if it is missing, before the record
        // subdirectory is made inside the SDK helper's files directory.
        File sdcard = context.getFilesDir();
        if (!sdcard.exists()) {
            sdcard.mkdirs();
        }
        String recordPath = FileHelper.getFilesDir(context).getAbsolutePath() + "/record/";

        FileUtils.createDir(new File(recordPath));
        // uploadResultLog uses this service without a null check, so result logging depends on
        // init having run.
        umengService = (UmengService) BaseApp.getAppContext().getSystemService("service_umeng");
    }

    @Override
    public void startRecord(final Context context, VoxType voxType, String refText, final VoxEvalRecordListener listener) {
        // Delegates with a timeout of 0. The timeout argument is not read by the longer overload.
        startRecord(context, voxType, 0, refText, listener);
    }

    private VoxType voxType;

    @Override
    public void startRecord(final Context context, VoxType voxType, long timeout, String refText, final VoxEvalRecordListener listener) {
        this.refText = refText;
        String recognTxt = Utils.removePunctuation(refText);
        // Text that is only punctuation counts as empty. Only a failure event is logged; no SDK
        // session starts and no listener is called.
        if (TextUtils.isEmpty(recognTxt)) {
            LogUtil.d(TAG, "Empty Text!");
            logRecordResult(null, false, "65527");
            return;
        }

        // The stored type, reused by buildResult and the failure log, is fixed to enSentLines for
        // every recording.
        this.voxType = VoxType.enSentLines;
        String requestParams = buildRequestParams(recognTxt);
        OralEvalSDKFactory.StartConfig startConfig = createStartConfig(requestParams);
        startConfig.setServiceType(this.voxType.toString());
        startConfig.setOralEvalMode(isChineseMode() ? OralEvalEnum.OnlineCH : OralEvalEnum.OnlineUS);
        if (isChineseMode()) {
            // Score adjustment in Chinese mode depends on the stripped text length. For example,
            // "好" gets 1.0, while "你好" gets 1.3.
            if (recognTxt.length() == 1) {
                startConfig.setScoreAdjuest((float) 1.0);
            } else {
                startConfig.setScoreAdjuest((float) 1.3);
            }
        }
        // Every callback below runs on the SDK's terms. The returned handle replaces any earlier
        // one, and only the latest session can be stopped.
        sdk = OralEvalSDKFactory.start(context, startConfig, new IOralEvalSDK.ICallback() {
            @Override
            public void onStart(IOralEvalSDK iOralEvalSDK, int i) {
                LogUtil.d(TAG, "onStart(), audioId=" + i);
                bytesReceived = 0;
                recording = true;
                // Closes any stream left from an earlier session, so the first audio chunk of this
                // one opens a new file.
                closeOutputStream();

                if (listener != null) {
                    listener.onRecordStart();
                }
                getObserver().dispatchRecordStart();
            }

            @Override
            public void onVolume(IOralEvalSDK iOralEvalSDK, int i) {

            }

            @Override
            public void onError(IOralEvalSDK iOralEvalSDK, SDKError sdkError, IOralEvalSDK.OfflineSDKError offlineSDKError) {
                LogUtil.d(TAG, "onError");

                recording = false;
                closeOutputStream();
                // handleErrorCode decides whether this code ends the recording with an error or is
                // forwarded as a volume event.
                int errorCode = sdkError.errno;
                handleErrorCode(errorCode, listener);
                status = Status.IDLE;
                logRecordResult(null, false, String.valueOf(errorCode));
            }

            @Override
            public void onStop(IOralEvalSDK iOralEvalSDK, String result, boolean b, String serviceId, IOralEvalSDK.EndReason endReason) {
                LogUtil.d(TAG, "onStop(), offline=" + b + ", endReason:" + endReason);
                LogUtil.d(TAG, "result:" + result);
                LogUtil.d(TAG, "url:" + serviceId);
                // The stream is closed before parsing, so the PCM file is complete by the time
                // listeners see the result.
                closeOutputStream();
                recording = false;
                try {
                    FileUtils.getRecordFilePath(context, audioPath);
                    // If the result string is not valid JSON, the exception is only printed and
                    // neither the listener nor the observer receives onRecordEnd.
                    JSONObject jsonResult = new JSONObject(result);
                    handleRecordResult(jsonResult, serviceId, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len) {
                LogUtil.d(TAG, "got "
                        + len
                        + " bytes of pcm "
                        + "录音中......"
                        + "offset:" + offset + "------len：" + len);
                bytesReceived += bytes.length;
                try {
                    if (outputStream == null) {
                        // Path comes from FileUtils.getRecordFilePath with the value stored by
                        // setUserId. A plain FileOutputStream truncates any file already at that
                        // path.
                        outputStream = new FileOutputStream(new File(FileUtils.getRecordFilePath(context, audioPath)));
                    }
                    // Only the slice from offset for len bytes is written.
                    outputStream.write(bytes, offset, len);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOpusData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len) {
                LogUtil.d(TAG, "got "
                        + len
                        + " onOpusData......"
                        + "offset:" + offset + "------len：" + len);
            }

            @Override
            public void onAsyncResult(IOralEvalSDK iOralEvalSDK, String s) {
                LogUtil.d(TAG, "onAsyncResult url:" + s);
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG, "onCancel()");
                recording = false;
                closeOutputStream();
            }

            @Override
            public void onStartOralEval() {
                LogUtil.i("StartOralEval", "StartOralEval");

            }
        });
    }

    /**
     * buildResult or score parsing may throw. Any exception is turned into error code -1 with
     * forbidLimit true and logged as a failure.
     */
    private void handleRecordResult(JSONObject result, String url, VoxEvalRecordListener listener) {

        try {
            VoxResult voxResult = buildResult(result, url);
            // Success is reported with code 0 and an empty message, so the 85-point rule in
            // notifyResult has nothing to clear.
            notifyResult(0, false, "", voxResult, listener);
            logRecordResult(result, true, "");
        } catch (Exception e) {
            logRecordResult(result, false, "-1");
            notifyError(-1, true, "抱歉，录音好像出了点问题，请重新录音[" + -1 + "]", listener);
            e.printStackTrace();
        }
    }

    @Override
    public void stopRecord() {
        if (sdk != null) {
            sdk.stop();
        }
        LogUtil.i("============", "stop");
    }

    @Override
    public void startRecord(Context context, VoxType vc, long audioID, RefText refText, VoxEvalRecordListener listener) {

    }

    /**
     * Close failures are only printed. The field is nulled either way, so repeated calls are
     * harmless.
     */
    private void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
    }

    @Override
    public void startReplay(Context context, final VoxEvalReplayListener listener) {
        if (isInitialized()) {
            return;
        }

        // Nothing can be played until a successful evaluation has set replayUrl.
        if (TextUtils.isEmpty(replayUrl)) {
            return;
        }

        // Marked as replaying before playback starts. The player's status events later confirm or
        // clear the flag, and a thrown exception clears it at once.
        replaying = true;
        replayListener = listener;
        // The player service is looked up and the status listener registered once, on the first
        // replay.
        if (playerBus == null) {
            playerBus = (PlayerBusService) context.getSystemService("player_bus");
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        }
        try {
            // Stopping first ends whatever the shared player was playing before the recording is
            // queued.
            playerBus.stop();
            playerBus.play(new Song(true, replayUrl, null));
        } catch (Exception e) {
            replaying = false;
            e.printStackTrace();
        }

    }

    @Override
    public void stopReplay() {
        if (isInitialized()) {
            // Looks up the player service from the application context instead of using the cached
            // field. It acts only while the replaying flag is set.
            PlayerBusService playerBusService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
            try {
                playerBusService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isReplaying() {
        return replaying;
    }

    @Override
    public boolean isInitialized() {
        return replaying;
    }

    public VoxEvalObserver getObserver() {
        return observer;
    }

    private OralEvalSDKFactory.StartConfig createStartConfig(String requestParams) {
        OralEvalSDKFactory.StartConfig startConfig = new OralEvalSDKFactory.StartConfig(requestParams);
        // Voice activity detection is enabled with 5000 ms windows before and after speech.
        startConfig.setVadEnable(true);
        startConfig.setVadAfterMs(5000);
        startConfig.setVadBeforeMs(5000);
        startConfig.setBufferLog(true);
        startConfig.setVolumeReport(false);
        if (autoStopTimeout != 0) {
            // The long limit is narrowed to int when it is passed on.
            startConfig.setAutoStopTimeout((int) autoStopTimeout);
        }
        // The SDK user id is an MD5 hash of the current user id joined with a fixed suffix. The
        // same hash is sent in the analytics event.
        startConfig.setUid(MD5Util.md5(BaseApp.getUserInfo().userId + "exampleapp2014"));
        startConfig.setMp3Audio(false);
        return startConfig;
    }

    @Override
    public void setRecordLimit(long timeout) {
        // Takes effect from the next startRecord, because createStartConfig reads it then.
        autoStopTimeout = timeout;
    }

    @Override
    public void releaseAll() {
        if (playerBus != null) {
            // Only the status listener is removed. The cached playerBus reference stays in place.
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    private VoxResult buildResult(JSONObject resultJson, String url) {
        VoxResult result = new VoxResult();
        result.voxType = voxType;
        // The replay URL is the service id plus "/mobile". For example, "abc" becomes
        // "abc/mobile", and it is also stored for startReplay.
        result.audioUrl = url + "/mobile";
        replayUrl = result.audioUrl;
        result.audioPath = audioPath;

        if (resultJson != null) {
            result.resultText = resultJson.toString();
            // Chinese mode scores from the JSON alone. Otherwise the reference text is passed as
            // well.
            if (evalType == 1) {
                OralEvalVoiceScoreUtil.applyScores(resultJson, result);
            } else {
                OralEvalVoiceScoreUtil.applyScores(refText, resultJson, result);
            }
            // optInt yields 0 when "score" is missing, which keeps the message in notifyResult.
            result.overall = resultJson.optInt("score");
        }

        return result;
    }

    @Override
    public void setTimeout(int choseType) {
        evalType = choseType;
        // The subject is also pushed into the shared helper, which the analytics code reads back
        // via isEngineSwitched.
        OralEvalServiceHelper.getInstance().setSubject(evalType);
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public void setUserId(String userId) {
        // The value is used as the file-name input for the recording path in onAudioData.
        audioPath = userId;
    }

    private boolean isChineseMode() {
        return evalType == 1;
    }

    private void notifyResult(int errorCode, boolean err, String errStr, VoxResult vox, VoxEvalRecordListener listener) {

        // A passing score clears whatever message the caller supplied before it is delivered.
        if (vox.overall >= 85) {//85分及以上不提示
            errStr = "";
        }
        // The listener is told first, then every observer subscriber.
        if (listener != null) {
            listener.onRecordEnd(errorCode, err, errStr, vox);
        }
        getObserver().dispatchRecordEnd(errorCode, err, errStr, vox);
    }

    private void notifyError(int errorCode, boolean forbidLimit, String errStr, VoxEvalRecordListener listener) {
        if (listener != null) {
            // The listener gets a null result, while the observer overload is called without one.
            listener.onRecordEnd(errorCode, forbidLimit, errStr, null);
        }
        getObserver().dispatchRecordEnd(errorCode, forbidLimit, errStr);
    }

    /**
     * 处理errorCode情况
     */
    private void handleErrorCode(int errorCode, VoxEvalRecordListener listener) {
        // Codes that the helper does not classify as errors end nothing. They are forwarded as
        // volume values, and the session state is left to the SDK.
        if (OralEvalServiceHelper.isErrorCode(errorCode)) {
            notifyError(errorCode, true, "抱歉，录音好像出了点问题，请重新录音[" + errorCode + "]", listener);
        } else {
            if (listener != null) {
                listener.onRecordVolume(errorCode);
            }
            getObserver().dispatchRecordVolume(errorCode);
        }
    }

    /**
     * 数据埋点
     */
    private void logRecordResult(JSONObject resultJson, boolean success, String err) {
        // Everything is wrapped in one catch, so a failure while gathering analytics data never
        // escapes into the SDK callbacks.
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", String.valueOf(evalType));
            map.put("userId", MD5Util.md5(BaseApp.getUserInfo().userId + "exampleapp2014"));//userId
            // Spaces are removed from the device model, for example "Pixel 7" becomes "Pixel7".
            map.put("deviceType", Build.MODEL.replaceAll(" ", ""));

            if (OralEvalServiceHelper.getInstance().isEngineSwitched) {
                map.put("changedResult", success ? "success" : "fail");
            }

            if (evalType == 2) {//英文
                // Concatenating with "" turns a missing preference into the text "null" instead of
                // throwing.
                String engine = "" + AppPreferences.getValue("key_type_default_oral_en");
                map.put("defaultEngine", engine);
            } else {
                String engine = "" + AppPreferences.getValue("key_type_default_oral_cn");
                map.put("defaultEngine", engine);
            }

            if (success) {
                uploadResultLog(true, "");
                map.put("result", "success");
            } else {
                map.put("refTxt", refText);
                map.put("result", "fail");
                //返回值Json类型、返回值Json文本
                map.put("jsonType", String.valueOf(voxType));
                // "empty1" is sent when there is no result JSON or its text is empty. Otherwise
                // the full JSON text is sent.
                map.put("jsonText", !(resultJson != null && !TextUtils.isEmpty(resultJson.toString())) ? "empty1" : resultJson.toString());
                map.put("timestamp", "" + System.currentTimeMillis());//时间戳
                map.put("connectType", "" + NetworkHelpers.getNetworkType(BaseApp.getAppContext()));//网络类型
                map.put("school", Utils.getCurrentUser().school);
                // A failure also sends the shorter analytics event, carrying the error code.
                uploadResultLog(false, err);
            }
            BoxLogUtils.logEventWithParams("8118", map, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传数据成功/失败
     */
    private void uploadResultLog(boolean success, String errCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", success ? "success" : "fail");
        if (!TextUtils.isEmpty(errCode)) {
            // The code is prefixed, for example "-1" becomes "onError:-1". An empty code adds no
            // errorCode entry.
            map.put("errorCode", "onError:" + errCode);
        }
        map.put("subject", "" + evalType);
        if (OralEvalServiceHelper.getInstance().isEngineSwitched) {
            map.put("changedResult", success ? "success" : "fail");
        }
        // Subject 2 goes to the English event name, and every other subject goes to the general
        // log event.
        if (evalType == 2) {//英文
            String engine = "" + AppPreferences.getValue("key_type_default_oral_en");
            map.put("defaultEngine", engine);
            umengService.onEvent("cloud_recognition_result_en", map);
        } else {
            String engine = "" + AppPreferences.getValue("key_type_default_oral_cn");
            map.put("defaultEngine", engine);
            umengService.onEvent("cloud_recognition_result_log", map);
        }
    }

    /**
     * Builds the SDK request from the punctuation-stripped text. For example, "hello world"
     * becomes {"AudioCheck":true,"DisplayText":"hello world"}.
     */
    private String buildRequestParams(String refText) {
        JSONObject json = new JSONObject();
        try {
            json.put("AudioCheck", true);
            json.put("DisplayText", refText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}

/*
 * A keyboard panel that records the learner's spoken answer through a VoxEvalService, waits for
 * the score, lets the learner replay the recording and, optionally, plays a reference audio.
 * setState swaps in one of three inflated layouts. The record and replay listeners post their
 * callbacks to the UI thread and move the panel between states. prepare must run before recording,
 * because it sets the vox types, the evaluation text and the user id. Outcomes reach subclasses
 * through empty hook methods such as onResult and onServiceReady, and some enabled errors replace
 * voxService with another engine taken from the OralEvalServiceHelper singleton.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.dialog.VoxErrorTipsDialog;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.commons.services.voxeval.CheckAudioPermissionUtils;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalReplayListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.BoxLottieAnimationView;
import com.cyvorio.rc.commons.widgets.WordPlayView;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.VowelUtils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoxEvalKeyBoard extends KeyBoardView implements IVoiceRecordListener {
    /**
     * When true and the reference audio is playing, a tap on the play view pauses it instead of
     * starting it again; it is also passed on to wordPlayView.
     */
    private boolean paused;
    /**
     * Passed unchanged to startRecord as the recording length.
     */
    private long duration;
    /**
     * When non-empty, it replaces evalText at every startRecording, so the text given to prepare
     * is overwritten.
     */
    private String wordQuestion;
    /**
     * Checked after wordQuestion in startRecording, so it wins when both are set.
     */
    private String spellQuestion;
    /**
     * Reported to the helper before it is incremented, so the first recording reports 0, the
     * second 1.
     */
    private int attemptCount;
    @SuppressLint("WrongConstant")
    private PermissionService permissionService;
    /**
     * Set only by this view's own permission request, so a denial from some other requester does
     * not open the settings dialog here.
     */
    private boolean permissionPending;
    protected ImageView stopButton;
    /**
     * Not final, because switchService replaces it with the engine the helper switches to.
     */
    protected VoxEvalService voxService;
    /**
     * Cleared by prepare; when READY is shown, the replay button is enabled only if this is
     * non-null.
     */
    protected VoxResult lastResult;
    private RelativeLayout startLayout;
    private RelativeLayout recordingLayout;
    private RelativeLayout repeatLayout;
    private ImageView startButton;
    private ImageView replayButton;
    private View replayingView;
    private BoxLottieAnimationView recordingLeftAnim;
    private BoxLottieAnimationView recordingRightAnim;
    /**
     * Used when the helper is not switched; the error branches in onRecordEnd also test this type,
     * whichever engine is active.
     */
    private VoxEvalService.VoxType voxType;
    private VoxEvalService.VoxType oralVoxType;
    private String evalText;
    private String evalId;
    private VoxErrorTipsDialog errorTipsDialog;
    private String audioUrl;
    private WordPlayView wordPlayView;
    private PlayerBusService playerBus;
    private CommonDialog errorDialog;
    private boolean showPlayback;
    /**
     * Set by cancelRecord and reset at each startRecording; while true, onRecordEnd drops its
     * result.
     */
    private boolean cancelled = false;
    protected VoxState state = VoxState.READY;

    protected VoxEvalKeyBoard(Context context) {
        super(context);
        initView();
    }

    public VoxEvalKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Call before each question. Resetting lastResult disables replay the next time READY is
     * entered, and setupPlayback does nothing when showPlayAudio is false.
     */
    public void prepare(VoxEvalService.VoxType voxType, VoxEvalService.VoxType oralVoxType, String evalText, String audioUrl, String evalId, int questionType, boolean showPlayAudio, boolean paused, long duration) {
        this.voxType = voxType;
        this.evalText = evalText;
        this.audioUrl = audioUrl;
        showPlayback = showPlayAudio;
        this.paused = paused;
        this.duration = duration;
        this.evalId = evalId;
        this.oralVoxType = oralVoxType;
        // The service and the helper get the same evalId; switchService applies it again to each
        // new engine.
        voxService.setUserId(this.evalId);
        OralEvalServiceHelper.getInstance().setEvalId(this.evalId);
        OralEvalServiceHelper.getInstance().setQuestionType(questionType);
        lastResult = null;

        setupPlayback();
    }

    public void setWordQuestion(final String trim) {
        this.wordQuestion = trim;
    }

    public void setSpellQuestion(String trim) {
        this.spellQuestion = trim;
    }

    @SuppressLint("WrongConstant")
    private void initView() {

        // Both services are looked up by custom names and cast, so initView expects the app and
        // the context to provide them.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        permissionService = (PermissionService) getContext().getSystemService("service_permission");
        // Registered once per view; the shared pending flag ties each callback to this view's own
        // request.
        permissionService.getObserver().addListener(new PermissionRequestListener() {
            @Override
            public void onRationale(String permission) {
                permissionPending = false;
            }

            @Override
            public void onGranted(String permission) {
                permissionPending = false;
            }

            @Override
            public void onDenied(String permission) {
                if (permissionPending) {
                    permissionPending = false;
                    // Opens only for the denial that follows startRecording's request, and it
                    // clears the flag so the dialog appears at most once per request.
                    CommonDialogUtils.showCommonDialog(getContext(), "权限提示", "去设置", "取消",
                            "在使用前，我们需要使用您的麦克风以确保应用正常使用",
                            new CommonDialogUtils.OnDialogButtonClickListener() {
                                @Override
                                public void onButtonClick(FrameDialog dialog, final int which) {
                                    dialog.dismiss();
                                    // A button index of 0 opens the app settings screen; the cast
                                    // expects the context to be a FragmentActivity.
                                    if (which == 0)
                                        permissionService.openAppSettings((FragmentActivity) getContext());
                                }
                            }).show(null);
                }
            }
        });

        // The context must be an Activity, or the cast throws a ClassCastException.
        voxService = OralEvalServiceHelper.getInstance().getCnEvalService((Activity) getContext());
        voxService.setTimeout(1);
        setBackgroundColor(getResources().getColor(R.color.color_white_90));
        // 按键1：开始录音
        startLayout = (RelativeLayout) View.inflate(getContext(), R.layout.keyboard_vox_start, null);
        startButton = (ImageView) startLayout.findViewById(R.id.iv_keyboard_vox_start);
        replayButton = (ImageView) startLayout.findViewById(R.id.iv_keyboard_vox_start_replay);
        replayingView =
                startLayout.findViewById(R.id.lav_keyboard_vox_start_replaying);
        wordPlayView =
                (WordPlayView) startLayout.findViewById(R.id.wpv_key_board_play_audio);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                /**开始录音*/
                if (voxService.isInitialized()) {
                    // The service reporting itself initialized is taken to mean a replay is
                    // running; the tap stops the replay and shows a toast instead of recording.
                    voxService.stopReplay();
                    ToastUtils.showLongToast(getContext(), "正在播放录音，请稍后再重新录制~");
                } else if (wordPlayView.playing) {
                    try {
                        // While the reference audio plays, the tap pauses it and shows a toast
                        // instead of recording.
                        playerBus.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showLongToast(getContext(), "正在播放音频，请稍后再重新录制");
                } else {
                    // The onRecordCancel hook runs after every attempt, even when startRecording
                    // returned early.
                    startRecording();
                    onRecordCancel();
                }

            }
        });
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                /**开始播放*/
                onRecordError();
                // The onRecordError hook fires before every toggle from this button.
                toggleReplay();

            }
        });
        replayingView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The controls are restored at once, without waiting for the onReplayEnd callback.
                toggleReplay();
                replayButton.setVisibility(View.VISIBLE);
                replayingView.setVisibility(View.GONE);
            }
        });
        // The same view as replayingView, cast so its looping animation can be set up.
        BoxLottieAnimationView replayAnim = (BoxLottieAnimationView) startLayout.findViewById(R.id.lav_keyboard_vox_start_replaying);
        replayAnim.setAnimation("box/question/voice/luyin.json");
        replayAnim.setImageAssetsFolder("box/question/voice");
        replayAnim.loop(true);
        replayAnim.setScale(0.5f);
        replayAnim.setAutoPlay(true);
        // 按键2：气泡，录音等待

        recordingLayout = (RelativeLayout) View.inflate(getContext(), R.layout.keyboard_vox_recording, null);
        stopButton = (ImageView) recordingLayout.findViewById(R.id.iv_keyboard_vox_recording_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The loading layout stays until onRecordEnd decides where to go next.
                voxService.stopRecord();
                setState(VoxState.REPLAY);
            }
        });
        recordingLeftAnim =
                (BoxLottieAnimationView) recordingLayout.findViewById(R.id.lav_keyboard_vox_recording_left);
        recordingLeftAnim.setAnimation("lottie/vox_yinpin/yinpin.json");
        recordingLeftAnim.loop(true);
        recordingLeftAnim.setScale(0.5f);
        recordingLeftAnim.setAutoPlay(true);
        recordingRightAnim =
                (BoxLottieAnimationView) recordingLayout.findViewById(R.id.lav_keyboard_vox_recording_right);
        recordingRightAnim.setAnimation("lottie/vox_yinpin/yinpin.json");
        recordingRightAnim.loop(true);
        recordingRightAnim.setScale(0.5f);
        recordingRightAnim.setAutoPlay(true);

        // 按键3：播放录音等待

        repeatLayout = (RelativeLayout) View.inflate(getContext(), R.layout.keyboard_vox_repeat, null);
        BoxLottieAnimationView lottieAnimationView =
                (BoxLottieAnimationView) repeatLayout.findViewById(R.id.lav_keyboard_vox_repeating);
        lottieAnimationView.setAnimation("lottie/vox_loading/jiazai.json");
        lottieAnimationView.setImageAssetsFolder("lottie/vox_loading/images");
        lottieAnimationView.loop(true);
        lottieAnimationView.setScale(0.5f);
        lottieAnimationView.setAutoPlay(true);

        // Entering READY here disables replay (no result yet), calls the onRecordStart hook and
        // registers the play listener.
        setState(VoxState.READY);

    }


    /**
     * An empty URL hides the play view, but the click listener is still attached.
     */
    private void setupPlayback() {
        if (!showPlayback) return;
        if (TextUtils.isEmpty(audioUrl)) {
            wordPlayView.setVisibility(View.GONE);
        } else {
            wordPlayView.setVisibility(View.VISIBLE);
            wordPlayView.setAudioUrl(audioUrl);
            wordPlayView.setPaused(paused);
        }
        wordPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    /**
     * Needs a network connection. A running replay is stopped first so the two kinds of audio
     * never overlap.
     */
    private void playAudio() {
        if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            ToastUtils.showLongToast(getContext(), "无网络，请稍后再试！");
            return;
        }
        if (voxService.isInitialized()) {
            voxService.stopReplay();
        }
        if (paused && wordPlayView.isPlaying()) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The cache file is named by the MD5 of the URL, so the same URL always maps to the
            // same file in the music directory.
            File target = new File(MusicDir.getMusicDir(), MD5Util.md5(audioUrl) + ".mp3");
            try {
                playerBus.play(new Song(true, audioUrl, target.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 结束录音并等待评测结果，与点击停止按钮相同 */
    public void stopRecord() {
        // Has the same effect as tapping the stop button.
        voxService.stopRecord();
        setState(VoxState.REPLAY);
    }

    /** 放弃本次录音，回到待录音状态 */
    public void cancelRecord() {
        // Set before stopRecord, so the record-end callback that stopping may trigger is ignored.
        cancelled = true;
        voxService.stopRecord();
        setState(VoxState.READY);
    }

    public boolean isRecording() {
        return state == VoxState.RECORDING;
    }

    /** 回放录音；正在回放时停止 */
    public void replay() {
        toggleReplay();
    }

    /**
     * 设置录音等待状态
     */

    public void setState(VoxState state) {
        // Exactly one layout is attached at a time. Each entry into READY also resets the replay
        // controls, calls the onRecordStart hook and registers the play listener again.
        this.state = state;
        removeAllViews();
        switch (state) {
            case READY:

                addView(startLayout);
                // setState runs before some callers assign lastResult, so this reflects the value
                // current at the call.
                replayButton.setEnabled(lastResult != null);
                replayButton.setVisibility(View.VISIBLE);
                replayingView.setVisibility(View.GONE);
                onRecordStart();
                wordPlayView.registerPlayListener();
                break;
            case RECORDING:

                addView(recordingLayout);
                break;
            case REPLAY:

                addView(repeatLayout);
                break;
        }
    }

    @SuppressLint("WrongConstant")
    private void startRecording() {
        // Checks run in order: network, microphone permission, service state, then evaluation
        // text. Any failure shows a toast or starts a request and returns without recording.
        if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            ToastUtils.showLongToast(getContext(), "无网络，请稍后再试！");
            return;
        }
        if (!CheckAudioPermissionUtils.hasRecordPermission()) {

            // After the request the method returns, so the learner must tap again once permission
            // is granted.
            permissionPending = true;
            permissionService.requestPermissions((FragmentActivity) getContext(), Manifest.permission.RECORD_AUDIO);

            return;
        }
        // Recording proceeds only when the service's isRecording returns true.
        if (!voxService.isRecording()) {
            ToastUtils.showLongToast(getContext(), "出了点小问题，退出后再试一次吧");
            return;
        }

        if (TextUtils.isEmpty(evalText)) {
            ToastUtils.showLongToast(getContext(), "没有测评单词或句子");
            return;
        }
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        LogUtil.d("VoxEvalKeyBoard", "volume: " + current + ",volumeMax: " + max);
        // A muted music stream only produces a warning; recording still starts.
        if (current == 0) {
            ToastUtils.showLongToast(getContext(), "手机音量过小，请增大音量");
        }
        // Cleared so the result of this new recording is not dropped because of an earlier cancel.
        cancelled = false;
        clearPreviousRecord();
        // The helper's switched flag picks the type, and the same flag later picks how the
        // question text is built.
        VoxEvalService.VoxType voxTypeCurrent = OralEvalServiceHelper.getInstance().isSwitched() ? oralVoxType : voxType;
        if (!TextUtils.isEmpty(wordQuestion)) {
            if (OralEvalServiceHelper.getInstance().isSwitched()) {
                // With the switched engine only the first character is scored, e.g. "cat (kæt)"
                // gives "c"; otherwise the text in parentheses, "kæt", is formatted by VowelUtils.
                evalText = String.valueOf(wordQuestion.charAt(0));
            } else {
                evalText = VowelUtils.getInstance().formatWord(extractParenthesized(wordQuestion));
            }
        }
        if (!TextUtils.isEmpty(spellQuestion)) {
            if (OralEvalServiceHelper.getInstance().isSwitched()) {
                evalText = spellQuestion;
            } else {
                evalText = VowelUtils.getInstance().formatSpelling(spellQuestion);
            }
        }

        // Results arrive through recordListener; onRecordStart there switches the panel to the
        // recording layout.
        voxService.startRecord(getContext(), voxTypeCurrent, duration, evalText, recordListener);
        // The attempt index, the switched flag as "1" or "0", and the vox type are stored in the
        // helper for this recording.
        OralEvalServiceHelper.getInstance().setRecordCount(attemptCount);
        OralEvalServiceHelper.getInstance().setSwitchedFlag(OralEvalServiceHelper.getInstance().isSwitched() ? "1" : "0");
        OralEvalServiceHelper.getInstance().setEvalType(voxTypeCurrent.toString());
        attemptCount++;
    }

    /**
     * 开启回放
     */

    private boolean toggleReplay() {
        // Returns true when a replay was started; reference audio is paused first either way.
        if (wordPlayView.playing) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (voxService.isInitialized()) {
            voxService.stopReplay();
            return false;
        } else {
            voxService.startReplay(getContext(), replayListener);
            return true;
        }
    }


    /**
     * The service may call back off the UI thread, so each view change is posted to it.
     */
    private VoxEvalRecordListener recordListener = new VoxEvalRecordListener() {
        @Override
        public void onRecordStart() {
            UiThreadHandler.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The recording layout appears only once the service confirms the start, not
                    // when the start button is tapped.
                    setState(VoxState.RECORDING);
                    VoxEvalKeyBoard.this.onRecordStart();
                }
            });
        }

        @Override
        public void onRecordEnd(final int errorCode, final boolean enable, final String errorMsg, final VoxResult result) {
            // lastResult is stored on the calling thread before the UI work is posted.
            if (cancelled) {
                return;
            }
            lastResult = result;
            UiThreadHandler.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enable) {

                        // The engine is switched unless the helper is unswitched and the code is
                        // 60010 or 60014; e.g. 60011 while unswitched switches, 60010 while
                        // unswitched does not.
                        if (OralEvalServiceHelper.getInstance().isSwitched() || !(errorCode == 60010 || errorCode == 60014)) {
                            switchService(String.valueOf(errorCode));
                        }
                        // One of the four listed codes together with one of the four listed cn
                        // types shows the modal retry dialog; any other case shows the tips dialog
                        // with the service's message.
                        if ((errorCode == 60010 || errorCode == 60014 || errorCode == 60011 || errorCode == 60027) && (voxType == VoxEvalService.VoxType.cn_pho_score || voxType == VoxEvalService.VoxType.cn_sent_score || voxType == VoxEvalService.VoxType.cn_word_score || voxType == VoxEvalService.VoxType.cn_sent_raw)) {
                            showRecordError(errorCode);
                        } else {
                            showErrorTips((Activity) getContext(), errorMsg);
                        }
                    } else {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showLongToast(getContext(), errorMsg);
                        }

                        LogUtil.e("yangzc", "voxType: " + voxType);
                        // For types outside the five listed, the recording is replayed
                        // automatically and onReplayEnd delivers the result; the listed types
                        // deliver it right away.
                        if (voxType != VoxEvalService.VoxType.cn_pho_score && voxType != VoxEvalService.VoxType.cn_sent_score && voxType != VoxEvalService.VoxType.cn_word_score && voxType != VoxEvalService.VoxType.cn_sent_raw && voxType != VoxEvalService.VoxType.enSentLines) {
                            setState(VoxState.REPLAY);
                            voxService.startReplay(getContext(), replayListener);
                        } else {
                            setState(VoxState.READY);
                            LogUtil.e("yangzc", "onResult jump to result!!!");
                            onResult(result);
                        }
                    }
                }
            });
        }

        @Override
        public void onRecordVolume(final int errorCode) {
            UiThreadHandler.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any error reported here sends the panel back to READY and adds the code to
                    // the toast text.
                    setState(VoxState.READY);
                    ToastUtils.showLongToast(getContext(), "出了点小问题，退出后再试一次吧[" + errorCode + "]");
                }
            });
        }
    };

    private void clearPreviousRecord() {
    }

    private void showRecordError(int errorCode) {
        // An already shown dialog is dismissed first so two never stack.
        if (errorDialog != null && errorDialog.isShown()) {
            errorDialog.dismiss();
        }
        String recordErrTips = "录音失败，可重试";
        // Only code 60027 changes the message; every other code keeps the default.
        if (60027 == errorCode) {
            recordErrTips = "被恐龙袭击了，请再试试";
        }
        errorDialog = CommonDialogUtils.showCommonDialog(getContext(), "", "", "我知道了", recordErrTips,
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        // The only button gives a result with overall 0, so callers still receive
                        // an onResult after a failed recording.
                        setState(VoxState.READY);
                        lastResult = new VoxResult();
                        lastResult.overall = 0;
                        onResult(lastResult);
                        errorDialog.dismiss();
                    }
                });

        // Neither a touch outside nor the back key closes it, so the button is the only way out.
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setEnableCancelOnBackPressed(false);
        errorDialog.show(null);
    }

    private VoxEvalReplayListener replayListener = new VoxEvalReplayListener() {
        @Override
        public void onReplayStart() {
            UiThreadHandler.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button and the animation swap only after the service confirms the replay
                    // start.
                    replayButton.setVisibility(View.GONE);
                    replayingView.setVisibility(View.VISIBLE);
                    VoxEvalKeyBoard.this.onReplayStart();
                }
            });
        }

        @Override
        public void onReplayEnd() {
            LogUtil.e("yangzc", "onReplay finish!!!");
            UiThreadHandler.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoxEvalKeyBoard.this.onReplayEnd();
                    // In READY the replay was started by the learner, so only the controls are
                    // reset; otherwise it was the automatic replay after recording, so the result
                    // is delivered first and then READY is entered.
                    if (state == VoxState.READY) {
                        replayButton.setVisibility(View.VISIBLE);
                        replayingView.setVisibility(View.GONE);
                    } else {
                        onResult(lastResult);
                        setState(VoxState.READY);
                    }
                }
            });
        }

        @Override
        public void onReplayProgress(int percent) {
            // 回放出错以进度 -1 报告
            if (percent != -1) {
                // A progress value of -1 signals an error; every other value is ignored.
                return;
            }
            UiThreadHandler.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onReplayError();
                }
            });
        }
    };

    /**
     * 评测结束
     */
    @Override
    public void onResult(VoxResult result) {

    }

    /**
     * 开始回放录音
     */
    public void onReplayStart() {

    }

    /**
     * 结束回放录音
     */
    public void onReplayEnd() {

    }

    /**
     * 录音服务启动完成
     */
    protected void onServiceReady() {
    }

    /**
     * 录音已经开始
     */
    @Override
    public void onRecordStart() {
    }

    /**
     * 录音已经停止
     */
    @Override
    public void onRecordStop() {
    }

    /**
     * 录音已经取消
     */
    @Override
    public void onRecordCancel() {
    }

    /**
     * Empty hook, called before each toggle from the replay button.
     */
    @Override
    public void onRecordError() {

    }

    /**
     * 错误提示
     */
    private void showErrorTips(final Activity activity, String tips) {
        errorTipsDialog = FrameDialog.createCenterDialog(activity, VoxErrorTipsDialog.class, 30);
        errorTipsDialog.setTips(tips);
        errorTipsDialog.setCanceledOnTouchOutside(false);
        // Cancelling returns to READY, calls the onRecordStop hook and stops any replay still
        // running.
        errorTipsDialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
            @Override
            public void onCancel(DialogFragment<?> dialog) {
                setState(VoxState.READY);
                onRecordStop();
                if (voxService.isInitialized()) {
                    voxService.stopReplay();
                }
            }
        });
        errorTipsDialog.show(null);
    }

    /**
     * 回放出错
     */
    public void onReplayError() {

    }

    private void switchService(String errorCode) {

        // The timeout is set on the current service before the field is replaced; the new engine
        // then gets the user id and the onServiceReady hook runs.
        voxService.setTimeout(1);
        OralEvalServiceHelper.getInstance().setErrorCode(errorCode);
        voxService = OralEvalServiceHelper.getInstance().switchCnEngine((Activity) getContext());
        voxService.setUserId(evalId);
        onServiceReady();
    }

    /**
     * description：提取小括号中的内容
     * param text ()类型字符串
     */
    private String extractParenthesized(String text) {
        // The lookbehind matches the characters that follow each "(" up to the next ")", and all
        // matches are joined with no separator: "a(b)c(de)" gives "bde", text without parentheses
        // gives "", and "(xy" with no closing bracket gives "xy".
        StringBuffer m = new StringBuffer();
        Pattern p = Pattern.compile("(?<=\\()[^\\)]+");
        Matcher matcher = p.matcher(text);
        while (matcher.find()) {
            m.append(matcher.group());
        }
        return m.toString();
    }

    /**
     * READY shows the start layout, RECORDING shows the recording layout, and REPLAY shows the
     * loading layout while waiting for a result or an automatic replay.
     */
    public enum VoxState {
        READY,
        RECORDING,
        REPLAY
    }

}

/*
 * Runs a keyboard panel that records the learner reading evalContent aloud, sends the recording to
 * VoxEvalService for scoring, and plays back either that recording or the reference audio. It
 * shows one of three layouts inflated once in initView: start, recording and a loading layout.
 * setState swaps between them for the READY, RECORDING and REPLAY states. Button clicks start or
 * stop recording and replay, and the service answers through recordListener and replayListener,
 * which post their view work to the UI thread. The latest result is kept in voxResult, and the
 * ignoreResult flag lets a stop without network discard the result that arrives afterwards;
 * setEvalParams supplies voxType, evalContent and sentenceId and belongs before any recording.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalReplayListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.BoxLottieAnimationView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.io.File;

public class VoxEvalKeyBoard extends KeyBoardView implements IVoiceRecordListener {
    protected VoxEvalService voxEvalService;
    protected ImageView recordStopButton;
    /**
     * Result of the latest recording, assigned in recordListener.onRecordEnd and cleared by
     * setEvalParams; setState(READY) enables the replay button only while it is non-null.
     */
    protected VoxResult voxResult;
    /**
     * Current layout state; replayListener.onReplayEnd reads it to tell a replay started from the
     * start layout (READY) from one started after a failed evaluation (REPLAY).
     */
    protected VoxState state = VoxState.READY;
    private RelativeLayout startLayout;
    private RelativeLayout recordingLayout;
    private RelativeLayout repeatLayout;
    private ImageView replayButton;
    private View replayingView;
    public enum VoxState {
        READY, RECORDING, REPLAY
    }

    private VoxEvalService.VoxType voxType;
    private String evalContent;
    private long sentenceId;

    /** 单词音频是否支持暂停 */
    private boolean audioPaused;
    private boolean showWordPlay;
    private String audioUrl;
    private WordPlayView wordPlayView;
    private PlayerBusService playerBus;

    protected VoxEvalKeyBoard(Context context) {
        super(context);
        initView();
    }

    public VoxEvalKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Only voxResult is cleared here; the replay button's enabled state follows at the next
     * setState(READY). The id is turned into text for the service, so sentenceId 42 becomes user
     * id "42", and an empty audioUrl later hides the word view.
     */
    public void setEvalParams(VoxEvalService.VoxType voxType, String evalContent, String audioUrl,
                              boolean showWordPlay, boolean audioPaused, long sentenceId) {
        this.voxType = voxType;
        this.evalContent = evalContent;
        this.audioUrl = audioUrl;
        this.showWordPlay = showWordPlay;
        this.audioPaused = audioPaused;
        this.sentenceId = sentenceId;
        // 录音文件按句子id存
        voxEvalService.setUserId(String.valueOf(sentenceId));
        this.voxResult = null;
        updateWordPlay();
    }

    private ImageView startButton;
    private BoxLottieAnimationView recordingLeftAnim;
    private BoxLottieAnimationView recordingRightAnim;

    /**
     * Both services are looked up by custom names through getSystemService and cast. The three
     * layouts are built once here and setState only removes and re-adds them. The final
     * setState(READY) puts the start layout on screen.
     */
    private void initView() {
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        voxEvalService = (VoxEvalService) getContext().getSystemService("vox_eval_srv");

        setBackgroundColor(getResources().getColor(R.color.color_white_90));
        startLayout = (RelativeLayout) View.inflate(getContext(), R.layout.keyboard_vox_start, null);
        startButton = (ImageView) startLayout.findViewById(R.id.iv_keyboard_vox_start);
        replayButton = (ImageView) startLayout.findViewById(R.id.iv_keyboard_vox_start_replay);
        replayingView =  startLayout.findViewById(R.id.lav_keyboard_vox_start_replaying);

        wordPlayView = (WordPlayView) startLayout.findViewById(R.id.wpv_key_board_play_audio);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording is refused while isInitialized() reports true, which stops that replay
                // instead, or while the word view is playing, which pauses the player; each
                // refusal shows a toast and starts nothing.
                if (voxEvalService.isInitialized()) {
                    voxEvalService.stopReplay();
                    ToastUtil.showToast(getContext(), "正在播放录音，请稍后再重新录制~");
                } else if (wordPlayView.playing) {
                    try {
                        playerBus.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast(getContext(), "正在播放音频，请稍后再重新录制");
                } else {
                    startRecord();
                }
            }
        });
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onReplayStart is called only when toggleReplay started replay.
                if (toggleReplay()) {
                    onReplayStart();
                }
            }
        });
        // The toggleReplay result is not checked here; the replay button comes back at once
        // instead of waiting for replayListener.onReplayEnd.
        replayingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReplay();
                replayButton.setVisibility(VISIBLE);
                replayingView.setVisibility(GONE);
            }
        });
        // Same view as replayingView, found again by the same id so its looping Lottie animation
        // can be configured.
        BoxLottieAnimationView replayingAnim = (BoxLottieAnimationView) startLayout.findViewById(R.id.lav_keyboard_vox_start_replaying);
        replayingAnim.setAnimation("box/question/voice/luyin.json");
        replayingAnim.setImageAssetsFolder("box/question/voice");
        replayingAnim.loop(true);
        replayingAnim.setScale(0.5f);
        replayingAnim.setAutoPlay(true);

        recordingLayout = (RelativeLayout) View.inflate(getContext(), R.layout.keyboard_vox_recording, null);
        recordStopButton = (ImageView) recordingLayout.findViewById(R.id.iv_keyboard_vox_recording_stop);
        recordStopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断网络是否连接
                if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
                    ToastUtil.showToast(getContext(), "无网络，请稍后再试！");
                    suppressResult();
                    voxEvalService.stopRecord();
                    setState(VoxState.READY);
                } else {
                    voxEvalService.stopRecord();
                    setState(VoxState.REPLAY);
                }
            }
        });

        recordingLeftAnim = (BoxLottieAnimationView) recordingLayout.findViewById(R.id.lav_keyboard_vox_recording_left);
        recordingLeftAnim.setAnimation("lottie/vox_yinpin/yinpin.json");
        recordingLeftAnim.loop(true);
        recordingLeftAnim.setScale(0.5f);
        recordingLeftAnim.setAutoPlay(true);

        recordingRightAnim = (BoxLottieAnimationView) recordingLayout.findViewById(R.id.lav_keyboard_vox_recording_right);
        recordingRightAnim.setAnimation("lottie/vox_yinpin/yinpin.json");
        recordingRightAnim.loop(true);
        recordingRightAnim.setScale(0.5f);
        recordingRightAnim.setAutoPlay(true);

        repeatLayout = (RelativeLayout) View.inflate(getContext(), R.layout.keyboard_vox_repeat, null);
        BoxLottieAnimationView repeatingAnim = (BoxLottieAnimationView) repeatLayout.findViewById(R.id.lav_keyboard_vox_repeating);
        repeatingAnim.setAnimation("lottie/vox_loading/jiazai.json");
        repeatingAnim.setImageAssetsFolder("lottie/vox_loading/images");
        repeatingAnim.loop(true);
        repeatingAnim.setScale(0.5f);
        repeatingAnim.setAutoPlay(true);

        setState(VoxState.READY);
    }

    /**
     * 更新播放音频的view
     */
    private void updateWordPlay() {
        // 不显示单词或句子发音界面
        if (!showWordPlay) {
            return;
        }
        // A null or empty audioUrl hides the word view; otherwise it gets the URL and the pause
        // mode.
        if (TextUtils.isEmpty(audioUrl)) {
            wordPlayView.setVisibility(View.GONE);
        } else {
            wordPlayView.setVisibility(View.VISIBLE);
            wordPlayView.setAudioUrl(audioUrl);
            wordPlayView.setPaused(audioPaused);
        }
        // This listener replaces the one WordPlayView.setAudioUrl installed, so clicks reach
        // playOrPauseAudio rather than WordPlayView.playWord.
        wordPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrPauseAudio();
            }
        });
    }

    /**
     * 播放或者暂停评测单词或句子的音频
     */
    private void playOrPauseAudio() {
        // 判断网络是否连接
        if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            ToastUtil.showToast(getContext(), "无网络，请稍后再试！");
            return;
        }
        // A running recording replay is stopped first, so the reference audio does not play over
        // it.
        if (voxEvalService.isInitialized()) {
            voxEvalService.stopReplay();
        }
        // Only in audioPaused mode can a click pause: if the view reports playing, the player
        // pauses, otherwise the audio starts. With audioPaused false, every click starts the audio
        // again.
        if (audioPaused) {
            // 暂停态下点击播放
            if (wordPlayView.isPlaying()) {
                try {
                    playerBus.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The local path is the MD5 of audioUrl plus ".mp3" under MusicDir, so the same
                // URL always maps to the same file name.
                File dir = new File(MusicDir.getMusicDir(), MD5Util.md5(audioUrl) + ".mp3");
                try {
                    playerBus.play(new Song(true, audioUrl, dir.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 非暂停态下点击播放
            File dir = new File(MusicDir.getMusicDir(), MD5Util.md5(audioUrl) + ".mp3");
            try {
                playerBus.play(new Song(true, audioUrl, dir.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * removeAllViews leaves exactly one of the three layouts as the child. Entering READY also
     * refreshes the replay button from voxResult, hides the replay animation, calls the
     * onRecordStop hook and re-adds WordPlayView's status listener, which that view's release()
     * removes when it is detached.
     */
    public void setState(VoxState state) {
        this.state = state;
        removeAllViews();
        switch (state) {
            case READY:
                addView(startLayout);
                replayButton.setEnabled(voxResult != null);
                replayButton.setVisibility(VISIBLE);
                replayingView.setVisibility(GONE);
                onRecordStop();
                wordPlayView.registerListener();
                break;
            case RECORDING:
                addView(recordingLayout);
                break;
            case REPLAY:
                addView(repeatLayout);
                break;
        }
    }

    /**
     * Set by suppressResult when recording is stopped without network and cleared at each
     * startRecord; while true, onRecordEnd ignores its callback entirely, including the result.
     */
    private boolean ignoreResult = false;

    /**
     * Guards run in order: network, record permission, service readiness as reported by
     * isRecording(), then non-empty evalContent. Each failure shows a toast and returns before
     * anything starts.
     */
    private void startRecord() {

        // 判断网络是否连接
        if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            ToastUtil.showToast(getContext(), "无网络，请稍后再试！");
            return;
        }

        // 判断是否具备录音权限
        if (!CheckAudioPermissionUtils.canRecordAudio()) {
            ToastUtil.showToast(getContext(), "已禁止录音权限");
            return;
        }

        if (!voxEvalService.isRecording()) {
            ToastUtil.showToast(getContext(), "出了点小问题，退出后再试一次吧");
            return;
        } else if (TextUtils.isEmpty(evalContent)) {
            ToastUtil.showToast(getContext(), "没有测评单词或句子");
            return;
        }
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtil.d("VoxEvalKeyBoard", "volume: " + volume + ",volumeMax: " +
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // A muted music stream only warns; recording still starts.
        if (volume == 0) {
            ToastUtil.showToast(getContext(), "音量过小，请增大音量");
        }
        // Cleared before the new recording so a suppression left from an earlier stop cannot drop
        // this result.
        ignoreResult = false;
        prepareRecord();
        voxEvalService.startRecord(getContext(), voxType, sentenceId, evalContent, recordListener);
    }

    /**
     * Pauses the word audio if it is playing, then treats isInitialized() as replay running: it
     * stops the replay and returns false, or starts one with replayListener and returns true.
     */
    private boolean toggleReplay() {
        // 正在播放音频
        if (wordPlayView.playing) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (voxEvalService.isInitialized()) {
            voxEvalService.stopReplay();
            return false;
        } else {
            voxEvalService.startReplay(getContext(), replayListener);
            return true;
        }
    }

    private void suppressResult() {
        ignoreResult = true;
    }

    private void prepareRecord() {
    }

    /**
     * Empty hook implementations. Within this class, onRecordStart runs when recording starts,
     * onRecordStop on every setState(READY), onRecordResult with an evaluation result, and
     * onReplayStart after the replay button starts a replay.
     */
    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onRecordResult(VoxResult voxResult) {
    }

    @Override
    public void onReplayStart() {
    }

    @Override
    public void onReplayEnd() {

    }

    /**
     * Each callback posts its view changes through UiThreadHandler instead of touching views
     * directly.
     */
    private VoxEvalRecordListener recordListener = new VoxEvalRecordListener() {
        @Override
        public void onRecordStart() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(VoxState.RECORDING);
                    VoxEvalKeyBoard.this.onRecordStart();
                }
            });
        }

        @Override
        public void onRecordEnd(final int ret, final boolean success, final String msg, final VoxResult result) {
            // Checked before voxResult is assigned, so a suppressed recording leaves the previous
            // result in place.
            if (ignoreResult) {
                return;
            }
            voxResult = result;
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On success the posted runnable changes no state. For ret 60010, 60014 or
                    // 60011 with the cn_pho_score, cn_sent_score, cn_word_score or cn_sent_raw
                    // types it returns early, and otherwise the branch simply ends.
                    if (success) {
                        if (ret == 60010 || ret == 60014 || ret == 60011) {
                            if (voxType == VoxEvalService.VoxType.cn_pho_score
                                    || voxType == VoxEvalService.VoxType.cn_sent_score
                                    || voxType == VoxEvalService.VoxType.cn_word_score
                                    || voxType == VoxEvalService.VoxType.cn_sent_raw) {
                                return;
                            }
                        }
                    } else {
                        // On failure any message is shown. Those four cn_ types go straight to
                        // READY and report the result. Every other type shows the loading layout
                        // and replays the recording, and replayListener.onReplayEnd later reports
                        // voxResult and returns to READY.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(getContext(), msg);
                        }

                        LogUtil.e("voxdev", "voxType: " + voxType);
                        if (voxType == VoxEvalService.VoxType.cn_pho_score
                                || voxType == VoxEvalService.VoxType.cn_sent_score
                                || voxType == VoxEvalService.VoxType.cn_word_score
                                || voxType == VoxEvalService.VoxType.cn_sent_raw) {
                            setState(VoxState.READY);
                            LogUtil.e("voxdev", "onResult jump to result!!!");
                            onRecordResult(result);
                            return;
                        }

                        setState(VoxState.REPLAY);
                        voxEvalService.startReplay(getContext(), replayListener);
                    }
                }
            });
        }

        @Override
        public void onRecordVolume(final int ret) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Whatever ret arrives, the panel goes back to READY and the code is appended
                    // to the toast; ret 5, for example, gives a message ending in "[5]".
                    setState(VoxState.READY);
                    ToastUtil.showToast(getContext(), "出了点小问题，退出后再试一次吧[" + ret + "]");
                }
            });
        }
    };

    private VoxEvalReplayListener replayListener = new VoxEvalReplayListener() {
        @Override
        public void onReplayStart() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // While a replay runs, the replay button is swapped for the animation;
                    // onReplayEnd or a click on the animation swaps them back.
                    replayButton.setVisibility(GONE);
                    replayingView.setVisibility(VISIBLE);
                }
            });

        }

        @Override
        public void onReplayProgress(int ret) {
        }

        @Override
        public void onReplayEnd() {
            LogUtil.e("voxdev", "onReplay finish!!!");
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A replay from the start layout runs in READY and only restores the button.
                    // One started after a failed evaluation runs in REPLAY and ends by reporting
                    // voxResult, then returning to READY.
                    if (state == VoxState.READY) {
                        replayButton.setVisibility(VISIBLE);
                        replayingView.setVisibility(GONE);
                    } else {
                        onRecordResult(voxResult);
                        setState(VoxState.READY);
                    }
                }
            });
        }
    };
}

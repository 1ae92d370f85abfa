/*
 * A record-and-upload dialog that records an mp3 clip, plays it back, and uploads it. A Status
 * state machine, advanced mainly by taps on one control button in onClick, decides whether a tap
 * starts recording, stops it, plays, pauses or resumes. The recorder writes a fixed temp file and
 * reports elapsed time and the final path through audioStatusListener. Playback goes through the
 * player bus, whose status codes are relayed as Messages to a main-looper handler. A successful
 * upload stores the returned URL and finishes the dialog, and onDestroyImpl hands that URL and the
 * recorded length to the RecordListener.
 */
package com.cyvorio.fs.dialog;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FSRecordCountDownView;
import com.cyvorio.fs.xutils.FSAudioMp3RecordUtil;
import com.cyvorio.fs.xutils.FSDirContext;
import com.cyvorio.fs.xutils.FSFrameDialog;
import com.cyvorio.fs.xutils.FSUtils;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.text.DecimalFormat;

public class FSRecordMp3Dialog extends com.cyvorio.fs.xutils.FSFrameDialog implements View.OnClickListener {

    /**
     * Fetched in createView and used only by uploadRecording.
     */
    private com.cyvorio.base.service.upload.UploadService uploadService;


    /**
     * Drives the onClick switch: IDLE to RECORDING to RECORDED, then RECORDED to PLAYING, with
     * PLAYING and PAUSE toggling on each tap; resetRecord returns it to IDLE.
     */
    private Status status = Status.IDLE;
    private FrameLayout rootLayout;
    private ImageView closeButton;
    private View contentView;
    private View completeLayout;
    private View deleteLayout;
    private TextView progressTimeView;
    private ImageView controlImage;
    private TextView controlTipsView;
    private View againLayout;
    /**
     * Holds either the remote URL passed in the arguments or the local file path reported by the
     * recorder's onStop; playback and upload both read it, and both do nothing useful while it is
     * empty.
     */
    private String audioUrl;
    /**
     * Set only on upload success; a non-empty value at destroy time is what triggers
     * onRecordFinished.
     */
    private String uploadedUrl;
    private PlayerBusService playerBus;
    /**
     * True only after a play or resume call returned without throwing; pause and stop are sent to
     * the player only while it is set.
     */
    private boolean isPlayerActive = false;
    /**
     * Chooses which length the progress text divides by (audioLength for a remote clip,
     * recordLength for a local take) and which Song constructor form playRecording uses.
     */
    private boolean isRemote;
    private long audioLength;
    /**
     * Milliseconds. It is -1 until a take is stopped and 0 after a reset, so the complete button,
     * which needs a value above 0, does nothing in either state.
     */
    private long recordLength = -1;
    private FSAudioMp3RecordUtil recordUtil;
    private ObjectAnimator slideAnimator;
    /**
     * Keeps the slide-in animation to the first resume only.
     */
    private boolean animationStarted;
    private DecimalFormat timeFormat;
    private RelativeLayout recordingLayout;
    private FSRecordCountDownView countDownView;
    private LottieAnimationView leftAnimation;
    private LottieAnimationView rightAnimation;
    private RecordListener recordListener;
    /**
     * Becomes QINIUED after a successful upload, letting a later complete tap skip uploading
     * again.
     */
    private UploadStatus uploadStatus = UploadStatus.ORIGIN;


    /**
     * Ignores progress unless playing, then posts the text update to the UI thread using the
     * length that matches the clip's source.
     */
    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        @Override
        public void onPlayProgressChange(final long position, long duration) {
            if (status != Status.PLAYING) {
                return;
            }
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRemote) {
                        updateProgressText(position, audioLength);
                    } else {
                        updateProgressText(position, recordLength);
                    }
                }
            });
        }
    };

    /**
     * Each player status code is wrapped in a Message so the switch in handler runs on the main
     * looper.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(Song song, int what) {
            Message msg = new Message();
            msg.what = what;
            handler.sendMessage(msg);
        }
    };

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void a(UploadTask uploadTask) {

        }

        @Override
        public void a(UploadTask uploadTask, final double progress) {

        }

        // On success the loading view is hidden, the URL is kept, the temp mp3 and the contents of
        // the external record directory are deleted, and the dialog finishes; the URL is delivered
        // later by onDestroyImpl.
        @Override
        public void a(UploadTask uploadTask, String url) {
            LogUtil.d("jdoe", "url = " + url);
            getLoadingView().setVisibility(View.GONE);
            uploadedUrl = url;
            uploadStatus = UploadStatus.QINIUED;
            FSUtils.deleteDirectoryContents(Environment.getExternalStorageDirectory() + "/record/");
            FSUtils.deleteFile(FSDirContext.getRecordDir().getAbsolutePath() + "/tempRecord.mp3");
            finish();
        }

        // On failure the content view returns and a toast is shown; uploadedUrl stays unset, so
        // the next complete tap uploads again.
        @Override
        public void a(UploadTask uploadTask, int errorCode, final String msg, final String key) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showShortToast(BaseApp.getAppContext(), "上传失败，请稍候重试");
                    Log.v("jdoe", "str1 = " + msg);
                    Log.v("jdoe", "str2 = " + key);
                }
            });
        }

        @Override
        public void b(UploadTask uploadTask, int errorCode, String msg, String key) {

        }
    };

    // Play status codes from the player; 10 is the periodic progress refresh
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both codes put the button back into its play state without touching the progress
                // text.
                case -1:
                case 6:
                    status = Status.RECORDED;
                    controlImage.setImageResource(R.drawable.comment_icon_play);
                    controlTipsView.setText("播放");
                    break;
                // Starts the refresh loop right away rather than after the one-second delay.
                case 4:
                    updateProgressLoop(false);
                    break;
                // Playback ended: the text shows full length over full length, e.g. 30000 ms shows
                // as formatDuration(30000)/formatDuration(30000).
                case 7:
                    status = Status.RECORDED;
                    controlImage.setImageResource(R.drawable.comment_icon_play);
                    controlTipsView.setText("播放");
                    if (isRemote) {
                        progressTimeView.setText(FSUtils.formatDuration(audioLength) + "/" + FSUtils.formatDuration(audioLength));
                    } else {
                        progressTimeView.setText(FSUtils.formatDuration(recordLength) + "/" + FSUtils.formatDuration(recordLength));
                    }
                    // Clearing every pending message stops the self-rescheduling refresh loop.
                    handler.removeCallbacksAndMessages(null);
                    break;
                // Each refresh asks the player for its position and schedules the next one 100 ms
                // later, so the loop runs until code 7, updateProgressLoop or onDestroyImpl
                // removes it.
                case 10:
                    requestPlayerProgress();
                    Message message = handler.obtainMessage(10);
                    handler.sendMessageDelayed(message, 100);
                    LogUtil.d("jdoe", "MSG_REFRESH...");
                    break;
            }
        }
    };

    private FSAudioMp3RecordUtil.OnAudioStatusUpdateListener audioStatusListener = new FSAudioMp3RecordUtil.OnAudioStatusUpdateListener() {
        @Override
        public void onStart() {
        }

        // Runs on the UI thread after resetRecord may already have set IDLE; in that case the path
        // is dropped and the buttons stay hidden. Detaching the listener keeps a later stopRecord
        // from firing it again.
        @Override
        public void onStop(final String path) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status != Status.IDLE) {
                        FSRecordMp3Dialog.this.audioUrl = path;
                        deleteLayout.setVisibility(View.GONE);
                        completeLayout.setVisibility(View.VISIBLE);
                        againLayout.setVisibility(View.VISIBLE);
                    }
                    recordUtil.setOnAudioStatusUpdateListener(null);
                }
            });
        }

        // The second value is passed on as elapsed recording time in milliseconds; a value of 0 or
        // below shows a failure toast instead.
        @Override
        public void onUpdate(double db, long volume) {
            LogUtil.e("jdoe", "db = " + db);
            if (status != Status.IDLE) {
                if (volume > 0) {
                    updateRecordTime((int) volume);
                } else {
                    ToastUtils.showShortToast(FSRecordMp3Dialog.this.getActivity(), "录音失败");
                }
            }
        }
    };

    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    @Override
    protected Animation getAnimationOut() {
        return null;
    }

    @Override
    public View createView(Bundle bundle) {
        // Taps on the root layout reach onClick but match no branch, so they are consumed without
        // effect.
        View view = View.inflate(getActivityIn(), R.layout.fs_layout_home_school_record, null);
        rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        contentView = view.findViewById(R.id.rl_content);
        completeLayout = view.findViewById(R.id.ll_record_complete);
        deleteLayout = view.findViewById(R.id.ll_record_delete);
        progressTimeView = (TextView) view.findViewById(R.id.recorder_progress_time);
        controlImage = (ImageView) view.findViewById(R.id.iv_record_control);
        controlTipsView = (TextView) view.findViewById(R.id.tv_record_control_tips);
        againLayout = view.findViewById(R.id.ll_record_again);
        playerBus = (PlayerBusService) getSystemService("player_bus");
        uploadService = (UploadService) getSystemService("com.cyvorio.service.upload_qiniu");

        rootLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        controlImage.setOnClickListener(this);
        againLayout.setOnClickListener(this);
        completeLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        Bundle argument = getArguments();
        if (argument != null) {
            audioUrl = argument.getString("audioUrl");
            audioLength = argument.getLong("audioLength");
            if (!TextUtils.isEmpty(audioUrl)) {
                status = Status.RECORDED;
                isRemote = true;
            }
        }
        playerBus.getObserver().addProgressChangeListener(progressListener);
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        timeFormat = new DecimalFormat("00");
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        if (isRemote) {
            progressTimeView.setText(FSUtils.formatDuration(0L) + " / " + FSUtils.formatDuration(audioLength));
            controlTipsView.setText("开始播放");
            completeLayout.setVisibility(View.GONE);
            againLayout.setVisibility(View.INVISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the overlay that covers the dialog while recording; its countdown view sends taps to
     * onClick on the same branch as the control button, so tapping it stops the take.
     */
    private View createRecordingView() {
        recordingLayout = (RelativeLayout) View.inflate(getActivityIn(), R.layout.fs_layout_recording, null);
        countDownView = (FSRecordCountDownView) recordingLayout.findViewById(R.id.iv_recording_stop);
        countDownView.setOnClickListener(this);
        leftAnimation = (LottieAnimationView) recordingLayout.findViewById(R.id.lav_keyboard_vox_recording_left);
        leftAnimation.setAnimation("recording/recording.json");
        leftAnimation.playAnimation();
        rightAnimation = (LottieAnimationView) recordingLayout.findViewById(R.id.lav_keyboard_vox_recording_right);
        rightAnimation.setAnimation("recording/recording.json");
        rightAnimation.playAnimation();
        return recordingLayout;
    }

    /**
     * Called both from stopRecording and from the ten-minute cap in updateRecordTime; both paths
     * assume createRecordingView ran first.
     */
    private void releaseRecordingView() {
        leftAnimation.pauseAnimation();
        rightAnimation.pauseAnimation();

        rootLayout.removeView(recordingLayout);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (!animationStarted) {
            // Slides the content up from its own height to 0 over 300 ms.
            slideAnimator = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0f);
            slideAnimator.setDuration(300L);
            slideAnimator.start();
            animationStarted = true;
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Pauses when the dialog leaves the screen, so returning shows the PAUSE state and a tap
        // resumes.
        if (isPlayerActive && status == Status.PLAYING) {
            pausePlayback();
        }
    }

    @Override
    public void onDestroyImpl() {
        // Teardown order: stop the recorder, stop the player, unregister player listeners, report
        // the uploaded URL, then drop pending handler messages so no refresh runs after destroy.
        super.onDestroyImpl();
        finish();
        if (recordUtil != null) {
            try {
                recordUtil.stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopPlayback();
        playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        playerBus.getObserver().removeProgressChangeListener(progressListener);
        if (!TextUtils.isEmpty(uploadedUrl) && recordListener != null) {
            recordListener.onRecordFinished(uploadedUrl, FSUtils.formatDuration(recordLength), recordLength);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The remote clip is passed as the URL argument and a local take as the path argument. If play
     * throws, isPlayerActive stays false, but the status and button still switch to playing.
     */
    private void playRecording() {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        status = Status.PLAYING;
        controlImage.setImageResource(R.drawable.comment_icon_pause);
        try {
            if (isRemote) {
                playerBus.play(new Song(true, audioUrl, ""));
            } else {
                playerBus.play(new Song(false, "", audioUrl));
            }
            isPlayerActive = true;
        } catch (Exception e) {
        }
        controlTipsView.setText("暂停");
    }

    private void resumePlayback() {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        status = Status.PLAYING;
        controlImage.setImageResource(R.drawable.comment_icon_pause);
        try {
            playerBus.resume();
            isPlayerActive = true;
        } catch (Exception e) {
        }
        controlTipsView.setText("暂停");
    }

    /**
     * Status becomes PAUSE even when no player is active, so the next tap calls resumePlayback.
     */
    private void pausePlayback() {
        status = Status.PAUSE;
        controlImage.setImageResource(R.drawable.comment_icon_play);
        try {
            if (isPlayerActive) {
                playerBus.pause();
            }
        } catch (Exception e) {
        }
        controlTipsView.setText("播放");
    }

    private void stopPlayback() {
        if (isPlayerActive) {
            try {
                playerBus.stop();
                isPlayerActive = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Without audio permission, RECORD_AUDIO is requested and status stays IDLE, so the user taps
     * again after granting. Every take writes the same tempRecord.mp3, replacing the previous one.
     */
    private void startRecording() {
        if (FSUtils.canRecordAudio(BaseApp.getAppContext())) {
            recordUtil = new FSAudioMp3RecordUtil();
            recordUtil.setOnAudioStatusUpdateListener(audioStatusListener);
            status = Status.RECORDING;
            controlImage.setImageResource(R.drawable.comment_icon_pause);
            progressTimeView.setVisibility(View.VISIBLE);
            try {
                recordUtil.startRecord(new File(FSDirContext.getRecordDir().getAbsolutePath() + "/tempRecord.mp3"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlTipsView.setText("完成");
            rootLayout.addView(createRecordingView());
        } else {
            PermissionService permissionService = (PermissionService) getContext().getSystemService("service_permission");
            permissionService.requestPermissions((FragmentActivity) getContext(), Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Status is set to RECORDED first so that the resetRecord call below does not re-enter
     * stopRecording. If stopRecord throws, recordLength keeps its earlier value.
     */
    private void stopRecording() {
        status = Status.RECORDED;
        controlImage.setImageResource(R.drawable.comment_icon_play);
        if (recordUtil != null) {
            try {
                recordLength = recordUtil.stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Takes of 1500 ms or less are discarded: 1200 ms resets with a toast, while 1501 ms is
        // kept and offered for playback.
        if (recordLength > 1500) {
            againLayout.setVisibility(View.VISIBLE);
            controlTipsView.setText("播放");
            updateRecordTime((int) recordLength);
        } else {
            resetRecord();
            ToastUtils.showShortToast(getActivity(), "录音时间太短，请重新录制");
        }
        releaseRecordingView();
    }

    /**
     * After a successful upload, loadData(1, 1) runs instead of a second upload of the same file.
     */
    private void uploadRecording() {
        getLoadingView().showLoading();
        if (uploadStatus == UploadStatus.QINIUED && !TextUtils.isEmpty(uploadedUrl)) {
            loadData(1, 1);
        } else {
            uploadService.upload(new UploadTask(2, audioUrl), uploadListener);
        }
    }

    /**
     * Clears remote mode too, so after deleting a passed-in clip the next take is recorded and
     * played locally. The listener is told on every reset, including a too-short take.
     */
    private void resetRecord() {
        if (status == Status.RECORDING) {
            stopRecording();
        }
        stopPlayback();
        status = Status.IDLE;
        isRemote = false;
        audioUrl = null;
        recordLength = 0;
        controlImage.setImageResource(R.drawable.comment_icon_play);
        controlTipsView.setText("点击开始");
        progressTimeView.setText("00\"00");
        deleteLayout.setVisibility(View.GONE);
        againLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
        if (recordListener != null) {
            recordListener.onRecordReset();
        }
    }

    /**
     * Removing pending code 10 first keeps only one refresh chain alive; with delayed true the
     * first refresh waits 1000 ms.
     */
    private void updateProgressLoop(boolean delayed) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(10);
        if (delayed) {
            handler.sendEmptyMessageDelayed(10, 1000);
        } else {
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * During the last ten seconds the countdown is (600000 - time) / 1000 + 1. For example, 590000
     * shows 11, 595000 shows 6 and 599500 shows 1.
     */
    private void updateRecordTime(final long time) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                String text;
                // Count down during the last ten seconds; recording stops at ten minutes
                if (time >= 590000 && time < 600000) {
                    countDownView.setCountDownNum((int) ((600000 - time) / 1000) + 1);
                } else if (time >= 600000) {
                    status = Status.RECORDED;
                    releaseRecordingView();
                    controlImage.setImageResource(R.drawable.comment_icon_play);
                    if (recordUtil != null) {
                        try {
                            recordLength = recordUtil.stopRecord();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    againLayout.setVisibility(View.VISIBLE);
                    controlTipsView.setText("播放");
                    recordLength = 600000;
                    text = FSUtils.formatDuration(600000L);
                    progressTimeView.setText(text);
                    return;
                }
                text = FSUtils.formatDuration(time);
                progressTimeView.setText(text);
            }
        });
    }

    /**
     * Positions outside 0..duration are dropped rather than shown.
     */
    private void updateProgressText(long position, long duration) {
        if (position < 0 || position > duration) {
            return;
        }
        String text = FSUtils.formatDuration(position) + "/" + FSUtils.formatDuration(duration);
        progressTimeView.setText(text);
    }

    private void requestPlayerProgress() {
        try {
            playerBus.requestProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_record_complete) {
            // Complete and delete are ignored while idle or recording; delete is how a remote clip
            // is cleared.
            if (status != Status.IDLE && status != Status.RECORDING) {
                if (recordLength > 0) {
                    uploadRecording();
                }
            }
        } else if (view.getId() == R.id.ll_record_delete) {
            if (status != Status.IDLE && status != Status.RECORDING) {
                resetRecord();
            }
        } else if (view.getId() == R.id.iv_record_control || view.getId() == R.id.iv_recording_stop) {
            switch (status) {
                case IDLE:
                    startRecording();
                    break;
                case RECORDING:
                    stopRecording();
                    break;
                case RECORDED:
                    playRecording();
                    break;
                case PLAYING:
                    pausePlayback();
                    break;
                case PAUSE:
                    resumePlayback();
                    break;
            }
        } else if (view.getId() == R.id.ll_record_again) {
            resetRecord();
        } else if (view.getId() == R.id.iv_close) {
            this.finish();
        }
    }

    private enum Status {
        IDLE, RECORDING, RECORDED, PLAYING, PAUSE
    }

    private enum UploadStatus {
        ORIGIN, QINIUED
    }


    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * onRecordFinished is called only from onDestroyImpl after a successful upload, with the
     * formatted and the raw millisecond length.
     */
    public interface RecordListener {
        void onRecordReset();

        void onRecordFinished(String url, String timeText, long length);
    }

}

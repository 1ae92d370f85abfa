/*
 * Records a voice comment of up to one minute, lets the teacher play it back, then uploads it and
 * posts it as a comment. A Status field drives it: the control button moves IDLE to RECORDING to
 * RECORDED, then between RECORDED and PLAYING, and re-record resets to IDLE. On publish the audio
 * file goes to UploadService, and the returned key is sent through the DataAcquirer request in
 * onProcess. onGet then passes the URL and length in seconds to the friend fragments and finishes.
 * Listeners for playback status and permissions are registered in onCreateImpl and removed in
 * onDestroyImpl.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.audio.SoundRecorder;
import com.cyvorio.rc.teacher.modules.beans.OnlineUpLoadCommentInfo;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDicPaperStudentWorkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDubbingStudentOverviewFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.MatchesResultFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.recorder.SoundWaveView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;

public class RecorderFragment extends BaseUIFragment<UIFragmentHelper> implements
        View.OnClickListener {

    private String homeworkId;
    private String studentId;
    /**
     * Owns the microphone session; its output file path is used later for playback and for upload.
     */
    private SoundRecorder soundRecorder;
    /**
     * File name handed to SoundRecorder, built as userId_homeworkId_studentId so each teacher,
     * homework and student pair gets its own take.
     */
    private String recordPath;

    /**
     * ORIGIN means the current take has not been uploaded; QINIUED means uploadedUrl holds the key
     * returned by the upload.
     */
    private enum UploadStatus {
        ORIGIN, QINIUED
    }

    /**
     * Drives both the control button's action in onClick and whether publish and cancel need a
     * confirmation dialog.
     */
    private enum Status {
        IDLE, RECORDING, RECORDED, PLAYING, PAUSE
    }

    // 录音起始状态
    private Status status = Status.IDLE;
    private View bottomView;
    private View cancelIcon;
    private TextView publishText;
    private TextView timeText;
    private ImageButton controlButton;
    // 提示文案
    private TextView tipsText;
    private SoundWaveView waveView1;
    private SoundWaveView waveView2;
    private View againView;
    // 退出时弹出的Dialog
    private CommonDialog exitDialog;
    // 录音结束后重录时弹出的Dialog
    private CommonDialog reRecordDialog;
    // 发表时弹出的Dialog
    private CommonDialog publishDialog;
    private PlayerBusService playerBusService;
    private UploadService uploadService;
    private ObjectAnimator slideAnimator;
    private ValueAnimator progressAnimator;
    private ValueAnimator playAnimator;
    private PermissionService permissionService;

    /**
     * Length of the last take in milliseconds as returned by SoundRecorder.stopRecording; -1 until
     * a take has been stopped, and preparePlayAnimator refuses to run while it is negative.
     */
    private long recordedDuration = -1;

    /**
     * Reads the homework and student ids before recordPath is built from them, then looks up the
     * player, upload and permission services through the activity. Both listeners added here must
     * be removed in onDestroyImpl.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            homeworkId = bundle.getString("associatedHomeworkId");
            studentId = bundle.getString("studentID");
        }
        // Recorder callbacks go through a main-looper handler, so infoListener and errorListener
        // can touch views.
        soundRecorder = new SoundRecorder(new Handler(Looper.getMainLooper()));
        recordPath =Utils.getCurrentUser().userId + "_" + homeworkId + "_"
                + studentId;
        playerBusService = (PlayerBusService) getActivity().getSystemService(
                "player_bus");
        playerBusService.getObserver().addPlayStatusChangeListener(
                playStatusListener);
        uploadService = (UploadService) getActivity().getSystemService(
                "com.cyvorio.service.upload_qiniu");
        permissionService = (PermissionService) getActivity().getSystemService(
                "service_permission");
        permissionService.getObserver().addListener(permissionListener);
        // Two-digit zero padding for both halves of the time text, e.g. 5 seconds and 7
        // centiseconds render as 05"07.
        timeFormat = new DecimalFormat("00");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(),
                R.layout.fragment_recorder, null);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bottomView = view.findViewById(R.id.bottom);
        cancelIcon = view.findViewById(R.id.add_comment_icon_cancel);
        cancelIcon.setOnClickListener(this);
        publishText = (TextView) view.findViewById(R.id.add_comment_icon_publish);
        publishText.setOnClickListener(this);
        timeText = (TextView) view.findViewById(R.id.recorder_progress_time);
        controlButton = (ImageButton) view.findViewById(R.id.recorder_control);
        controlButton.setOnClickListener(this);
        tipsText = (TextView) view.findViewById(R.id.recorder_control_tips);
        waveView1 = (SoundWaveView) view
                .findViewById(R.id.recorder_wave_view_1);
        waveView2 = (SoundWaveView) view
                .findViewById(R.id.recorder_wave_view_2);
        againView = view.findViewById(R.id.recorder_again);
        againView.setOnClickListener(this);
    }


    /**
     * Guards the slide-in so it plays on the first resume only, not after every return to the
     * screen.
     */
    private boolean slideShown;

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (!slideShown) {
            // Starts the bottom panel one full panel height below its resting place and slides it
            // up to 0 over 300 ms.
            slideAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomView.getHeight(), 0);
            slideAnimator.setDuration(300);
            slideAnimator.start();

            slideShown = true;
        }
    }

    /**
     * Fragment classes named as friends; onGet sends the published URL and duration to them
     * through notifyFriendsDataChange.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle data) {
        return new Class[]{
                GenericHomeworkDetailFragment.class,
                MatchesResultFragment.class,
                HomeworkMultiDetailFragment.class,
                StudentWorkDetailFragment.class,
                HomeworkDetailFragment.class,
                StudentEnglishDetailFragment.class,
                EnDubbingStudentOverviewFragment.class,
                CnDicStudentWorkDetailFragment.class,
                EnDicPaperStudentWorkDetailFragment.class
        };
    }

    /**
     * No Animation is supplied for entry or exit; the visible entry motion is the slide in
     * onResumeImpl.
     */
    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    @Override
    protected Animation getAnimationOut() {
        return null;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // 未开始录音时，点击X直接退出；否则弹出退出确认提示框
            case R.id.add_comment_icon_cancel:
                if (status != Status.IDLE) {
                    showCancelDialog();
                } else {
                    finish();
                    UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuComRecExit);
                }
                break;
            // 只有在录音结束后，点击发表可以进行确认提示
            case R.id.add_comment_icon_publish:
                // Publishing needs a stopped take: IDLE has nothing to send and RECORDING has not
                // been finalised by stopRecording.
                if (status != Status.IDLE && status != Status.RECORDING) {
                    showPublishDialog();
                }
                break;
            // 录音的开始、暂停、播放控制
            case R.id.recorder_control:
                // One button, four meanings; the icon and tips text set in each target method tell
                // the user which action the next tap performs.
                switch (status) {
                    case IDLE:
                        checkPermissionAndRecord();
                        break;
                    case RECORDING:
                        stopRecording();
                        break;
                    case RECORDED:
                        startPlayback();
                        break;
                    case PLAYING:
                        pausePlayback();
                        break;
                }
                break;
            // 重新录制
            case R.id.recorder_again:
                showReRecordDialog();
                break;
        }
    }

    private void showCancelDialog() {
        exitDialog = DialogUtils.showMessageDialog(getActivity(),
                "确认关闭",
                "确认", "取消",
                "已录制的录音将不被保存，确认关闭？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int i) {
                        // Only result 0 closes the fragment; every result dismisses the dialog.
                        if (i == 0) {
                            RecorderFragment.this.finish();
                            UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuComRecExit);
                        }
                        frameDialog.dismiss();
                    }
                });
        // Skips show() when the dialog is already visible, so repeated taps do not stack dialogs.
        if (exitDialog != null && !exitDialog.isShown()) {
            exitDialog.show(this);
        }
    }

    private void showReRecordDialog() {
        reRecordDialog = DialogUtils.showMessageDialog(getActivity(),
                "确认重录",
                "确认", "取消",
                "已录制的录音将不被保存，确认重录？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int i) {
                        // Only result 0 discards the take via resetRecording, which also clears
                        // any uploaded key.
                        if (i == 0) {
                            resetRecording();
                            UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuComRecDelete);
                        }
                        frameDialog.dismiss();
                    }
                });
        if (reRecordDialog != null && !reRecordDialog.isShown()) {
            reRecordDialog.show(this);
        }
    }

    private void showPublishDialog() {
        publishDialog = DialogUtils.showMessageDialog(getActivity(),
                "确认发表",
                "确认", "取消",
                "录音评语一旦发表将不可修改，确认发表？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int i) {
                        // Only result 0 starts the upload-then-post sequence; other results just
                        // dismiss.
                        if (i == 0) {
                            submitRecording();
                            UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuComRecPublish);
                        }
                        frameDialog.dismiss();
                    }
                });
        if (publishDialog != null && !publishDialog.isShown()) {
            publishDialog.show(this);
        }
    }

    /**
     * Built once and reused on every later take; startRecording calls start() again on the same
     * instance.
     */
    private void prepareProgressAnimator() {
        if (progressAnimator == null) {
            java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat(
                    "00");
            // Runs from 1 down to 0 over the 60-second limit, so the time text counts down the
            // time left rather than up.
            progressAnimator = ValueAnimator.ofFloat(1, 0);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setDuration(60 * 1000);
            progressAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(
                                ValueAnimator animation) {
                            Float fraction = (Float) animation.getAnimatedValue();
                            // At fraction 0.25 this gives 15000 ms, shown as 15"00 remaining.
                            int time = (int) (fraction * (60 * 1000));
                            updateTimeText(time);
                        }
                    });
        }
    }

    /**
     * 检查录音权限，有则进入录制状态，没有就申请权限
     */
    private void checkPermissionAndRecord() {
        // With the permission already granted recording starts at once; otherwise the request
        // result comes back through permissionListener, whose onGranted starts recording.
        if (permissionService.checkPermission(this, android.Manifest.permission.RECORD_AUDIO)) {
            startRecording();
        } else {
            permissionService.requestPermissions((FragmentActivity) getContext(),
                    android.Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // Status is set first, so a tap during setup already maps to stopRecording.
        status = Status.RECORDING;
        controlButton.setImageResource(R.drawable.comment_icon_pause);
        timeText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(timeText, View.VISIBLE);
        waveView1.startWave();
        waveView2.startWave();
        prepareProgressAnimator();
        progressAnimator.start();
        // The 60000 ms cap is also enforced by the recorder itself, which reports through
        // infoListener when it is reached.
        soundRecorder.startRecording(60 * 1000, recordPath, infoListener,
                errorListener);
        tipsText.setText("点击结束录音");
        UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuComRecBegin);
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        status = Status.RECORDED;
        controlButton.setImageResource(R.drawable.comment_icon_play);
        waveView1.stopWave();
        waveView2.stopWave();
        if (soundRecorder != null) {
            // The returned length decides below whether the take is kept; if soundRecorder were
            // null the previous value would stay.
            recordedDuration = soundRecorder.stopRecording();
        }
        // Stops the countdown; the text then switches from time left to the recorded length.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        // Takes of 1500 ms or less are discarded, e.g. 1200 ms resets to IDLE with a toast, while
        // 1600 ms enables re-record and publish.
        if (recordedDuration > 1500) {
            againView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(againView, View.VISIBLE);
            // Changing the publish text colour is the only visual sign that publishing is now
            // possible; resetRecording greys it again.
            publishText.setTextColor(0xFF00B0FF);
            tipsText.setText("点击播放录音");
            updateTimeText((int) recordedDuration);
        } else { //录音时间太短则重置
            resetRecording();
            ToastUtil.showToast(getActivity(), "录音时间太短，请重新录制");
        }
        UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuComRecStop);
    }

    /**
     * 准备播放动画
     */
    private void preparePlayAnimator() {
        // Nothing has been recorded yet, so no animator is built and startPlayback skips starting
        // one.
        if (recordedDuration < 0)
            return;
        // A new animator each time counts up from 0 to the recorded length in real time, matching
        // the audio being played.
        playAnimator = ValueAnimator.ofInt(0, (int) recordedDuration);
        playAnimator.setDuration(recordedDuration);
        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer integer = (Integer) animation.getAnimatedValue();
                updateTimeText(integer);
            }

        });
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        status = Status.PLAYING;
        controlButton.setImageResource(R.drawable.comment_icon_pause);
        try {
            // Plays the recorder's own output file through the shared player service; a throw here
            // leaves the take playable again.
            playerBusService.play(new Song(false, "",
                    soundRecorder.getOutputFilePath()));
            // Set only after play() returns, so pause() is later sent to the player only when this
            // fragment started it.
            playing = true;
        } catch (Exception e) {
            // Rolls back to RECORDED and returns before the animator and wave start, so the UI
            // does not claim playback is running.
            status = Status.RECORDED;
            controlButton.setImageResource(R.drawable.comment_icon_play);
            return;
        }
        preparePlayAnimator();
        if (playAnimator != null)
            playAnimator.start();
        waveView1.startWave();
        waveView2.startWave();
        tipsText.setText("点击停止播放");
        UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuComRecPlay);
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        status = Status.RECORDED;
        controlButton.setImageResource(R.drawable.comment_icon_play);
        // Cancels the count-up first, so the time text freezes at the pause point.
        if (playAnimator != null && playAnimator.isRunning()) {
            playAnimator.cancel();
        }
        try {
            // The playing flag keeps pause() from reaching the shared player when this fragment
            // has nothing playing; exceptions from the player are ignored here.
            if (playing) {
                playerBusService.pause();
                playing = false;
            }
        } catch (Exception e) {
        }
        waveView1.stopWave();
        waveView2.stopWave();
        tipsText.setText("点击播放录音");
        UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuComRecPause);
    }

    /**
     * 重新录制
     */
    private void resetRecording() {
        // Returns every piece of state to a fresh take, including upload state, so a new recording
        // is never published under the old key.
        status = Status.IDLE;
        controlButton.setImageResource(R.drawable.comment_icon_play);
        tipsText.setText("点击开始录音");
        againView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(againView, View.INVISIBLE);
        publishText.setTextColor(0xFF999999);
        if (playAnimator != null && playAnimator.isRunning()) {
            playAnimator.cancel();
        }
        try {
            // Same guarded pause as pausePlayback, in case the reset comes during playback.
            if (playing) {
                playerBusService.pause();
                playing = false;
            }
        } catch (Exception e) {
        }
        waveView1.stopWave();
        waveView2.stopWave();
        // Restores the full 60-second countdown label that the next take starts from.
        timeText.setText("60\"00");
        uploadStatus = UploadStatus.ORIGIN;
        uploadedUrl = null;
    }

    /**
     * 发表
     */
    private void submitRecording() {
        // The loading view stays until onGet finishes the fragment, or until showContent in onFail
        // or onUploadError.
        getUIFragmentHelper().getBoxLoadingView().showLoading();
        // If an earlier attempt already uploaded the file but the comment post failed, only the
        // post is retried, not the upload.
        if (uploadStatus == UploadStatus.QINIUED && !TextUtils.isEmpty(uploadedUrl)) {
            loadData(1, 1);
            return;
        }
        // Uploads the recorder's output file; onUploadComplete stores the returned key and then
        // starts the post.
        UploadTask uploadTask = new UploadTask(2,
                soundRecorder.getOutputFilePath());
        uploadService.upload(uploadTask, uploadListener);
    }

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // For code 800, stopRecording runs first and may already reset a take of 1500 ms or
            // less; the branches below only choose the toast and display.
            if (what == 800) {
                stopRecording();
                // A positive length is overwritten with exactly 60000, so the display and posted
                // duration read 60"00 and 60 seconds.
                if(recordedDuration>0){
                    recordedDuration = 60 * 1000;
                    updateTimeText((int) recordedDuration);
                    ToastUtil.showToast(getActivity(), "录音最长时间1分钟时间");
                } else if(recordedDuration==-1){ //无录音权限
                    ToastUtil.showToast(getActivity(), "无录音权限");
                }else{
                    ToastUtil.showToast(getActivity(), "录音时间太短");
                }
            }
        }
    };

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            // Any recorder error discards the take through the same path as re-record.
            resetRecording();
            ToastUtil.showToast(getActivity(), "录音失败，请重新录制！");
        }
    };

    private DecimalFormat timeFormat;
    private boolean playing = false;
    /**
     * Player callbacks are turned into messages for playHandler, which does all view work on that
     * handler's thread.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song song, int state) {
            Message msg = new Message();
            msg.what = state;
            playHandler.sendMessage(msg);
        }
    };
    /**
     * Reset to ORIGIN only by resetRecording; set to QINIUED by onUploadComplete.
     */
    private UploadStatus uploadStatus = UploadStatus.ORIGIN;
    private String uploadedUrl;
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadTask upload) {

        }

        @Override
        public void onUploadComplete(UploadTask upload, String key) {
            LogUtil.d("RecorderFragment", "url = " + key);
            // The key from the upload is stored before loadData, because onProcess reads
            // uploadedUrl when building the request.
            uploadedUrl = key;
            uploadStatus = UploadStatus.QINIUED;
            loadData(1, 1);

        }

        @Override
        public void onUploadProgress(UploadTask upload, double progress) {

        }

        @Override
        public void onUploadError(UploadTask upload, int code, String key, String msg) {
            // Posted to the UI thread before touching views; showContent removes the loading view
            // shown by submitRecording.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtil.showToast(BaseApp.getAppContext(), "上传失败，请稍候重试");
                }
            });
        }

        @Override
        public void onUploadRetry(UploadTask upload, int code, String key, String msg) {
        }
    };

    /**
     * Created while the fragment is constructed, so messages are handled on that thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler playHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // States 6, 7 and -1 all return the screen to a playable RECORDED state, the same end
            // state as pausePlayback, but the playing flag is not cleared here.
            switch (msg.what) {
                case 6:
                case 7:
                case -1:
                    status = Status.RECORDED;
                    controlButton.setImageResource(R.drawable.comment_icon_play);
                    if (playAnimator != null && playAnimator.isRunning()) {
                        playAnimator.cancel();
                    }
                    waveView1.stopWave();
                    waveView2.stopWave();
                    tipsText.setText("点击播放录音");
                    break;
            }
        }
    };

    private PermissionRequestListener permissionListener = new PermissionRequestListener() {

        @Override
        public void onGranted(String permission) {
            // Only the audio permission starts a take; other grants reported to this shared
            // observer are ignored.
            if (permission.equals(android.Manifest.permission.RECORD_AUDIO)) {
                startRecording();
            }
        }

        @Override
        public void onDenied(String permission) {
            // Any denial reported to this observer opens the permission settings dialog.
            permissionService.showPermissionSettingDialog(RecorderFragment.this);
        }

        @Override
        public void onRationale(String permission) {

        }
    };

    /**
     * Runs the request started by loadData: posts student, homework, uploaded key and length in
     * whole seconds, e.g. 12345 ms gives 12.
     */
    @Override
    public BaseObject onProcess(int action, int cancelAble, Object... params) {
        DataAcquirer<OnlineUpLoadCommentInfo> downloader = new DataAcquirer<OnlineUpLoadCommentInfo>();
        return downloader.post(OnlineServices.addVoiceCommentsUrl(),
                OnlineServices.buildVoiceCommentParams(studentId, homeworkId,
                        uploadedUrl, (int) (recordedDuration / 1000)),
                new OnlineUpLoadCommentInfo());
    }

    @Override
    public void onGet(int action, int type, BaseObject result) {
        // Success is judged only by the raw result being "0"; any other value shows the failure
        // toast.
        String code = result.getRawResult();
        LogUtil.d("RecorderFragment", "code = " + code);
        if ("0".equals(code)) {
            OnlineUpLoadCommentInfo info = (OnlineUpLoadCommentInfo) result;
            if(info != null){
                if(info.teacherExp > 0){
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.achieve_task_tip) + info.teacherExp +"经验值");
                }
            }
            // The friend fragments get the same URL and truncated seconds that were posted, then
            // this screen closes.
            Bundle bundle = new Bundle();
            bundle.putString("recorderUrl", uploadedUrl);
            bundle.putInt("recorderTime", (int) (recordedDuration / 1000));
            notifyFriendsDataChange(bundle);
            finish();
        } else {
            ToastUtil.showToast(BaseApp.getAppContext(), "上传失败，请稍候重试");
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result) {
        // Removes the loading view so the teacher can press publish again; the stored key means
        // only the post is repeated.
        showContent();
        ToastUtil.showToast(BaseApp.getAppContext(), "上传失败，请稍候重试");
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Leaving the screen pauses playback so the shared player does not keep going while this
        // fragment is not visible.
        if (playing) {
            pausePlayback();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops the recorder even when idle so leaving mid-take releases the microphone.
        if (soundRecorder != null) {
            soundRecorder.stopRecording();
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (playAnimator != null && playAnimator.isRunning()) {
            playAnimator.cancel();
        }
        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionListener);
        }
        if (playing) {
            try {
                playerBusService.pause();
                playing = false;
            } catch (Exception e) {
            }
        }
        // Removed last, after the final pause, so this fragment stops receiving player callbacks
        // once destroyed.
        playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
    }

    /**
     * Formats milliseconds as seconds"centiseconds, capped at 60000: 12345 gives 12 seconds and
     * 1234 % 100 = 34 centiseconds, shown as 12"34.
     */
    private void updateTimeText(int duratoin) {
        if (duratoin > 60 * 1000) {
            duratoin = 60 * 1000;
        }
        int second = duratoin / 1000;
        int centisecond = duratoin / 10 % 100;
        timeText.setText(timeFormat.format(second) + "\""
                + timeFormat.format(centisecond));
    }
}

/*
 * Turns a long press into an MP3 voice recording, with a dialog that shows volume, a countdown and
 * hints. The long-click listener starts the recorder, and its onStart callback posts 0x110, which
 * shows the dialog and starts a thread posting 0x111 ticks that increase recordDuration.
 * onTouchEvent tracks whether the finger has slid away to cancel. On release it drops recordings
 * under one second, finishes, or cancels, while the tick handler finishes on its own once the
 * limit is reached. The recording, isLongPressed, state and recordDuration fields are shared by
 * all these paths, and reset clears them.
 */
package com.cyvorio.rc.teacher.widgets;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.xutils.FSAudioMp3RecordUtil;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.IMDialogManager;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.io.File;

@SuppressLint("AppCompatCustomView")
public class AudioRecorderButton extends Button {

    private static final String TAG = "AudioRecorderButton";

    /**
     * These values drive the button text and background and change only through changeState.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    private int state = STATE_NORMAL;// 当前的状态
    /**
     * Seconds counted in 0.1 steps by the tick handler; reset sets it back to 0.
     */
    private float recordDuration;// 录音时间
    /**
     * Set by the long-click listener; ACTION_UP treats a release without it as a plain tap.
     */
    private boolean isLongPressed;
    /**
     * Set true on ACTION_DOWN and again when the recorder reports its start. The tick thread loops
     * while it is true, so reset or a finish ends that thread.
     */
    private boolean recording = false;// 是否开始录音
    /**
     * Latest level from the recorder's onUpdate, shown by each tick until the countdown begins.
     */
    private double voiceLevel = 0;
    // 录音Util
    private final FSAudioMp3RecordUtil recordUtil;
    // 正在录音Dialog容器
    private IMDialogManager dialogManager;
    private String audioFilePath;
    private OnAudioFinishRecorderListener finishListener;
    /**
     * Posts 0x111 every 100 ms while recording; each tick adds 0.1 to recordDuration on the UI thread. The
     * duration counts ticks, not recorder time, so time spent beyond each sleep is not counted.
     */
    private Runnable voiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a background thread and only posts ticks, leaving every state change to
            // uiHandler.
            while (recording) {
                LogUtil.d(TAG, " mGetVoiceLevelRunnable --> time:" + recordDuration);
                try {
                    Thread.sleep(100);
                    uiHandler.sendEmptyMessage(0x111);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * new Handler() binds to the looper of the constructing thread, so these messages are handled
     * on the thread that built the view.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 0x110 marks the recorder start: it shows the dialog and launches the tick
                // thread.
                case 0x110:
                    dialogManager.show();
                    recording = true;
                    new Thread(voiceLevelRunnable).start();
                    break;
                case 0x111:
                    // Ticks still queued after recording stops are ignored.
                    if (!recording) {
                        break;
                    }
                    recordDuration += 0.1f;
                    // After roughly 601 ticks the limit finishes with manual true. Above 50
                    // seconds the dialog shows the whole seconds, so 53.4 shows 53; before that it
                    // shows the volume level.
                    if (recordDuration >= 60.1) {
                        finishRecording(true);
                    } else if (recordDuration > 50) {
                        int countDown = (int) recordDuration;
                        dialogManager.updateCountDown(countDown);
                    } else {
                        dialogManager.updateVolumeLevel(voiceLevel);
                    }
                    break;
                case 0x112:// dismiss
                    dialogManager.dismiss();
                    break;
            }
        }
    };

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialogManager = new IMDialogManager(context);
        String dir = Environment.getExternalStorageDirectory() + "/audiorecord";
        recordUtil = new FSAudioMp3RecordUtil();
        // onStart is where recording counts as started; onUpdate only stores the level for the
        // next tick.
        recordUtil.setOnAudioStatusUpdateListener(new FSAudioMp3RecordUtil.OnAudioStatusUpdateListener() {

            @Override
            public void onUpdate(double db, long time) {
                voiceLevel = db;

            }

            @Override
            public void onStop(String path) {

            }

            @Override
            public void onStart() {
                startRecording();

            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongPressed = true;
                try {
                    // The name joins the record directory, the current time in milliseconds and
                    // imRecord.mp3, giving each long press its own file unless two presses fall in
                    // the same millisecond.
                    audioFilePath = DirContext.getRecordDir().getAbsolutePath() + "/" + System.currentTimeMillis() + "imRecord.mp3";
                    recordUtil.startRecord(new File(audioFilePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }

    public void setOnAudioFinishRecorderListener(OnAudioFinishRecorderListener listener) {
        finishListener = listener;
    }

    public FSAudioMp3RecordUtil getAudioRecordUtils() {
        return recordUtil;
    }

    /**
     * 准备录音，展示弹窗
     */
    public void startRecording() {
        // 已经开始录音
        uiHandler.sendEmptyMessage(0x110);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Without the record permission, the permission is requested and the event is
                // consumed without calling super. No long press is then detected, so nothing
                // records during this gesture.
                if (!Utils.canRecordAudio(BaseApp.getAppContext())) {//没有权限
                    ((PermissionService) getContext().getSystemService("service_permission")).requestPermissions((FragmentActivity) getContext(), Manifest.permission.RECORD_AUDIO);
                    return true;
                }
                // Set before the recorder starts, so the MOVE handling below can switch between
                // the recording and cancel states.
                recording = true;
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // 根据x，y的坐标，判断是否想要取消
                    if (isTouchOutside(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release without a long press is a tap: the flags are cleared and super handles
                // the click.
                if (!isLongPressed) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // If the finger is released before the recorder reported its start, or under one
                // second in, the too-short hint shows, the recorder stops and the dialog closes
                // 1300 ms later.
                if (!recording) {
                    dialogManager.showTooShortHint();
                    stopRecorder();
                    uiHandler.sendEmptyMessageDelayed(0x112, 1300);
                } else if (recordDuration < 1.0f) {
                    dialogManager.showTooShortHint();
                    stopRecorder();
                    uiHandler.sendEmptyMessageDelayed(0x112, 1300);
                } else if (state == STATE_RECORDING) {
                    finishRecording(false);
                } else if (state == STATE_WANT_TO_CANCEL) {
                    dialogManager.dismiss();
                    stopRecorder();
                }
                // Runs on every long-press release. After a limit finish has already reset the
                // flags, the later ACTION_UP takes the tap branch instead.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture stops the recorder and closes the dialog only if a long
                // press had started them.
                if (isLongPressed) {
                    dialogManager.dismiss();
                    stopRecorder();
                }
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stops the recorder; a failure to stop is only logged.
     */
    private void stopRecorder() {
        try {
            recordUtil.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the recorder, then reports duration and path. With true, the time-limit path,
     * pending ticks and dismisses are dropped and the flags reset here.
     */
    private void finishRecording(boolean manual) {
        dialogManager.dismiss();
        recordUtil.stopRecord();
        if (finishListener != null) {
            finishListener.onRecordFinished(recordDuration, audioFilePath);
        }
        if (manual) {
            uiHandler.removeCallbacksAndMessages(null);
            reset();
        }
    }

    /**
     * 改变状态
     *
     * @param stateRecording
     */
    private void changeState(int stateRecording) {
        // Repeated MOVE events in the same state do nothing, so the text and hints are not
        // reapplied on every move.
        if (state != stateRecording) {
            state = stateRecording;
            switch (state) {
                case STATE_NORMAL: {
                    setBackgroundResource(R.drawable.btn_recorder_normal);
                    setText("按住   说话");
                    break;
                }
                case STATE_RECORDING: {
                    setBackgroundResource(R.drawable.btn_recording);
                    setText("松开   结束");
                    if (recording) {
                        dialogManager.showRecordingHint();
                    }
                    break;
                }
                case STATE_WANT_TO_CANCEL: {
                    setBackgroundResource(R.drawable.btn_recording);
                    setText("松开   取消");
                    dialogManager.showCancelHint();
                    break;
                }
            }
        }
    }

    /**
     * 判断位置
     *
     * @param x
     * @param y
     * @return
     */
    private boolean isTouchOutside(int x, int y) {
        // x must stay within the button width, while y may go up to 50 px above or below it. With
        // height 100, y -60 or 151 counts as outside and y 140 does not.
        if (x < 0 || x > getWidth()) {// 判断是否想要取消
            return true;
        }
        if (y < -50 || y > getHeight() + 50) {// 判断是否想要取消
            return true;
        }
        return false;
    }

    /**
     * 恢复标志位
     */
    private void reset() {
        // Clearing recording ends the tick thread's loop and turns pending ticks into no-ops.
        recording = false;
        isLongPressed = false;
        changeState(STATE_NORMAL);
        recordDuration = 0;
    }

    /**
     * Receives the counted duration in seconds and the MP3 path built at the long press.
     */
    public interface OnAudioFinishRecorderListener {
        void onRecordFinished(float duration, String filepath);
    }

}

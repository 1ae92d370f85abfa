/*
 * Records microphone audio as AAC in an MPEG-4 file with MediaRecorder. startRecord sets up and
 * starts the recorder, then begins a main-thread polling loop that reports the level and elapsed
 * time every 100 ms. stopRecord ends the loop, stops and releases the recorder, and reports the
 * file path. A non-null recorder field marks a recording in progress.
 */
package com.cyvorio.fs.xutils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * 录音到文件：开始、每100毫秒报告分贝和已录时长、停止时给出文件路径
 */
public class FSAudioMp3RecordUtil {
    private static final int UPDATE_INTERVAL = 100;

    public interface OnAudioStatusUpdateListener {
        void onStart();

        /**
         * @param db   当前分贝
         * @param time 已录制的毫秒数
         */
        void onUpdate(double db, long time);

        void onStop(String path);
    }

    /**
     * Uses the main looper, so the update callbacks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAudioStatusUpdateListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            // getMaxAmplitude gives the peak since its last call. 20 * log10 turns an amplitude of
            // 1000 into 60 dB, and values of 0 or 1 report 0.
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (listener != null) {
                listener.onUpdate(db, System.currentTimeMillis() - startTime);
            }
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord(File file) throws IOException {
        this.file = file;
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder and output file, then
        // prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onStart();
        }
        handler.postDelayed(updater, UPDATE_INTERVAL);
    }

    /**
     * @return 录音时长（毫秒），未在录音时为0
     */
    public long stopRecord() {
        if (recorder == null) {
            return 0;
        }
        // Removing the poller before release keeps it from reading a released recorder.
        handler.removeCallbacks(updater);
        long length = System.currentTimeMillis() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音太短时没有数据
            length = 0;
        }
        recorder.release();
        recorder = null;
        if (listener != null) {
            listener.onStop(file.getAbsolutePath());
        }
        return length;
    }
}

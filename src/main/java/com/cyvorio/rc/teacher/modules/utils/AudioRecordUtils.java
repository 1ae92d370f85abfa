/*
 * Records microphone audio to AMR-NB files with MediaRecorder and reports progress through a
 * listener. startRecord builds a fresh recorder and writes to a timestamped file under the save
 * directory. It also starts a volume poll that re-posts itself on the handler every pollInterval
 * ms while a recorder exists. stopRecord keeps the file and passes its path to the listener, while
 * cancelRecord deletes it. Both release the recorder, which ends the poll on its next tick.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import com.solsabex.framework.clientlog.LogUtil;

import java.io.File;
import java.io.IOException;

//音频录制，使用MediaRecorder进行录音
public class AudioRecordUtils {

    /**
     * Non-null only between a successful startRecord and the next stop or cancel; updateVolume
     * uses this to decide whether to keep polling.
     */
    private MediaRecorder recorder;

    /**
     * The file name is appended straight onto this string, so it must end with a separator, as the
     * default /record/ does.
     */
    private String saveDir;
    private String outputPath;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed this object.
     */
    private final Handler handler = new Handler();
    private Runnable pollRunnable = new Runnable() {
        public void run() {
            updateVolume();
        }
    };
    /**
     * Divisor for the decibel ratio; at 1, db is simply 20 × log10 of the raw amplitude.
     */
    private int referenceAmplitude = 1;
    private int pollInterval = 100;

    /**
     * stopRecord returns stopTime minus startTime as the take length in milliseconds.
     */
    private long startTime, stopTime;

    private OnAudioStatusUpdateListener listener;

    public AudioRecordUtils() {
        this(Environment.getExternalStorageDirectory() + "/record/");
    }

    public AudioRecordUtils(String saveDir) {
        // Creates the directory tree up front so the recorder can open its output file later; the
        // mkdirs result is not checked.
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.saveDir = saveDir;
    }

    public void startRecord() {
        // Releases any recorder left from an earlier call before replacing it, so this object
        // never holds two recorders.
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        try {
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // A millisecond timestamp gives each take its own name, in the form saveDir + millis +
            // .amr.
            outputPath = saveDir + System.currentTimeMillis() + ".amr";
            recorder.setOutputFile(outputPath);
            // Caps a take at 5 × 60 × 1000 = 300000 ms, i.e. five minutes.
            recorder.setMaxDuration(5 * 60 * 1000);
            recorder.prepare();
            recorder.start();

            startTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onRecordStart();
            }

            // Starts the self-repeating volume poll after start(), once getMaxAmplitude has a
            // running recorder to read.
            updateVolume();
            LogUtil.i("audio_record", "startTime" + startTime);
        } catch (IllegalStateException | IOException e) {
            LogUtil.e("audio_record", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            recorder.release();
            recorder = null;
        }

    }

    /**
     * 停止录音，并返回时长
     */
    public long stopRecord() {
        // Nothing is recording, so the reported duration is 0.
        if (recorder == null) {
            return 0L;
        }
        stopTime = System.currentTimeMillis();
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
                // The listener receives the path before outputPath is cleared.
                listener.onRecordSaved(outputPath);
                outputPath = "";
            }
        } catch (RuntimeException e) {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                outputPath = "";
            }
        }
        return stopTime - startTime;
    }

    public void cancelRecord() {
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException e) {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }

        // The null check lets File be constructed even if no recording was ever started.
        File file = new File(outputPath == null ? "" : outputPath);
        if (file.exists()) {
            file.delete();
        }
        outputPath = "";
    }

    private void updateVolume() {
        if (recorder != null) {
            // Example: amplitude 1000 over reference 1 gives 20 × log10(1000) = 60 dB; a ratio of
            // 1 or less sends no callback.
            double ratio = (double) recorder.getMaxAmplitude() / referenceAmplitude;
            double db = 0;// 分贝  
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                if (listener != null) {
                    listener.onVolumeChanged(db, System.currentTimeMillis() - startTime);
                }
            }
            // Re-posts every 100 ms; once stop or cancel nulls recorder, the next tick skips this
            // branch and the loop ends.
            handler.postDelayed(pollRunnable, pollInterval);
        }
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * onRecordStart and the first onVolumeChanged run on the caller of startRecord, later volume
     * callbacks on the handler's thread.
     */
    public interface OnAudioStatusUpdateListener {
        /**
         * 录音开始回调
         */
        void onRecordStart();

        /**
         * 录音中回调
         * @param volume, 当前录音大小(分贝)
         * @param duration, 当前录音时长(毫秒)
         */
        void onVolumeChanged(double volume, long duration);

        /**
         * 录音完成保存后回调
         */
        void onRecordSaved(String savePath);
    }
}

/*
 * Records microphone audio to an AMR file in the record directory and streams a level reading to a
 * Handler while recording. startRecording releases any earlier recorder, configures a new one,
 * names and creates the output file, and starts capture. It then launches a thread that sends a
 * message every 100 ms until stopRecording clears the recording flag. stopRecording stops and
 * releases the recorder, reports how long capture ran and deletes an empty file. The recording
 * flag, recorder and outputFile are shared between these calls and the polling thread.
 */
package com.cyvorio.rc.teacher.modules.audio;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.cyvorio.rc.teacher.modules.utils.DirContext;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class SoundRecorder {
    private String filePath = null;
    private String fileName = null;
    private MediaRecorder recorder;

    private File outputFile;

    /**
     * Receives the level messages from the polling thread; only the what field of each message is
     * set, and it holds the level.
     */
    private Handler handler;
    private long startTime;
    private boolean recording = false;
    private MediaPlayer player = null;

    public SoundRecorder(Handler handler){
        this.handler = handler;
    }

    @SuppressLint("InlinedApi")
    public String startRecording(
            int maxSaveTime, String name, MediaRecorder.OnInfoListener recordInfoListener, MediaRecorder.OnErrorListener recordErrorListener){
        // Cleared first so that, if setup throws before a file is chosen, stopRecording sees null
        // and skips stop.
        outputFile = null;
        try {
            // A recorder left from an earlier call is released before a new one is built.
            if(recorder != null){
                recorder.release();
                recorder = null;
            }

            //设置MediaRecorder相关参数
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        }else{
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        }

            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncodingBitRate(64);
            // Zero or a negative value sets no limit; a positive value is the limit in
            // milliseconds.
            if (maxSaveTime > 0) {
                recorder.setMaxDuration(maxSaveTime);
            }

            // generateFileName must run first because buildFilePath reads the fileName field it
            // sets.
            fileName = generateFileName(name);
            filePath = buildFilePath();

            outputFile = new File(filePath);
            if(!outputFile.exists()){
                // A failure to create the file is ignored here.
                try {
                    outputFile.createNewFile();
                }catch(IOException e){
                }
            }

            recorder.setOutputFile(outputFile.getAbsolutePath());

            recorder.prepare();
            recording = true;
            recorder.start();
            // Listeners are attached only after start has returned.
            if (recordErrorListener != null) {
                recorder.setOnErrorListener(recordErrorListener);
            }
            if (recordInfoListener  != null) {
                recorder.setOnInfoListener(recordInfoListener);
            }
        }catch(Throwable e){
            e.printStackTrace();
            // Any failure during setup, including from prepare or start, returns null before the
            // polling thread is launched.
            return null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                try{
                    while(recording){
                        Message msg = new Message();
                        // getMaxAmplitude gives the peak since the previous call, from 0 to 32767,
                        // so this scales it to 0..13; a peak of 16384 gives 16384*13/32767 = 6.
                        msg.what = recorder.getMaxAmplitude() * 13 / 0x7FFF;
                        handler.sendMessage(msg);
                        // The loop ends on the first check after stopRecording sets recording to
                        // false; any exception also ends it.
                        SystemClock.sleep(100);

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        }).start();
        // Taken after capture has started; stopRecording subtracts it to report the duration.
        startTime = new Date().getTime();
        return outputFile != null ? outputFile.getAbsolutePath() : null;
    }

    /**
     * Returns 0 when no recorder exists, -1 when there is no usable file or the file is empty (an
     * empty file is deleted), otherwise the milliseconds since startTime.
     */
    public long stopRecording(){
        if(recorder != null){
            // Cleared first so the polling thread stops sending levels.
            recording = false;
            try {
                if(outputFile != null){
                    // stop is skipped when no output file was set, and an IllegalStateException
                    // from stop is only logged so that release still runs.
                    recorder.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            recorder.release();
            recorder = null;
            if(outputFile != null && outputFile.exists() && outputFile.isFile()){
                if (outputFile.length() == 0) {
                    outputFile.delete();
                    return -1;
                }
                return new Date().getTime() - startTime;
            }
            return -1;
        }
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(recorder != null){
            recorder.release();
        }
    }

    /**
     * For name "q1" this yields "q1_", the current millisecond count, "_", a random number from 0
     * to 999 and ".amr".
     */
    public String generateFileName(String name){
        return name + "_" + System.currentTimeMillis() + "_" + (int)(Math.random()*1000) + ".amr";
    }

    public String buildFilePath(){
        return (DirContext.getRecordDir() + "/" + fileName);
    }

    /**
     * Needs an earlier startRecording call that set outputFile; before that the field is null.
     */
    public String getOutputFilePath(){
        return outputFile.getAbsolutePath();
    }
}

/*
 * Checks whether audio can be recorded by briefly opening an AudioRecord with the static settings
 * (microphone, 44100 Hz, stereo, 16-bit PCM) and testing whether it really enters the recording
 * state.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CheckAudioPermissionUtils {

    public static int audioSource = MediaRecorder.AudioSource.MIC;

    //录音的采样频率
    public static int sampleRate = 44100;

    //录音的声道，立体声
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

    //量化的精度
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public static int bufferSize;

    /**
     * 测试是否获取了录音权限
     */
    public static boolean canRecordAudio(){
        bufferSize = 0;
        //获取最小缓冲区
        bufferSize = AudioRecord.getMinBufferSize(sampleRate,channelConfig, audioFormat);
        // getMinBufferSize returns a negative error code for unsupported settings, so any
        // non-positive size gives false without creating a recorder.
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate,
                channelConfig, audioFormat, bufferSize);
        // An IllegalStateException from startRecording is only logged, and the state check below
        // then turns it into false.
        try {
            //我们开始录音
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
            //只要recordingState不等于RECORDSTATE_RECORDING，那么就拒绝了录音权限
            audioRecord.release();
            return false;
        }
        //如果获取了录音权限，再关闭录音
        audioRecord.stop();
        audioRecord.release();
        return true;
    }

}

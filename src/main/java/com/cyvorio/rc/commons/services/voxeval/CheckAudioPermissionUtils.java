/*
 * Probes record permission by really opening the microphone: it builds an AudioRecord at 44100 Hz,
 * stereo, 16-bit PCM, tries to start it, and reports whether it reached the recording state,
 * releasing it in both cases.
 */
package com.cyvorio.rc.commons.services.voxeval;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CheckAudioPermissionUtils {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSize;

    public static boolean hasRecordPermission() {
        bufferSize = 0;
        // bufferSize is a shared static, overwritten on every call with the minimum size for the
        // static settings.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // A failed start is caught above, so this state check alone decides the answer.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }

}

package com.cyvorio.rc.teacher.modules.utils.lame;

/**
 * PCM format used to read audio data from audio device
 *
 */
public enum PCMFormat {

    /**
     * PCM format of 8 bit per sample
     */
    PCM_8BIT(1, 3),

    /**
     * PCM format of 16 bit per sample
     */
    PCM_16BIT(2, 2);

    /**
     * Each constant passes its channel count first and its sample byte count second.
     */
    private int channels;
    private int sampleBytes;

    private PCMFormat(int channels, int sampleBytes) {
        this.channels = channels;
        this.sampleBytes = sampleBytes;
    }

}

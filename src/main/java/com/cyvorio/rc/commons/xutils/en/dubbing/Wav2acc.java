/*
 * Encodes a WAV recording to AAC with MediaCodec and writes each encoded frame behind a 7-byte
 * ADTS header. The format fields are static and shared: iniConfig sets them, and both the encoder
 * setup and writeAdtsHeader read them, so iniConfig must run first when a recording is not 16000
 * Hz mono 16-bit. transcodeToAac finds the WAV and AAC paths from the recording name through
 * FileUtils and returns the AAC path, or null on failure.
 */
package com.cyvorio.rc.commons.xutils.en.dubbing;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 把配音录音（WAV）编码成带 ADTS 头的 AAC 文件，供合成配音视频使用
 */
public class Wav2acc {

    /**
     * The input is taken to start with a plain 44-byte RIFF header, and everything after it is
     * treated as PCM.
     */
    private static final int WAV_HEADER_SIZE = 44;
    /** ADTS 头中的采样率序号 */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private static long sampleRate = 16000;
    private static int channelCount = 1;
    private static int bitsPerSample = 16;
    /** ADTS 头的 profile 字段：0 Main，1 LC，2 SSR */
    private static int adtsProfile = 1;

    /** 录音的格式 */
    public static void iniConfig(long rate, int channels, int bits, int profile) {
        sampleRate = rate;
        channelCount = channels;
        bitsPerSample = bits;
        adtsProfile = profile;
    }

    /**
     * 编码一句录音，输出到 FileUtils.getDubbingAacPath(context, questionId, 录音文件名)
     *
     * @param wavPath 录音名（评测结果的 recordId），录音的 WAV 在 FileUtils.getRecordWavPath
     *
     * @return 输出文件路径，失败时 null
     */
    public static String transcodeToAac(Context context, String wavPath, String questionId) {
        // Only the name without extension is used, so "/x/abc.wav" reads dubbing/abc.wav and
        // writes dubbing/<questionId>/abc.aac.
        String name = FileUtils.getFileName(new File(wavPath));
        File out = new File(FileUtils.getDubbingAacPath(context, questionId, name));
        out.getParentFile().mkdirs();
        MediaCodec codec = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, (int) sampleRate, channelCount);
            // The encoder is always set to AAC-LC, which matches adtsProfile's default of 1.
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // encode closes both streams itself.
            encode(codec, new FileInputStream(FileUtils.getRecordWavPath(context, name)), new FileOutputStream(out));
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
    }

    private static void encode(MediaCodec codec, InputStream in, FileOutputStream out) throws IOException {
        try {
            in.skip(WAV_HEADER_SIZE);
            byte[] pcm = new byte[4096];
            boolean inputDone = false;
            long presentationUs = 0;
            // With the defaults: 16000 * 1 * 16 / 8 = 32000 bytes per second.
            int bytesPerSecond = (int) sampleRate * channelCount * bitsPerSample / 8;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer inBuffer = codec.getInputBuffer(inIndex);
                        // At most 4096 bytes are read, and never more than the input buffer has
                        // room for.
                        int len = in.read(pcm, 0, Math.min(pcm.length, inBuffer.remaining()));
                        if (len <= 0) {
                            // At the end of the file one empty buffer flagged end-of-stream is
                            // queued, and no more input follows.
                            codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            inBuffer.put(pcm, 0, len);
                            codec.queueInputBuffer(inIndex, 0, len, presentationUs, 0);
                            // The timestamp moves on by the length of the queued audio: 4096 bytes
                            // at 32000 bytes per second adds 128000 microseconds.
                            presentationUs += 1000000L * len / bytesPerSecond;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    // The codec-config buffer holds setup data rather than an audio frame; ADTS
                    // repeats that information in each header, so the buffer is not written.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
                        byte[] frame = new byte[info.size + 7];
                        writeAdtsHeader(frame, frame.length);
                        outBuffer.position(info.offset);
                        outBuffer.get(frame, 7, info.size);
                        out.write(frame);
                    }
                    // Every output buffer is released back to the codec, including skipped ones.
                    codec.releaseOutputBuffer(outIndex, false);
                    // The loop ends only when end-of-stream comes out of the encoder, after all
                    // frames are drained.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void writeAdtsHeader(byte[] frame, int length) {
        // Index 8 in SAMPLE_RATES is 16000, and a rate not in the table also falls back to it.
        int freqIndex = 8;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIndex = i;
            }
        }
        // 0xFFF sync word, MPEG-4, layer 0 and no CRC, which is why the header is 7 bytes.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) ((adtsProfile << 6) + (freqIndex << 2) + (channelCount >> 2));
        // The 13-bit frame length includes the 7 header bytes and is spread over bytes 3 to 5.
        frame[3] = (byte) (((channelCount & 3) << 6) + (length >> 11));
        frame[4] = (byte) ((length & 0x7FF) >> 3);
        // 0x1F here and 0xFC below set buffer fullness to 0x7FF and mark one raw data block per
        // frame.
        frame[5] = (byte) (((length & 7) << 5) + 0x1F);
        frame[6] = (byte) 0xFC;
    }
}

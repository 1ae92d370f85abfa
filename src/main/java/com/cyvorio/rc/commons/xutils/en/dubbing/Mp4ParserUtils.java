/*
 * Splits and merges MP4 files with MediaExtractor and MediaMuxer, copying encoded samples without
 * decoding them. splitVideoAudio writes the first video track and the first audio track each to
 * its own file. mergeAacRecords writes the video track, then builds one audio track from a base
 * audio file with each recording placed over its own time window. AacRecordInfo times are
 * milliseconds and are multiplied by 1000 because extractor and muxer times are microseconds.
 */
package com.cyvorio.rc.commons.xutils.en.dubbing;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 配音视频的拆分与合成（只搬运已编码的音视频帧，不重新编码）
 */
public class Mp4ParserUtils {

    /** 一句配音：AAC 文件和它在视频中的起止时间（毫秒） */
    public static class AacRecordInfo {
        public String filePath;
        public long startMs;
        public long endMs;
    }

    /**
     * Each sample read must fit into this 1 MB buffer.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /** 把视频文件拆成只有画面和只有声音的两个文件 */
    public static void splitVideoAudio(String srcPath, String videoOutPath, String audioOutPath) throws IOException {
        copyTrack(srcPath, "video/", videoOutPath);
        copyTrack(srcPath, "audio/", audioOutPath);
    }

    private static void copyTrack(String srcPath, String mimePrefix, String outPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            // selectTrack also selects the track, so only its samples are read afterwards.
            int track = selectTrack(extractor, mimePrefix);
            if (track < 0) {
                throw new IOException("no " + mimePrefix + " track in " + srcPath);
            }
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Tracks must be added before start, and stop must come after the last sample is
            // written.
            int outTrack = muxer.addTrack(extractor.getTrackFormat(track));
            muxer.start();
            // The range 0 to Long.MAX_VALUE with offset 0 copies the whole track with its original
            // timestamps.
            writeSamples(extractor, muxer, outTrack, 0, Long.MAX_VALUE, 0);
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /**
     * 合成配音视频：画面取自 videoPath；声音以配角音轨 partnerPath 为底（没有音轨时用 splitAudioPath），
     * 每句配音的时间段内换成该句的录音。
     */
    public static void mergeAacRecords(String partnerPath, String splitAudioPath, List<AacRecordInfo> records,
                                       String videoPath, String outPath) throws IOException {
        // A copy is sorted so the caller's list keeps its order; sorting by start lets the base
        // audio be read strictly forward.
        List<AacRecordInfo> sorted = new ArrayList<>(records);
        Collections.sort(sorted, new Comparator<AacRecordInfo>() {
            @Override
            public int compare(AacRecordInfo a, AacRecordInfo b) {
                return Long.compare(a.startMs, b.startMs);
            }
        });
        MediaExtractor video = new MediaExtractor();
        MediaExtractor base = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            video.setDataSource(videoPath);
            int videoTrack = selectTrack(video, "video/");
            base.setDataSource(partnerPath);
            int audioTrack = selectTrack(base, "audio/");
            // When the partner file has no audio track, the base is reopened on the split audio
            // file.
            if (audioTrack < 0) {
                base.release();
                base = new MediaExtractor();
                base.setDataSource(splitAudioPath);
                audioTrack = selectTrack(base, "audio/");
            }
            if (videoTrack < 0 || audioTrack < 0) {
                throw new IOException("missing track");
            }
            // Both tracks must be added before muxer.start.
            int outVideo = muxer.addTrack(video.getTrackFormat(videoTrack));
            int outAudio = muxer.addTrack(base.getTrackFormat(audioTrack));
            muxer.start();
            // All video samples are written before any audio, rather than interleaved.
            writeSamples(video, muxer, outVideo, 0, Long.MAX_VALUE, 0);

            long position = 0;
            for (AacRecordInfo record : sorted) {
                // A record from 2000 to 3500 ms gives start 2000000 and end 3500000 microseconds.
                long start = record.startMs * 1000;
                long end = record.endMs * 1000;
                // 配音前的底音，再跳过配音时段的底音
                writeSamples(base, muxer, outAudio, position, start, 0);
                MediaExtractor voice = new MediaExtractor();
                try {
                    voice.setDataSource(record.filePath);
                    selectTrack(voice, "audio/");
                    // The recording's own times start near 0, so its samples below end - start are
                    // written shifted by start: for the 1500 ms window above they land between
                    // 2000000 and 3500000, and anything longer in the recording is cut off.
                    writeSamples(voice, muxer, outAudio, 0, end - start, start);
                } finally {
                    voice.release();
                }
                // writeSamples stopped at the first base sample at or after start; this advances
                // past the base samples that fall before end, so they are dropped.
                skipSamples(base, end);
                position = end;
            }
            // After the last record, the rest of the base audio is copied to its end.
            writeSamples(base, muxer, outAudio, position, Long.MAX_VALUE, 0);
            muxer.stop();
        } finally {
            video.release();
            base.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix and selects it, or -1 when
     * there is none.
     */
    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /** 写出 [from, to) 时间内的帧，时间戳加上 offset（微秒） */
    private static void writeSamples(MediaExtractor extractor, MediaMuxer muxer, int track, long from, long to, long offset) {
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            long time = extractor.getSampleTime();
            // A negative time means the end of the stream; the sample at or past `to` is not
            // advanced over, so a later call starts with it.
            if (time < 0 || time >= to) {
                return;
            }
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                return;
            }
            // Samples before `from` are still read and advanced over, just not written.
            if (time >= from) {
                info.set(0, size, time + offset, extractor.getSampleFlags());
                muxer.writeSampleData(track, buffer, info);
            }
            extractor.advance();
        }
    }

    private static void skipSamples(MediaExtractor extractor, long to) {
        while (extractor.getSampleTime() >= 0 && extractor.getSampleTime() < to) {
            extractor.advance();
        }
    }
}

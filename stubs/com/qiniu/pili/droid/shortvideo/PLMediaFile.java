// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): a video file's size, frame rate, bit rate
// and rotation, read with Android's MediaMetadataRetriever and MediaExtractor (0 where they tell nothing).
package com.qiniu.pili.droid.shortvideo;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

public class PLMediaFile {
    private int width;
    private int height;
    private int frameRate;
    private int bitrate;
    private int rotation;

    public PLMediaFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            bitrate = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            // not a readable media file: all values stay 0
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    break;
                }
            }
        } catch (Exception e) {
            // no track tells the frame rate: it stays 0
        } finally {
            extractor.release();
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Video width. */
    public int getVideoWidth() {
        return width;
    }

    /** Video height. */
    public int getVideoHeight() {
        return height;
    }

    /** Frame rate. */
    public int getVideoFrameRate() {
        return frameRate;
    }

    /** Bit rate. */
    public int getVideoBitrate() {
        return bitrate;
    }

    /** Display rotation in degrees. */
    public int getVideoRotation() {
        return rotation;
    }
}

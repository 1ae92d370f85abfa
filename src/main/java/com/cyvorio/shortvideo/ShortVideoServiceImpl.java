/*
 * Base short-video service where subclasses name the video folder; getVideoSavePath creates that
 * folder if missing and returns its absolute path, even when creation fails.
 */
package com.cyvorio.shortvideo;

import java.io.File;

/**
 * 短视频服务：目录由应用给出，使用前建好
 */
public abstract class ShortVideoServiceImpl implements ShortVideoService {

    /** 应用的视频目录 */
    public abstract String getVideoDirPath();

    @Override
    public String getVideoSavePath() {
        File dir = new File(getVideoDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    @Override
    public void releaseAll() {
    }
}

/*
 * Builds the app's cache paths under a folder named by appDirName at the external storage root,
 * with subfolders for images, audio, video and dotread/audio. Cached audio files are named by the
 * MD5 of their URI. Temporary ones add a millisecond timestamp, and deleteTempAudioFiles removes
 * those temporaries while keeping the cached file.
 */
package com.cyvorio.rc.commons.xutils;

import android.os.Environment;

import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseFileUtils;

import java.io.File;

public class CommonDirContext {

    public static String appDirName = "cyvorio_rc";

    public static File getAppDir() {
        // Only builds the File object; nothing here checks that the folder exists.
        return new File(Environment.getExternalStorageDirectory(), appDirName);
    }

    /**
     * 获取图片缓存目录
     */
    public static File getImagesDir() {
        return BaseFileUtils.getSubDir(getAppDir(), "images");
    }

    /**
     * 获取音频缓存目录
     */
    public static File getAudioDir() {
        return BaseFileUtils.getSubDir(getAppDir(), "audio");
    }

    /**
     * 获取视频缓存目录
     */
    public static File getVideoDir() {
        return BaseFileUtils.getSubDir(getAppDir(), "video");
    }


    /**
     * 获取缓存音频文件
     */
    public static File getCachedAudioFile(String uri) {
        // The same URI always maps to the same name, so a second download of it lands on the
        // cached file.
        return new File(getDotreadAudioDir(), MD5Util.md5(uri) + ".mp3");
    }

    /**
     * 创建音频临时文件
     */
    public static File createTempAudioFile(String uri) {
        // Example: hash h at millis 1234 gives "h1234.mp3", which shares the h prefix that
        // deleteTempAudioFiles matches on.
        return new File(getDotreadAudioDir(), MD5Util.md5(uri) + System.currentTimeMillis() + ".mp3");
    }

    /**
     * 获取音频缓存目录（点读）
     */
    public static File getDotreadAudioDir() {
        return BaseFileUtils.getSubDir(getAppDir(), "dotread/audio");
    }

    /**
     * 删除音频临时文件
     */
    public static void deleteTempAudioFiles(String uri) {
        uri = MD5Util.md5(uri);
        File tmpFile = getDotreadAudioDir();
        // A missing folder, or one where listFiles returns null or an empty array, leaves nothing
        // to delete.
        if (!tmpFile.exists()) {
            return;
        }
        File[] files = tmpFile.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // Files created by createTempAudioFile end in ".mp3"; the cached file for the same URI
            // (hash + ".mp3") is kept.
            if (name.startsWith(uri) && name.endsWith(".mp3") && !name.equals(uri + ".mp3")) {
                file.delete();
            }
        }
    }

}

/*
 * Builds cache paths for audio in as_teacher/dotread/audio under external storage, naming each
 * file by the MD5 of its source URL. A URL maps to one stable file from getAudioFile and to any
 * number of timestamped files from getTempAudioFile; deleteTempFiles later removes the timestamped
 * ones and keeps the stable one. getAudioDir tries to create the folder on every call, so callers
 * need no setup step.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.utils;

import android.os.Environment;

import com.solsabex.framework.security.MD5Util;

import java.io.File;

public class DirContext {


    public static File getAudioFile(String audioUrl) {

        return new File(getAudioDir(), MD5Util.md5(audioUrl) + ".mp3");
    }

    /**
     * 获取带时间戳的音频文件
     */
    public static File getTempAudioFile(String audioUrl) {

        // Example: for hash H and clock value 1234 this yields H1234.mp3, while the stable name is
        // H.mp3.
        return new File(getAudioDir(), MD5Util.md5(audioUrl) + System.currentTimeMillis() + ".mp3");
    }

    public static File getAudioDir() {
        return ensureDir(getRootDir(), "dotread/audio");
    }

    public static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), "as_teacher");
    }

    private static File ensureDir(File parent, String name) {

        File f = new File(parent, name);
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }

        return f;
    }


    public static void deleteTempFiles(String audioUrl) {

        String filenamePart = MD5Util.md5(audioUrl);

        File dir = getAudioDir();
        if (!dir.exists()) {
            return;
        }

        File[] fs = dir.listFiles();
        if (fs == null || fs.length <= 0) {
            return;
        }


        for (File f : fs) {
            String name = f.getName();
            // Files from getTempAudioFile end in ".mp3"; the cached file for the same URL
            // (MD5 + ".mp3") is kept.
            if (name.startsWith(filenamePart) && name.endsWith(".mp3") && !name.equals(filenamePart + ".mp3")) {
                f.delete();
            }
        }

    }
}

/*
 * Decides whether a path names a video by matching its ending against a fixed list of extensions.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 按扩展名判断媒体文件类型
 */
public class MediaFile {

    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mov", ".avi", ".mkv", ".flv", ".wmv", ".m4v", ".webm"};

    public static boolean isVideoFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Locale.US keeps lowercasing the same across device languages, so "CLIP.MP4" matches
        // ".mp4"; null or empty paths have already returned false.
        String lower = path.toLowerCase(Locale.US);
        for (String ext : VIDEO_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}

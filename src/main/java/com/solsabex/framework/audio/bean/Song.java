/*
 * Holds an immutable, serializable audio source and chooses between its online address and its
 * local file. A local file that exists always wins; otherwise online songs fall back to the url.
 */
package com.solsabex.framework.audio.bean;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 一段音频：online 为 true 时播放 url，否则播放本地文件 localPath
 */
public class Song implements Serializable {

    private final boolean online;
    private final String url;
    private final String localPath;

    public Song(boolean online, String url, String localPath) {
        this.online = online;
        this.url = url;
        this.localPath = localPath;
    }

    public boolean isOnline() {
        return online;
    }

    public String getUrl() {
        return url;
    }

    public File getLocalFile() {
        // A null or empty path gives null instead of a File.
        return TextUtils.isEmpty(localPath) ? null : new File(localPath);
    }

    /** 播放的数据源：在线地址，或本地文件路径 */
    public String getDataSource() {
        File file = getLocalFile();
        // Example: online with an existing file plays the file, and online without it plays the
        // url. Offline with a localPath plays that path even if the file is missing, and offline
        // with an empty localPath returns the url.
        if (online && (file == null || !file.exists())) {
            return url;
        }
        return file == null ? url : file.getAbsolutePath();
    }
}

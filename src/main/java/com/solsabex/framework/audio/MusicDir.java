/*
 * Gives the music storage location: the platform's standard Music subdirectory name, resolved
 * through BaseFileUtils.getSubDir inside the framework's configured cache directory.
 */
package com.solsabex.framework.audio;

import android.os.Environment;

import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.utils.BaseFileUtils;

import java.io.File;

/**
 *
 * 存放音乐文件的目录
 *
 */
public class MusicDir {

    /**
     * 取得音乐目录
     * @return 保存音乐文件的目录
     */
    public static File getMusicDir() {
        return BaseFileUtils.getSubDir(FrameworkConfig.getInstance().getCacheDir(), Environment.DIRECTORY_MUSIC);
    }
}

/*
 * Builds the teacher app's cache folders and data-file paths under the shared base directory from
 * getAppDir. Folder getters create their folder on each call, so callers can write to the result
 * directly; file getters only build a path and create nothing.
 */
package com.cyvorio.rc.teacher.modules.utils;

import java.io.File;

/**
 * 教师端的缓存目录和文件，建在公共DirContext的目录之下
 */
public class DirContext extends com.cyvorio.rc.commons.xutils.DirContext {

    /**
     * parent下名为name的目录，不存在时创建
     */
    public static File getSubDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists() || !dir.isDirectory()) {
            // The result of mkdirs is not checked, and the same File is returned whether or not
            // the folder now exists.
            dir.mkdirs();
        }
        return dir;
    }

    public static void initDirs() {
        // Only these three folders are created up front; the gif folder is created the first time
        // getGifCacheDir is called.
        getImageDir();
        getRecordDir();
        getTmpDir();
    }

    public static File getImageDir() {
        return getSubDir(getAppDir(), "images");
    }

    public static File getGifCacheDir() {
        return getSubDir(getAppDir(), "gif");
    }

    public static File getRecordDir() {
        return getSubDir(getAppDir(), "record");
    }

    /**
     * 城市列表：启动时下载到这里，选择学校和省份时从这里读
     */
    public static File getCityListFile() {
        return new File(getAppDir(), "city_list.json");
    }

    /**
     * 旧版本的城市列表文件，启动时删除
     */
    public static File getLegacyCityListFile() {
        return new File(getAppDir(), "city.json");
    }

    /**
     * 国家平台的学校列表：下载和读取用同一个文件
     */
    public static File getNationalSchoolListFile() {
        return new File(getAppDir(), "national_school_list.json");
    }
}

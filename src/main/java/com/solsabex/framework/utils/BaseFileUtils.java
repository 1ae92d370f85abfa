/*
 * Resolves a named child of a directory and creates it, with any missing parents, when it does not
 * exist.
 */
package com.solsabex.framework.utils;

import java.io.File;

/**
 * 目录工具
 */
public class BaseFileUtils {

    /**
     * 父目录下的子目录, 不存在时创建
     */
    public static File getSubDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

/*
 * Resolves the app's file locations: a books folder in the Android internal files directory, and
 * gr, tmp, restore and download folders under getAppDir(), which ensureDir creates on demand.
 */
package com.cyvorio.rc.commons.xutils;

import com.solsabex.framework.utils.BaseApp;

import java.io.File;

public class DirContext extends CommonDirContext {
    public static File getBooksDir() {
        // Unlike the other folders, this one is not created here.
        return new File(BaseApp.getAppContext().getFilesDir(), "books");
    }

    public static File getGrDir() {
        return ensureDir(getAppDir(), "gr");
    }

    public static File getGrJsFile() {
        return new File(getGrDir(), "gr.js");
    }

    public static File getTmpDir() {
        return ensureDir(getAppDir(), "tmp");
    }

    public static File getRestoreDir() {
        return ensureDir(getAppDir(), "restore");
    }

    public static File getDownloadDir() {
        return ensureDir(getAppDir(), "download");
    }

    private static File ensureDir(File parentDir, String dirName) {
        File targetDir = new File(parentDir, dirName);
        if (!targetDir.exists() || !targetDir.isDirectory()) {
            // The File is returned whether or not mkdirs succeeds.
            targetDir.mkdirs();
        }
        return targetDir;
    }
}

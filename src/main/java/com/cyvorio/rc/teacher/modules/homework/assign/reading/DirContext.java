/*
 * Builds storage paths: a root folder on external storage with audio and tmp subfolders made on
 * demand, and a books folder in internal app storage that is returned without being created.
 */
package com.cyvorio.rc.teacher.modules.homework.assign.reading;

import android.os.Environment;

import com.solsabex.framework.utils.BaseApp;

import java.io.File;

public class DirContext {

    public static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), "cyvorio_rc");
    }

    public static File getAudioDir() {
        return getOrCreateDir(getRootDir(), "audio");
    }

    public static File getBooksDir() {
        return new File(BaseApp.getAppContext().getFilesDir(), "books");
    }

    public static File getTmpDir() {
        return getOrCreateDir(getRootDir(), "tmp");
    }

    /**
     * Returns the File even when mkdirs fails, so callers get no sign that the folder is missing.
     */
    private static File getOrCreateDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}

/*
 * Maps named app folders to directories under a fixed root on external storage and creates each
 * one on demand. Every getter goes through getDirByName, which joins the enum's folder name onto
 * getRootDir and passes the result to ensureDir.
 */
package com.cyvorio.fs.xutils;

import android.os.Environment;

import java.io.File;

public class FSDirContext {

    /**
     * Only builds the path. The root itself gets created as a parent when ensureDir calls mkdirs
     * on one of its subfolders.
     */
    public static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), "cyvorio_fs");
    }

    public static File getDirByName(DirName name) {
        File rootDir = getRootDir();
        return ensureDir(rootDir, name.getFolder());
    }

    /**
     * mkdirs also creates missing parents. Its result is not checked, so the returned File is the
     * same path whether or not creation succeeded.
     */
    public static File ensureDir(File rootDir, String dirName) {
        File file = new File(rootDir, dirName);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getImageDir() {
        return getDirByName(DirName.Image);
    }

    public static File getDownloadDir() {
        return getDirByName(DirName.DownLoad);
    }

    public static File getVideoDir() {
        return getDirByName(DirName.Video);
    }

    public static File getRecordDir() {
        return getDirByName(DirName.Record);
    }

    public static File getRestoreDir() {
        return getDirByName(DirName.Restore);
    }

    /**
     * Each constant carries its subfolder name under the root. For example, Image resolves to
     * cyvorio_fs/images on external storage.
     */
    enum DirName {
        Image("images"), Record("record"), RecordIm("recordIm"), Video("video"), Restore("restore"), Expression("expression"), DownLoad("downLoad"),
        ;
        private String folder;

        DirName(String folder) {
            this.folder = folder;
        }

        public String getFolder() {
            return folder;
        }
    }

}

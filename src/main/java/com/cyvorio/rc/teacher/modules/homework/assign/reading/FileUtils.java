/*
 * File helpers for downloaded material: paths derived from a URL's file name, recursive deletion,
 * size formatting, and unpacking of .zip archives or .bkc cartoon packages. Several helpers expect
 * names with an extension and an underscore-separated prefix such as abc_123.zip. unpackFile
 * relies on that prefix, through deleteFileWithDirs, to remove older unpacked folders after a
 * cartoon package is decoded. Unzipping checks every entry name so that nothing is written outside
 * the target folder.
 */
package com.cyvorio.rc.teacher.modules.homework.assign.reading;

import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils extends BaseFileUtils {

    public static final String separator = System.getProperty("file.separator");
    public static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Cuts at the first dot, so a.b.zip gives a; a name with no dot makes substring(0, -1) throw.
     */
    public static String getBaseName(File f) {
        String fileName = f.getName();
        if (!TextUtils.isEmpty(fileName)) {
            return fileName.substring(0, fileName.indexOf("."));
        }
        return fileName;
    }

    /*
   * 根据内存大小，用合适的单位进行描述
   * */
    public static String formatSize(long size) {
        String strSize = "";
        // #.0 always prints one decimal place, so exactly 1048576 gives 1.0 MB.
        DecimalFormat df = new DecimalFormat("#.0");
        // Integer division picks the largest unit with at least one whole step: 1536 / 1024 = 1,
        // so 1536 prints 1.5 KB, and 500 prints 500 bytes.
        if (size / (1024 * 1024 * 1024) > 0) {
            strSize = df.format(((double) size) / (1024 * 1024 * 1024)) + " GB";
        } else if (size / (1024 * 1024) > 0) {
            strSize = df.format(((double) size) / (1024 * 1024)) + " MB";
        } else if (size / 1024 > 0) {
            strSize = df.format(((double) size) / 1024) + " KB";
        } else {
            strSize = String.valueOf(size) + " bytes";
        }
        return strSize;
    }

    /**
     * 删除指定的文件
     *
     * @param fileName 文件名
     *
     * @return boolean
     */
    public static boolean deleteFile(String fileName) {
        // An empty name counts as already deleted.
        if (TextUtils.isEmpty(fileName)) {
            return true;
        }
        File file = new File(fileName);
        // 如果文件不存在，则返回true
        if (!file.exists()) {
            return true;
        }

        if (file.isFile()) {
            return file.delete();
        }

        // 如果不是文件，则返回false
        return false;
    }

    /**
     * With containDir the name needs a dot after its last slash and an underscore before that dot,
     * or the substring or strings[1] lookups throw.
     */
    public static boolean deleteFileWithDirs(String fileName, boolean containDir) {
        if (TextUtils.isEmpty(fileName)) {
            return true;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return true;
        }

        if (containDir) {
            // Example: /books/abc_123.bkc gives abc_123, split into abc and 123.
            String pre = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf("."));
            String[] strings = pre.split("_");
            if (file.isFile()) {
                boolean result = file.delete();
                File dir = file.getParentFile();
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // Removes sibling folders that share the first part but not the second, so
                    // abc_099 is deleted while abc_123 stays.
                    if (files[i].isDirectory() && files[i].getName().contains(strings[0]) && !files[i].getName().contains(strings[1])) {
                        LogUtil.d("zhangsan", "dir = " + files[i].getAbsolutePath());
                        FileUtils.deleteDir(files[i].getAbsolutePath());
                    }
                }
                // Reports only whether the file itself was deleted; folder removals don't affect
                // it.
                return result;
            }
            return false;
        } else {
            return deleteFile(fileName);
        }
    }

    /**
     * Empties path, then deletes it; for a plain file clearDirectory returns false and the delete
     * still removes the file. Exceptions are printed and swallowed.
     */
    public static void deleteDir(String path) {
        try {
            clearDirectory(path);
            String filePath = path.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if at least one subfolder was removed; a folder holding only files gives
     * false even after they are deleted.
     */
    public static boolean clearDirectory(String path) {
        File tmp = new File(path);
        if (!tmp.exists()) {
            return false;
        } else {
            if (!tmp.isDirectory()) {
                return false;
            } else {
                String[] filelist = tmp.list();
                boolean hasDelete = false;
                for (int i = 0; i < filelist.length; i++) {
                    File delfile = null;
                    if (path.endsWith(File.separator)) {
                        delfile = new File(path + filelist[i]);
                    } else {
                        delfile = new File(path + File.separator + filelist[i]);
                    }
                    if (delfile.isFile()) {
                        delfile.delete();
                    }
                    if (delfile.isDirectory()) {
                        // Subfolders are cleared recursively, then deleteDir removes the emptied
                        // folder.
                        clearDirectory(path + "/" + filelist[i]);
                        deleteDir(path + "/" + filelist[i]);
                        hasDelete = true;
                    }
                }
                return hasDelete;
            }
        }
    }

    /**
     * 解压文件
     *
     * @param zipFile ZIP压缩包
     * @param folder  输出的文件夹
     */
    public static boolean unzip(String zipFile, String folder) {
        boolean result = false;
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            // mkdir creates only the last level, so the parent of folder must already exist.
            folderFile.mkdir();
        }
        ZipInputStream inZip = null;


        try {
            inZip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry = null;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folderChild = zipEntryTarget(folder, szName);
                    folderChild.mkdirs();
                } else {
                    File file = zipEntryTarget(folder, szName);
                    // No parent folders are made for file entries, so a file unpacks only if its
                    // folder already exists or came from an earlier directory entry; otherwise the
                    // exception makes unzip return false.
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
            // Reached only when all entries are written; files from a failed run stay in folder.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * The canonical entry path must equal folder or lie under it, so a name such as ../x fails
     * with an IOException and unzip returns false.
     */
    private static File zipEntryTarget(String dir, String name) throws IOException {
        File file = new File(dir + File.separator + name);
        String base = new File(dir).getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Zip entry outside of target dir: " + name);
        }
        return file;
    }

    public static boolean unpackFile(File file, String fileOut) {
        // The type includes the dot, e.g. abc_123.zip gives .zip; a path with no dot makes
        // substring(-1) throw.
        String type = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
        boolean result;
        if (".zip".equals(type)) {
            result = unzip(file.getAbsolutePath(), fileOut);
            // unzip never deletes the archive, so when the file existed beforehand the unzip
            // result is returned here.
            if (file.exists()) {
                return result;
            }
        } else if (".bkc".equals(type)) {
            result = CartoonUtils.decodeCartoon(file, new File(fileOut));
            if (result) {
                // After a successful decode the package file and older unpacked folders with the
                // same prefix are removed.
                deleteFileWithDirs(file.getAbsolutePath(), true);
                return result;
            }
        }
        // Any other extension, or a failed .bkc decode, gives false.
        return false;
    }

    public static String[] splitNameParts(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (name.contains(".")) {
            int index = name.lastIndexOf(".");
            name = name.substring(0, index);
            return name.substring(name.lastIndexOf("/") + 1).split("_");
        }
        return null;
    }

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static String getCachedFilePath(String url) {
        String name = getFileName(url);
        return new File(DirContext.getBooksDir(), name).getAbsolutePath();
    }

    /**
     * Needs a dot in the file name; abc_123.bkc maps to the books folder plus abc_123.
     */
    public static String getCachedDirPath(String url) {
        String name = getFileName(url);
        name = name.substring(0, name.lastIndexOf("."));
        return new File(DirContext.getBooksDir(), name).getAbsolutePath();
    }

    public static String getAudioFilePath(String url) {
        String name = getFileName(url);
        return new File(DirContext.getAudioDir(), name).getAbsolutePath();
    }

    /**
     * Replaces the extension with .tmp, so a_1.mp3 becomes a_1.tmp in the audio folder.
     */
    public static String getAudioTmpPath(String url) {
        String name = getFileName(url);
        name = name.substring(0, name.lastIndexOf("."));
        return new File(DirContext.getAudioDir(), name + ".tmp").getAbsolutePath();
    }
}

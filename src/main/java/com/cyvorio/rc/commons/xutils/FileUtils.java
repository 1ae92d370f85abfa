/*
 * Builds the app's local file paths and does small file chores: cache, download, dubbing and
 * recording paths, recursive delete, stream copy, screenshot saving and a checked package
 * download. The URL helpers all go through getFileNameFromUrl, which drops the query string and
 * keeps the last path segment, and parseNameParts then splits that name at its last dot. Each path
 * getter creates its base directory (res_cache, download, dubbing or record) as a side effect, but
 * not deeper folders. downloadAndVerify writes to a temp file and moves it into place only after
 * its checks pass.
 */
package com.cyvorio.rc.commons.xutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 文件工具：网络资源在本地的缓存路径、配音与录音文件路径、读写复制删除等
 */
public class FileUtils {

    /** 下载进度 */
    public interface ProgressListener {
        void onProgress(int downloaded, int total);
    }

    // ---------------- 网络资源的本地路径 ----------------

    private static File getCacheDir() {
        // The mkdirs result is ignored, so a directory that cannot be created only shows up as a
        // failure when a file inside it is written.
        File dir = new File(BaseApp.getAppContext().getCacheDir(), "res_cache");
        dir.mkdirs();
        return dir;
    }

    /** 文件名：地址的 MD5 加上原扩展名，同一地址总是同一文件 */
    public static String getCacheFilePath(String url) {
        String ext = parseNameParts(url)[1];
        String name = MD5Util.md5(url) + (TextUtils.isEmpty(ext) ? "" : "." + ext);
        return new File(getCacheDir(), name).getAbsolutePath();
    }

    /** 下载中的临时文件，下载完成后改名为 getCacheFilePath */
    public static String getCacheTempFilePath(String url) {
        return getCacheFilePath(url) + ".tmp";
    }

    private static File getDownloadDir() {
        File dir = new File(BaseApp.getAppContext().getFilesDir(), "download");
        dir.mkdirs();
        return dir;
    }

    /** 下载文件保存的位置 */
    public static String getDownloadFilePath(String url) {
        // Only the last segment is used, so two URLs that end in the same name share one download
        // file.
        return new File(getDownloadDir(), getFileNameFromUrl(url)).getAbsolutePath();
    }

    /** 下载的压缩包解开后的目录 */
    public static String getDownloadFilePathWithoutExt(String url) {
        // For example ".../pack.zip" maps to the directory download/pack.
        return new File(getDownloadDir(), parseNameParts(url)[0]).getAbsolutePath();
    }

    /** 地址最后一段 */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        // The query is cut first so that a slash inside it is not taken as a path separator; with
        // no slash at all, lastIndexOf gives -1 and the whole string is returned.
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** 文件名拆成 {主名, 扩展名}，没有扩展名时扩展名为 "" */
    public static String[] parseNameParts(String url) {
        String name = getFileNameFromUrl(url);
        // Only the last dot splits: "a.tar.gz" gives {"a.tar", "gz"}, "name." gives an empty
        // extension and ".nomedia" gives {"", "nomedia"}.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return new String[]{name, ""};
        }
        return new String[]{name.substring(0, dot), name.substring(dot + 1)};
    }

    /** 不含扩展名的文件名 */
    public static String getFileName(File file) {
        return parseNameParts(file.getName())[0];
    }

    // ---------------- 配音、录音 ----------------

    /** 配音作业的临时目录，以 / 结尾：即配音素材目录（预览从这里读下载的视频和拆出的声音） */
    public static String getCacheDirPath(Context context) {
        // This is the dubbing directory itself, so clearCacheFiles removes all dubbing material,
        // including the AAC and WAV files that are stored under it.
        return getDubbingDir(context);
    }

    public static void clearCacheFiles(Context context) {
        // The directory itself is deleted too; the next getDubbingDir call creates it again.
        deleteDir(new File(getCacheDirPath(context)));
    }

    /** 配音素材目录，以 / 结尾 */
    public static String getDubbingDir(Context context) {
        File dir = new File(context.getFilesDir(), "dubbing");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String getDubbingFilePath(Context context, String relativePath) {
        return getDubbingDir(context) + relativePath;
    }

    /** 配音素材（视频、背景音）下载后的文件 */
    public static String getDubbingFile(Context context, String url) {
        return getDubbingDir(context) + getFileNameFromUrl(url);
    }

    /** 替换了原声后的配音视频 */
    public static String getReplaceDubbingFile(Context context, String url) {
        return getDubbingDir(context) + "replace_" + getFileNameFromUrl(url);
    }

    /** 一句配音的 AAC 文件 */
    public static String getDubbingAacPath(Context context, String questionId, String name) {
        // Only the dubbing directory is created here; the questionId folder must be made by the
        // caller, as Wav2acc.transcodeToAac does with getParentFile().mkdirs().
        return getDubbingDir(context) + questionId + "/" + name + ".aac";
    }

    /** 一句配音的录音（WAV） */
    public static String getRecordWavPath(Context context, String name) {
        return getDubbingDir(context) + name + ".wav";
    }

    /** 口语评测的录音文件 */
    public static String getRecordFilePath(Context context, String name) {
        File dir = new File(context.getFilesDir(), "record");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    // ---------------- 目录与删除 ----------------

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean createDir(File dir) {
        return dir.exists() || dir.mkdirs();
    }

    /** 删除文件或整个目录 */
    public static void deleteFile(String path) {
        if (path != null) {
            deleteDir(new File(path));
        }
    }

    /**
     * Children are removed before their parent because File.delete fails on a non-empty directory;
     * for a plain file listFiles returns null and the loop is skipped, and delete failures are
     * ignored.
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /** 删除目录下名字含有 part 的文件 */
    public static void deleteFilesContaining(File dir, String part) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The test is a case-sensitive substring match on the name, and a matching directory
            // is removed with everything in it.
            if (file.getName().contains(part)) {
                deleteDir(file);
            }
        }
    }

    /** 如 1.5MB、20.0KB */
    public static String formatFileSize(int size) {
        // 1572864 gives "1.5MB" and 20480 gives "20.0KB"; anything under 1 MB is shown in KB, e.g.
        // 512 as "0.5KB", and Locale.US keeps the dot as the decimal mark.
        if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fKB", size / 1024f);
    }

    // ---------------- 读写 ----------------

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; callers such as writeToFile close them.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    /** 把流写入文件（覆盖），并关闭流 */
    public static void writeToFile(InputStream in, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            copyStream(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /** 按编码读出整个文件 */
    public static String b(File file, String charset) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // The whole file is held in memory before it is decoded with the given charset.
            return new String(readBytes(in), charset);
        } finally {
            in.close();
        }
    }

    /** 保存截图为 PNG，返回路径；失败返回 null */
    public static String saveScreenshot(Bitmap bitmap) {
        // The timestamp keeps each screenshot under its own name in the app cache directory.
        File file = new File(BaseApp.getAppContext().getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 下载安装包：先下到 tempPath，校验 MD5（给出时）和包名（给出时），
     * 通过后移到 targetDir（为空时 savePath）下的 fileName。
     *
     * @return 下载的字节数
     */
    public static int downloadAndVerify(String url, String savePath, String fileName, String tempPath, String md5,
                                        String targetDir, String packageName, ProgressListener listener) throws IOException {
        File temp = new File(tempPath);
        // The parent directory must exist before FileOutputStream can open the temp file.
        temp.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getContentLength is -1 when the server sends no length, and the listener then receives
        // total -1.
        int total = connection.getContentLength();
        int downloaded = 0;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            // Progress is reported after each chunk of up to 8192 bytes, with the running total.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downloaded += len;
                if (listener != null) {
                    listener.onProgress(downloaded, total);
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
        // The MD5 check is case-insensitive and runs only when md5 is given; on a mismatch the
        // temp file is deleted and an IOException is thrown, so nothing reaches the target.
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(MD5Util.md5File(temp.getAbsolutePath()))) {
            temp.delete();
            throw new IOException("md5 mismatch: " + url);
        }
        if (!TextUtils.isEmpty(packageName)) {
            // getPackageArchiveInfo parses the downloaded archive and gives null when it is not a
            // readable package.
            PackageInfo info = BaseApp.getAppContext().getPackageManager().getPackageArchiveInfo(temp.getAbsolutePath(), 0);
            if (info == null || !packageName.equals(info.packageName)) {
                temp.delete();
                throw new IOException("package mismatch: " + url);
            }
        }
        File dir = new File(TextUtils.isEmpty(targetDir) ? savePath : targetDir);
        dir.mkdirs();
        File target = new File(dir, fileName);
        // An existing target is deleted first because renameTo may fail when the destination
        // exists; renameTo also only moves within one filesystem, so the temp path and the target
        // directory must share storage.
        target.delete();
        if (!temp.renameTo(target)) {
            throw new IOException("cannot move to " + target);
        }
        // The count is the bytes actually read, not the server's content length.
        return downloaded;
    }
}

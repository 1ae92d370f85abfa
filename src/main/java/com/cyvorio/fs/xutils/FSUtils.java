/*
 * Static helpers for storage and microphone checks, install channel lookup, keyboard hiding, small
 * restore files, ID generation, duration and size formatting, and recursive deletion. Restore
 * files live in FSDirContext.getRestoreDir() and are named by the MD5 of a key plus a suffix.
 * Saving, reading or deleting with the same key and suffix therefore reaches the same file. The
 * only shared state is the cached channel.
 */
package com.cyvorio.fs.xutils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.rc.commons.services.SecurityService;
import com.cyvorio.rc.commons.xutils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.UUID;

public class FSUtils {

    /**
     * 判断外部存储空间是否可读写
     */
    public static boolean isExternalStorageMounted() {
        String externalState = Environment.getExternalStorageState();
        // Only fully mounted storage counts. MEDIA_MOUNTED_READ_ONLY and every other state return
        // false.
        if (externalState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否有录音权限
     *
     * @param context （未使用）
     * @return boolean
     */
    public static boolean canRecordAudio(Context context) {

        // Probes the microphone by actually starting a 44.1 kHz stereo 16-bit recording. If the
        // state is not RECORDSTATE_RECORDING afterward, access counts as denied. The record is
        // released on both paths so that the microphone is not held.
        final int SAMPLE_RATE = 44100;
        final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
        final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
        final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE,CHANNEL_CONFIG, AUDIO_FORMAT);
        int audioSource = MediaRecorder.AudioSource.MIC;

        AudioRecord record;
        record = new AudioRecord(audioSource, SAMPLE_RATE, CHANNEL_CONFIG,
                AUDIO_FORMAT, BUFFER_SIZE);
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            return false;
        } else {
            record.stop();
            record.release();
            return true;
        }
    }

    /**
     * 获取设备标识，使用当前用户id
     *
     * @return 用户id
     */
    public static String getDeviceInfo() {
        return Utils.getCurrentUserId();
    }

    private static String channel;

    /**
     * 获取安装包的渠道号
     *
     * @return
     */
    public static String getChannel() {
        // Only a non-empty channel is cached. The "cyvorio" fallback is not stored, so the lookup
        // runs again on the next call.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        // The channel comes from a service that the application context looks up by a custom name.
        // When there is no such service, the default is returned.
        SecurityService securityService =
                (SecurityService) BaseApp.getAppContext().getSystemService("com.cyvorio.security");
        if (securityService == null) {
            return "cyvorio";
        }
        channel = securityService.getChannel(BaseApp.getAppContext());
        if(TextUtils.isEmpty(channel)) {
            return "cyvorio";
        }
        return channel;

    }

    /**
     * 隐藏键盘
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hiding is skipped only when softInputMode equals SOFT_INPUT_STATE_HIDDEN exactly, so a
        // mode that adds adjust flags to that state does not match. A focused view is required
        // because its window token names the window whose keyboard is hidden.
        boolean result = activity.getWindow().getAttributes().softInputMode
                == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        if (!result && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 写入恢复文件
     *
     * @param name
     * @param content
     * @return 写入是否成功
     */
    public static boolean saveRestoreData(String name, String content) {
        return saveRestoreFile(name, ".restore", content);
    }

    /**
     * 读取存储文件
     *
     * @param name
     * @return
     */
    public static String readRestoreData(String name) {
        return readRestoreFile(name, ".restore");
    }

    /**
     * 删除恢复文件
     *
     * @param name
     */
    public static void deleteRestoreData(String name) {
        deleteRestoreFile(name, ".restore");
    }

    /**
     * 删除恢复文件
     *
     * @param name
     * @param sufix
     */
    public static void deleteRestoreFile(String name, String sufix) {

        File dir = FSDirContext.getRestoreDir();

        // An empty suffix falls back to ".restore", the same default that the other restore
        // methods use.
        File file = new File(dir,
                MD5Util.md5(name) + (TextUtils.isEmpty(sufix) ? ".restore" : sufix));
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * 写入文件
     *
     * @param name
     * @param sufix
     * @param content
     * @return 写入是否成功
     */
    public static boolean saveRestoreFile(String name, String sufix, String content) {

        File dir = FSDirContext.getRestoreDir();

        File file = new File(dir,
                MD5Util.md5(name) + (TextUtils.isEmpty(sufix) ? ".restore" : sufix));
        // Any old file is removed first and the content is written with append off, so each save
        // replaces the previous content.
        if (file.exists()) {
            file.delete();
        }

        FileUtils.writeFile(file, content, false);

        return true;
    }

    /**
     * 读取存储文件
     *
     * @param name
     * @param sufix
     * @return
     */
    public static String readRestoreFile(String name, String sufix) {

        if (TextUtils.isEmpty(sufix)) {
            sufix = ".restore";
        }

        File dir = FSDirContext.getRestoreDir();
        if (dir != null && dir.exists()) {

            // The file is found by scanning the listing for the hashed name. Returns null when the
            // directory cannot be listed, "" when the directory is missing or no file matches, and
            // otherwise the file's text read as UTF-8.
            File[] files = dir.listFiles();

            if (files == null) {
                return null;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].exists() && TextUtils.equals(files[i].getName(), MD5Util.md5(name) + sufix)) {
                    return FileUtils.readFile(files[i], "utf-8");
                }
            }
        }

        return "";
    }

    /**
     * 生成一个UUID
     *
     * @return
     */
    public static String generateUuid() {

        // Removing the hyphens leaves 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }


    /**
     * Formats milliseconds as minutes, seconds and hundredths. For 75430: totalSeconds is 75,
     * minute 1, second 15 and hundredths 7543 % 100 = 43, giving 01'15"43. Under a minute, the
     * minute part is dropped, so 5230 gives 05"23.
     */
    public static String formatDuration(long duration) {
        NumberFormat format = new DecimalFormat("00");
        long totalSeconds = duration / 1000;
        int minute = (int) (totalSeconds / 60);

        String result = "";
        if (minute > 0) {
            result += format.format(minute) + "'";
        }
        int second = (int) (totalSeconds % 60);
        int mSeconds = (int) (duration / 10 % 100);
        result += format.format(second) + "\"" + format.format(mSeconds);

        return result;
    }

    /**
     * Deletes files directly and empties and removes each subdirectory through deleteDirectory.
     * Returns false for a missing path or a non-directory. Otherwise it returns true only if a
     * subdirectory was found, so a directory holding only files gives false.
     */
    public static boolean deleteDirectoryContents(String path) {
        File dir = new File(path);
        if (!dir.exists()) {// 判断目录是否存在
            return false;
        }
        if (!dir.isDirectory()) { // 判断是否为目录
            return false;
        }
        boolean flag = false;
        String[] tempList = dir.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) { // 遍历文件夹所有文件
            // Avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) { // 文件夹路径最后含有分隔符
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete(); // 如果是文件，直接删除
            }
            if (temp.isDirectory()) {
                deleteDirectoryContents(path + "/" + tempList[i]);// 递归删除文件夹
                deleteDirectory(path + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Empties the directory and then deletes the directory itself. For a plain file, the emptying
     * returns early and the file is deleted directly. Exceptions are logged, not rethrown.
     */
    public static void deleteDirectory(String path) {
        try {
            deleteDirectoryContents(path);
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     */
    public static boolean deleteFile(String filePath) {
        // An empty path or a missing file counts as success, since there is nothing to delete. A
        // directory is never deleted here and gives false.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Uses 1024-based whole units with truncation: 1536 bytes gives "1 KB" and 3221225472 gives "3
     * GB". Anything under 1024 bytes, including 0, shows as "1KB".
     */
    public static String formatFileSize(long filesize) {
        long gb = filesize / (1024 * 1024 * 1024);
        if (gb > 0) {
            return String.valueOf(gb)+" GB";
        }
        long mb = filesize / (1024 * 1024);
        if (mb > 0) {
            return String.valueOf(mb)+" MB";
        }
        long kb = filesize / 1024;
        return kb > 0 ? String.valueOf(kb)+" KB" : "1KB";

    }
}

/*
 * Reads and writes whole text files in one call, reporting IO failure through the return value
 * instead of an exception, and closes streams in finally with close errors ignored.
 */
package com.solsabex.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本文件读写
 */
public class FileUtils extends BaseFileUtils {

    /**
     * 写入文本(UTF-8), append为true时追加
     */
    public static boolean writeFile(File file, String content, boolean append) {
        File parent = file.getParentFile();
        // Missing parent directories are created so FileOutputStream can open a file in a new
        // directory.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 按编码读出全部文本, 失败为null
     */
    public static String readFile(File file, String charset) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // The file is read fully into memory before decoding; an unsupported charset name
            // throws an IOException subtype, which also ends in null.
            return bytes.toString(charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}

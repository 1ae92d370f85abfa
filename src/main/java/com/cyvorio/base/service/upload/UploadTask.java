/*
 * Describes one local file to upload, with its type, its path and a numeric id. Ids come from a
 * counter shared by all tasks; getId and getTaskId both return it.
 */
package com.cyvorio.base.service.upload;

/**
 * 一个上传：类型（1 图片，2 音视频，0 其它）与本地路径（a、path、filePath 创建时同值）
 */
public class UploadTask {

    private static int nextId = 1;

    public final int type;
    public final String a;
    /** 上传服务读的路径；上传前可改写（如换成压缩后的文件），a、filePath 仍是创建时的路径 */
    public String path;
    public final String filePath;
    private final int id;

    public UploadTask(int type, String path) {
        this.type = type;
        this.a = path;
        this.path = path;
        this.filePath = path;
        synchronized (UploadTask.class) {
            // Locking on the class makes the read and the increment one step across threads, so
            // each task gets a distinct id; the first is 1.
            this.id = nextId++;
        }
    }

    public int getType() {
        return type;
    }

    /** 本地路径 */
    public String b() {
        return path;
    }

    public int getId() {
        return id;
    }

    public int getTaskId() {
        return id;
    }
}

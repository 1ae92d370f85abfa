package com.cyvorio.base.service.upload;

/**
 * 一个上传：类型（1 图片，2 音视频，0 其它）与本地路径（a、path、filePath 同值）
 */
public class UploadTask {

    private static int nextId = 1;

    public final int type;
    public final String a;
    public final String path;
    public final String filePath;
    private final int id;

    public UploadTask(int type, String path) {
        this.type = type;
        this.a = path;
        this.path = path;
        this.filePath = path;
        synchronized (UploadTask.class) {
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

/*
 * Each short-named callback forwards through one or more longer synonyms to an empty final method,
 * so an implementer may override any link. Overriding a link stops calls to the links after it.
 * Example: a(task, url) calls onUploadComplete, which calls onUploadSuccess.
 */
package com.cyvorio.base.service.upload;

/**
 * 上传事件，在主线程回调。覆盖同义方法中的一个即可。
 */
public interface UploadListener {

    default void a(UploadTask task) {
        onUploadStarted(task);
    }

    default void onUploadStarted(UploadTask task) {
        onUploadStart(task);
    }

    default void onUploadStart(UploadTask task) {
    }

    /** progress 为 0 到 1 */
    default void a(UploadTask task, double progress) {
        // BaseUploadService calls this once per read of up to 8192 bytes of the file.
        onUploadProgress(task, progress);
    }

    default void onUploadProgress(UploadTask task, double progress) {
    }

    /** url 为上传后的地址 */
    default void a(UploadTask task, String url) {
        onUploadComplete(task, url);
    }

    default void onUploadComplete(UploadTask task, String url) {
        onUploadSuccess(task, url);
    }

    default void onUploadSuccess(UploadTask task, String url) {
    }

    /** 上传失败 */
    default void a(UploadTask task, int errorCode, String msg, String key) {
        // The key argument receives the task's file path from BaseUploadService and
        // QNUploadServiceImpl.
        onUploadError(task, errorCode, msg, key);
    }

    default void onUploadError(UploadTask task, int errorCode, String msg, String key) {
        onUploadFailed(task, errorCode, msg, key);
    }

    default void onUploadFailed(UploadTask task, int errorCode, String msg, String key) {
        onUploadServiceError(task, errorCode, msg, key);
    }

    default void onUploadServiceError(UploadTask task, int errorCode, String msg, String key) {
    }

    /** 失败后重试 */
    default void b(UploadTask task, int errorCode, String msg, String key) {
        // QNUploadServiceImpl calls this when the first token request fails, before it tries the
        // backup URL.
        onRetry(task, errorCode, msg, key);
    }

    default void onRetry(UploadTask task, int errorCode, String msg, String key) {
        onUploadRetry(task, errorCode, msg, key);
    }

    default void onUploadRetry(UploadTask task, int errorCode, String msg, String key) {
    }
}

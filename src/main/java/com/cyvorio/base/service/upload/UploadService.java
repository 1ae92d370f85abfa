/*
 * Contract for an upload service: callers submit an UploadTask with a listener, cancel it later by
 * the task's id, and call release when they are done.
 */
package com.cyvorio.base.service.upload;

import com.solsabex.framework.service.BaseService;

/**
 * 上传服务：upload 上传，cancel 取消，release 取消未完成的上传
 */
public interface UploadService extends BaseService {

    void upload(UploadTask task, UploadListener listener);

    /** 取消还未开始的上传 */
    void cancel(int taskId);

    void release();
}

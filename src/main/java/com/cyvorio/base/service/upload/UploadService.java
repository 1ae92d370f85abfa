package com.cyvorio.base.service.upload;

import com.solsabex.framework.service.BaseService;

/**
 * 上传服务：upload、startUpload 与 a 同义，cancel 与 cancelUpload 同义，release 与 c 同义（取消未完成的上传）
 */
public interface UploadService extends BaseService {

    void upload(UploadTask task, UploadListener listener);

    void startUpload(UploadTask task, UploadListener listener);

    void a(UploadTask task, UploadListener listener);

    /** 取消还未开始的上传 */
    void cancel(int taskId);

    void cancelUpload(int taskId);

    void release();

    void c();
}

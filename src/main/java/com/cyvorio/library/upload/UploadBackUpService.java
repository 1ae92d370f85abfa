/*
 * Uploads one file through one service and, in some modes, falls back to a second service. An
 * integer mode set in the constructor decides which of the two services are kept, and upload uses
 * the same mode to pick one of four private paths. Modes 1 and 2 try one service first. If it
 * fails, they report the failed service to the optional OnStaticListener and upload the same path
 * through the other service. Mode 3, mode 4 and any other value use a single service with no
 * fallback. Each path wraps the caller's listener and passes on start, complete and error
 * callbacks, but drops progress and retry callbacks.
 */
package com.cyvorio.library.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.service.upload.QNUploadServiceImpl;
import com.cyvorio.base.service.upload.UCUploadServiceImpl;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;

/**
 * 上传备用方案
 * 使用说明：
 * 初始化传入上传模式，优先上传方式失败后使用备用上传方式
 * 调用upload方法传入文件路径、callback
 *
 */
public class UploadBackUpService {
    private final String TAG ="uploadBackup";
    /**
     * Either field can stay null when the mode does not keep that service, so every upload path
     * checks for null and reports an error instead of calling it.
     */
    private UploadService uFileService,qiniuService;
    /**
     * Mode 1 is qiniu then uFile, mode 2 is uFile then qiniu, mode 3 is qiniu only, and mode 4 or
     * any other value is uFile only.
     */
    private int mode = 0;

    /**
     * Cases 1 and 2 share one branch through fall-through, so both keep the two services. Mode 3,
     * for example, keeps only qiniuService and leaves uFileService null even when a uFile service
     * was passed in.
     */
    public UploadBackUpService(int mode, QNUploadServiceImpl qiniuService, UCUploadServiceImpl uFileService) {
        this.mode = mode;
        switch (this.mode){
            //qiniu 失败 进行ufile
            case 1:
                //ufile 失败 进行qiniu
            case 2:
                this.qiniuService = qiniuService;
                this.uFileService = uFileService;
                break;
            case 3:
                this.qiniuService = qiniuService;
                break;
            case 4:
                this.uFileService = uFileService;
                break;
            // Unknown modes keep uFile, which matches the default branch in upload.
            default:
                this.uFileService = uFileService;
        }
    }

    /**
     * 上传接口
     *
     * @param filePath
     * @param listener
     * @param onStatic
     */
    public void upload(String filePath, @NonNull UploadListener listener, @Nullable OnStaticListener onStatic) {
        // The mode fixed at construction picks the path here. onStatic only reaches the two
        // fallback modes, 1 and 2, and is ignored by the others.
        switch (mode) {
            case 1:
                uploadQiniuFirst(filePath, listener, onStatic);
                break;
            case 2:
                uploadUFileFirst(filePath, listener, onStatic);
                break;
            case 3:
                uploadByQiniu(filePath, listener);
                break;
            case 4:
                uploadByUFile(filePath, listener);
                break;
            default:
                uploadByUFile(filePath,listener);
        }
    }

    /**
     * This is the single-service path for mode 4 and any unknown mode. Each call builds a new
     * UploadTask from 1 and the given path.
     */
    private void uploadByUFile(String filePath, UploadListener listener) {
        if (uFileService != null) {
            uFileService.upload(new UploadTask(1, filePath)
                    , new UploadListener() {
                        @Override
                        public void onUploadStarted(UploadTask uploadTask) {
                            LogUtil.e(TAG, "方案4，uFile start");
                            listener.onUploadStarted(uploadTask);
                        }

                        // Progress is not passed on, so callers of this class never receive
                        // onUploadProgress from any path.
                        @Override
                        public void onUploadProgress(UploadTask uploadTask, double v) {

                        }

                        @Override
                        public void onUploadComplete(UploadTask uploadTask, String s) {
                            LogUtil.e(TAG, "方案4，uFile complete");
                            listener.onUploadComplete(uploadTask, s);
                        }

                        @Override
                        public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
                            LogUtil.e(TAG, "方案4，uFile fail,reason:"+s+","+s1);
                            listener.onUploadError(uploadTask, i, s, s1);
                        }

                        // Retry notices from the service are swallowed here, and only the final
                        // error reaches the caller.
                        @Override
                        public void onRetry(UploadTask uploadTask, int i, String s, String s1) {

                        }
                    });
        } else {
            LogUtil.e(TAG, "方案4，uFile未初始化");
            // With no service, the caller still gets onUploadError, with a null task and code 0,
            // so its listener must accept a null UploadTask.
            listener.onUploadError(null, 0, "方案4，uFile未初始化", "");
        }
    }

    /**
     * This is the single-service path for mode 3, the mirror of uploadByUFile with the qiniu
     * service.
     */
    private void uploadByQiniu(String filePath, UploadListener listener) {
        if (qiniuService != null) {
            qiniuService.upload(new UploadTask(1, filePath)
                    , new UploadListener() {
                        @Override
                        public void onUploadStarted(UploadTask uploadTask) {
                            LogUtil.e(TAG, "方案3，qiniu start");
                            listener.onUploadStarted(uploadTask);
                        }

                        @Override
                        public void onUploadProgress(UploadTask uploadTask, double v) {

                        }

                        @Override
                        public void onUploadComplete(UploadTask uploadTask, String s) {
                            LogUtil.e(TAG, "方案3，qiniu complete");
                            listener.onUploadComplete(uploadTask, s);
                        }

                        @Override
                        public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
                            LogUtil.e(TAG, "方案3，qiniu fail,reason:"+s+","+s1);
                            listener.onUploadError(uploadTask, i, s, s1);
                        }

                        @Override
                        public void onRetry(UploadTask uploadTask, int i, String s, String s1) {

                        }
                    });
        } else {
            LogUtil.e(TAG, "方案3，qiniu未初始化");
            // As in the uFile path, a missing service ends the call with an error that carries a
            // null task.
            listener.onUploadError(null, 0, "方案3，qiniu未初始化", "");
        }
    }

    /**
     * In mode 2, uFile is tried first. On its error, a second, separate qiniu upload of the same
     * path starts with the same caller listener. A successful first attempt never touches qiniu.
     * onUploadStarted is passed on from both attempts, so the caller can see two start callbacks
     * for one file.
     */
    private void uploadUFileFirst(String filePath, UploadListener listener, OnStaticListener onStatic) {
        if (uFileService != null) {
            uFileService.upload(new UploadTask(1, filePath)
                    , new UploadListener() {
                        @Override
                        public void onUploadStarted(UploadTask uploadTask) {
                            LogUtil.e(TAG, "方案2，uFile start");
                            listener.onUploadStarted(uploadTask);
                        }

                        @Override
                        public void onUploadProgress(UploadTask uploadTask, double v) {

                        }

                        @Override
                        public void onUploadComplete(UploadTask uploadTask, String s) {
                            LogUtil.e(TAG, "方案2，uFile complete");
                            listener.onUploadComplete(uploadTask, s);
                        }

                        @Override
                        public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
                            LogUtil.e(TAG, "方案2，uFile fail,reason:"+s+","+s1);
                            // The statistic hook fires once for each primary failure, before the
                            // fallback starts, and names the service that failed.
                            if(onStatic!=null){
                                onStatic.onStatic("com.cyvorio.service.upload_ufile");
                            }
                            // The fallback builds a fresh UploadTask instead of reusing the failed
                            // one.
                            if (qiniuService != null) {
                                qiniuService.upload(new UploadTask(1, filePath)
                                        , new UploadListener() {
                                            @Override
                                            public void onUploadStarted(UploadTask uploadTask) {
                                                LogUtil.e(TAG, "方案2，qiniu start");
                                                listener.onUploadStarted(uploadTask);
                                            }

                                            @Override
                                            public void onUploadProgress(UploadTask uploadTask, double v) {

                                            }

                                            @Override
                                            public void onUploadComplete(UploadTask uploadTask, String s) {
                                                LogUtil.e(TAG, "方案2，qiniu complete");
                                                listener.onUploadComplete(uploadTask, s);
                                            }

                                            @Override
                                            public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
                                                LogUtil.e(TAG, "方案2，qiniu fail,reason:"+s+","+s1);
                                                // Only a failure of the fallback ends the upload in
                                                // error, and the caller then gets the fallback's
                                                // error details, not those of the primary.
                                                listener.onUploadError(uploadTask, i, s, s1);
                                            }

                                            @Override
                                            public void onRetry(UploadTask uploadTask, int i, String s, String s1) {

                                            }
                                        });
                            } else {
                                // With no fallback service, the primary's error is passed on
                                // unchanged and then logged.
                                listener.onUploadError(uploadTask, i, s, s1);
                                LogUtil.e(TAG, "方案2，qiniu未初始化");
                            }
                        }

                        @Override
                        public void onRetry(UploadTask uploadTask, int i, String s, String s1) {

                        }
                    });
        } else {
            LogUtil.e(TAG, "方案2，uFile未初始化");
            // When the primary service is missing, the fallback is not tried at all, and the
            // caller gets only this error.
            listener.onUploadError(null, 0, "方案2，uFile未初始化", "");
        }
    }

    /**
     * In mode 1, qiniu is tried first and uFile is the fallback, the mirror image of
     * uploadUFileFirst with the same callback order and the same chance of two start callbacks.
     */
    private void uploadQiniuFirst(String filePath, UploadListener listener, OnStaticListener onStatic) {
        if (qiniuService != null) {
            qiniuService.upload(new UploadTask(1, filePath)
                    , new UploadListener() {
                        @Override
                        public void onUploadStarted(UploadTask uploadTask) {
                            LogUtil.e(TAG, "方案1，qiniu start");
                            listener.onUploadStarted(uploadTask);
                        }

                        @Override
                        public void onUploadProgress(UploadTask uploadTask, double v) {

                        }

                        @Override
                        public void onUploadComplete(UploadTask uploadTask, String s) {
                            LogUtil.e(TAG, "方案1，qiniu complete");
                            listener.onUploadComplete(uploadTask, s);
                        }

                        @Override
                        public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
                            LogUtil.e(TAG, "方案1，qiniu fail,reason:"+s+","+s1);
                            // The hook fires only after the qiniu attempt has failed, never on
                            // success or when qiniu is missing.
                            if(onStatic!=null){
                                onStatic.onStatic("com.cyvorio.service.upload_qiniu");
                            }
                            // The uFile fallback runs only when the constructor kept that service,
                            // which modes 1 and 2 always do.
                            if (uFileService != null) {
                                uFileService.upload(new UploadTask(1, filePath)
                                        , new UploadListener() {
                                            @Override
                                            public void onUploadStarted(UploadTask uploadTask) {
                                                LogUtil.e(TAG, "方案1，uFile start");
                                                listener.onUploadStarted(uploadTask);
                                            }

                                            @Override
                                            public void onUploadProgress(UploadTask uploadTask, double v) {

                                            }

                                            @Override
                                            public void onUploadComplete(UploadTask uploadTask, String s) {
                                                LogUtil.e(TAG, "方案1，uFile complete");
                                                listener.onUploadComplete(uploadTask, s);
                                            }

                                            @Override
                                            public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
                                                LogUtil.e(TAG, "方案1，uFile fail,reason:"+s+","+s1);
                                                listener.onUploadError(uploadTask, i, s, s1);
                                            }

                                            @Override
                                            public void onRetry(UploadTask uploadTask, int i, String s, String s1) {

                                            }
                                        });
                            } else {
                                // The caller sees the qiniu error details because no uFile attempt
                                // was made.
                                listener.onUploadError(uploadTask, i, s, s1);
                                LogUtil.e(TAG, "方案1，uFile未初始化");
                            }
                        }

                        @Override
                        public void onRetry(UploadTask uploadTask, int i, String s, String s1) {

                        }
                    });
        } else {
            LogUtil.e(TAG, "方案1，qiniu未初始化");
            // A missing qiniu service stops here without trying uFile, even if uFile is present.
            listener.onUploadError(null, 0, "方案1,qiniu未初始化", "");
        }
    }

    /**
     * Only the services this mode kept are released. One that was passed to the constructor but
     * not kept is not released here.
     */
    public void release() {
        if (uFileService != null) {
            uFileService.release();
        }
        if (qiniuService != null) {
            qiniuService.release();
        }
    }

    /**
     * The optional hook receives a fixed identifier for the primary service that failed in modes 1
     * and 2. It is never invoked in modes 3 and 4 or on success.
     */
    public static interface OnStaticListener {
        public void onStatic(String serviceName);

    }
}

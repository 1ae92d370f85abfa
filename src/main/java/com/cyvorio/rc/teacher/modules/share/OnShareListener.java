package com.cyvorio.rc.teacher.modules.share;

/** 分享回调 */
public interface OnShareListener {

    /** 分享开始 */
    void onStart();

    /** 分享成功 */
    void onSuccess();

    /** 分享失败 */
    void onFailure();

    /** 取消分享 */
    void onCancel();

    /** 分享结束 */
    void onFinish();
}

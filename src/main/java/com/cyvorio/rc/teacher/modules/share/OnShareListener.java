package com.cyvorio.rc.teacher.modules.share;

/** 分享回调 */
public interface OnShareListener {

    /** 分享开始 */
    default void onStart() {
    }

    /** 分享成功 */
    default void onSuccess() {
    }

    /** 分享失败 */
    default void onFailure() {
    }

    /** 取消分享 */
    default void onCancel() {
    }

    /** 分享结束 */
    default void onFinish() {
    }

    /** 选了分享到微信好友 */
    default void onShareWechat() {
    }

    /** 选了分享到朋友圈 */
    default void onShareWechatMoments() {
    }

    /** 选了分享到QQ好友 */
    default void onShareQQ() {
    }

    /** 选了分享到QQ空间 */
    default void onShareQZone() {
    }

    /** 选了分享到微博 */
    default void onShareWeibo() {
    }

    /** 选了其他分享方式 */
    default void onShareOther() {
    }
}

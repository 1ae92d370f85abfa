package com.cyvorio.rc.commons.services.update;

/**
 * description 更新监听
 *
 */
public interface UpdateListener {

    /**
     * description 更新进度
     *
     * @param total    总数
     * @param progress 完成度
     */
    default void onUpdateProgress(int total, int progress, UpdateListener updateListener) {
    }

    /**
     * description 更新状态变化
     *
     * @param status    状态，1 为更新成功
     * @param errorCode 错误码，0 为无错误
     */
    default void onUpdateStateChange(int status, int errorCode, UpdateListener updateListener) {
    }
}

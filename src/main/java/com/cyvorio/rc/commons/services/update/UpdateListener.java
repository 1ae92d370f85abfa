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
    void onUpdateProgress(int total, int progress, UpdateListener updateListener);
}

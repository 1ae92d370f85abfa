/*
 * Holds pending dialogs: adds them, counts them and moves on to the next one when the shown one is
 * gone.
 */
package com.cyvorio.fs.dialog.base;

import com.solsabex.framework.service.BaseService;

public interface FSDialogQueueService extends BaseService {

    /**
     * 显示队列中下一个弹出框
     * */
    void showNextDialog();

    /**
     * 添加一个弹出框
     * */
    boolean enqueue(FSIDialog message);

    /**
     * 获取队列长度
     * */
    int getQueueSize();
}

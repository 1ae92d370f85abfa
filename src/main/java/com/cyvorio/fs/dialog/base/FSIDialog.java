package com.cyvorio.fs.dialog.base;

/**
 * 可入对象队列的弹出框接口
 */
public interface FSIDialog {
    /**
     * 显示弹出框
     * */
    void showDialog();
}

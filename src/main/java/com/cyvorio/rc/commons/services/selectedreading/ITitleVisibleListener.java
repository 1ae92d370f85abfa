package com.cyvorio.rc.commons.services.selectedreading;

/**
 * 首页上部按钮栏隐藏显示监听
 *
 */
public interface ITitleVisibleListener {
    /**
     * 显示头部按键栏
     */
    void onTitleShown();

    /**
     * 隐藏头部按键栏
     */
    void onTitleHidden();

}

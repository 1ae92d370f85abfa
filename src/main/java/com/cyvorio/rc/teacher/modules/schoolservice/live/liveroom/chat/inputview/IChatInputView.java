package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.inputview;

/**
 * 直播课聊天输入View的公共接口
 */
public interface IChatInputView {

    /**
     * 显示直播已结束
     */
    void showLiveEnded();

    /**
     * 显示被禁言
     */
    void showForbidden();

    /**
     * 当前是否在录音
     */
    boolean isRecording();

    /**
     * 设置当前Tab
     */
    void setCurrentTab(String currentTab);
}

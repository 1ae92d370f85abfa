package com.cyvorio.rc.commons.web;

/**
 * 和JS互操作的接口
 */
public interface JSBridge {
    //播放视频
    void playVideo(String videoUrl, String videoName);
    //分享
    void share(String platform, String data, String callbackFunction);
    //添加按钮
    void addTitleButton(String text, String callback);
    //暂停音频
    void pauseBgMusic();
    //获取应用的版本号
    void getAppVersion(String packageName, String callback);
    //显示提示框
    void showDialog(String title, String msg, String confirmTxt, String cancelTxt,
                    String callbackFunction);
}

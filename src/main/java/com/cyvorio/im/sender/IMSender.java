/*
 * Keeps one message and an observer in protected fields. The base send hands the wrapped SDK
 * message straight to the chat manager and reports nothing to the observer itself.
 */
package com.cyvorio.im.sender;

import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.chat.EMClient;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMMessage;

/**
 * 发送一条IM消息，并把发送过程告诉observer。需要上传文件的消息使用七牛上传服务。
 */
public class IMSender<T extends IMMessage> {
    protected T message;
    protected IMMessageObserver observer;

    public IMSender(T message, IMMessageObserver observer) {
        this.message = message;
        this.observer = observer;
    }

    /**
     * 七牛上传服务，图片、语音、视频消息上传文件时才取
     */
    protected UploadService uploader() {
        // Looked up by service name on each call; the cast requires that name to map to an
        // UploadService.
        return (UploadService) BaseApp.getAppContext().getSystemService("com.cyvorio.service.upload_qiniu");
    }

    /**
     * 直接交给IM客户端发送
     */
    public void send() {
        EMClient.getInstance().chatManager().sendMessage(message.getEMMessage());
    }
}

/*
 * Offers one shared helper that builds each kind of outgoing chat message and hands it to an
 * IMService. setService must be called first. While the service is null, sendMessage silently
 * drops every message. The service is held by the single shared instance, so every caller sends
 * through whichever service was set last.
 */
package com.cyvorio.im.utils;

import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMNoticeMessage;
import com.cyvorio.im.immessage.IMSystemGroupSilentMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.im.immessage.IMWebMessage;

public class IMsendMessageHelper {

    /**
     * Target of every send; null means messages are dropped.
     */
    private IMService service;
    private static IMsendMessageHelper instance;

    private IMsendMessageHelper() {
    }

    /**
     * The instance is created on the first call, and the same object is returned afterwards.
     */
    public static IMsendMessageHelper getInstance() {
        if (instance == null) {
            instance = new IMsendMessageHelper();
        }
        return instance;
    }

    public void setService(IMService service) {
        this.service = service;
    }

    /**
     * Every typed send method ends here, so this null check covers all of them; the message is
     * still built before it is discarded.
     */
    public void sendMessage(IMMessage message) {
        if (service != null) {
            service.sendMessage(message);
        }
    }

    /**
     * 发送文本消息
     * @param chatId 会话Id
     * @param content 消息内容
     */
    public void sendTextMessage(String chatId, String content) {
        // The two-argument text constructor takes no group flag; sendTextMessageWithFlag is the
        // variant that passes one.
        IMTxtMessage message = new IMTxtMessage(chatId, content);
        sendMessage(message);
    }

    /**
     * 发送图片消息
     * @param chatId 会话Id
     * @param filePath 本地文件地址
     */
    public void sendImageMessage(String chatId, String filePath, boolean isGroup, boolean needBubble) {
        // isGroup and needBubble are passed to the image message constructor unchanged.
        IMImageMessage message = new IMImageMessage(chatId, filePath, isGroup, needBubble);
        sendMessage(message);
    }

    /**
     * 发送文本消息
     * @param chatId 会话Id
     * @param content 消息内容
     * @param isGroup 是否群聊会话
     */
    public void sendTextMessageWithFlag(String chatId, String content, boolean isGroup) {
        IMTxtMessage message = new IMTxtMessage(chatId, content, isGroup);
        sendMessage(message);
    }

    /**
     * 发送作业消息
     * @param chatId 会话Id
     * @param homework 作业item
     */
    public void sendHomeworkMessage(String chatId, IMHomeworkMessage.IMHomeworkItem homework) {
        // The third constructor argument is always true for the homework, web and notice messages
        // built here.
        IMHomeworkMessage message = new IMHomeworkMessage(homework, chatId, true);
        sendMessage(message);
    }

    /**
     * 发送web消息
     * @param chatId 会话Id
     * @param webItem 活动消息内容
     */
    public void sendWebMessage(String chatId, IMWebMessage.IMWebItem webItem) {
        IMWebMessage message = new IMWebMessage(webItem, chatId, true);
        sendMessage(message);
    }

    /**
     * 发送视频消息
     * @param conversationId 会话id
     * @param path 本地录制视频地址
     * @param coverUrl 封面本地地址
     * @param txt  视频描述
     */
    public void sendVideoMessage(String conversationId, String path, String coverUrl, String txt, boolean isGroup,
            boolean needCompress) {
        // needCompress is handed to the video message; this helper does no compression itself.
        IMVideoMessage imVideoMessage = new IMVideoMessage(conversationId, path, coverUrl, txt, isGroup, needCompress);
        sendMessage(imVideoMessage);
    }

    /**
     * 发送班级公告
     * @param chatId 会话Id
     * @param noticeItem 班级公告内容
     */
    public void sendNoticeMessage(String chatId, IMNoticeMessage.IMNoticeItem noticeItem) {
        IMNoticeMessage message = new IMNoticeMessage(noticeItem, chatId, true);
        sendMessage(message);
    }

    /**
     * duration is passed on as a string, exactly as the caller gives it.
     */
    public void sendVoiceMessage(String conversationId, String duration, String voiceUrl, boolean isGroup) {
        IMVoiceMessage imVoiceMessage = new IMVoiceMessage(conversationId, duration, voiceUrl, isGroup);
        sendMessage(imVoiceMessage);
    }

    /**
     * 发送群禁言消息
     * @param conversationID 会话Id
     * @param content 消息内容
     */
    public void sendSystemGroupSilentMessage(String conversationID, String content, boolean isAllMute) {
        // isAllMute is passed to the group-silent message together with the content.
        IMSystemGroupSilentMessage message = new IMSystemGroupSilentMessage(conversationID, content, isAllMute);
        sendMessage(message);
    }

}

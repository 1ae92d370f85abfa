/*
 * Maps a chat message to the short preview text shown for a conversation: text messages keep their
 * display text, and each other known message type is replaced by a fixed bracketed label.
 */
package com.cyvorio.im.utils;

import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 会话相关工具
 */
public class ConversationUtils {

    /**
     * 获取消息的显示内容，文本消息使用原始内容
     */
    public static String getMessagePreview(IMUIMessage message) {
        if (null == message) {
            return "";
        }
        String preview = "";
        String type = message.getMessageType();
        String content = message.getDisplayText();
        // A type not listed below leaves the preview as the empty string, while a null type makes
        // the string switch throw a NullPointerException.
        switch (type) {
            case "message_type_txt":
                preview = content;
                break;
            case "message_type_homework":
                preview = "[作业]";
                break;
            case "message_type_image":
                preview = "[图片]";
                break;
            case "message_type_web":
                preview = "[活动]";
                break;
            case "message_type_video":
                preview = "[视频]";
                break;
            case "message_type_voice":
                preview = "[音频]";
                break;
            case "message_type_system":
                preview = "[系统消息]";
                break;
            case "message_type_familySchool":
                preview = "[家校作业]";
                break;
        }
        return preview;
    }

}

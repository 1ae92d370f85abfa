/*
 * Video message whose paths, duration and compression flag are attributes on a text message with a
 * fixed "0" body. Its display text is the video label, or a recall notice once the message is
 * revoked.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMConversationFetcher;

public class IMVideoMessage extends IMUIMessage {
    public IMVideoMessage(EMMessage messages) {
        super(messages);
    }

    public IMVideoMessage(String to, String videoPath, String videoDuration, String videoUrl, boolean needCompress, boolean group) {
        super(null);
        this.group = group;
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", "message_type_video");
        // The videoPath argument is saved as the cover path, and videoUrl is saved under
        // "video_path", which getVideoPath returns.
        message.setAttribute("video_cover_path", videoPath);
        message.setAttribute("video_path", videoUrl);
        message.setAttribute("duration", videoDuration);
        // Stored as a boolean; isNeedCompress falls back to false when the attribute is absent.
        message.setAttribute("is_need_compress", needCompress);
        if (group) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
    }

    public IMVideoMessage(EMMessage messages, boolean group) {
        super(messages, group);
    }

    public boolean isNeedCompress() {
        return message.getBooleanAttribute("is_need_compress", false);
    }

    public String getCoverPath() {
        return message.getStringAttribute("video_cover_path", "");
    }

    /**
     * Neither this key nor "video_url" is written here, so both getters return "" until they are
     * set on the message.
     */
    public String getCoverUrl() {
        return message.getStringAttribute("video_cover_url", "");
    }

    public String getVideoPath() {
        return message.getStringAttribute("video_path", "");
    }

    public String getVideoUrl() {
        return message.getStringAttribute("video_url", "");
    }

    @Override
    public String getDisplayText() {
        if (isRevoked()) {
            // The user's own revoked messages say "you recalled a message"; for others, the
            // sender's nickname from IMConversationFetcher comes first.
            if (isFromSystem())
                return "你撤回了一条消息";
            else {
                return IMConversationFetcher.getInstance().getNickName(getFrom()) + "撤回了一条消息";
            }
        }
        return "[视频]";
    }

    @Override
    public String toString() {
        return getMessageId() + "," + getMessageType() + ",videoUrl=" + getVideoUrl();
    }

    @Override
    public String getMessageType() {
        return "message_type_video";
    }
}

package com.cyvorio.rc.teacher.modules.im.beans;

import com.cyvorio.im.IMConversation;
import com.cyvorio.im.cache.IMProfileCache;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.modules.beans.MessageItem;

public class IMConversationMessageItem extends MessageItem {
    public IMConversation conversation;
    public GroupInfoBean groupInfo;
    public String[] memberAvatars;


    /**
     * Group rows are always of group type; groupInfo must be non-null.
     */
    public IMConversationMessageItem(GroupInfoBean groupInfo) {
        id = groupInfo.groupId;
        isGroup = true;
        this.groupInfo = groupInfo;
        this.memberAvatars = groupInfo.getMemberAvatars();
        name = groupInfo.groupName;
    }

    /**
     * Name and avatar stay unset when no cached profile exists.
     */
    public IMConversationMessageItem(IMConversation conversation) {
        id = conversation.getConversationId();
        isGroup = false;
        setConversation(conversation);
        String conversationId = conversation.getConversationId();
        IMProfile profile = IMProfileCache.getInstance().getProfile(conversationId);
        if (profile != null) {
            setProfile(profile);
        }
    }

    public void setProfile(IMProfile profile) {
        setNameAndAvatar(profile.name, profile.avatar);
    }

    public void setNameAndAvatar(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * For groups the last message is prefixed with the sender's name, or the raw id if unknown.
     * With no message time is 0, so the row sorts last.
     */
    public void setConversation(IMConversation conversation) {
        this.conversation = conversation;
        if (conversation != null) {
            IMUIMessage msg = conversation.getLastMessage();
            unreadCount = conversation.getUnreadMsgCount();
            if (!isGroup) {
                if (msg != null) {
                    content = msg.getContent();
                } else {
                    content = "您已加入班级，开始和老师聊天吧～";
                }
            } else {
                if (msg != null) {
                    String memberName = groupInfo != null ? groupInfo.getMemberName(msg.getFrom()) : "";
                    content = memberName + ": " + msg.getContent();
                } else {
                    content = "您已加入家长群，开始和老师沟通吧～";
                }
            }
            if (msg != null) {
                time = msg.getMsgTime();
            } else {
                time = 0;
            }
        } else {
            // The placeholder texts here are the reverse of the branch above for each row kind.
            if (isGroup) {
                content = "您已加入班级，开始和老师聊天吧～";
            } else {
                content = "您已加入家长群，开始和老师沟通吧～";
            }
            time = 0;
        }
    }

    @Override
    public int getItemType() {
        return 18;
    }
}

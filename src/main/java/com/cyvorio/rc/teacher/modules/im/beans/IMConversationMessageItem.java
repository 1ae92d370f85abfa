/*
 * Adapts either a group or a single-chat IMConversation into a conversation list row. The group
 * constructor copies the id, the name and up to eight avatars from GroupInfoBean; the single
 * constructor takes the id from the conversation and the name and avatar from IMProfileCache when
 * a profile is cached. setConversation fills the unread count, the preview text and the time from
 * the last message. Because the group preview needs isGroup and groupInfo, those must be set
 * before setConversation runs. A time of 0 means no last message, and the sorter places such rows
 * last.
 */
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
     * The conversation is not set here; buildConversationItems calls setConversation right after,
     * once groupInfo is available for sender names.
     */
    public IMConversationMessageItem(GroupInfoBean groupInfo) {
        messageId = groupInfo.groupId;
        isGroup = true;
        this.groupInfo = groupInfo;
        this.memberAvatars = groupInfo.getMemberAvatars();
        title = groupInfo.groupName;
    }

    public IMConversationMessageItem(IMConversation conversation) {
        messageId = conversation.getConversationId();
        // isGroup is set before setConversation so the single-chat preview branch is taken.
        isGroup = false;
        setConversation(conversation);
        String conversationId = conversation.getConversationId();
        IMProfile profile = IMProfileCache.getInstance().getProfile(conversationId);
        // With no cached profile, the title and image keep their defaults.
        if (profile != null) {
            setProfile(profile);
        }
    }

    public void setProfile(IMProfile profile) {
        setNameAndAvatar(profile.nickname, profile.photoUrl);
    }

    public void setNameAndAvatar(String name, String avatar) {
        this.title = name;
        this.image = avatar;
    }

    public void setConversation(IMConversation conversation) {
        this.conversation = conversation;
        if (conversation != null) {
            IMUIMessage msg = conversation.getLastMessage();
            unreadNum = conversation.getUnreadMsgCount();
            if (!isGroup) {
                if (msg != null) {
                    shortMessage = msg.getDisplayText();
                } else {
                    shortMessage = "您已加入班级，开始和老师聊天吧～";
                }
            } else {
                if (msg != null) {
                    // The sender id is mapped to a member name, falling back to the id; with no
                    // groupInfo the preview begins with ": ".
                    String memberName = groupInfo != null ? groupInfo.getMemberName(msg.getFrom()) : "";
                    shortMessage = memberName + ": " + msg.getDisplayText();
                } else {
                    shortMessage = "您已加入家长群，开始和老师沟通吧～";
                }
            }
            // A time of 0 marks a row with no last message; the comparator in
            // GroupInfo2ConversationAdapter sorts such rows after every dated one.
            if (msg != null) {
                time = msg.getMsgTime();
            } else {
                time = 0;
            }
        } else {
            if (isGroup) {
                shortMessage = "您已加入班级，开始和老师聊天吧～";
            } else {
                shortMessage = "您已加入家长群，开始和老师沟通吧～";
            }
            time = 0;
        }
    }

    @Override
    public int getItemType() {
        // Every row of this class reports list item type 18.
        return 18;
    }
}

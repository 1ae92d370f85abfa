/*
 * Turns the parsed group response into the conversation list items and orders them for display.
 * buildConversationItems adds one item for each group, each bound to a group IMConversation, then
 * one item for each single-chat conversation the Hyphenate client holds locally, and finally saves
 * every parsed member into IMProfileCache. sortItems then puts group items before single chats,
 * and within each kind it orders by last-message time, newest first, with items that have no time
 * last. The two steps are independent: callers build and then sort.
 */
package com.cyvorio.rc.teacher.modules.im.beans;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.cyvorio.im.IMConversation;
import com.cyvorio.im.bean.MemberInfo;
import com.cyvorio.im.cache.IMProfileCache;
import com.cyvorio.rc.teacher.modules.beans.MessageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupInfo2ConversationAdapter {

    /**
     * A null groupInfo returns an empty list; otherwise groups come first in response order,
     * followed by single chats in the order the SDK returns them.
     */
    public static List<IMConversationMessageItem> buildConversationItems(OnLineConversationGroupInfo groupInfo) {
        List<IMConversationMessageItem> itemList = new ArrayList<>();

        ArrayList<MemberInfo> allTeacherList = new ArrayList<>();
        if (groupInfo != null) {
            List<GroupInfoBean> groups = groupInfo.groups;
            // groups is never null here when the object came from OnLineConversationGroupInfo,
            // which initialises the list and only appends to it.
            int count = groups.size();
            for (int i = 0; i < count; i++) {
                GroupInfoBean group = groups.get(i);
                IMConversationMessageItem item = new IMConversationMessageItem(group);
                // setConversation runs after the constructor has set isGroup and groupInfo, so the
                // preview becomes "sender name: text" for groups.
                item.setConversation(new IMConversation(group.groupId, true));
                itemList.add(item);
                if (group.members != null) {
                    for (MemberInfo member : group.members) {
                        if (member.memberType == 1
                                && !allTeacherList.contains(member)) {
                            allTeacherList.add(member);
                        }
                    }
                }
            }
            List<String> hxConversionIdList = new ArrayList<>();
            // Only the Chat type is requested, so group conversations held by the SDK are not
            // added twice; a null result is treated as no chats.
            List<EMConversation> easeConversationList = EMClient.getInstance().chatManager().getConversationsByType(EMConversation.EMConversationType.Chat);
            if (easeConversationList != null) {
                for (EMConversation item : easeConversationList) {
                    hxConversionIdList.add(item.conversationId());
                }
            }

            for (String conversationId : hxConversionIdList) {
                IMConversation conversation = new IMConversation(conversationId);
                IMConversationMessageItem item = new IMConversationMessageItem(conversation);
                itemList.add(item);
            }
            // The single-chat items above have already read the profile cache in their
            // constructors, so they see only profiles cached before this call.
            Set<Map.Entry<String, MemberInfo>> membersById = groupInfo.membersById.entrySet();
            for (Map.Entry<String, MemberInfo> member : membersById) {
                IMProfileCache.getInstance().saveProfile(member.getValue().toIMProfile());
            }
        }
        return itemList;
    }

    public static void sortItems(List<? extends MessageItem> itemList) {
        // Example: a group at time 0, a chat at 500 and a group at 300 sort as group 300, group 0,
        // chat 500, because group status is checked before time.
        Collections.sort(itemList, new Comparator<MessageItem>() {
            @Override
            public int compare(MessageItem o1, MessageItem o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(MessageItem o1, MessageItem o2) {
                boolean isGroup1 = o1.isGroup;
                boolean isGroup2 = o2.isGroup;
                if (isGroup1 && isGroup2) {
                    // When both items are groups, or both are not, the decision falls to the time
                    // comparison below.
                    return GroupInfo2ConversationAdapter.compareItems(o1, o2);
                } else if (isGroup1) {
                    return -1;
                } else if (isGroup2) {
                    return 1;
                } else {
                    return GroupInfo2ConversationAdapter.compareItems(o1, o2);
                }
            }
        });
    }

    /**
     * 上一条消息时间 比 下一条消息事件大，否则返回 1，倒序
     */
    private static int compareItems(MessageItem o1, MessageItem o2) {
        // Example: times 200, 0 and 100 sort as 200, 100, 0; a zero time means no last message and
        // always goes after any non-zero time.
        long time1 = o1.time;
        long time2 = o2.time;

        if (time1 == 0) {
            if (time2 == 0) {
                return 0;
            }
            return 1;
        }

        if (time2 == 0) {
            return -1;
        }
        // Long.compare avoids the overflow that subtracting two long values could cause.
        return Long.compare(time2, time1);
    }
}

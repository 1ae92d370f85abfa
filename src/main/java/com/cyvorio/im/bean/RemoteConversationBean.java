/*
 * Plain holder for one group conversation built by OnLineIMChatGroupListInfo.parse, with members
 * in teacher-then-student order.
 */
package com.cyvorio.im.bean;

import java.util.ArrayList;

public class RemoteConversationBean {
    public ArrayList<MemberInfo> members = new ArrayList<>();//会话群组成员列表
    public String groupId;
    public String groupName;
    public String groupAvatar;
    public boolean silent;
}

/*
 * Holds one chat group's details as parsed from the group list, including its members, share
 * settings and class identifiers. Members are teachers followed by parents, in response order.
 * getMemberAvatars collects up to eight avatar URLs in member order for a composite group icon,
 * and getMemberName resolves a sender id to a display name, falling back to the id itself.
 */
package com.cyvorio.rc.teacher.modules.im.beans;

import android.text.TextUtils;

import com.cyvorio.im.bean.MemberInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoBean {
    /**
     * Starts as an empty list so the helper methods work before parsing; the parser then replaces
     * it with its own list.
     */
    public List<MemberInfo> members = new ArrayList<>();
    public String groupId;
    public String classId;
    public String classCode;
    public String groupName;
    public boolean isSilent;
    public String inviteText;

    public ShareGroupInfo qqShareInfo;
    public ShareGroupInfo wxShareInfo;
    public String classNumberTxt;
    public String introUrl;


    /**
     * Members without a photo are skipped and do not count toward the limit. Example: with ten
     * members where the third lacks a photo, the result holds the photos of members 1, 2 and 4
     * through 9, and the loop breaks at the tenth.
     */
    public String[] getMemberAvatars() {
        int count = members.size();
        List<String> memberAvatars = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (!TextUtils.isEmpty(members.get(i).headPhoto)) {
                if (memberAvatars.size() < 8) {
                    memberAvatars.add(members.get(i).headPhoto);
                } else {
                    break;
                }
            }
        }

        String[] avatars = new String[memberAvatars.size()];
        for (int i = 0, size = memberAvatars.size(); i < size; i++) {
            avatars[i] = memberAvatars.get(i);
        }
        return avatars;
    }

    /**
     * A linear scan; TextUtils.equals treats two nulls as equal, and when nothing matches the id
     * is returned so the caller always gets some text.
     */
    public String getMemberName(String userId) {
        int count = members.size();
        for (int i = 0; i < count; i++) {
            MemberInfo member = members.get(i);
            if (TextUtils.equals(member.userId, userId)) {
                return member.userName;
            }
        }
        return userId;
    }
}

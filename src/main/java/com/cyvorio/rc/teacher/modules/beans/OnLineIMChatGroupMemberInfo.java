/*
 * Builds a flat, sectioned member list for the first chat group in data.list, mixing header rows
 * and member rows. A fixed teacher header precedes the teachers. After that, each run of members
 * that share a firstCharter gets its own header built from that initial. The counts, silence flag,
 * invite text and both share blocks come from the same group.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.im.beans.GroupMembersBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineIMChatGroupMemberInfo extends BaseObject implements Serializable {
    public String groupId;
    public String groupName;
    public String inviteText;
    public boolean isSilent;
    public int memberCount;
    /**
     * Headers and members sit in one list in display order, so its size exceeds teacherCount plus
     * memberCount whenever either list is non-empty.
     */
    public ArrayList<GroupMembersBean> members = new ArrayList<>();
    public OnLineIMChatGroupInfoList.ShareGroupInfo qqShareInfo;
    public int teacherCount;
    public OnLineIMChatGroupInfoList.ShareGroupInfo wxShareInfo;

    public static class ShareGroupInfo {
        public String imageUrl;
        public String text;
        public String title;
        public String titleUrl;
        public String url;

        /**
         * A null json leaves all five fields null.
         */
        public ShareGroupInfo(JSONObject json) {
            if (json != null) {
                this.title = json.optString("title");
                this.text = json.optString("text");
                this.url = json.optString("url");
                this.titleUrl = json.optString("titleUrl");
                this.imageUrl = json.optString("imageUrl");
            }
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        GroupMembersBean header;
        if (json != null) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONArray list = data.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    // Only the first group is read; any further entries in list are ignored.
                    JSONObject group = list.optJSONObject(0);
                    this.groupId = group.optString("groupId");
                    this.groupName = group.optString("groupName");
                    this.isSilent = group.optInt("isSilent") == 1;
                    this.inviteText = group.optString("inviteText");
                    JSONArray teacherList = group.optJSONArray("teacherList");
                    this.teacherCount = teacherList == null ? 0 : teacherList.length();
                    if (this.teacherCount > 0) {
                        for (int i = 0; i < this.teacherCount; i++) {
                            GroupMembersBean teacher = new GroupMembersBean(1, teacherList.optJSONObject(i));
                            // The teacher header goes in only once, before the first teacher, and
                            // only when there is at least one teacher.
                            if (i == 0) {
                                GroupMembersBean teacherHeader = new GroupMembersBean("★ 老师");
                                this.members.add(teacherHeader);
                            }
                            this.members.add(teacher);
                        }
                    }
                    JSONArray memberList = group.optJSONArray("memberList");
                    this.memberCount = memberList == null ? 0 : memberList.length();
                    if (this.memberCount > 0) {
                        String currentInitial = null;
                        // Headers follow runs, not distinct letters. Initials A, A, B, A give
                        // headers A, B and then A again, so members must already arrive grouped by
                        // initial to get one header per letter.
                        for (int i = 0; i < this.memberCount; i++) {
                            GroupMembersBean member = new GroupMembersBean(0, memberList.optJSONObject(i));
                            // The first member always opens a section. After that, a header is
                            // added only when the initial differs from the previous member's.
                            if (currentInitial == null) {
                                currentInitial = member.firstCharter;
                                header = new GroupMembersBean(member.firstCharter);
                                this.members.add(header);
                            } else if (!TextUtils.equals(member.firstCharter, currentInitial)) {
                                currentInitial = member.firstCharter;
                                header = new GroupMembersBean(member.firstCharter);
                                this.members.add(header);
                            }
                            this.members.add(member);
                        }
                    }
                    // Share blocks use OnLineIMChatGroupInfoList.ShareGroupInfo, not the nested
                    // class above. A missing key gives a block with null fields.
                    this.qqShareInfo = new OnLineIMChatGroupInfoList.ShareGroupInfo(group.optJSONObject("qqShareInfo"));
                    this.wxShareInfo = new OnLineIMChatGroupInfoList.ShareGroupInfo(group.optJSONObject("wxShareInfo"));
                }
            }
        }
    }
}

package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.im.beans.GroupMembersBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Members of one IM group prepared for a sectioned list, with header rows mixed into members.
 */
public class OnLineIMChatGroupMemberInfo extends BaseObject implements Serializable {
    public String groupId;
    public String groupName;
    public String inviteText;
    public boolean isSilent;
    public int memberCount;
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

        public ShareGroupInfo(JSONObject jSONObject) {
            if (jSONObject != null) {
                this.title = jSONObject.optString("title");
                this.text = jSONObject.optString("text");
                this.url = jSONObject.optString("url");
                this.titleUrl = jSONObject.optString("titleUrl");
                this.imageUrl = jSONObject.optString("imageUrl");
            }
        }
    }

    @Override
    public void parse(JSONObject jSONObject) {
        super.parse(jSONObject);
        GroupMembersBean groupMembersBean;
        if (jSONObject != null) {
            JSONObject optJSONObject = jSONObject.optJSONObject("data");
            if (optJSONObject != null) {
                JSONArray optJSONArray = optJSONObject.optJSONArray("list");
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    // Only the first group in data.list is read. Any further groups are ignored.
                    JSONObject optJSONObject2 = optJSONArray.optJSONObject(0);
                    this.groupId = optJSONObject2.optString("groupId");
                    this.groupName = optJSONObject2.optString("groupName");
                    this.isSilent = optJSONObject2.optInt("isSilent") == 1;
                    this.inviteText = optJSONObject2.optString("inviteText");
                    JSONArray optJSONArray2 = optJSONObject2.optJSONArray("teacherList");
                    this.teacherCount = optJSONArray2 == null ? 0 : optJSONArray2.length();
                    if (this.teacherCount > 0) {
                        for (int i = 0; i < this.teacherCount; i++) {
                            GroupMembersBean groupMembersBean2 = new GroupMembersBean(1, optJSONArray2.optJSONObject(i));
                            // One header row titled "★ 老师" goes before the first teacher. With no
                            // teachers there is no header.
                            if (i == 0) {
                                GroupMembersBean groupMembersBean3 = new GroupMembersBean("★ 老师");
                                this.members.add(groupMembersBean3);
                            }
                            this.members.add(groupMembersBean2);
                        }
                    }
                    JSONArray optJSONArray3 = optJSONObject2.optJSONArray("memberList");
                    this.memberCount = optJSONArray3 == null ? 0 : optJSONArray3.length();
                    if (this.memberCount > 0) {
                        String str = null;
                        for (int i2 = 0; i2 < this.memberCount; i2++) {
                            GroupMembersBean groupMembersBean4 = new GroupMembersBean(0, optJSONArray3.optJSONObject(i2));
                            // A new header row is inserted each time firstCharter changes from the
                            // previous member. For A, A, B this gives: header A, member, member,
                            // header B, member. The order of memberList decides the grouping, so
                            // A, B, A yields three headers.
                            if (str == null) {
                                str = groupMembersBean4.firstCharter;
                                groupMembersBean = new GroupMembersBean(groupMembersBean4.firstCharter);
                                this.members.add(groupMembersBean);
                            } else if (!TextUtils.equals(groupMembersBean4.firstCharter, str)) {
                                str = groupMembersBean4.firstCharter;
                                groupMembersBean = new GroupMembersBean(groupMembersBean4.firstCharter);
                                this.members.add(groupMembersBean);
                            }
                            // The member always goes after any header added for it.
                            this.members.add(groupMembersBean4);
                        }
                    }
                    // This uses OnLineIMChatGroupInfoList.ShareGroupInfo, the type of the
                    // qqShareInfo and wxShareInfo fields.
                    this.qqShareInfo = new OnLineIMChatGroupInfoList.ShareGroupInfo(optJSONObject2.optJSONObject("qqShareInfo"));
                    this.wxShareInfo = new OnLineIMChatGroupInfoList.ShareGroupInfo(optJSONObject2.optJSONObject("wxShareInfo"));
                }
            }
        }
    }
}

/*
 * Parses the group-list response into groups, a member index and an optional clock-in card. All
 * content is read from the "data" object: clockInInfo becomes a ClockInInfo only when present, and
 * each entry of "list" becomes a GroupInfoBean. For each group, teacherList entries are added
 * before memberList entries to both the group's member list and membersById. Every group also gets
 * QQ and WeChat share objects, even when the JSON lacks them. GroupInfo2ConversationAdapter later
 * reads groups to build conversation rows and membersById to fill the profile cache.
 */
package com.cyvorio.rc.teacher.modules.im.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.im.bean.MemberInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineConversationGroupInfo extends BaseObject implements Serializable {
    public List<GroupInfoBean> groups = new ArrayList<>();
    /**
     * Keyed by userId across all groups, so a user present in several groups, or in both lists,
     * keeps the entry parsed last.
     */
    public HashMap<String, MemberInfo> membersById = new HashMap<>();
    public ClockInInfo clockInInfo;

    @Override
    public void parse(JSONObject jsonObject) {
        // The base class parses first; only the group fields are handled below.
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject json = jsonObject.optJSONObject("data");
            if (json != null) {

                // clockInInfo stays null when the key is absent, so readers must check it.
                JSONObject jsClockInInfo = json.optJSONObject("clockInInfo");
                if (jsClockInInfo != null) {
                    clockInInfo = new ClockInInfo();
                    clockInInfo.content = jsClockInInfo.optString("content");
                    clockInInfo.createTime = jsClockInInfo.optLong("createTime");
                    clockInInfo.icon = jsClockInInfo.optString("icon");
                    clockInInfo.title = jsClockInInfo.optString("title");
                }


                JSONArray groupsList = json.optJSONArray("list");
                // Groups are appended without clearing, so parsing twice into the same instance
                // duplicates them.
                if (groupsList != null && groupsList.length() > 0) {
                    int count = groupsList.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject groupJson = groupsList.optJSONObject(i);
                        GroupInfoBean group = new GroupInfoBean();
                        // The group is added before it is filled, so it keeps the list position of
                        // its JSON entry.
                        groups.add(group);

                        List<MemberInfo> members = new ArrayList<>();
                        group.groupId = groupJson.optString("groupId");
                        group.groupName = groupJson.optString("groupName");
                        // Only the value 1 means silent; a missing key reads as 0 and gives false.
                        group.isSilent = groupJson.optInt("isSilent") ==1;

                        group.inviteText = groupJson.optString("inviteText");
                        group.classNumberTxt=groupJson.optString("classNumberTxt");
                        group.introUrl = groupJson.optString("introUrl");
                        group.classId = groupJson.optString("classId");
                        group.classCode = groupJson.optString("classCode");
                        // This list is filled below teachers first, which is the order
                        // getMemberAvatars uses when it picks its first eight photos.
                        group.members = members;

                        // A missing teacherList or memberList counts as empty.
                        JSONArray teacherList = groupJson.optJSONArray("teacherList");
                        int countTeacher = teacherList == null ? 0 : teacherList.length();
                        if (countTeacher > 0) {
                            for (int j = 0; j < countTeacher; j++) {
                                JSONObject teacherJson = teacherList.optJSONObject(j);
                                // Entries from teacherList are built with type 1 and entries from
                                // memberList with type 0; buildConversationItems selects members
                                // whose memberType is 1.
                                MemberInfo member = new MemberInfo(1, teacherJson);
                                membersById.put(member.userId, member);
                                members.add(member);
                            }
                        }

                        JSONArray memberList = groupJson.optJSONArray("memberList");
                        int countMember = memberList == null ? 0 : memberList.length();
                        if (countMember > 0) {
                            for (int j = 0; j < countMember; j++) {
                                JSONObject memberJson = memberList.optJSONObject(j);
                                MemberInfo member = new MemberInfo(0, memberJson);
                                membersById.put(member.userId, member);
                                members.add(member);
                            }
                        }


                        JSONObject qqShareInfo = groupJson.optJSONObject("qqShareInfo");
                        // A share object is always created; when the key is missing, its fields
                        // stay null rather than the group field being null.
                        group.qqShareInfo = new ShareGroupInfo(qqShareInfo);

                        JSONObject wxShareInfo = groupJson.optJSONObject("wxShareInfo");
                        group.wxShareInfo = new ShareGroupInfo(wxShareInfo);
                    }
                }
            }
        }
    }
}

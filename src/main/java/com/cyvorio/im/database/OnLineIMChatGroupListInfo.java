/*
 * Parses the full group list response into conversations, a group-id map, lookup maps of members
 * by userId and by userName, and an optional clock-in card. Each group's teachers and then
 * students are appended to the shared allMembers list, and the slice that group added is copied
 * into its own members list.
 */
package com.cyvorio.im.database;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.im.bean.MemberInfo;
import com.cyvorio.im.bean.RemoteConversationBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineIMChatGroupListInfo extends BaseObject implements Serializable {
    public ClockInInfo clockInInfo;
    public List<RemoteConversationBean> conversations = new ArrayList<>();
    private ArrayList<MemberInfo> allMembers = new ArrayList<>();//已解析的所有群组成员
    /**
     * Both maps span all groups; a user in several groups, or two users with the same userName,
     * keeps only the last-parsed MemberInfo, which may be a different object from the one in an
     * earlier group's list.
     */
    public HashMap<String, MemberInfo> membersByUserId = new HashMap<>();
    public HashMap<String, MemberInfo> membersByName = new HashMap<>();
    /** 按群id查找群 */
    public HashMap<String, RemoteConversationBean> groupMap = new HashMap<>();
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");

            JSONObject clockInObject = dataObject.optJSONObject("clockInInfo");
            if (clockInObject != null) {
                clockInInfo = new ClockInInfo();
                clockInInfo.content = clockInObject.optString("content");
                // createTime reads as 0 when absent.
                clockInInfo.createTime = clockInObject.optLong("createTime");
                clockInInfo.icon = clockInObject.optString("icon");
                clockInInfo.title = clockInObject.optString("title");
            }

            JSONArray groupListArray = dataObject.optJSONArray("list");
            if (groupListArray != null && groupListArray.length() > 0) {
                int groupCount = groupListArray.length();
                for (int x = 0; x < groupCount; x++) {
                    JSONObject groupObject = groupListArray.optJSONObject(x);
                    RemoteConversationBean groupBean = new RemoteConversationBean();
                    conversations.add(groupBean);
                    groupBean.groupId = groupObject.optString("groupId");
                    groupBean.groupName = groupObject.optString("groupName");
                    groupBean.groupAvatar = groupObject.optString("groupAvatar");
                    groupMap.put(groupBean.groupId, groupBean);
                    groupBean.silent = groupObject.optInt("isSilent") == 1;
                    // Marks where this group's members begin in allMembers. Example: if earlier
                    // groups added 5 members and this group adds 2 teachers and 3 students,
                    // memberStart is 5, the size ends at 10, and subList(5, 10) yields exactly
                    // those five.
                    int memberStart = allMembers.size();
                    JSONArray teacherArray = groupObject.optJSONArray("teacherList");
                    if (teacherArray != null && teacherArray.length() > 0) {
                        for (int i = 0; i < teacherArray.length(); i++) {
                            JSONObject teacherObject = teacherArray.optJSONObject(i);
                            MemberInfo teacher = new MemberInfo(1, teacherObject);
                            allMembers.add(teacher);
                            membersByUserId.put(teacher.userId, teacher);
                            membersByName.put(teacher.userName, teacher);
                        }
                    }

                    JSONArray stuArray = groupObject.optJSONArray("memberList");
                    if (stuArray != null && stuArray.length() > 0) {
                        for (int i = 0; i < stuArray.length(); i++) {
                            JSONObject stuObject = stuArray.optJSONObject(i);
                            MemberInfo stu = new MemberInfo(0, stuObject);
                            allMembers.add(stu);
                            membersByUserId.put(stu.userId, stu);
                            membersByName.put(stu.userName, stu);
                        }
                    }

                    // addAll copies the elements, so the group's list is not a live view of
                    // allMembers.
                    groupBean.members.addAll(allMembers.subList(memberStart, allMembers.size()));
                }
            }
        }
    }

    /**
     * Non-static inner class, so it is created through an OnLineIMChatGroupListInfo instance, as
     * parse does.
     */
    public class ClockInInfo {
        public String title;
        public String content;
        public String icon;
        public long createTime;
    }
}

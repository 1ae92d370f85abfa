/*
 * Parses a list of chat groups from data.list into one IMChatGroupInfo per entry. Each group holds
 * its class ids, silence flag, invite text, the qqShareInfo and wxShareInfo share blocks and a
 * single members list. Teachers from teacherList are added first with memberType 1, then entries
 * from memberList with memberType 0, so the list's order keeps the two kinds apart. MemberInfo
 * reports a fixed item type through MultiItemEntity.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineIMChatGroupInfoList extends BaseObject implements Serializable {
    /**
     * Holds one entry per element of data.list, in order. parse appends, so a second parse adds
     * after the first.
     */
    public ArrayList<IMChatGroupInfo> groups = new ArrayList<>();

    public static class IMChatGroupInfo implements Serializable {
        public String classCode;
        public String classId;
        public String groupId;
        public String groupName;
        public boolean hasMembers;
        public String inviteText;
        public boolean isSilent;
        public String introUrl;
        public int memberCount;
        public ArrayList<MemberInfo> members = new ArrayList<>();
        public ShareGroupInfo qqShareInfo;
        public int teacherCount;
        public ShareGroupInfo wxShareInfo;

        /**
         * A null json leaves every field at its default, with members empty and both share blocks
         * null.
         */
        public IMChatGroupInfo(JSONObject json) {
            if (json != null) {
                this.groupId = json.optString("groupId");
                this.groupName = json.optString("groupName");
                this.isSilent = json.optInt("isSilent") == 1;
                this.inviteText = json.optString("inviteText");
                this.classId = json.optString("classId");
                this.classCode = json.optString("classCode");
                this.introUrl = json.optString("introUrl");
                JSONArray teacherList = json.optJSONArray("teacherList");
                if (teacherList != null) {
                    // teacherCount and memberCount count their arrays separately, while members
                    // holds both. For example, 2 teachers and 30 members give 32 entries, with the
                    // teachers at index 0 and 1.
                    this.teacherCount = teacherList.length();
                    if (this.teacherCount > 0) {
                        for (int i = 0; i < this.teacherCount; i++) {
                            this.members.add(new MemberInfo(1, teacherList.optJSONObject(i)));
                        }
                    }
                }
                JSONArray memberList = json.optJSONArray("memberList");
                if (memberList != null) {
                    this.memberCount = memberList.length();
                    // hasMembers looks only at memberList, so a group with teachers but no other
                    // members reports false.
                    this.hasMembers = this.memberCount > 0;
                    if (this.memberCount > 0) {
                        int i = 0;
                        while (i < this.memberCount) {
                            this.members.add(new MemberInfo(0, memberList.optJSONObject(i)));
                            i++;
                        }
                    }
                }
                // Whenever json is non-null both share blocks are created, even when the key is
                // missing; their fields then stay null.
                this.qqShareInfo = new ShareGroupInfo(json.optJSONObject("qqShareInfo"));
                this.wxShareInfo = new ShareGroupInfo(json.optJSONObject("wxShareInfo"));
            }
        }
    }

    public static class ShareGroupInfo implements Serializable {
        public String imageUrl;
        public String text;
        public String title;
        public String titleUrl;
        public String url;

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

    /**
     * A chat group member row; getItemType returns itemType for MultiItemEntity.
     */
    public static class MemberInfo implements MultiItemEntity, Serializable {
        public int memberCount;
        public int type;

        public String firstCharter;
        public String headPhoto;
        public int itemType;
        public String mobile;
        public int status;
        public String studentUserId;
        public String userId;
        public String userName;
        public int memberType; //0-学生家长，1-教师

        /**
         * The no-argument form leaves itemType at 0, unlike the JSON constructor's -20, so rows
         * built this way report a different item type.
         */
        public MemberInfo() {

        }

        /**
         * json must not be null, because each field is read from it without a check.
         */
        public MemberInfo(int memberType, JSONObject json) {
            this.memberType = memberType;
            this.userId = json.optString("userId");
            this.userName = json.optString("userName");
            this.firstCharter = json.optString("firstCharter");
            this.mobile = json.optString("mobile");
            this.headPhoto = json.optString("headPhoto");
            this.studentUserId = json.optString("studentUserId");
            // Every member parsed from JSON reports -20 as its item type, whatever its memberType.
            this.itemType = -20;
        }

        @Override
        public int getItemType() {
            return this.itemType;
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONArray list = data.optJSONArray("list");
                // An entry that is not an object reaches IMChatGroupInfo as null and still adds a
                // group with default fields.
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        IMChatGroupInfo groupInfo = new IMChatGroupInfo(list.optJSONObject(i));
                        this.groups.add(groupInfo);
                    }
                }
            }
        }
    }
}

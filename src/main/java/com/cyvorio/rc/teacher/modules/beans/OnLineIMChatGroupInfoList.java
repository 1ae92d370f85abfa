package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list of IM chat groups from data.list. Each entry becomes one IMChatGroupInfo.
 */
public class OnLineIMChatGroupInfoList extends BaseObject implements Serializable {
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
         * Builds one group from its JSON. With null, every field stays at its default and both
         * lists stay empty.
         */
        public IMChatGroupInfo(JSONObject jSONObject) {
            if (jSONObject != null) {
                this.groupId = jSONObject.optString("groupId");
                this.groupName = jSONObject.optString("groupName");
                this.isSilent = jSONObject.optInt("isSilent") == 1;
                this.inviteText = jSONObject.optString("inviteText");
                this.classId = jSONObject.optString("classId");
                this.classCode = jSONObject.optString("classCode");
                this.introUrl = jSONObject.optString("introUrl");
                JSONArray optJSONArray = jSONObject.optJSONArray("teacherList");
                if (optJSONArray != null) {
                    // teacherCount is the length of the array, counting entries that are not
                    // objects as well.
                    this.teacherCount = optJSONArray.length();
                    if (this.teacherCount > 0) {
                        for (int i = 0; i < this.teacherCount; i++) {
                            // Teachers are added first with memberType 1. Parents follow with
                            // memberType 0, so members is always in that order.
                            this.members.add(new MemberInfo(1, optJSONArray.optJSONObject(i)));
                        }
                    }
                }
                JSONArray optJSONArray2 = jSONObject.optJSONArray("memberList");
                if (optJSONArray2 != null) {
                    this.memberCount = optJSONArray2.length();
                    // hasMembers looks only at memberList, so a group with only teachers still
                    // reports false.
                    this.hasMembers = this.memberCount > 0;
                    if (this.memberCount > 0) {
                        int i2 = 0;
                        while (i2 < this.memberCount) {
                            this.members.add(new MemberInfo(0, optJSONArray2.optJSONObject(i2)));
                            i2++;
                        }
                    }
                }
                // A ShareGroupInfo is always created. When the key is missing it receives null and
                // all its fields stay null.
                this.qqShareInfo = new ShareGroupInfo(jSONObject.optJSONObject("qqShareInfo"));
                this.wxShareInfo = new ShareGroupInfo(jSONObject.optJSONObject("wxShareInfo"));
            }
        }
    }

    public static class ShareGroupInfo implements Serializable {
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

    /**
     * One row in a member list. memberType records which list the entry came from.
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

        public MemberInfo() {

        }

        /**
         * jSONObject must not be null, because each field is read from it without a check.
         */
        public MemberInfo(int memberType, JSONObject jSONObject) {
            this.memberType = memberType;
            this.userId = jSONObject.optString("userId");
            this.userName = jSONObject.optString("userName");
            this.firstCharter = jSONObject.optString("firstCharter");
            this.mobile = jSONObject.optString("mobile");
            this.headPhoto = jSONObject.optString("headPhoto");
            this.studentUserId = jSONObject.optString("studentUserId");
            // Every member parsed here uses item type -20.
            this.itemType = -20;
        }

        @Override
        public int getItemType() {
            return this.itemType;
        }
    }

    @Override
    public void parse(JSONObject jSONObject) {
        super.parse(jSONObject);
        if (jSONObject != null) {
            JSONObject optJSONObject = jSONObject.optJSONObject("data");
            if (optJSONObject != null) {
                JSONArray optJSONArray2 = optJSONObject.optJSONArray("list");
                if (optJSONArray2 != null && optJSONArray2.length() > 0) {
                    for (int i = 0; i < optJSONArray2.length(); i++) {
                        IMChatGroupInfo iMChatGroupInfo = new IMChatGroupInfo(optJSONArray2.optJSONObject(i));
                        this.groups.add(iMChatGroupInfo);
                    }
                }
            }
        }
    }
}

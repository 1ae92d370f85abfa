/*
 * Describes one row of the pinned-section member list: either a letter header or a member parsed
 * from JSON. Headers come from the single-String constructor, which sets itemType 0; members keep
 * itemType 1 and fill their fields from the JSON object.
 */
package com.cyvorio.rc.teacher.modules.im.beans;

import org.json.JSONObject;

public class GroupMembersBean {

    /**
     * 1 marks a member row; GroupMemberAdapter treats 0 as a header and uses this value directly
     * as the view type.
     */
    public int itemType = 1;
    public String firstCharter;

    public int roleType;//0:家长1：老师

    public String userId;
    public String userName;
    public String mobile;
    public String headPhoto;
    public String studentUserId;

    public GroupMembersBean(String s) {
        itemType = 0;
        firstCharter = s;
    }
    /**
     * optString yields an empty string, not null, for a missing key, so these fields are never
     * null after parsing.
     */
    public GroupMembersBean(int roleType, JSONObject jsonObject) {
        this.roleType = roleType;

        userId=jsonObject.optString("userId");
        userName =jsonObject.optString("userName");
        firstCharter =jsonObject.optString("firstCharter");
        mobile=jsonObject.optString("mobile");
        headPhoto =jsonObject.optString("headPhoto");
        studentUserId =jsonObject.optString("studentUserId");
    }
}

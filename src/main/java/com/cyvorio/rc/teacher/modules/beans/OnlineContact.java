/*
 * Builds a class group directory from data.groupList. Each ContactGroup takes its class fields
 * from one group object and turns that object's list array into Contact members. parse appends
 * groups to contactGroups, so calling it twice keeps the earlier groups. The constructors read
 * every field through opt accessors, so missing keys give empty strings or zero, except
 * restStatus.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级群组及成员信息
 */
public class OnlineContact extends BaseObject implements Serializable {

    /**
     * 班级里成员的信息
     */
    public static class Contact {
        public String name;
        public int type;
        public String avatarUrl;

        public String easemobUsername;
        public String headUrl;
        public String userName;
        /**
         * restStatus starts at 3 and keeps that value unless the JSON gives a non-zero one.
         */
        public int restStatus=3;

        public Contact(JSONObject json) {
            easemobUsername = json.optString("easemobUsername");
            headUrl = json.optString("headUrl");
            userName = json.optString("userName");
            // A value of 0 and a missing key both read as 0 here, so both leave 3. For example,
            // restStatus 2 gives 2, and an absent key gives 3.
            if (json.optInt("restStatus") != 0) {
                restStatus = json.optInt("restStatus");
            }
            name = json.optString("name");
            type = json.optInt("type");
            avatarUrl = json.optString("avatarUrl");
        }
    }

    /**
     * 班级群组的信息
     */
    public static class ContactGroup {
        public String name;
        public String iconUrl;

        public String classId;
        public String signUrl;
        public String className;
        public int memberCount;
        public List<Contact> contacts = new ArrayList<Contact>();

        /**
         * Expects a non-null group object. memberCount is read as given and is not computed from
         * the size of list.
         */
        public ContactGroup(JSONObject json) {
            classId = json.optString("classId");
            signUrl = json.optString("signUrl");
            className = json.optString("className");
            memberCount = json.optInt("memberCount");
            name = json.optString("name");
            iconUrl = json.optString("iconUrl");
            // Members are read only when the group has a list key. Each element is cast to
            // JSONObject and becomes one Contact, appended in array order.
            if (json.has("list")) {
                JSONArray jsonArray = json.optJSONArray("list");
                for (int i = 0; i< jsonArray.length(); i++) {
                    JSONObject childObj = (JSONObject) jsonArray.opt(i);
                    Contact contact = new Contact(childObj);
                    contacts.add(contact);
                }
            }
        }
    }
    public List<ContactGroup> contactGroups = new ArrayList<ContactGroup>();


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Nothing is added unless the response has a data key that contains a groupList key.
        // Groups keep the order of groupList.
        if (jsonObject != null && jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data.has("groupList")) {
                JSONArray groupsArray = data.optJSONArray("groupList");
                for (int i = 0; i < groupsArray.length(); i++) {
                    JSONObject groupObj = (JSONObject) groupsArray.opt(i);
                    ContactGroup group = new ContactGroup(groupObj);
                    contactGroups.add(group);
                }
            }
        }

    }
}

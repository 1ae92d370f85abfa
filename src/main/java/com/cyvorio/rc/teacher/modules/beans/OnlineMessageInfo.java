/*
 * Parses a message-list response and keeps the whole JSON text in rawJson. Each element of the
 * "data" array becomes a MessageInfo. Its top-level fields come from the element itself, and its
 * detail fields come from the element's own nested "data" object. Duplicate-student entries under
 * that nested object are collected into a list for each message.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMessageInfo extends BaseObject {

    public String rawJson;
    /**
     * Created once and appended to on each parse.
     */
    public List<MessageInfo> messages = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            // rawJson keeps the full response text, including the base fields.
            rawJson = jsonObject.toString();
        }
        JSONArray array = jsonObject.optJSONArray("data");
        // A missing or empty array adds no messages.
        if (array != null && array.length() > 0) {
            for (int i = 0;i < array.length();i ++) {
                JSONObject object = array.optJSONObject(i);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.applyId = object.optString("applyId");
                messageInfo.msgType = object.optInt("msgType");
                messageInfo.startTime = object.optString("startTime");
                messageInfo.applyTimes = object.optString("applyTimes");
                messageInfo.status = object.optInt("status");
                messageInfo.img = object.optString("img");
                messageInfo.classId = object.optString("classId");
                // Each of these lookups re-reads the element's nested "data" object.
                messageInfo.desc = object.optJSONObject("data").optString("desc");
                messageInfo.adminUserName = object.optJSONObject("data").optString("adminUserName");
                messageInfo.userInfo = object.optJSONObject("data").optString("userInfo");
                messageInfo.urgeStatus = object.optJSONObject("data").optInt("urgeStatus");
                messageInfo.className = object.optJSONObject("data").optString("className");
                messageInfo.username = object.optJSONObject("data").optString("username");
                JSONArray duplicateList = object.optJSONObject("data").optJSONArray("duplicateList");
                // duplicateList stays null unless the nested array has at least one entry, so
                // readers must check for null.
                if (duplicateList != null && duplicateList.length() > 0) {
                    messageInfo.duplicateList = new ArrayList<>();
                    for (int j = 0; j < duplicateList.length(); j++) {
                        JSONObject duplicate = duplicateList.optJSONObject(j);
                        DuplicateStudent duplicateStudent = new DuplicateStudent();
                        duplicateStudent.username = duplicate.optString("username");
                        duplicateStudent.mobile = duplicate.optString("mobile");
                        messageInfo.duplicateList.add(duplicateStudent);
                    }
                }
                messages.add(messageInfo);
            }
        }
    }

    /**
     * Static nested class, so each message holds no enclosing OnlineMessageInfo; Serializable, as
     * are its duplicateList items.
     */
    public static class MessageInfo implements Serializable {
        public String applyId;
        public int msgType;
        public String startTime;
        public String applyTimes;
        public int status;
        public String img;
        public String adminUserName;
        public String desc;
        public String userInfo;
        public String classId;
        public int urgeStatus;
        public String className;
        public String username;
        public List<DuplicateStudent> duplicateList;

    }

    public static class DuplicateStudent implements Serializable {
        /**
         * parse fills only username and mobile. name and detail are never set here.
         */
        public String name;
        public String detail;

        public String username;
        public String mobile;
    }

}

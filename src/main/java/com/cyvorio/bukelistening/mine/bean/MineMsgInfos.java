/*
 * Parses a paged message-list response into a new-message count, a more-pages flag and message
 * entries, each of which can carry its own list of students. parse lets the base class read the
 * envelope, then reads the nested "data" object; every element of its "list" array becomes a
 * ListenMsgInfo, whose constructor in turn builds one StudentInfo per element of that message's
 * "studentList". Integer flags from the server, where 1 means true, are turned into booleans at
 * each level. Without "data" the fields keep their earlier values.
 */
package com.cyvorio.bukelistening.mine.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineMsgInfos extends BaseObject {

    /**
     * Read as-is from "newMessageCount"; 0 when the key is missing.
     */
    public int newMessageCount;
    public boolean hasMore;
    public List<ListenMsgInfo> messageList;

    public class ListenMsgInfo {
        public String messageId;
        public int type;
        public long addTime;
        public String content;
        public String coverUrl;
        public String sectionName;
        public String sectionNumber;
        public String audioUrl;
        public String courseName;
        public String listenTime;
        public String sectionId;
        public String courseId;
        public String studentUserId;
        public String studentHeadPhoto;
        /**
         * Only an integer 1 in "isRead" counts as read; 0, a missing key or any other number gives
         * false.
         */
        public boolean isRead;
        public List<StudentInfo> studentList;

        /**
         * Takes a non-null message object; string fields default to empty and numeric ones to 0
         * when their keys are absent.
         */
        public ListenMsgInfo(JSONObject listenObject) {
            this.messageId = listenObject.optString("messageId");
            this.type = listenObject.optInt("type");
            this.addTime = listenObject.optLong("addTime");
            this.content = listenObject.optString("content");
            this.coverUrl = listenObject.optString("coverUrl");
            this.sectionName = listenObject.optString("sectionName");
            this.sectionNumber = listenObject.optString("sectionNumber");
            this.audioUrl = listenObject.optString("audioUrl");
            this.courseName = listenObject.optString("courseName");
            this.listenTime = listenObject.optString("listenTime");
            this.sectionId = listenObject.optString("sectionId");
            this.courseId = listenObject.optString("courseId");
            this.studentUserId = listenObject.optString("studentUserId");
            this.studentHeadPhoto = listenObject.optString("studentHeadPhoto");
            int read = listenObject.optInt("isRead");
            this.isRead = (read == 1);
            JSONArray jsonArray = listenObject.optJSONArray("studentList");
            // Created on every construction, so the list is empty rather than null when the
            // message has no "studentList" array.
            this.studentList = new ArrayList<StudentInfo>();
            if (jsonArray != null) {
                StudentInfo studentInfo;
                for (int i = 0; i < jsonArray.length(); i++) {
                    studentInfo = new StudentInfo(jsonArray.optJSONObject(i));
                    this.studentList.add(studentInfo);
                }
            }
        }

        /**
         * An inner, non-static class of ListenMsgInfo, so each StudentInfo is created through and
         * tied to an enclosing message instance.
         */
        public class StudentInfo {
            public String userId;
            public String headPhoto;

            public StudentInfo(JSONObject jsonObject) {
                this.userId = jsonObject.optString("userId");
                this.headPhoto = jsonObject.optString("headPhoto");
            }
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            int more = dataObject.optInt("hasMore");
            this.hasMore = (more == 1);
            this.newMessageCount = dataObject.optInt("newMessageCount");
            JSONArray jsonArray = dataObject.optJSONArray("list");
            // Recreated each parse, so messages from an earlier page are replaced, not appended.
            this.messageList = new ArrayList<MineMsgInfos.ListenMsgInfo>();

            if (jsonArray != null) {
                ListenMsgInfo listenMsgInfo;
                for (int i = 0; i < jsonArray.length(); i++) {
                    listenMsgInfo = new ListenMsgInfo(jsonArray.optJSONObject(i));
                    this.messageList.add(listenMsgInfo);
                }
            }
        }
    }
}

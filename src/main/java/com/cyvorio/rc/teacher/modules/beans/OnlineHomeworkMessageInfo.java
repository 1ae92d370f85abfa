/*
 * Parses a homework message: its subject, type, title and list of class and group id sets. Then,
 * depending on messageType, it builds one HomeworkItem, HomeworkExamItem or HomeworkMatchesItem
 * from the same data object, filling missing ids from the first class group. An optional "content"
 * string is passed to FS_ParentDetailContentInfo.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHomeworkMessageInfo extends BaseObject {
    public OnlineHomeworkInfo.HomeworkExamItem homeworkInfo;
    public String homeworkTitle;


    public String subject;
    public int messageType;
    /**
     * Holds an item only for messageType 3, 4 or 5; other types leave it null.
     */
    public OnlineHomeworkInfo.HomeworkItem homeworkItem;
    public FS_ParentDetailContentInfo parentContent;

    public class HomeworkClassGroup {

        public String classId;
        public String groupId;
        public String homeworkId;
        public String examId;
        public String matchId;
        public String noticeId;
    }

    /**
     * Appended to on every parse and never cleared.
     */
    public List<HomeworkClassGroup> classGroups = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jData = jsonObject.optJSONObject("data");
        if (jData != null) {
            subject = jData.optString("subject");
            messageType = jData.optInt("messageType");
            homeworkTitle = jData.optString("homeworkTitle");
            JSONArray jClassGroup = jData.optJSONArray("homeworkClassGroup");
            if (jClassGroup != null) {
                for (int i = 0; i < jClassGroup.length(); i++) {
                    // Each entry must be a JSON object: there is no null check or catch, so a
                    // non-object entry makes the next read throw and ends parse.
                    JSONObject jItem = jClassGroup.optJSONObject(i);
                    HomeworkClassGroup item = new HomeworkClassGroup();
                    item.classId = jItem.optString("classId");
                    item.groupId = jItem.optString("groupId");
                    item.homeworkId = jItem.optString("homeworkId");
                    item.examId = jItem.optString("examId");
                    item.matchId = jItem.optString("matchId");
                    item.noticeId = jItem.optString("noticeId");
                    classGroups.add(item);
                }
            }
            // Example: messageType 3 whose data lacks homeworkId, with a first group holding
            // homeworkId h1 and classId c1, gets h1 and c1; with no groups the ids stay empty.
            if (messageType == 3) {
                homeworkItem = new OnlineHomeworkInfo.HomeworkItem(jData);
                if (TextUtils.isEmpty(homeworkItem.homeworkId) && classGroups.size() > 0) {
                    homeworkItem.homeworkId = classGroups.get(0).homeworkId;
                    homeworkItem.classId = classGroups.get(0).classId;
                }
            } else if (messageType == 5) {
                // For exam messages the fallback copies examId, and for match messages it copies
                // matchId, each together with the first group's classId.
                homeworkItem = new OnlineHomeworkInfo.HomeworkExamItem(jData);
                if (TextUtils.isEmpty(homeworkItem.examId) && classGroups.size() > 0) {
                    homeworkItem.examId = classGroups.get(0).examId;
                    homeworkItem.classId = classGroups.get(0).classId;
                }
            } else if (messageType == 4) {
                homeworkItem = new OnlineHomeworkInfo.HomeworkMatchesItem(jData);
                if (TextUtils.isEmpty(homeworkItem.matchId) && classGroups.size() > 0) {
                    homeworkItem.matchId = classGroups.get(0).matchId;
                    homeworkItem.classId = classGroups.get(0).classId;
                }

            }
            // parentContent is built only when the key exists and otherwise stays null.
            if (jData.has("content")) {
                String content = jData.optString("content");
                parentContent = new FS_ParentDetailContentInfo(content);
            }
        }
    }
}

/*
 * Reads class-join applications from "data.list" into JoinClassNotice items, one per array
 * element, in array order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineApplyJoinClassNoticeInfo extends BaseObject {

    /**
     * Null when the response has no "data" key. It is an empty list when "data" exists but is not
     * an object, or when it has no "list" array.
     */
    public List<JoinClassNotice> joinNotices;

    @Override
    public void parse(JSONObject optJSONObject) {
        super.parse(optJSONObject);
        if (optJSONObject.has("data")) {
            joinNotices = new ArrayList<>();
            JSONObject jsonObject = optJSONObject.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            JSONArray array = jsonObject.optJSONArray("list");
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                // A null element still adds a notice, with all of its fields at their defaults.
                joinNotices.add(new JoinClassNotice(array.optJSONObject(i)));
            }
        }
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to the enclosing
     * OnlineApplyJoinClassNoticeInfo.
     */
    public class JoinClassNotice implements Serializable {

        public int applyId;
        public String teacherId;
        public String studentId;
        public String studentName;
        public String headPhoto;
        public int status;
        public String applyClassName;
        public String classId;
        public int applyTimes;

        public JoinClassNotice(JSONObject jsonObject) {
            if (jsonObject != null) {
                applyId = jsonObject.optInt("applyId");
                studentId = jsonObject.optString("studentId");
                teacherId = jsonObject.optString("teacherId");
                applyTimes = jsonObject.optInt("applyTimes");
                headPhoto = jsonObject.optString("headPhoto");
                studentName = jsonObject.optString("studentName");
                classId = jsonObject.optString("classId");
                applyClassName = jsonObject.optString("applyClassName");
                status = jsonObject.optInt("status");
            }
        }
    }

}

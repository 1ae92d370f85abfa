/*
 * Parses a match enrolment answer. From the nested "data" object it reads the match details, then
 * builds two ClassDetail lists from "availableList" and "unavailableList", setting each entry's
 * available flag from the list it came from. Last it gathers integer grades from "matchGrades".
 * Whenever "data" is present, both class lists and matchGrades are replaced with new lists, even
 * if their arrays are missing, so they can be looped over without null checks. When "data" is
 * absent they keep their earlier values, which start out null.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英语奥赛班级报名信息
 */
public class EnMatchClassInfo extends BaseObject {
    public String title;
    public String rulesText;
    public int status;
    public String rulesUrl;
    public ArrayList<Integer> grades = new ArrayList<>();

    public String matchId;
    public String matchName;
    public long startTime;
    public long endTime;
    public String ruleText;
    public String ruleUrl;
    public int matchCategory;
    public ArrayList<Integer> matchGrades;

    public ArrayList<ClassDetail> availableClasses;
    public ArrayList<ClassDetail> unavailableClasses;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Only the nested "data" object is read here; the outer object goes to BaseObject.parse
        // above. The time fields come from optLong and are 0 when missing.
        jsonObject = jsonObject.optJSONObject("data");
        if (jsonObject != null) {

            this.matchId = jsonObject.optString("matchId");
            this.matchName = jsonObject.optString("matchName");
            this.startTime = jsonObject.optLong("startTime");
            this.endTime = jsonObject.optLong("endTime");
            this.ruleText = jsonObject.optString("ruleTxt");
            this.ruleUrl = jsonObject.optString("ruleUrl");
            this.matchCategory = jsonObject.optInt("matchCategory");
            title = jsonObject.optString("title");
            rulesText = jsonObject.optString("rulesText");
            status = jsonObject.optInt("status");
            rulesUrl = jsonObject.optString("rulesUrl");
            JSONArray jsonArray = jsonObject.optJSONArray("availableList");
            this.availableClasses = new ArrayList<>();
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                ClassDetail classDetail = new ClassDetail(jsonArray.optJSONObject(i));
                // The flag is taken from the array the entry sat in, not from its JSON, so one
                // ClassDetail shape serves both lists.
                classDetail.available = true;
                this.availableClasses.add(classDetail);
            }
            jsonArray = jsonObject.optJSONArray("unavailableList");
            this.unavailableClasses = new ArrayList<>();
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                ClassDetail classDetail = new ClassDetail(jsonArray.optJSONObject(i));
                classDetail.available = false;
                this.unavailableClasses.add(classDetail);
            }

            //matchGrades（奥赛年级列表）
            JSONArray matchGrades = jsonObject.optJSONArray("matchGrades");
            this.matchGrades = new ArrayList<>();
            if (matchGrades != null) {
                try {
                    // getInt converts numeric strings but throws on anything else. The catch sits
                    // outside the loop, so grades read before the bad element are kept and later
                    // ones are dropped. For example, [3, "4", "x", 5] yields [3, 4].
                    for (int i = 0; i < matchGrades.length(); i++) {
                        this.matchGrades.add(matchGrades.getInt(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An inner, non-static class, so every instance holds a reference to the enclosing
     * EnMatchClassInfo and can only be created through one.
     */
    public class ClassDetail {
        public String photoUrl;
        public boolean isOpen;
        public boolean hasJoined;

        public boolean available;
        public String classId;
        public String className;
        public String headPhoto;
        public String matchGroup;
        public boolean enrolled;
        public int grade;

        public ClassDetail(JSONObject jsonObject) {
            // A null object leaves every field at its default; available is always set afterwards
            // by the caller.
            if (jsonObject != null) {
                classId = jsonObject.optString("classId");
                className = jsonObject.optString("className");
                headPhoto = jsonObject.optString("headPhoto");
                matchGroup = jsonObject.optString("matchGroup");
                // enrolled is true only when enrollStatus is exactly 1. A missing key reads as 0,
                // which gives false.
                enrolled = jsonObject.optInt("enrollStatus") == 1;
                grade = jsonObject.optInt("grade");
                photoUrl = jsonObject.optString("photoUrl");
                isOpen = jsonObject.optBoolean("isOpen");
                hasJoined = jsonObject.optBoolean("hasJoined");
            }
        }
    }
}

/*
 * Parses teacher data in which "data" is either an array or a single object, producing a list of
 * TeacherItem. TeacherItem maps one JSON object to profile and class fields. For several fields it
 * falls back between alternative key names, so it can read more than one response shape.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.database.BaseItem;
import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTeacherInfo extends BaseObject implements Serializable {

    public List<TeacherItem> teachers;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // An array replaces teachers with a new list containing one item per element. Any other
        // "data" keeps the existing list and appends one item, so repeated parses of the
        // single-object form accumulate items.
        JSONArray teacherArray = jsonObject.optJSONArray("data");
        if (teacherArray != null) {
            teachers = new ArrayList<>();
            for (int i = 0; i < teacherArray.length(); i++) {
                TeacherItem item = new TeacherItem(teacherArray.optJSONObject(i));
                teachers.add(item);
            }
        } else {
            if (teachers == null)
                teachers = new ArrayList<>();
            // When "data" is absent or not an object, this passes null, and the resulting item
            // keeps all fields at their defaults.
            TeacherItem item = new TeacherItem(jsonObject.optJSONObject("data"));
            teachers.add(item);
        }
    }

    /**
     * Several fields overlap (userName and teacherName, studentNum and studentCount,
     * certificateStatus and certStatus) because each one is filled from its own JSON key.
     */
    public static class TeacherItem extends BaseItem implements Serializable {
        public int certStatus;
        public int authState;

        public int studentCount;
        /**
         * The JSON constructor never fills this list; it stays empty, while array content goes
         * into contents.
         */
        public ArrayList<String> contentList = new ArrayList<>();
        public String fromTeacherMobile;


        public String userName;
        public int certificateStatus;
        public String teacherId;
        public String headPhoto, mobile, sex, schoolName;
        /**
         * Stays null when "content" is missing or is an empty array.
         */
        public ArrayList<String> contents;
        public int studentNum;
        public String teacherName, fromTeacherName, fromMobile, title, className, classCode, grade;
        public int classId;
        public TeacherItem() {
        }

        /**
         * Prints only identity and profile fields; class, count and sender fields are left out.
         */
        @Override
        public String toString() {
            return "TeacherItem{" +
                    "teacherID='" + teacherId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", headPhoto='" + headPhoto + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", sex='" + sex + '\'' +
                    ", schoolName='" + schoolName + '\'' +
                    ", certificateStatus=" + certificateStatus +
                    '}';
        }

        /**
         * A null argument is accepted and leaves every field at its default.
         */
        public TeacherItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.teacherId = jsonObject.optString("teacherId");
                // "userName" is preferred over "teacherName"; if neither key is present, userName
                // stays null.
                if (jsonObject.has("userName")) {
                    this.userName = jsonObject.optString("userName");
                }else if (jsonObject.has("teacherName")) {
                    this.userName = jsonObject.optString("teacherName");
                }
                this.headPhoto = jsonObject.optString("headPhoto");
                this.mobile = jsonObject.optString("mobile");
                this.sex = jsonObject.optString("sex");
                // The JSON key for this field is "school", not "schoolName".
                this.schoolName = jsonObject.optString("school");
                // "certificated" is preferred over "certificateStatus"; if neither key is present,
                // the value stays 0.
                if (jsonObject.has("certificated")) {
                    this.certificateStatus = jsonObject.optInt("certificated");
                }else if (jsonObject.has("certificateStatus")) {
                    this.certificateStatus = jsonObject.optInt("certificateStatus");
                }
                JSONArray contentArray = jsonObject.optJSONArray("content");
                if (null != contentArray && contentArray.length() > 0) {
                    contents = new ArrayList<String>();
                    int size = contentArray.length();
                    for (int i = 0; i < size; i++) {
                        // Entries that getString rejects are skipped silently, so contents can be
                        // shorter than the JSON array.
                        try {
                            contents.add(contentArray.getString(i));
                        } catch (JSONException e) {
                        }
                    }
                }

                this.studentNum = jsonObject.optInt("studentNum");
                this.teacherName = jsonObject.optString("teacherName");
                this.fromTeacherName = jsonObject.optString("fromTeacherName");
                this.fromMobile = jsonObject.optString("fromMobile");
                this.title = jsonObject.optString("title");
                this.className = jsonObject.optString("className");
                this.classCode = jsonObject.optString("classCode");
                this.grade = jsonObject.optString("grade");
                this.classId = jsonObject.optInt("classId");
                studentCount = jsonObject.optInt("studentCount");
                fromTeacherMobile = jsonObject.optString("fromTeacherMobile");
                certStatus = jsonObject.optInt("certStatus");
                authState = jsonObject.optInt("authState");
            }
        }
    }
}

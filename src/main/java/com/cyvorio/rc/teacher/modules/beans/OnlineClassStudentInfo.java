/*
 * Parses the students of one class. Each entry of data.list becomes a StudentItem with userName,
 * studentId and headPhoto, appended to studentList in response order. students is a separate list
 * that parse leaves empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个班级下的学生信息
 */
public class OnlineClassStudentInfo extends BaseObject {
    /**
     * Starts empty and parse only appends, so a second parse on the same object adds the class's
     * students again.
     */
    public ArrayList<StudentItem> studentList = new ArrayList<>();


    public List<StudentItem> students = new ArrayList<StudentItem>();

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);
        JSONObject jsonData = jsonResult.optJSONObject("data");
        if (jsonData == null) {
            return;
        }

        JSONArray jsonArray = jsonData.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                StudentItem studentItem = new StudentItem();
                studentItem.userName = jsonItem.optString("userName");
                studentItem.studentId = jsonItem.optString("studentId");
                studentItem.headPhoto = jsonItem.optString("headPhoto");
                studentList.add(studentItem);
            }
        }
    }
}

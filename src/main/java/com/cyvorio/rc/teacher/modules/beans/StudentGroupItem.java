/*
 * Holds one student group and its students, built either from a group JSON object or by parse from
 * a response whose data object holds the group. parseGroup fills the id, name and count, then
 * builds StudentItem objects from studentList and joins their userName values with 、 into
 * studentNames.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学组信息
 */

public class StudentGroupItem extends BaseObject {
    public String studentInfo;


    public int groupId;
    public String groupName;
    public int studentCount;//人数
    public String studentNames;//学生名称列表
    public boolean selected;//被选中
    /**
     * parseGroup appends without clearing, so parsing twice into one object lists every student
     * twice.
     */
    public ArrayList<StudentItem> students = new ArrayList<>();//学生列表

    public StudentGroupItem() {

    }

    public StudentGroupItem(JSONObject groupInfo) {
        parseGroup(groupInfo);
    }


    @Override
    public void parse(JSONObject response) {
        super.parse(response);
        JSONObject data = response.optJSONObject("data");
        if (data != null) {
            parseGroup(data);
        }
    }

    private void parseGroup(JSONObject data) {
        groupId = data.optInt("groupId");
        groupName = data.optString("groupName");
        // Taken from the key, not from the list size, so it can differ from students.size().
        studentCount = data.optInt("studentCount");

        JSONArray studentList = data.optJSONArray("studentList");
        if (studentList != null && studentList.length() > 0) {
            StringBuilder studentNames = new StringBuilder();
            for (int i = 0; i < studentList.length(); i++) {
                JSONObject jsonObject = studentList.optJSONObject(i);
                StudentItem studentItem = new StudentItem();
                studentItem.fillFromJson(jsonObject);
                students.add(studentItem);
                // The separator goes before every name except the first, so names A and B give
                // "A、B".
                if (i != 0) {
                    studentNames.append("、");
                }
                studentNames.append(studentItem.userName);
            }
            // Stays null when studentList is missing or empty.
            this.studentNames = studentNames.toString();
        }
    }
}

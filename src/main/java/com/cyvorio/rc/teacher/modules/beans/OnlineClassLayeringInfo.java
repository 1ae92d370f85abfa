/*
 * Parses class layering groups. Each entry of data.list becomes a ClassLayer holding an id, a
 * name, a student count and its students, kept in response order. classLayers starts empty and
 * parse only appends to it. The inner StudentInfo type has a studentName field that parse never
 * sets.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClassLayeringInfo extends BaseObject {

    public ArrayList<ClassLayer> classLayers = new ArrayList<ClassLayer>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray list = data.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                ClassLayer classLayer = new ClassLayer();
                JSONObject group = list.optJSONObject(i);
                classLayer.groupId = group.optString("groupId");
                classLayer.groupName = group.optString("groupName");
                // studentCount is taken from the response as given and is not checked against the
                // size of students.
                classLayer.studentCount = group.optInt("studentCount");

                JSONArray studentList = group.optJSONArray("studentList");
                // A group without a studentList array keeps an empty students list, because
                // ClassLayer creates that list when it is constructed.
                if (studentList != null) {
                    for (int j = 0; j < studentList.length(); j++) {
                        JSONObject student = studentList.optJSONObject(j);
                        StudentInfo studentInfo = new StudentInfo();
                        studentInfo.studentId = student.optString("studentId");
                        studentInfo.userName = student.optString("userName");
                        studentInfo.headPhoto = student.optString("headPhoto");
                        classLayer.students.add(studentInfo);
                    }
                }

                classLayers.add(classLayer);
            }
        }
    }

    public class ClassLayer {
        public String groupId;
        public String groupName;
        public int studentCount;
        public ArrayList<StudentInfo> students = new ArrayList<StudentInfo>();
    }

    public class StudentInfo {
        public String studentName;

        public String studentId;
        public String userName;
        public String headPhoto;
    }
}

/*
 * Parses an error overview response into two counts and one mixed list. parse adds a row of
 * itemType 1 for each student in "studentList", then a row of itemType 2 for each question in
 * "questionList". Both kinds share one item class, each filling its own group of fields, so
 * itemType is what tells them apart.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHomeworkErrorOverviewInfo extends BaseObject {

    public int studentCount;

    public int errorQuestionCount;

    public List<OnlineHomeworkErrorOverviewItem> items = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A missing "data" (the empty list the page starts with) leaves no rows; any other failure is caught and logged. Rows added before the
        // failure stay, so items can be partly filled.
        try {
            jsonObject = jsonObject.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            // These counts come from the top level of "data", not from the lists, so they need not
            // match the number of rows.
            studentCount = jsonObject.optInt("studentCount");
            errorQuestionCount = jsonObject.optInt("errorQuestionCount");
            JSONArray studentList = jsonObject.optJSONArray("studentList");
            // Students always come before questions: 2 students and 3 questions give 5 items, the
            // first 2 of type 1.
            if (studentList != null && studentList.length() > 0) {
                for (int i = 0; i < studentList.length(); i++) {
                    JSONObject studentItem = studentList.optJSONObject(i);
                    OnlineHomeworkErrorOverviewItem item = new OnlineHomeworkErrorOverviewItem();
                    item.itemType = 1;
                    item.studentId = studentItem.optInt("studentId");
                    item.studentName = studentItem.optString("studentName");
                    item.headPhoto = studentItem.optString("headPhoto");
                    item.errorQuestionCount = studentItem.optInt("errorQuestionCount");
                    items.add(item);
                }
            }

            JSONArray questionList = jsonObject.optJSONArray("questionList");
            if (questionList != null && questionList.length() > 0) {
                for (int i = 0; i < questionList.length(); i++) {
                    JSONObject questionItem = questionList.optJSONObject(i);
                    OnlineHomeworkErrorOverviewItem item = new OnlineHomeworkErrorOverviewItem();
                    item.itemType = 2;
                    item.ocrQuestionId = questionItem.optInt("ocrQuestionId");
                    item.question = questionItem.optString("question");
                    item.questionType = questionItem.optInt("questionType");
                    item.errorStudentCount = questionItem.optInt("errorStudentCount");
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields of the other row kind keep their defaults, and answer, rightRate and reserved are
     * never set by this parse.
     */
    public static class OnlineHomeworkErrorOverviewItem implements Serializable {
        public int answer;
        public int rightRate;

        /**
         * 1学生信息，2错题统计
         */
        public int itemType;
        public int studentId;
        public String studentName;
        public String headPhoto;
        public int errorQuestionCount;

        public int ocrQuestionId;
        public String question;
        public int questionType;
        public int errorStudentCount;

        public int reserved;
    }
}

/*
 * Parses the per-question report of an English exam. The "data" object becomes an
 * EnglishExamQuestion, and its "rightList" and "wrongList" objects become two AnswerDetailsInfo
 * groups of StudentInfo answers. Each group is created with its correctness flag before
 * parseStudents runs, and parseStudents stamps that flag onto every student it builds.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEnExamQuestionInfo extends BaseObject {

    public EnglishExamDetailQuestionList.EnglishExamQuestion examQuestion;


    public AnswerDetailsInfo rightAnswers;
    public AnswerDetailsInfo wrongAnswers;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            examQuestion = new EnglishExamDetailQuestionList.EnglishExamQuestion(dataObject);

            JSONObject rightJson = dataObject.optJSONObject("rightList");
            JSONObject wrongJson = dataObject.optJSONObject("wrongList");

            // Both groups exist whenever "data" does, even if their lists are missing. In that
            // case rate and questionType stay null and students stays empty.
            rightAnswers = new AnswerDetailsInfo(true);
            wrongAnswers = new AnswerDetailsInfo(false);

            rightAnswers.parseStudents(rightJson);
            wrongAnswers.parseStudents(wrongJson);
        }
    }

    public static class AnswerDetailsInfo {

        public String rate;
        public String questionType;
        public List<StudentInfo> students = new ArrayList<>();
        private boolean isRight;

        public AnswerDetailsInfo(boolean isRight) {
            this.isRight = isRight;
        }

        /**
         * parseStudents appends to students without clearing it, so calling it twice on one
         * instance doubles the entries.
         */
        public void parseStudents(JSONObject jsObject) {
            if (jsObject != null) {
                rate = jsObject.optString("rate");
                questionType = jsObject.optString("questionType");

                JSONArray studentArray = jsObject.optJSONArray("list");
                if (studentArray != null) {
                    for (int i = 0; i < studentArray.length(); i++) {
                        // A null entry still produces a StudentInfo, and parseAnswer then leaves
                        // every field at its default, including isRight as false.
                        JSONObject studentObj = studentArray.optJSONObject(i);
                        StudentInfo stu = new StudentInfo();
                        stu.parseAnswer(studentObj, isRight);
                        students.add(stu);
                    }

                }
            }
        }
    }

    public static class StudentInfo {
        public EnglishExamDetailQuestionList.EnglishExamQuestion answerInfo;

        public boolean isRight;
        public String studentId;
        public String username;
        public String headPhoto;
        public String answer;
        public long spendTime;
        public OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionDetail;

        public StudentInfo() {

        }

        public void parseAnswer(JSONObject jsStudent, boolean isRight) {
            if (jsStudent != null) {
                this.isRight = isRight;
                studentId = jsStudent.optString("studentId");
                username = jsStudent.optString("username");
                headPhoto = jsStudent.optString("headPhoto");
                answer = jsStudent.optString("answer");
                spendTime = jsStudent.optLong("spendTime");

                // questionDetail is a minimal MultiHomeworkDetailInfo built from the student's own
                // question text, question type and color note, with no other fields filled.
                questionDetail = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                questionDetail.question = jsStudent.optString("question");
                questionDetail.questionType = jsStudent.optInt("questionType");
                questionDetail.colorNote = jsStudent.optString("colorNote");
            }
        }
    }
}

/*
 * Parses a question-results response: the data object supplies a question type, a total count and
 * a list of groups, each with a percentage, a name and per-student answer records. parse builds
 * QuestionResult objects, whose constructor builds StudentQuestionResult objects, which in turn
 * recurse into their own step questions. Student records put answers into fields inherited from
 * OnlineBaseQuestions, and can also carry per-character spelling scores.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineQuestionResults extends BaseObject {



    public String questionType;
    public int    totalCount;
    /**
     * Appended to in list order.
     */
    public List<QuestionResult> results = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // The null check comes after super.parse, so it only guards the reads below.
        if (jsonObject != null) {
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj == null) {
                return;
            }
            questionType = dataObj.optString("questionType");
            totalCount = dataObj.optInt("totalCount");
            JSONArray resultArray = dataObj.optJSONArray("list");
            if (resultArray != null) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject resultObj = resultArray.optJSONObject(i);
                    // Each group's JSON object is handed straight to the QuestionResult
                    // constructor.
                    QuestionResult result = new QuestionResult(resultObj);
                    results.add(result);
                }
            }
        }
    }

    /**
     * One result group, built only from a JSON object.
     */
    public class QuestionResult extends BaseObject {
        public ArrayList<StudentQuestionResult> studentList = new ArrayList<>();


        public double percent;
        public String name;
        public List<StudentQuestionResult> students = new ArrayList<>();

        public QuestionResult(JSONObject jsonObject) {
            // optDouble yields NaN, not 0, when percent is missing.
            percent = jsonObject.optDouble("percent");
            name = jsonObject.optString("name");
            // Student records go into students, in array order.
            JSONArray studentArray = jsonObject.optJSONArray("list");
            if (studentArray != null) {
                for (int i = 0; i < studentArray.length(); i++) {
                    JSONObject studentObj = studentArray.optJSONObject(i);
                    StudentQuestionResult studentQuestion = new StudentQuestionResult(studentObj);
                    students.add(studentQuestion);
                }
            }
        }
    }

    /**
     * Static, so step questions can be built without an enclosing object; the no-argument
     * constructor leaves every field at its default.
     */
    public static class StudentQuestionResult extends OnlineBaseQuestions {
        public int itemType;
        public int totalCount;
        public int studentCount;
        public int viewType;
        public String studentName;
        public String correctedAudioUrl;
        public String audioUrl;
        public String evaluation;
        public String answerDetail;
        public String scoreDetail;


        public int     questionScore;
        public int     maxScore;
        public String  userName;
        public String  headPhoto;
        public boolean isRight;
        public String  appraise;
        public String  colorNote;
        public int     stepCount = 0;
        public List<OnlineQuestionResults.StudentQuestionResult> stepQuestions = new ArrayList<>();
        public List<KeyValuePair> spellScores;

        public StudentQuestionResult() {

        }

        public StudentQuestionResult(JSONObject jsonObject) {
            userName = jsonObject.optString("userName");
            headPhoto = jsonObject.optString("headPhoto");
            // The redo answer is stored in the inherited questionSource and the answer value in
            // questionOptions, so readers of those inherited fields get these values.
            questionSource = jsonObject.optString("redoAnswer"); // 学生作答题目
            questionOptions = jsonObject.optString("answer");
            // Both 1 and Y mark a correct answer; anything else, including a missing key, gives
            // false.
            isRight = jsonObject.optString("isRight").equals("1") || jsonObject.optString("isRight").equals("Y");
            appraise = jsonObject.optString("appraise");
            colorNote = jsonObject.optString("colorNote");
            viewType = jsonObject.optInt("viewType");
            studentName = jsonObject.optString("studentName");
            correctedAudioUrl = jsonObject.optString("correctedAudioUrl");
            evaluation = jsonObject.optString("evaluation");
            answerDetail = jsonObject.optString("answerDetail");
            scoreDetail = jsonObject.optString("scoreDetail");
            // spellScore is read as text and reparsed, which accepts both a JSON-encoded string
            // and a nested array, since optString returns an array's JSON text.
            if (jsonObject.has("spellScore")) {
                try {
                    JSONArray arrScores = new JSONArray(jsonObject.optString("spellScore"));
                    if (arrScores != null && arrScores.length() > 0) {
                        // spellScores stays null when the key is absent, when its text fails to
                        // parse, or when the array is empty.
                        spellScores = new ArrayList<>();
                        for (int j = 0; j < arrScores.length(); j++) {
                            // getJSONObject throws on a non-object element, and the catch then
                            // ends the loop, so spellScores keeps the pairs parsed before it;
                            // [obj, 5, obj] yields one pair.
                            JSONObject obj = arrScores.getJSONObject(j);
                            KeyValuePair pair = new KeyValuePair(obj.optString("char"), obj.optString("score"));
                            spellScores.add(pair);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Steps use this same constructor, so each step can carry its own steps to any depth.
            JSONArray stepArray = jsonObject.optJSONArray("stepQuestionList");
            if (stepArray != null) {
                for (int i = 0; i < stepArray.length(); i++) {
                    JSONObject stepObj = stepArray.optJSONObject(i);
                    OnlineQuestionResults.StudentQuestionResult stepResult = new OnlineQuestionResults.StudentQuestionResult(stepObj);
                    stepQuestions.add(stepResult);
                }
            }
        }
    }
}

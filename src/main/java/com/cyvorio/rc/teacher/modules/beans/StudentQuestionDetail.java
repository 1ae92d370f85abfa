/*
 * Builds one student's answer record for a question from a JSON object, filling its own fields and
 * the inherited question fields in a single constructor. Missing keys leave empty strings, zero or
 * false, since every read goes through the org.json opt getters.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentQuestionDetail extends OnlineBaseQuestions implements Serializable {
    public String studentName;
    public int rightRate;
    public int correctStatus;


    public String userName;
    public String headPhoto;
    public String studentId;
    public int redoTimes;
    public boolean isRight;
    public int correctScore;
    public StudentQuestionDetail(JSONObject jsonObject) {
        userName = jsonObject.optString("userName");
        headPhoto = jsonObject.optString("headPhoto");
        studentId = jsonObject.optString("studentId");
        // Inherited fields hold other keys than their names suggest: questionSource is redoAnswer,
        // questionOptions is answer.
        questionSource = jsonObject.optString("redoAnswer");
        questionContent = jsonObject.optString("question");
        redoTimes = jsonObject.optInt("redoTimes");

        questionOptions = jsonObject.optString("answer");
        // Only the exact string "Y" counts as right, so "y", "true" or a missing key all give
        // false.
        isRight = jsonObject.optString("isRight").equals("Y");

        correctScore = jsonObject.optInt("correctScore");
        questionType = jsonObject.optInt("questionType");
        question = jsonObject.optString("question");
        studentName = jsonObject.optString("studentName");
        studentAnswer = jsonObject.optString("studentAnswer");
        rightRate = jsonObject.optInt("rightRate");
        correctStatus = jsonObject.optInt("correctStatus");

        // The three answer lists are built last because they depend on questionOptions and
        // questionSource, which are set above. The standard list therefore comes from the "answer"
        // string and the student list from "redoAnswer", not from "studentAnswer".
        correctAnswers = parseAnswers(jsonObject.optString("rightAnswer"));
        standardAnswers = parseAnswers(questionOptions);
        studentAnswers = parseAnswers(questionSource);
    }

}

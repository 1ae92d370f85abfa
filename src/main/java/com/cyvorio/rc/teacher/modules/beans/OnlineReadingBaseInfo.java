/*
 * Builds one reading question from JSON on top of the multi-homework detail parsing. It adds
 * display fields and, for a fixed set of question types, three parsed answer lists.
 */
package com.cyvorio.rc.teacher.modules.beans;

import org.json.JSONObject;

public class OnlineReadingBaseInfo extends OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo {
    public String audioUrl;
    public int subType;
    public int index;
    public String title;
    public String content;
    public int expandState;
    public int rightRate;


    public int rate;
    public int sectionType2;
    public int sortIndex2 = -1;

    public OnlineReadingBaseInfo() {
        super();
    }

    public OnlineReadingBaseInfo(JSONObject jsonObject) {
        super(jsonObject);
        rate = jsonObject.optInt("rate");
        // The answer value feeds both questionOptions and originAnswer, while redoAnswer becomes
        // currentAnswer.
        questionOptions = jsonObject.optString("answer");
        currentAnswer = jsonObject.optString("redoAnswer");
        originAnswer = jsonObject.optString("answer");
        subType = jsonObject.optInt("subType");
        index = jsonObject.optInt("index");
        title = jsonObject.optString("title");
        content = jsonObject.optString("content");
        rightRate = jsonObject.optInt("rightRate");
        // questionType is not assigned here, so the switch uses the value left by the parent
        // constructor. For the listed types, correctAnswers come from questionContent,
        // standardAnswers from the answer value and studentAnswers from the redo answer; a type
        // such as 5 leaves all three lists as the parent set them.
        switch (questionType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 11:
            case 23:
            case 24:
            case 26:
            case 28:
            case 63:
            case 64:
            case 71:
            case 74:
                correctAnswers = parseAnswers(questionContent);
                standardAnswers = parseAnswers(originAnswer);
                studentAnswers = parseAnswers(currentAnswer);
                break;
            default:
                break;
        }
    }
}

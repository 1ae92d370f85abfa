/*
 * Flattens the data object's questionList into one list in which each question is followed by its
 * own sub-questions. Only the JSON constructor fills the list; the no-argument one leaves it
 * empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语文阅读理解作业(数据格式同多科多级)
 */
public class OnlineChReadingHomeworkInfo extends BaseObject implements Serializable {

    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> questions;
    public OnlineChReadingHomeworkInfo(){
        questions = new ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo>();
    }
    public OnlineChReadingHomeworkInfo(JSONObject obj) {
        questions = new ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo>();
        if (obj != null) {
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                JSONArray questionList = data.optJSONArray("questionList");
                if (questionList != null && questionList.length() > 0) {
                    for (int i=0; i<questionList.length(); i++) {
                        addQuestion(i, questionList.optJSONObject(i));
                    }
                }
            }
        }
    }

    /**
     * The group entry's pageNo is its index in questionList, while each sub-question's pageNo is
     * its index under that group, so values repeat: two questions, the first with three
     * sub-questions, give pageNo 0, 0, 1, 2, 1.
     */
    private void addQuestion(int index, JSONObject question) {
        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo groupInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo(question);
        groupInfo.pageNo = index;
        // questionId, question and groupName are set after the constructor runs, so these keys
        // from the question object win over anything it set.
        groupInfo.questionId = question.optString("questionId");
        groupInfo.question = question.optString("question");
        groupInfo.groupName = question.optString("title");
        questions.add(groupInfo);
        JSONArray subQuestions = question.optJSONArray("subQuestions");
        if (subQuestions != null) {
            for (int i=0; i<subQuestions.length(); i++) {
                JSONObject subQuestion = subQuestions.optJSONObject(i);
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionInfo =
                        new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo(subQuestion);
                questionInfo.pageNo = i;
                questions.add(questionInfo);
            }
        }
    }
}

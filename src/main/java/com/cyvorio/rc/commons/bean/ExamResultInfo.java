/*
 * Parses an exam result response on top of ThroughResultInfo. parse calls super first, then reads
 * data.answer for the summary numbers and reward objects, then builds questionList from
 * data.examAnswerList. If stemInfoList is present, it finally numbers questions that share a stem.
 * The steps must run in this order: showRightAnswer comes from the answer object and is copied
 * onto each question as it is added, and group numbering needs the finished list.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamResultInfo extends ThroughResultInfo implements Serializable {
    public boolean hasAnswer;
    // 试卷标题
    public String title2;
    // 开始时间
    public String startTime;
    // 提交时间
    public String finishTime;
    // 已答题的学生人数
    public int submitStudentNum;
    public int questionNum;
    /**
     * 用时
     **/
    public int duration;
    public String rate;
    /**
     * 答对的数量
     **/
    public int rightQuestionNum;
    public int totalScore;
    public List<QuestionInfo> questionList;

    /**
     * Transient, so it is not written during serialization. Presence of the key is what triggers
     * group numbering.
     */
    private transient JSONObject stemInfo;
    /**
     * Set from the answer object before the questions are parsed. If there is no answer object, it
     * keeps its previous value, which is false on a new instance.
     */
    private boolean showRightAnswer;

    //是否重考
    public boolean isResit;

    /**
     * 结果页展示title
     **/
    public String resultText;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        if (object != null) {
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                JSONObject exam = data.optJSONObject("answer");
                if (exam != null) {
                    // hasAnswer is set to true only when data.answer is an object. It is never
                    // reset to false here.
                    hasAnswer = true;
                    title2 = exam.optString("title");
                    startTime = exam.optString("startTime");
                    finishTime = exam.optString("finishTime");
                    duration = exam.optInt("duration");
                    questionNum = exam.optInt("questionNum");
                    submitStudentNum = exam.optInt("submitStudentNum");
                    rate = exam.optString("rate");
                    rightRate = exam.optInt("rightRate");
                    spendTimeMillis = exam.optInt("spendTime");
                    userIntegral = exam.optInt("integral");
                    rightQuestionNum = exam.optInt("rightQuestionNum");
                    totalScore = exam.optInt("totalScore");
                    isResit = exam.optInt("isResit") == 1;
                    showRightAnswer = exam.optInt("showRightAnswer") == 1;
                    if (exam.has("box")) {
                        box = new BoxInfo(exam.optJSONObject("box"));
                    }
                    if (exam.has("integralLevel")) {
                        levelUpgrade = new LevelUpgradeInfo(exam.optJSONObject("integralLevel"));
                    }
                }
                resultText = data.optString("text");
                JSONArray jsonArray = data.optJSONArray("examAnswerList");
                // A new list is created on every parse that has data, even when examAnswerList is
                // missing, so questionList is empty rather than null in that case.
                questionList = new ArrayList<QuestionInfo>();
                parseQuestions(jsonArray);


                if (data.has("stemInfoList")) {
                    stemInfo = data.optJSONObject("stemInfoList");
                    assignGroupIndex();
                }
            }

        }
    }

    /**
     * 为同一题干下的连续试题依次编号
     */
    private void assignGroupIndex() {
        // Walks the list once. A question whose stemInfoId equals the previous question's gets the
        // previous listIndex plus one, and any other question restarts at 0. For stems A, A, B, A
        // the indexes are 0, 1, 0, 0.
        if (questionList == null || questionList.size() == 0) {
            return;
        }

        for (int i = 0; i < questionList.size(); i++) {
            if (i == 0) {
                questionList.get(i).listIndex = 0;
                continue;
            }

            if (questionList.get(i).stemInfoId.equals(questionList.get(i - 1).stemInfoId)) {
                questionList.get(i).listIndex = questionList.get(i - 1).listIndex + 1;

            } else {
                questionList.get(i).listIndex = 0;
            }
        }
    }

    /**
     * A null array adds nothing. A question is kept only if its questionId is non-empty and is not
     * the text null, and its question text is non-empty.
     */
    protected void parseQuestions(JSONArray array) {
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            QuestionInfo questionInfo = new QuestionInfo(obj);
            if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId)
                    && !TextUtils.isEmpty(questionInfo.question)) {
                //标记是否显示正确答案
                questionInfo.isFlagged = showRightAnswer;
                questionList.add(questionInfo);
            }
        }
    }
}

/*
 * Parses a stepped problem into top-level fields, pass statistics and child questions. It stores
 * the child questions in questionsByNo, keyed by their step number. The constructor runs parse at
 * once, and parse fills the top level first, then the per-stage counts and rates, then one
 * FbChildrenQuestion per "stepQuestionList" entry with its answers and choice options. Lists and
 * maps are appended to, never cleared.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemSolvingBeans extends BaseObject implements Serializable {
    public int solutionCount;
    public String content;
    public ArrayList<String> childQuestions = new ArrayList<>();
    public int firstQuestionId;
    public ArrayList<String> groupList = new ArrayList<>();
    public String questionContent;
    public int startIndex;
    public ArrayList<String> sections = new ArrayList<>();
    public ArrayList<String> stepNames = new ArrayList<>();
    public String peopleCounts;

    public String courseSectionId;//题目所属知识点id
    public int routeCount;     //所有层数
    public int headQuestionNo;  //子题目序号基准
    public String questionId;   //题目ID: 母题号...
    public String question;     //题干
    public int feedbackStatus;  //反馈状态标志
    public int questionType;
    /**
     * Keyed by each child's "questionNo"; a later child with the same number replaces the earlier
     * one, and a child with no number is stored under key 0.
     */
    public HashMap<Integer, FbChildrenQuestion> questionsByNo = new HashMap<>();
    public ArrayList<String> stageInfo = new ArrayList<>();
    /**
     * passCounts holds up to four per-stage counts as strings, and passRates holds the three
     * percentages between consecutive stages.
     */
    public String passCounts[] = new String[4];
    public String passRates[] = new String[3];

    /**
     * Child question of one step; parse fills the stage, branch and end flags, step numbers,
     * answer texts, answer statistics and choice items, and the other fields keep their defaults
     * here.
     */
    public static class FbChildrenQuestion extends OnlineBaseQuestions {
        public boolean isChecked;
        public boolean isLast;
        public boolean isCloze;
        public int parentId;
        public int positionInGroup;
        public int groupNo;
        public ArrayList<Answer> answerList = new ArrayList<>();
        public int rightRate;
        public boolean isSingleSolution;
        public ArrayList<String> submitAnswers = new ArrayList<>();
        public boolean showChoices;
        public ArrayList<Answer> userAnswers = new ArrayList<>();
        public int reviseStatus;
        public boolean editable;
        public boolean answered;
        public boolean isSingleAnswer;
        public boolean parentIndex;
        public int index;
        public int sectionIndex;
        public ArrayList<String> answerItems = new ArrayList<>();
        public int answerStatus;
        public int reviseState;
        public String firstAnswer;
        public String lastAnswer;
        public int firstAnswerState;
        public int answerState;
        public String finalAnswer;
        public boolean isLive;
        public String audioUrl;
        public ArrayList<Answer> answers = new ArrayList<>();
        public int answerTimes;
        public boolean hideRightAnswer;
        public int correctStatus;
        public String blankContent;

        public int stage;
        public boolean isBranch;    //是否跳转
        public boolean isEnd;
        public int questionNo;      //子题目序号
        public int formerQuestionNo;    //上一个子题目序号
        public HashMap<String, Integer> answerMap = new HashMap<>();
        public boolean isRight;
        public int redoTimes;       //订正次数
        public String answer;
        public String effectiveAnswer;
        public String defaultText = "0";
        public int score3;
        public boolean enabled = true;
    }

    /**
     * Parsing happens in the constructor, so an instance is complete once built.
     */
    public ProblemSolvingBeans(JSONObject jsonObject) {
        this.parse(jsonObject);
    }

    @Override
    public void parse(JSONObject json) {
        courseSectionId = json.optString("courseSectionId");
        routeCount = json.optInt("routeCnt");
        questionId = json.optString("questionId");
        question = json.optString("question");
        // the lists draw the stem from content, the previews from questionContent
        content = questionContent = question;
        questionType = json.optInt("questionType");
        feedbackStatus = json.optInt("feedbackStatus");
        headQuestionNo = json.optInt("headQuestionNo");
        solutionCount = json.optInt("solutionCount");
        firstQuestionId = json.optInt("firstQuestionId");
        startIndex = json.optInt("startIndex");
        peopleCounts = json.optString("peopleCounts");

        // Stage entries are appended as strings, so numeric values are kept in their text form.
        JSONArray stageArray = json.optJSONArray("stageInfo");
        for (int i = 0; stageArray != null && i < stageArray.length(); i++) {
            String value = stageArray.optString(i);
            stageInfo.add(value);
        }

        if (json.has("passCount")) {
            JSONArray passCountArray = json.optJSONArray("passCount");
            if (passCountArray != null) {
                // Each rate is the next stage's count as a truncated percentage of the one before:
                // counts "200", "150", "60" give rates "75" and "40".
                for (int i = 0; i < passCountArray.length(); i++) {
                    passCounts[i] = passCountArray.optString(i);
                    if (i > 0)
                        //通关率
                        passRates[i - 1] = "" + (int)((Float.parseFloat(passCounts[i])/Float.parseFloat(passCounts[i-1]))*100);
                }
            }
        }


        // Entries that are not objects are skipped; each remaining entry becomes one child
        // question.
        JSONArray paramJsonArray = json.optJSONArray("stepQuestionList");
        if (paramJsonArray != null) {
            for (int i = 0; i < paramJsonArray.length(); i++) {
                JSONObject paramJson = paramJsonArray.optJSONObject(i);
                if (paramJson == null) {
                    continue;
                }
                FbChildrenQuestion paramInfo = new FbChildrenQuestion();
                paramInfo.stage = paramJson.optInt("stage");
                paramInfo.isBranch = paramJson.optBoolean("isBranch");
                // isEnd is true only when the number is exactly 1; isBranch, by contrast, is read
                // as a JSON boolean.
                paramInfo.isEnd = (1 == paramJson.optInt("isEnd"));
                paramInfo.questionNo = paramJson.optInt("questionNo");
                paramInfo.questionId = paramJson.optString("questionId");
                paramInfo.question = paramJson.optString("question");
                paramInfo.questionTip = paramJson.optString("shortQuestion");
                paramInfo.questionType = paramJson.optInt("questionType");
                paramInfo.redoTimes = paramJson.optInt("redoTimes");
                paramInfo.score3 = paramJson.optInt("score");
                // questionContent holds the "rightAnswer" text, and correctAnswers below is parsed
                // from it.
                paramInfo.questionContent = paramJson.optString("rightAnswer");
                paramInfo.answer = paramJson.optString("answer");
                paramInfo.effectiveAnswer = paramJson.optString("answer");
                // After a redo the student's effective answer switches to "redoAnswer", while
                // answer keeps the first attempt: with redoTimes 2, studentAnswers comes from
                // "redoAnswer" and standardAnswers from "answer".
                if (paramInfo.redoTimes > 0) {
                    paramInfo.effectiveAnswer = paramJson.optString("redoAnswer");
                }
                paramInfo.correctAnswers = paramInfo.parseAnswers(paramInfo.questionContent);
                paramInfo.standardAnswers = paramInfo.parseAnswers(paramInfo.answer);
                paramInfo.studentAnswers = paramInfo.parseAnswers(paramInfo.effectiveAnswer);

                paramInfo.formerQuestionNo = paramJson.optInt("formerQ");
                // The "rate" value is stored in selectedIndex, and "isRight" counts as true for
                // "Y" in either case.
                paramInfo.selectedIndex = paramJson.optInt("rate");
                paramInfo.isRight  = "Y".equalsIgnoreCase(paramJson.optString("isRight"));

                JSONObject answerRateJson = paramJson.optJSONObject("answerMap");
                // With a non-empty statistics map, the counts for A to D default to 0, and the
                // single-answer count is kept only when present; its presence alone decides
                // isVisible.
                if (null != answerRateJson && answerRateJson.length() > 0) {
                    paramInfo.answerMap.put("A", answerRateJson.optInt("A", 0));
                    paramInfo.answerMap.put("B", answerRateJson.optInt("B", 0));
                    paramInfo.answerMap.put("C", answerRateJson.optInt("C", 0));
                    paramInfo.answerMap.put("D", answerRateJson.optInt("D", 0));
                    if(answerRateJson.has("singleAnswer")) {
                        paramInfo.answerMap.put("singleAnswer", answerRateJson.optInt("singleAnswer", 0));
                        paramInfo.isVisible = true;
                    }else{
                        paramInfo.isVisible = false;
                    }
                }else{
                    // With no map or an empty one, isVisible is true.
                    paramInfo.isVisible = true;
                }



                //解析选择题的选项
                paramInfo.choiceItems = new ArrayList<ChoiceItem>();
                // Option entries that are not objects are skipped; each remaining entry keeps its
                // "itemCode" label and "questionItem" text in source order.
                JSONArray choiceJsonArray = paramJson.optJSONArray("questionItem");
                if (choiceJsonArray != null) {
                    for (int n = 0; n < choiceJsonArray.length(); n++) {
                        JSONObject choiceItemJson = choiceJsonArray.optJSONObject(n);
                        if (choiceItemJson == null) {
                            continue;
                        }
                        ChoiceItem choiceItem = new ChoiceItem();
                        choiceItem.label = choiceItemJson.optString("itemCode");
                        choiceItem.content = choiceItemJson.optString("questionItem");
                        paramInfo.choiceItems.add(choiceItem);
                    }
                }

                questionsByNo.put(paramInfo.questionNo, paramInfo);
            }
        }
    }
}

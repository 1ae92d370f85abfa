/*
 * Parses one question record, with its answers and scores, from JSON. The constructor fills the
 * common fields first. A switch on questionType then reads right answers, first and current
 * answers (depending on whether redoTimes is above zero) and scores. After that it derives
 * shortQuestion, answerMap and per-character spell scores. toJson writes a subset back, and
 * instances sort by questionNo.
 */
package com.cyvorio.rc.commons.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepQuestionInfo implements Serializable, Comparable {
    public String questionId;
    public int questionNo;
    public int stage;
    public boolean isAdapt;
    public String redoAnswerId;
    public boolean hasDetail;

    public boolean isRight;
    public boolean firstRight;
    public int redoTimes;

    public int questionType;
    public String question;
    public String shortQuestion;
    public String rightAnswer;
    public String originAnswer;
    public String currentAnswer;
    public String firstAnswer;
    public String latestAnswer;
    public String questionItem;
    public String answerDisplay;
    public String rightAnswerText;
    public List<AnswerInfo> rightAnswerList;
    public List<AnswerInfo> originAnswerList;
    public List<AnswerInfo> currentAnswerList;
    public List<ChoiceInfo> choiceList;
    public String plainAnswer;
    public int correctScore;
    public int faceScore;
    public int firstCorrectScore;
    public int score;

    public String sectionName;
    public boolean isAssist;//是否为副结构题目
    public int formerQuestionNo;//贯穿题目对应主问号码
    public boolean isEnd;//贯穿题目是否是组合里的最后一题

    public String analysis;
    public String answerExplain;

    public boolean hasSingleAnswer;
    //是否显示正确答案
    public boolean showRightAnswer;
    /**
     * Never null; the keys A to D, plus singleAnswer when present, are filled only if the JSON has
     * an "answerMap" object.
     */
    public Map<String, Integer> answerMap = new HashMap<String, Integer>();

    //每个字的得分
    public List<KeyValuePair> spellScores;

    /**
     * A null json leaves every field at its default. Fields not read for a question type stay null
     * or 0; for example, a type-9 record gets none of the answer lists.
     */
    public StepQuestionInfo(JSONObject json) {
        if (json != null) {
            questionId = json.optString("questionId");
            questionNo = json.optInt("questionNo");
            stage = json.optInt("stage");
            isAdapt = (json.optInt("isAdapt") == 1);
            // The key is spelled "redoAnswerID" with a capital ID, the same spelling toJson
            // writes.
            redoAnswerId = json.optString("redoAnswerID");
            // isRight arrives as a "Y"/"N" string and is compared case-insensitively; any other
            // value, or no value, gives false.
            if ("Y".equalsIgnoreCase(json.optString("isRight"))) {
                isRight = true;
            } else {
                isRight = false;
            }
            firstRight = json.optInt("firstRight") == 1;
            redoTimes = json.optInt("redoTimes");
            question = json.optString("question");
            questionType = json.optInt("questionType");
            answerExplain = json.optString("answerExplain");
            // Which answer keys are read depends on redoTimes: with no redo, the JSON
            // "currentAnswer" is the first answer. Example: type 1 with redoTimes 0 and
            // currentAnswer "A" gives originAnswer "A", and currentAnswerList is the same list
            // object as originAnswerList. With redoTimes 2, "originAnswer" and "currentAnswer" are
            // read separately.
            switch (questionType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 15:
                case 23:
                case 24:
                case 28:
                case 63:
                case 64:
                case 74:
                    // Types in this group parse their answers and choices with the QuestionInfo
                    // helpers.
                    rightAnswer = json.optString("rightAnswer");
                    rightAnswerList = QuestionInfo.parseAnswers(rightAnswer);
                    if (redoTimes > 0) {
                        originAnswer = json.optString("originAnswer");
                        originAnswerList = QuestionInfo.parseAnswers(originAnswer);
                        currentAnswer = json.optString("currentAnswer");
                        currentAnswerList = QuestionInfo.parseAnswers(currentAnswer);
                    } else {
                        originAnswer = json.optString("currentAnswer");
                        originAnswerList = QuestionInfo.parseAnswers(originAnswer);
                        // Because the list is shared, a change made through one field is seen
                        // through the other when no redo has happened.
                        currentAnswerList = originAnswerList;
                    }
                    questionItem = json.optString("questionItem");
                    choiceList = QuestionInfo.parseChoices(questionItem);
                    // 继续读取作答内容与得分
                case 4:
                case 6:
                case 22:
                    this.plainAnswer = json.optString("currentAnswer");
                    analysis = json.optString("analysis");
                    this.score = json.optInt("score");
                    faceScore = json.optInt("faceScore");
                    break;
                case 5:
                case 27:
                case 75:
                    // Reads "rightAnswer" when it has text and otherwise falls back to the
                    // capitalized "RightAnswer" key; if both are missing, the result is an empty
                    // string.
                    rightAnswerText = json.optString(TextUtils.isEmpty(json.optString("rightAnswer"))
                            ? "RightAnswer" : "rightAnswer");
                    if (redoTimes > 0) {
                        firstAnswer = json.optString("originAnswer");
                        latestAnswer = json.optString("currentAnswer");
                    } else {
                        firstAnswer = json.optString("currentAnswer");
                        // Without a redo there is no later answer, so latestAnswer is set to null
                        // rather than left as an empty string.
                        latestAnswer = null;
                    }
                    break;
                case 29:
                case 70:
                    // rightAnswer, currentAnswer and originAnswer are not read from JSON for these
                    // types before this point, so they are read here, with the same redo rule as
                    // above.
                    rightAnswer = json.optString("rightAnswer");
                    // These types use this class's parseAnswerList, which reads the "content" of
                    // each object in a JSON array, instead of QuestionInfo.parseAnswers.
                    rightAnswerList = parseAnswerList(rightAnswer);
                    if (redoTimes > 0) {
                        originAnswer = json.optString("originAnswer");
                        currentAnswer = json.optString("currentAnswer");
                        originAnswerList = parseAnswerList(originAnswer);
                        currentAnswerList = parseAnswerList(currentAnswer);
                    } else {
                        originAnswer = json.optString("currentAnswer");
                        originAnswerList = parseAnswerList(originAnswer);
                        currentAnswerList = originAnswerList;
                    }
                    // Both scores default to 0 and are read only for these two types.
                    correctScore = json.optInt("correctScore", 0);
                    firstCorrectScore = json.optInt("firstCorrectScore", 0);
                    break;
            }
            sectionName = json.optString("sectionName");
            isAssist = (json.optInt("assistType") == 1);
            // A missing value, an empty string or the literal text "null" all count as absent.
            if (!TextUtils.isEmpty(json.optString("shortQuestion")) &&
                    !"null".equalsIgnoreCase(json.optString("shortQuestion"))) {
                shortQuestion = json.optString("shortQuestion");
            } else {
                //默认生成填空题
                shortQuestion = buildFillBlanks();
            }
            JSONObject jsonAnswerMap = json.optJSONObject("answerMap");
            if (jsonAnswerMap != null) {
                answerMap.put("A", jsonAnswerMap.optInt("A", 0));
                answerMap.put("B", jsonAnswerMap.optInt("B", 0));
                answerMap.put("C", jsonAnswerMap.optInt("C", 0));
                answerMap.put("D", jsonAnswerMap.optInt("D", 0));
                // hasSingleAnswer records whether the key exists, so a stored 0 is different from
                // a missing key.
                if (jsonAnswerMap.has("singleAnswer")) {
                    answerMap.put("singleAnswer", jsonAnswerMap.optInt("singleAnswer", 0));
                    hasSingleAnswer = true;
                } else {
                    hasSingleAnswer = false;
                }
            }

            formerQuestionNo = json.optInt("formerQ");
            isEnd = (json.optInt("isEnd") == 1);

            if (json.has("spellScore")) {
                try {
                    // The value is read as a string and parsed again, so it may arrive either as a
                    // JSON array or as text holding one. A malformed value is caught, leaving
                    // spellScores null or only partly filled.
                    JSONArray jsonArraySpellScores = new JSONArray(json.optString("spellScore"));
                    if (jsonArraySpellScores != null && jsonArraySpellScores.length() > 0) {
                        spellScores = new ArrayList<KeyValuePair>();
                        for (int i = 0; i < jsonArraySpellScores.length(); i++) {
                            JSONObject jsonSpellScore = jsonArraySpellScores.getJSONObject(i);
                            spellScores.add(new KeyValuePair(jsonSpellScore.optString("char"), jsonSpellScore.optString("score")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds one blank marker per right answer, numbered from 1; two right answers give two
     * markers with ids 1 and 2. Returns an empty string when there are no right answers, which is
     * always the case after construction for types outside the two answer-parsing groups.
     */
    private String buildFillBlanks() {
        if (rightAnswerList == null || rightAnswerList.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0, size = rightAnswerList.size(); i < size; i++) {
            builder.append("#{\"type\":\"blank\",\"id\":" + (i + 1) + ",\"class\":\"fillin\",\"size\": 26}#");
        }
        return builder.toString();
    }

    /**
     * Writes a subset of the fields: scores, analysis, the answer lists, shortQuestion and
     * spellScores are not included. Returns null only if a put throws.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("questionId", questionId);
            json.put("questionNo", questionNo);
            json.put("stage", stage);
            json.put("isAdapt", isAdapt ? 1 : 0);
            json.put("isRight", isRight ? "Y" : "N");//本题是否答对
            json.put("firstRight", firstRight ? 1 : 0);
            json.put("question", question);
            json.put("redoAnswerID", redoAnswerId);
            json.put("rightAnswer", rightAnswer);
            json.put("questionType", questionType);
            json.put("sectionName", sectionName);
            json.put("assistType", isAssist ? 1 : 0);
            json.put("questionItem", questionItem);

            JSONObject answerMapObject = new JSONObject();
            // All five answerMap keys are always written, defaulting to 0, so a record read back
            // through the constructor always has hasSingleAnswer set to true.
            answerMapObject.put("singleAnswer", answerMap.get("singleAnswer") == null ? 0 : answerMap.get("singleAnswer"));
            answerMapObject.put("A", answerMap.get("A") == null ? 0 : answerMap.get("A"));
            answerMapObject.put("B", answerMap.get("B") == null ? 0 : answerMap.get("B"));
            answerMapObject.put("C", answerMap.get("C") == null ? 0 : answerMap.get("C"));
            answerMapObject.put("D", answerMap.get("D") == null ? 0 : answerMap.get("D"));
            json.put("answerMap", answerMapObject);

            json.put("formerQ", formerQuestionNo);

            json.put("originAnswer", originAnswer);
            // Mirrors the constructor's redo rule: with redoTimes 0 the constructor reads
            // "currentAnswer" as the first answer, so originAnswer is written under that key.
            json.put("currentAnswer", redoTimes > 0 ? currentAnswer : originAnswer);
            json.put("redoTimes", redoTimes);
            json.put("isEnd", isEnd ? 1 : 0);


            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Never returns null. A malformed string or a non-object element stops parsing; the exception
     * is caught and the items built so far are returned. Each answerKey is the trimmed "content",
     * or "" when that is missing or empty.
     */
    public static List<AnswerInfo> parseAnswerList(String answer) {
        List<AnswerInfo> answerInfos = new ArrayList<AnswerInfo>();
        try {
            JSONArray jsonArray = new JSONArray(answer);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                AnswerInfo answerInfo = new AnswerInfo();
                String content = json.optString("content", "");
                if (!TextUtils.isEmpty(content)) {
                    answerInfo.answerKey = content.trim();
                } else {
                    answerInfo.answerKey = "";
                }
                answerInfos.add(answerInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return answerInfos;
    }

    @Override
    public int compareTo(@NonNull Object object) {
        StepQuestionInfo o = (StepQuestionInfo) object;
        return compareByQuestionNo(o);
    }

    /**
     * Orders by ascending questionNo: questionNo 3 against 5 gives -2, so 3 sorts first, and equal
     * numbers give 0.
     */
    public int compareByQuestionNo(@NonNull StepQuestionInfo other) {
        return this.questionNo - other.questionNo;
    }


}

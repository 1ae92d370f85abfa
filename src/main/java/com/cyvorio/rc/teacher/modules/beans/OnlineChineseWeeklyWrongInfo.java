/*
 * Flattens a weekly wrong-question report into one list of display rows. parse walks sections and
 * their tabs. parseTab adds a header row titled with the section and tab names and records where
 * the section starts. parseQuestion then turns each question into a row and recurses into its sub,
 * step and read questions, adding each child right after its parent. Reading-type questions become
 * rows with questionType -2. Every other row gets the next number from questionCounter, which is
 * shared across all sections and is never reset by parseTab or parseQuestion.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineChineseWeeklyWrongInfo extends BaseObject {

    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> details = new ArrayList<>();

    /**
     * Maps a courseSectionId to the index in details of a header row for that section.
     */
    public HashMap<String, Integer> sectionIndexes = new HashMap<>();

    /**
     * Running number for non-reading rows, counted across the whole parse. The pre-increment gives
     * the first such row 1.
     */
    protected int questionCounter;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONArray sectionArray = jsonObject.optJSONArray("data");
            if (sectionArray != null) {
                for (int i = 0; i < sectionArray.length(); i++) {
                    JSONObject sectionObj = sectionArray.optJSONObject(i);
                    String sectionTitle = sectionObj.optString("sectionName");
                    String sectionId = sectionObj.optString("courseSectionId");
                    JSONArray tabList = sectionObj.optJSONArray("tabList");
                    if (tabList != null) {
                        for (int j = 0; j < tabList.length(); j++) {
                            JSONObject tabObj = tabList.optJSONObject(j);
                            JSONArray questionArray = tabObj.optJSONArray("questionList");
                            String tabTitle = tabObj.optString("tabName");
                            if (questionArray != null) {
                                // Header and row titles join the section and tab names with a
                                // space, e.g. section "Unit 1" and tab "Words" give "Unit 1
                                // Words".
                                parseTab(sectionId, sectionTitle + " " + tabTitle, questionArray);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void parseTab(String sectionId, String title, JSONArray array) {
        // A missing or empty tab adds neither a header nor an index entry.
        if (array == null || array.length() <= 0)
            return;
        // Taken before the header is added, so the stored index points at the header itself. A
        // later non-empty tab of the same section overwrites the entry, leaving the index of that
        // section's last tab header.
        sectionIndexes.put(sectionId, details.size());
        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
        detailInfo.questionType = -1;
        detailInfo.title = title;
        details.add(detailInfo);
        for (int i = 0; i < array.length(); i++) {
            JSONObject questionObj = array.optJSONObject(i);
            parseQuestion(title, questionObj, i);
        }
    }

    protected OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo parseQuestion(String title
            , JSONObject questionObj, int i) {
        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
        // A missing questionType reads as -1 and takes the ordinary branch.
        int type = questionObj.optInt("questionType", -1);
        if (type == 13
                || type == 43
                || type == 36
                || type == 44) {
            // Reading types get -2 instead of their real type and no questionIndex, so they do not
            // use up a number. readingTag comes from "readingTag", else from "tag", else defaults
            // to 1. Type 43 always ends with readingTag 4.
            info.questionType = -2;
            if (questionObj.has("readingTag")) {
                info.readingTag = questionObj.optInt("readingTag", 1);
            } else {
                info.readingTag = questionObj.optInt("tag", 1);
            }
            info.readingTitle = questionObj.optString("title");
            if (type == 43) {
                info.readingTag = 4;
            }
        } else {
            info.questionType = type;
            info.questionIndex = ++questionCounter;
        }
        // Every row, children included, carries the tab title passed down from parseTab.
        info.title = title;
        info.focusOn = questionObj.optInt("focusOn") == 1;
        info.questionNo = questionObj.optInt("questionNo");
        info.questionId = questionObj.optString("questionId");
        info.displayType = questionObj.optInt("displayType", -1);
        info.question = questionObj.optString("question");
        info.shortQuestion = questionObj.optString("shortQuestion");
        info.rightAnswer = questionObj.optString("rightAnswer");
        info.answer = questionObj.optString("answer");
        info.redoAnswer = questionObj.optString("redoAnswer");
        // When redoAnswer is empty, the original answer is used in its place.
        if (TextUtils.isEmpty(info.redoAnswer)) {
            info.redoAnswer = questionObj.optString("answer");
        }
        info.isRight = TextUtils.equals(questionObj.optString("isRight"), "Y");
        info.score = questionObj.optInt("score");
        info.redoTimes = questionObj.optInt("redoTimes");
        // colorNote is built from the raw note and shortQuestion. If that result is empty, the raw
        // string is kept instead.
        info.colorNote = OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo.buildColorNote(questionObj.optString("colorNote"), info.shortQuestion);
        if (TextUtils.isEmpty(info.colorNote)) {
            info.colorNote = questionObj.optString("colorNote");
        }
        info.appraise = questionObj.optString("appraise");
        if (questionObj.has("spellScore")) {
            try {
                // spellScore holds a JSON array encoded as a string, so it is parsed a second
                // time. Each element gives a char/score pair. If parsing fails, the stack trace is
                // printed, and any entries added before the failure stay in the list.
                JSONArray spellScores = new JSONArray(questionObj.optString("spellScore"));
                if (spellScores != null && spellScores.length() > 0) {
                    info.spellScores = new ArrayList<>();
                    for (int j = 0; j < spellScores.length(); j++) {
                        JSONObject scoreObj = spellScores.getJSONObject(j);
                        info.spellScores.add(new KeyValuePair(scoreObj.optString("char"), scoreObj.optString("score")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //说有题目的选项的信息
        info.choiceItems = new ArrayList<>();
        JSONArray itemArray = questionObj.optJSONArray("questionItem");
        if (itemArray != null && itemArray.length() > 0) {
            for (int item = 0; item < itemArray.length(); item++) {
                ChoiceItem choiceItem = new ChoiceItem();
                choiceItem.code = itemArray.optJSONObject(item).optString("itemCode");
                choiceItem.content = itemArray.optJSONObject(item).optString("questionItem");
                info.choiceItems.add(choiceItem);
            }
        }

        //解析选择题
        info.rightAnswerItems = info.parseAnswerItems(info.rightAnswer);
        info.answerItems = info.parseAnswerItems(info.answer);
        info.redoAnswerItems = info.parseAnswerItems(info.redoAnswer);

        // Types 17 and 30 carry extra reading data built from the whole question object.
        if (info.questionType == 17
                || info.questionType == 30) {
            info.readingInfo = new OnlineReadingHomeworkInfo(questionObj);
        }

        // For type 49 the answer field is itself a JSON string. Its audioUrl, appraise, colorNote
        // and audioScore replace redoAnswer, appraise, colorNote and score. If it does not parse,
        // the values set above stay.
        if (info.questionType == 49) {
            try {
                JSONObject answer = new JSONObject(questionObj.optString("answer"));
                info.redoAnswer = answer.optString("audioUrl");
                info.appraise = answer.optString("appraise");
                info.colorNote = OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo.buildColorNote(answer.optString("colorNote")
                        , info.shortQuestion);
                info.score = answer.optInt("audioScore");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The row is added before any children, so the list is in pre-order: a parent, then its
        // sub, step and read questions, each followed in turn by its own children.
        details.add(info);
        //解析子题
        if (questionObj.has("subQuestions")) {
            JSONArray subQuestionArray = questionObj.optJSONArray("subQuestions");
            if (subQuestionArray != null && subQuestionArray.length() > 0) {
                for (int j = 0; j < subQuestionArray.length(); j++) {
                    JSONObject subObj = subQuestionArray.optJSONObject(j);
                    // Children reuse the parent's title. The index passed down is the parent's
                    // position plus the child's position, while the displayed numbering comes from
                    // questionCounter.
                    parseQuestion(title, subObj, i + j);
                }
            }
        }


        //解析步骤题
        if (questionObj.has("stepQuestionList")) {
            JSONArray stepQuestionList = questionObj.optJSONArray("stepQuestionList");
            if (stepQuestionList != null && stepQuestionList.length() > 0) {
                for (int j = 0; j < stepQuestionList.length(); j++) {
                    JSONObject subObj = stepQuestionList.optJSONObject(j);
                    parseQuestion(title, subObj, i + j);
                }
            }
        }


        if (questionObj.has("readQuestions")) {
            JSONArray subArray = questionObj.optJSONArray("readQuestions");
            if (subArray != null && subArray.length() > 0) {
                for (int j = 0; j < subArray.length(); j++) {
                    JSONObject readSubQuestion = subArray.optJSONObject(j);
                    parseQuestion(title, readSubQuestion, i + j);
                }
            }
        }
        // Returns the row just built. The callers in this class ignore the result, since the row
        // is already in details.
        return info;
    }
}

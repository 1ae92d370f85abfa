/*
 * Flattens a weekly wrong-question response into one display list of MultiHomeworkDetailInfo rows,
 * grouped by knowledge point. parse walks data.questionList and hands each group's inner
 * questionList to parseKnowledgeGroup. parseKnowledgeGroup records where the group's header row
 * lands in knowledgeIndexMap, appends that header row, and then calls parseQuestion for each
 * question. parseQuestion builds one row, recurses into subQuestions, and appends its own row
 * last, so sub-question rows sit before their parent row. The shared questionIndex counter numbers
 * question rows across all groups and all recursive calls.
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

public class OnlineEnglishWeeklyWrongInfo extends BaseObject {
    public HashMap<String, Integer> sectionIndexes = new HashMap<>();


    // 习题列表，每个知识点前有一个分组标题项
    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> questionInfos = new ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo>();
    /** 同 questionInfos */
    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> details = questionInfos;

    // 知识点id -> 分组标题项在列表中的位置
    public HashMap<String, Integer> knowledgeIndexMap = new HashMap<>();

    /**
     * Running counter for pageNo, raised once per question row, including sub-questions. Neither
     * parse nor any other method resets it, and questionInfos is never cleared either. Parsing a
     * second response into the same object therefore appends more rows and continues numbering
     * from where the first response stopped.
     */
    protected int questionIndex;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A null response, missing data or a missing outer questionList leaves every list and map
        // empty.
        if (jsonObject != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                JSONArray questionListArrat = dataObject.optJSONArray("questionList");
                if (questionListArrat != null) {
                    for (int i = 0; i < questionListArrat.length(); i++) {
                        JSONObject boardJson = questionListArrat.optJSONObject(i);
                        // optString returns an empty string when knowId or knowName is absent, so
                        // a group without an id is stored in knowledgeIndexMap under "".
                        String knowId = boardJson.optString("knowId");
                        String knowName = boardJson.optString("knowName");

                        JSONArray array = boardJson.optJSONArray("questionList");
                        // A group whose inner questionList is absent gets no header row at all.
                        // parseKnowledgeGroup also returns early on an empty array, so an empty
                        // group produces no header either.
                        if (array != null) {
                            parseKnowledgeGroup(knowId, knowName, array);
                        }
                    }
                }
            }
        }
    }

    protected void parseKnowledgeGroup(String knowId, String knowName, JSONArray array){
        if (array == null || array.length() <= 0) {
            return;
        }

        // The position is taken before the header is added, so it is the header's own index.
        // Example: the first group has a header at 0 and two questions at 1 and 2, so the second
        // group's header is recorded as 3. If two groups share a knowId, the later position
        // overwrites the earlier one.
        knowledgeIndexMap.put(knowId, questionInfos.size());

        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
        // questionType -1 marks a group header row. subTitle carries the knowledge id and
        // sectionName2 carries its name.
        info.questionType = -1;
        info.subTitle = knowId;
        info.sectionName2 = knowName;
        questionInfos.add(info);

        for (int i = 0; i < array.length(); i++) {
            parseQuestion(knowName, array.optJSONObject(i), i);
        }
    }

    protected OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo parseQuestion(String knowName, JSONObject item, int i){

        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo multiHomeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
        // Pre-increment means the first question gets pageNo 1. The number is taken before
        // sub-questions are parsed, so a parent numbered 1 has subs numbered 2 and 3, even though
        // the subs appear ahead of it in questionInfos.
        multiHomeworkDetailInfo.pageNo = ++questionIndex;
        multiHomeworkDetailInfo.sectionName2 = knowName;
        // Only a focusOn value of exactly 1 sets flagged. A missing key yields 0 and leaves the
        // row unflagged.
        multiHomeworkDetailInfo.flagged = item.optInt("focusOn") == 1 ;
        multiHomeworkDetailInfo.questionNo = item.optInt("questionNo");
        multiHomeworkDetailInfo.questionId = item.optString("questionId");
        multiHomeworkDetailInfo.questionType = item.optInt("questionType", -1);
        multiHomeworkDetailInfo.difficulty = item
                .optInt("displayType", -1);
        multiHomeworkDetailInfo.question = item.optString("question");
        multiHomeworkDetailInfo.questionTip = item.optString("shortQuestion");
        multiHomeworkDetailInfo.questionContent = item.optString("rightAnswer");
        multiHomeworkDetailInfo.originAnswer = item.optString("answer");
        // The redo answer takes precedence. When redoAnswer is empty or missing, currentAnswer
        // falls back to the original answer, so for a question that was not redone currentAnswer
        // equals originAnswer.
        multiHomeworkDetailInfo.currentAnswer = item.optString("redoAnswer");
        if (TextUtils.isEmpty(multiHomeworkDetailInfo.currentAnswer)) {
            multiHomeworkDetailInfo.currentAnswer = item.optString("answer");
        }
        // Only the exact string "Y" counts as right. "y", "N" or a missing key all give false.
        multiHomeworkDetailInfo.isRight = TextUtils.equals(item.optString("isRight"), "Y");
        multiHomeworkDetailInfo.score2 = item.optInt("score");
        multiHomeworkDetailInfo.redoTimes = item.optInt("redoTimes");
        // getColorNote derives the note from the raw colorNote and the short question text. When
        // it returns empty, the raw colorNote string is kept unchanged.
        multiHomeworkDetailInfo.colorNote = OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo.getColorNote(
                item.optString("colorNote"), multiHomeworkDetailInfo.questionTip);
        if (TextUtils.isEmpty(multiHomeworkDetailInfo.colorNote)) {
            multiHomeworkDetailInfo.colorNote = item.optString("colorNote");
        }
        multiHomeworkDetailInfo.appraise = item.optString("appraise");

        // The value is read through optString, so both a real JSON array and a string holding
        // array text parse here. If an element is not an object, getJSONObject throws; the
        // exception is caught, and spellScores keeps only the pairs added before that element.
        if (item.has("spellScore")) {
            try {
                JSONArray array = new JSONArray(
                        item.optString("spellScore"));
                if (array != null && array.length() > 0) {
                    multiHomeworkDetailInfo.spellScores = new ArrayList<>();
                    JSONObject itemJson = null;
                    for (int i1 = 0; i1 < array.length(); i1++) {
                        itemJson = array.getJSONObject(i1);
                        multiHomeworkDetailInfo.spellScores.add(new KeyValuePair(itemJson.optString("char"), itemJson.optString("score")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each step question is stored as its whole JSON text. optionTexts stays null when there
        // are no step questions.
        JSONArray questions = item.optJSONArray("stepQuestionList");
        if (questions != null && questions.length() > 0) {
            multiHomeworkDetailInfo.optionTexts = new ArrayList<>();
            for (int i1 = 0; i1 < questions.length(); i1++) {
                String opt = questions.optJSONObject(i1).toString();
                if (!TextUtils.isEmpty(opt)) {
                    multiHomeworkDetailInfo.optionTexts.add(opt);
                }
            }
        }

        // 选择题或判断题: 解析ABCD
        multiHomeworkDetailInfo.choiceItems = new ArrayList<ChoiceItem>();
        questions = item.optJSONArray("questionItem");
        if (questions != null && questions.length() > 0) {
            ChoiceItem ChoiceItem = null;
            for (int i1 = 0; i1 < questions.length(); i1++) {
                ChoiceItem = new ChoiceItem();
                ChoiceItem.code = questions.optJSONObject(i1).optString(
                        "itemCode");
                ChoiceItem.content = questions.optJSONObject(i1).optString(
                        "questionItem");
                multiHomeworkDetailInfo.choiceItems.add(ChoiceItem);
            }
        }
        // questionContent holds rightAnswer and originAnswer holds answer. So correctAnswers comes
        // from the right answer, standardAnswers from the student's first answer, and
        // studentAnswers from the redo answer or that same fallback.
        multiHomeworkDetailInfo.correctAnswers = multiHomeworkDetailInfo.parseAnswers(multiHomeworkDetailInfo.questionContent);// 解析答案
        multiHomeworkDetailInfo.standardAnswers = multiHomeworkDetailInfo.parseAnswers(multiHomeworkDetailInfo.originAnswer);// 解析答案
        multiHomeworkDetailInfo.studentAnswers = multiHomeworkDetailInfo.parseAnswers(multiHomeworkDetailInfo.currentAnswer);// 解析答案
        // For types 17 and 30, the whole item JSON is also handed to OnlineReadingHomeworkInfo.
        if (multiHomeworkDetailInfo.questionType == 17
                || multiHomeworkDetailInfo.questionType == 30) {
            OnlineReadingHomeworkInfo info = new OnlineReadingHomeworkInfo(item);
            multiHomeworkDetailInfo.readingInfo = info;
        }

        // Sub-questions share this group's knowName and the pageNo counter. Each one is appended
        // inside the recursive call, which runs before this row is added below.
        if (item.has("subQuestions")) {
            JSONArray array = item.optJSONArray("subQuestions");
            if (array != null && array.length() > 0) {

                for (int i1 = 0; i1 < array.length(); i1++) {
                    parseQuestion(knowName, array.optJSONObject(i1), i + i1);
                }
            }
        }
        questionInfos.add(multiHomeworkDetailInfo);
        // For type 49, answer holds JSON object text. Its audioUrl, appraise, colorNote and
        // audioScore replace the values set earlier. studentAnswers was already parsed from the
        // earlier currentAnswer and is not recomputed. If answer is not valid JSON, the earlier
        // values stay in place.
        if (multiHomeworkDetailInfo.questionType == 49) {
            try {
                JSONObject jsonObject = new JSONObject(item.optString("answer"));
                multiHomeworkDetailInfo.currentAnswer = jsonObject.optString("audioUrl");
                multiHomeworkDetailInfo.appraise = jsonObject.optString("appraise");
                multiHomeworkDetailInfo.colorNote = OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo.getColorNote(jsonObject.optString("colorNote"), multiHomeworkDetailInfo.questionTip);
                multiHomeworkDetailInfo.score2 = jsonObject.optInt("audioScore");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return multiHomeworkDetailInfo;
    }
}

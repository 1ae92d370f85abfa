/*
 * Turns a homework response holding the student's answers and scores into a flat, display-ready
 * list of section headers and question entries, plus per-group question counts. parse reads the
 * "data" object, fills navigationQuestions from questionNavi, hands the generic questionList to
 * parseSections, then walks a fixed series of named groups from spList to bsList. Each of these
 * adds one header entry followed by its questions to details. All of them share the
 * questionCountSoFar offset, so questionIndex runs on without a gap across sections and groups in
 * that fixed order. A last pass calls fillViewFields on each entry that has a choiceItems list.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * parse only appends. It adds to details and navigationQuestions and adds to questionCountSoFar
 * without clearing any of them first. Calling it twice on one instance therefore puts the second
 * payload's entries after the first and continues the indices from where the first call stopped.
 */
public class StudentMathWorkQuestionList extends BaseObject implements Serializable {
    public ArrayList<QuestionSectionItem.QuestionItem> questionItems = new ArrayList<>();
    /**
     * videoCount, oralCount, basicCount and stepCount are read only from the bsList group. They
     * are assigned as soon as that group has a questionList key, even when the list itself is
     * empty or not an array. A missing key inside the group gives 0 through optInt, and without
     * bsList they keep 0.
     */
    public int videoCount;
    public int oralCount;
    public int basicCount;
    public int stepCount;


    /**
     * Comes from data.homeworkId. optString gives an empty string when the key is absent, while a
     * payload without a data object leaves it null.
     */
    public String homeworkId;

    /**
     * Holds one QuestionItem per element of questionNavi, in payload order. This list is built on
     * its own and never moves questionCountSoFar or adds to details.
     */
    public List<QuestionSectionItem.QuestionItem> navigationQuestions = new ArrayList<QuestionSectionItem.QuestionItem>();

    /**
     * Entries sit in the order parse builds them: for each section or group, a header entry with
     * questionType -1, sectionName, rightNum and questionCount, then that group's question
     * entries. Headers are not counted in questionIndex, so a question's position here differs
     * from its index. With sections of 2 and 1 questions the list is [header, q0, q1, header, q2],
     * so q2 sits at position 4. detailInfos points at this same list object, so additions show
     * through both, but reassigning details would not change detailInfos.
     */
    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> details = new ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo>();
    /** 同 details */
    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> detailInfos = details;

    /**
     * Length of spList.questionList. It stays 0 when spList, its questionList or the array is
     * missing or empty, because the assignment sits inside the non-empty check.
     */
    public int videoQuestionCount;

    /**
     * Same rule as videoQuestionCount, taken from the length of ksList.questionList.
     */
    public int oralQuestionCount;

    /**
     * Same rule, taken from the length of jcList.questionList.
     */
    public int basicQuestionCount;

    /**
     * Same rule, taken from the length of fbList.questionList, type-10 entries included.
     */
    public int stepQuestionCount;

    /**
     * Same rule, taken from the length of qwList.questionList.
     */
    public int funQuestionCount;

    /**
     * Same rule, taken from the length of kxList.questionList.
     */
    public int choiceQuestionCount;

    /**
     * Same rule, taken from the length of pdList.questionList.
     */
    public int judgeQuestionCount;

    /**
     * Same rule, taken from the length of sujiaoList.questionList.
     */
    public int suJiaoQuestionCount;

    /**
     * Length of bsList.questionList. Unlike the four bsList totals declared at the top, it is set
     * only when the array is non-empty.
     */
    public int teachingAssistQuestionCount;

    /**
     * Read from bsList whenever that group has a questionList key, before the array is checked. It
     * is reused as the sectionName of the bsList header and of each of its questions. An absent
     * key gives an empty string.
     */
    public String teachingAssistName;

    /**
     * Running count of questions already numbered during parse. Each list's questions get
     * questionIndex = questionCountSoFar + j, and the offset then grows by that list's length.
     * Example: parseSections lists of 3 and 2 get indices 0-2 and 3-4 and leave the offset at 5.
     * An spList of 4 then gets 5-8, and a ksList of 2 gets 9-10. Headers never add to it, and
     * parse does not reset it.
     */
    private int questionCountSoFar;

    /**
     * Reads the response in a fixed order: homeworkId, navigation, the generic sections, the named
     * groups from spList to bsList, then the view pass. That order decides both where entries fall
     * in details and which questionIndex they receive. Moving a block renumbers every question
     * after it.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        // The base class gets the whole object first, a null one included. The null check below
        // guards only this class's own reading.
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
            // Without a data object nothing else is read. On a fresh instance the lists stay
            // empty, the counts stay 0 and homeworkId stays null, and the final fillViewFields
            // pass is skipped too.
            if (jsonObject1 == null) {
                return;
            }
            homeworkId = jsonObject1.optString("homeworkId");
            // has() is checked before optJSONArray. The length check then covers both a non-array
            // value, for which optJSONArray returns null, and an empty array.
            if (jsonObject1.has("questionNavi")) {
                JSONArray jsonArray = jsonObject1.optJSONArray("questionNavi");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        navigationQuestions.add(new QuestionSectionItem.QuestionItem(jsonArray.optJSONObject(i)));
                    }
                }
            }
            // Parsed before every named group, so these sections take the lowest question indices,
            // starting at 0 on a fresh instance. parseSections itself handles a null or empty
            // array.
            if (jsonObject1.has("questionList")) {
                JSONArray jsonArray = jsonObject1.optJSONArray("questionList");
                parseSections(jsonArray);
            }
            // Each named group below follows one pattern. A group object holding questionList and
            // rightNum yields one header plus one entry per question. The whole group, header
            // included, is skipped when its list is missing or empty. This spList block is the
            // only one that also copies per-question rightNum and the question pack fields.
            if (jsonObject1.has("spList")) {
                JSONObject jsonObject2 = jsonObject1.optJSONObject("spList");
                if (jsonObject2 != null && jsonObject2.has("questionList")) {
                    JSONArray jsonArray = jsonObject2.optJSONArray("questionList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        videoQuestionCount = jsonArray.length();
                        // Header entry: questionType -1 sets it apart from questions, and rightNum
                        // comes from the group object rather than from any question.
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                        homeworkDetailInfo.questionType = -1;
                        homeworkDetailInfo.sectionName = "视频精练";
                        homeworkDetailInfo.rightNum = jsonObject2.optInt("rightNum");
                        // Here questionCount equals the number of question entries that follow.
                        // parseSections headers instead copy questionNum from the payload.
                        homeworkDetailInfo.questionCount = jsonArray.length();
                        details.add(homeworkDetailInfo);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject3 = jsonArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo1 = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // Indices in this list continue from the running offset, and they
                            // advance the offset for the lists that follow.
                            homeworkDetailInfo1.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo1.questionId = jsonObject3.optString("questionId");
                            // A question without questionType also gets -1, the same value the
                            // header entries carry.
                            homeworkDetailInfo1.questionType = jsonObject3.optInt("questionType", -1);
                            homeworkDetailInfo1.sectionName = "视频精练";
                            homeworkDetailInfo1.question = jsonObject3.optString("question");
                            homeworkDetailInfo1.shortQuestion = jsonObject3.optString("shortQuestion");
                            homeworkDetailInfo1.rightAnswer = jsonObject3.optString("rightAnswer");
                            homeworkDetailInfo1.answer = jsonObject3.optString("answer");
                            homeworkDetailInfo1.redoAnswer = jsonObject3.optString("redoAnswer");
                            // isRight is true only for an exact "Y". Any other value, lowercase
                            // "y" included, or a missing key (optString then returns an empty
                            // string) gives false.
                            homeworkDetailInfo1.isRight = TextUtils.equals(jsonObject3.optString("isRight"), "Y");
                            homeworkDetailInfo1.score = jsonObject3.optInt("score");
                            // Per-question rightNum and the pack fields below are read only in
                            // this group. Entries from other groups leave them at their defaults.
                            homeworkDetailInfo1.rightNum = jsonObject3.optInt("rightNum");
                            homeworkDetailInfo1.redoTimes = jsonObject3.optInt("redoTimes");
                            homeworkDetailInfo1.questionPackId = jsonObject3.optString("questionPackId");
                            homeworkDetailInfo1.questionPackType = jsonObject3.optInt("questionPackType");
                            homeworkDetailInfo1.packName = jsonObject3.optString("packName");
                            homeworkDetailInfo1.questionNum = jsonObject3.optInt("questionNum");
                            // packBody is built only when the value is a JSON object; otherwise
                            // the field is left unassigned.
                            JSONObject jsonObject4 = jsonObject3.optJSONObject("packBody");
                            if (jsonObject4 != null) {
                                homeworkDetailInfo1.packBody = new PackBody(jsonObject4);
                            }
                            // A fresh list is assigned even when questionItem is absent. The entry
                            // then has an empty but non-null choiceItems and still passes the
                            // fillViewFields filter at the end of parse.
                            homeworkDetailInfo1.choiceItems = new ArrayList<ChoiceItem>();
                            JSONArray jsonArray1 = jsonObject3.optJSONArray("questionItem");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    // Each option's code comes from itemCode, and its text comes
                                    // from a nested key also named questionItem inside the option
                                    // object.
                                    choiceItem.itemCode = jsonArray1.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemContent = jsonArray1.optJSONObject(k).optString("questionItem");
                                    homeworkDetailInfo1.choiceItems.add(choiceItem);
                                }
                            }
                            // The entry's own parseAnswer turns the three answer strings into
                            // parsed forms, after the raw strings and options are set. A missing
                            // answer reaches it as an empty string from optString.
                            homeworkDetailInfo1.parsedRightAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.rightAnswer);
                            homeworkDetailInfo1.parsedAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.answer);
                            homeworkDetailInfo1.parsedRedoAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.redoAnswer);
                            details.add(homeworkDetailInfo1);
                        }
                        // The offset moves only after the loop, so every question in this list
                        // adds j to the same base.
                        questionCountSoFar += jsonArray.length();
                    }
                }
            }
            // ksList has the same shape as spList, but without the per-question rightNum, pack
            // fields or packBody.
            if (jsonObject1.has("ksList")) {
                JSONObject jsonObject2 = jsonObject1.optJSONObject("ksList");
                if (jsonObject2 != null && jsonObject2.has("questionList")) {
                    JSONArray jsonArray = jsonObject2.optJSONArray("questionList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        oralQuestionCount = jsonArray.length();
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                        homeworkDetailInfo.questionType = -1;
                        homeworkDetailInfo.sectionName = "口算练习";
                        homeworkDetailInfo.rightNum = jsonObject2.optInt("rightNum");
                        homeworkDetailInfo.questionCount = jsonArray.length();
                        // The header is added before the loop, so in details it always directly
                        // precedes its questions.
                        details.add(homeworkDetailInfo);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject3 = jsonArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo1 = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // Numbering continues from the offset spList left. If the sections
                            // held 5 questions and spList held 4, the first ksList question gets
                            // index 9.
                            homeworkDetailInfo1.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo1.questionId = jsonObject3.optString("questionId");
                            homeworkDetailInfo1.questionType = jsonObject3.optInt("questionType", -1);
                            homeworkDetailInfo1.sectionName = "口算练习";
                            homeworkDetailInfo1.question = jsonObject3.optString("question");
                            homeworkDetailInfo1.shortQuestion = jsonObject3.optString("shortQuestion");
                            homeworkDetailInfo1.rightAnswer = jsonObject3.optString("rightAnswer");
                            homeworkDetailInfo1.answer = jsonObject3.optString("answer");
                            homeworkDetailInfo1.redoAnswer = jsonObject3.optString("redoAnswer");
                            homeworkDetailInfo1.isRight = TextUtils.equals(jsonObject3.optString("isRight"), "Y");
                            homeworkDetailInfo1.score = jsonObject3.optInt("score");
                            homeworkDetailInfo1.redoTimes = jsonObject3.optInt("redoTimes");
                            homeworkDetailInfo1.choiceItems = new ArrayList<ChoiceItem>();
                            JSONArray jsonArray1 = jsonObject3.optJSONArray("questionItem");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    choiceItem.itemCode = jsonArray1.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemContent = jsonArray1.optJSONObject(k).optString("questionItem");
                                    homeworkDetailInfo1.choiceItems.add(choiceItem);
                                }
                            }
                            homeworkDetailInfo1.parsedRightAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.rightAnswer);
                            homeworkDetailInfo1.parsedAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.answer);
                            homeworkDetailInfo1.parsedRedoAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.redoAnswer);
                            details.add(homeworkDetailInfo1);
                        }
                        questionCountSoFar += jsonArray.length();
                    }
                }
            }
            // jcList is like ksList, plus a per-question correctScore that no other group reads.
            if (jsonObject1.has("jcList")) {
                JSONObject jsonObject2 = jsonObject1.optJSONObject("jcList");
                if (jsonObject2 != null && jsonObject2.has("questionList")) {
                    JSONArray jsonArray = jsonObject2.optJSONArray("questionList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        basicQuestionCount = jsonArray.length();
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                        homeworkDetailInfo.questionType = -1;
                        homeworkDetailInfo.sectionName = "基础训练";
                        homeworkDetailInfo.rightNum = jsonObject2.optInt("rightNum");
                        homeworkDetailInfo.questionCount = jsonArray.length();
                        details.add(homeworkDetailInfo);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject3 = jsonArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo1 = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // jcList numbering continues after ksList. With an offset of 11, for
                            // example, the third jcList question gets index 13.
                            homeworkDetailInfo1.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo1.questionId = jsonObject3.optString("questionId");
                            homeworkDetailInfo1.questionType = jsonObject3.optInt("questionType", -1);
                            homeworkDetailInfo1.sectionName = "基础训练";
                            homeworkDetailInfo1.question = jsonObject3.optString("question");
                            homeworkDetailInfo1.shortQuestion = jsonObject3.optString("shortQuestion");
                            homeworkDetailInfo1.rightAnswer = jsonObject3.optString("rightAnswer");
                            homeworkDetailInfo1.answer = jsonObject3.optString("answer");
                            homeworkDetailInfo1.redoAnswer = jsonObject3.optString("redoAnswer");
                            homeworkDetailInfo1.isRight = TextUtils.equals(jsonObject3.optString("isRight"), "Y");
                            homeworkDetailInfo1.score = jsonObject3.optInt("score");
                            homeworkDetailInfo1.redoTimes = jsonObject3.optInt("redoTimes");
                            // correctScore is 0 when absent, as optInt gives for the other numeric
                            // fields.
                            homeworkDetailInfo1.correctScore = jsonObject3.optInt("correctScore");
                            homeworkDetailInfo1.choiceItems = new ArrayList<ChoiceItem>();
                            JSONArray jsonArray1 = jsonObject3.optJSONArray("questionItem");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    choiceItem.itemCode = jsonArray1.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemContent = jsonArray1.optJSONObject(k).optString("questionItem");
                                    homeworkDetailInfo1.choiceItems.add(choiceItem);
                                }
                            }
                            homeworkDetailInfo1.parsedRightAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.rightAnswer);
                            homeworkDetailInfo1.parsedAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.answer);
                            homeworkDetailInfo1.parsedRedoAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.redoAnswer);
                            details.add(homeworkDetailInfo1);
                        }
                        questionCountSoFar += jsonArray.length();
                    }
                }
            }
            // fbList differs from the other groups. It reads no rightAnswer, answer or redoAnswer
            // and computes no parsed answers. Questions of type 10 get a ProblemSolvingBeans
            // instead of choice options.
            if (jsonObject1.has("fbList")) {
                JSONObject jsonObject2 = jsonObject1.optJSONObject("fbList");
                if (jsonObject2 != null && jsonObject2.has("questionList")) {
                    JSONArray jsonArray = jsonObject2.optJSONArray("questionList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Offset note: this block adds its length to questionCountSoFar, so the
                        // list after it starts where this one ends.
                        stepQuestionCount = jsonArray.length();
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                        homeworkDetailInfo.questionType = -1;
                        homeworkDetailInfo.sectionName = "分步解题";
                        homeworkDetailInfo.rightNum = jsonObject2.optInt("rightNum");
                        homeworkDetailInfo.questionCount = jsonArray.length();
                        details.add(homeworkDetailInfo);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject3 = jsonArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo1 = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // fbList questions are numbered like all others, even though type-10
                            // entries carry no choice options.
                            homeworkDetailInfo1.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo1.questionId = jsonObject3.optString("questionId");
                            homeworkDetailInfo1.questionType = jsonObject3.optInt("questionType", -1);
                            homeworkDetailInfo1.sectionName = "分步解题";
                            homeworkDetailInfo1.question = jsonObject3.optString("question");
                            homeworkDetailInfo1.shortQuestion = jsonObject3.optString("shortQuestion");
                            // Only isRight, score and redoTimes record the student's result here;
                            // no answer strings are copied for this group.
                            homeworkDetailInfo1.isRight = TextUtils.equals(jsonObject3.optString("isRight"), "Y");
                            homeworkDetailInfo1.score = jsonObject3.optInt("score");
                            homeworkDetailInfo1.redoTimes = jsonObject3.optInt("redoTimes");
                            // questionType is read above because it selects the branch. A type-10
                            // entry gets the whole question object handed to ProblemSolvingBeans
                            // and no choiceItems here, so the final fillViewFields pass skips it.
                            if (homeworkDetailInfo1.questionType == 10) {
                                homeworkDetailInfo1.problemSolving = new ProblemSolvingBeans(jsonObject3);
                            } else {
                                // Every other type is handled like the choice-based groups and
                                // always gets a non-null list, possibly empty.
                                homeworkDetailInfo1.choiceItems = new ArrayList<ChoiceItem>();
                                JSONArray jsonArray1 = jsonObject3.optJSONArray("questionItem");
                                if (jsonArray1 != null && jsonArray1.length() > 0) {
                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        ChoiceItem choiceItem = new ChoiceItem();
                                        choiceItem.itemCode = jsonArray1.optJSONObject(k).optString("itemCode");
                                        choiceItem.itemContent = jsonArray1.optJSONObject(k).optString("questionItem");
                                        homeworkDetailInfo1.choiceItems.add(choiceItem);
                                    }
                                }
                            }
                            details.add(homeworkDetailInfo1);
                        }
                        questionCountSoFar += jsonArray.length();
                    }
                }
            }
            // qwList uses the same fields and steps as ksList, under its own fixed section name.
            if (jsonObject1.has("qwList")) {
                JSONObject jsonObject2 = jsonObject1.optJSONObject("qwList");
                if (jsonObject2 != null && jsonObject2.has("questionList")) {
                    JSONArray jsonArray = jsonObject2.optJSONArray("questionList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        funQuestionCount = jsonArray.length();
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                        homeworkDetailInfo.questionType = -1;
                        homeworkDetailInfo.sectionName = "趣味题目";
                        homeworkDetailInfo.rightNum = jsonObject2.optInt("rightNum");
                        homeworkDetailInfo.questionCount = jsonArray.length();
                        details.add(homeworkDetailInfo);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject3 = jsonArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo1 = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // qwList indices start where fbList ended. They count fbList's type-10
                            // entries too, since the offset grows by the full array length.
                            homeworkDetailInfo1.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo1.questionId = jsonObject3.optString("questionId");
                            homeworkDetailInfo1.questionType = jsonObject3.optInt("questionType", -1);
                            homeworkDetailInfo1.sectionName = "趣味题目";
                            homeworkDetailInfo1.question = jsonObject3.optString("question");
                            homeworkDetailInfo1.shortQuestion = jsonObject3.optString("shortQuestion");
                            homeworkDetailInfo1.rightAnswer = jsonObject3.optString("rightAnswer");
                            homeworkDetailInfo1.answer = jsonObject3.optString("answer");
                            homeworkDetailInfo1.redoAnswer = jsonObject3.optString("redoAnswer");
                            homeworkDetailInfo1.isRight = TextUtils.equals(jsonObject3.optString("isRight"), "Y");
                            homeworkDetailInfo1.score = jsonObject3.optInt("score");
                            homeworkDetailInfo1.redoTimes = jsonObject3.optInt("redoTimes");
                            homeworkDetailInfo1.choiceItems = new ArrayList<ChoiceItem>();
                            JSONArray jsonArray1 = jsonObject3.optJSONArray("questionItem");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    choiceItem.itemCode = jsonArray1.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemContent = jsonArray1.optJSONObject(k).optString("questionItem");
                                    homeworkDetailInfo1.choiceItems.add(choiceItem);
                                }
                            }
                            homeworkDetailInfo1.parsedRightAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.rightAnswer);
                            homeworkDetailInfo1.parsedAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.answer);
                            homeworkDetailInfo1.parsedRedoAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.redoAnswer);
                            details.add(homeworkDetailInfo1);
                        }
                        questionCountSoFar += jsonArray.length();
                    }
                }
            }
            // kxList reads the same per-question fields as qwList.
            if (jsonObject1.has("kxList")) {
                JSONObject jsonObject2 = jsonObject1.optJSONObject("kxList");
                if (jsonObject2 != null && jsonObject2.has("questionList")) {
                    JSONArray jsonArray = jsonObject2.optJSONArray("questionList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        choiceQuestionCount = jsonArray.length();
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                        homeworkDetailInfo.questionType = -1;
                        homeworkDetailInfo.sectionName = "选择题";
                        homeworkDetailInfo.rightNum = jsonObject2.optInt("rightNum");
                        homeworkDetailInfo.questionCount = jsonArray.length();
                        details.add(homeworkDetailInfo);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject3 = jsonArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo1 = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // Indices here continue from the running offset.
                            homeworkDetailInfo1.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo1.questionId = jsonObject3.optString("questionId");
                            homeworkDetailInfo1.questionType = jsonObject3.optInt("questionType", -1);
                            // The label set on each question here is the one shown, and it matches
                            // the header label above.
                            homeworkDetailInfo1.sectionName = "选择题";
                            homeworkDetailInfo1.question = jsonObject3.optString("question");
                            homeworkDetailInfo1.shortQuestion = jsonObject3.optString("shortQuestion");
                            homeworkDetailInfo1.rightAnswer = jsonObject3.optString("rightAnswer");
                            homeworkDetailInfo1.answer = jsonObject3.optString("answer");
                            homeworkDetailInfo1.redoAnswer = jsonObject3.optString("redoAnswer");
                            homeworkDetailInfo1.isRight = TextUtils.equals(jsonObject3.optString("isRight"), "Y");
                            homeworkDetailInfo1.score = jsonObject3.optInt("score");
                            homeworkDetailInfo1.redoTimes = jsonObject3.optInt("redoTimes");
                            homeworkDetailInfo1.choiceItems = new ArrayList<ChoiceItem>();
                            JSONArray jsonArray1 = jsonObject3.optJSONArray("questionItem");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    choiceItem.itemCode = jsonArray1.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemContent = jsonArray1.optJSONObject(k).optString("questionItem");
                                    homeworkDetailInfo1.choiceItems.add(choiceItem);
                                }
                            }
                            homeworkDetailInfo1.parsedRightAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.rightAnswer);
                            homeworkDetailInfo1.parsedAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.answer);
                            homeworkDetailInfo1.parsedRedoAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.redoAnswer);
                            details.add(homeworkDetailInfo1);
                        }
                        questionCountSoFar += jsonArray.length();
                    }
                }
            }
            // pdList reads the same per-question fields as kxList, and its questions follow
            // straight after kxList's in numbering.
            if (jsonObject1.has("pdList")) {
                JSONObject jsonObject2 = jsonObject1.optJSONObject("pdList");
                if (jsonObject2 != null && jsonObject2.has("questionList")) {
                    JSONArray jsonArray = jsonObject2.optJSONArray("questionList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        judgeQuestionCount = jsonArray.length();
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                        homeworkDetailInfo.questionType = -1;
                        homeworkDetailInfo.sectionName = "判断题";
                        homeworkDetailInfo.rightNum = jsonObject2.optInt("rightNum");
                        homeworkDetailInfo.questionCount = jsonArray.length();
                        details.add(homeworkDetailInfo);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject3 = jsonArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo1 = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // Indices here continue from the running offset as well.
                            homeworkDetailInfo1.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo1.questionId = jsonObject3.optString("questionId");
                            homeworkDetailInfo1.questionType = jsonObject3.optInt("questionType", -1);
                            // The label set on each question here matches the header label
                            // above.
                            homeworkDetailInfo1.sectionName = "判断题";
                            homeworkDetailInfo1.question = jsonObject3.optString("question");
                            homeworkDetailInfo1.shortQuestion = jsonObject3.optString("shortQuestion");
                            homeworkDetailInfo1.rightAnswer = jsonObject3.optString("rightAnswer");
                            homeworkDetailInfo1.answer = jsonObject3.optString("answer");
                            homeworkDetailInfo1.redoAnswer = jsonObject3.optString("redoAnswer");
                            homeworkDetailInfo1.isRight = TextUtils.equals(jsonObject3.optString("isRight"), "Y");
                            homeworkDetailInfo1.score = jsonObject3.optInt("score");
                            homeworkDetailInfo1.redoTimes = jsonObject3.optInt("redoTimes");
                            homeworkDetailInfo1.choiceItems = new ArrayList<ChoiceItem>();
                            JSONArray jsonArray1 = jsonObject3.optJSONArray("questionItem");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    choiceItem.itemCode = jsonArray1.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemContent = jsonArray1.optJSONObject(k).optString("questionItem");
                                    homeworkDetailInfo1.choiceItems.add(choiceItem);
                                }
                            }
                            homeworkDetailInfo1.parsedRightAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.rightAnswer);
                            homeworkDetailInfo1.parsedAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.answer);
                            homeworkDetailInfo1.parsedRedoAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.redoAnswer);
                            details.add(homeworkDetailInfo1);
                        }
                        questionCountSoFar += jsonArray.length();
                    }
                }
            }

            /**苏教题目 **/
            if (jsonObject1.has("sujiaoList")) {
                // sujiaoList is handled like pdList. Its count goes to suJiaoQuestionCount, and
                // its indices follow pdList's.
                JSONObject jsonObject2 = jsonObject1.optJSONObject("sujiaoList");
                if (jsonObject2 != null && jsonObject2.has("questionList")) {
                    JSONArray jsonArray = jsonObject2.optJSONArray("questionList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        suJiaoQuestionCount = jsonArray.length();
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                        homeworkDetailInfo.questionType = -1;
                        homeworkDetailInfo.sectionName = "苏教专练";
                        homeworkDetailInfo.rightNum = jsonObject2.optInt("rightNum");
                        homeworkDetailInfo.questionCount = jsonArray.length();
                        details.add(homeworkDetailInfo);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject3 = jsonArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo1 = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            homeworkDetailInfo1.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo1.questionId = jsonObject3.optString("questionId");
                            homeworkDetailInfo1.questionType = jsonObject3.optInt("questionType", -1);
                            homeworkDetailInfo1.sectionName = "苏教专练";
                            homeworkDetailInfo1.question = jsonObject3.optString("question");
                            homeworkDetailInfo1.shortQuestion = jsonObject3.optString("shortQuestion");
                            homeworkDetailInfo1.rightAnswer = jsonObject3.optString("rightAnswer");
                            homeworkDetailInfo1.answer = jsonObject3.optString("answer");
                            homeworkDetailInfo1.redoAnswer = jsonObject3.optString("redoAnswer");
                            homeworkDetailInfo1.isRight = TextUtils.equals(jsonObject3.optString("isRight"), "Y");
                            homeworkDetailInfo1.score = jsonObject3.optInt("score");
                            homeworkDetailInfo1.redoTimes = jsonObject3.optInt("redoTimes");
                            homeworkDetailInfo1.choiceItems = new ArrayList<ChoiceItem>();
                            JSONArray jsonArray1 = jsonObject3.optJSONArray("questionItem");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    choiceItem.itemCode = jsonArray1.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemContent = jsonArray1.optJSONObject(k).optString("questionItem");
                                    homeworkDetailInfo1.choiceItems.add(choiceItem);
                                }
                            }
                            homeworkDetailInfo1.parsedRightAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.rightAnswer);
                            homeworkDetailInfo1.parsedAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.answer);
                            homeworkDetailInfo1.parsedRedoAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.redoAnswer);
                            details.add(homeworkDetailInfo1);
                        }
                        questionCountSoFar += jsonArray.length();
                    }
                }
            }

            //教辅题目，分组名取自 teachingAssistName
            if (jsonObject1.has("bsList")) {
                // bsList comes last, so its questions get the highest indices. Unlike the
                // fixed-label groups, it takes its label from the payload.
                JSONObject jsonObject2 = jsonObject1.optJSONObject("bsList");
                if (jsonObject2 != null && jsonObject2.has("questionList")) {
                    // These reads sit outside the non-empty check. The name and the four totals
                    // are therefore set even when questionList is empty or not an array, while the
                    // header and questions are not added.
                    teachingAssistName = jsonObject2.optString("teachingAssistName");
                    videoCount = jsonObject2.optInt("videoCount");
                    oralCount = jsonObject2.optInt("oralCount");
                    basicCount = jsonObject2.optInt("basicCount");
                    stepCount = jsonObject2.optInt("stepCount");
                    JSONArray jsonArray = jsonObject2.optJSONArray("questionList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        teachingAssistQuestionCount = jsonArray.length();
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                        homeworkDetailInfo.questionType = -1;
                        // If teachingAssistName was absent, the header and its questions carry an
                        // empty section name.
                        homeworkDetailInfo.sectionName = teachingAssistName;
                        homeworkDetailInfo.rightNum = jsonObject2.optInt("rightNum");
                        homeworkDetailInfo.questionCount = jsonArray.length();
                        details.add(homeworkDetailInfo);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject3 = jsonArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo1 = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // Last offset step: on a fresh instance, after bsList
                            // questionCountSoFar equals the total number of question entries parse
                            // added to details.
                            homeworkDetailInfo1.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo1.questionId = jsonObject3.optString("questionId");
                            homeworkDetailInfo1.questionType = jsonObject3.optInt("questionType", -1);
                            // Each question reuses the payload-supplied name, so its label matches
                            // the header exactly.
                            homeworkDetailInfo1.sectionName = teachingAssistName;
                            homeworkDetailInfo1.question = jsonObject3.optString("question");
                            homeworkDetailInfo1.shortQuestion = jsonObject3.optString("shortQuestion");
                            homeworkDetailInfo1.rightAnswer = jsonObject3.optString("rightAnswer");
                            homeworkDetailInfo1.answer = jsonObject3.optString("answer");
                            homeworkDetailInfo1.redoAnswer = jsonObject3.optString("redoAnswer");
                            homeworkDetailInfo1.isRight = TextUtils.equals(jsonObject3.optString("isRight"), "Y");
                            homeworkDetailInfo1.score = jsonObject3.optInt("score");
                            homeworkDetailInfo1.redoTimes = jsonObject3.optInt("redoTimes");
                            homeworkDetailInfo1.choiceItems = new ArrayList<ChoiceItem>();
                            JSONArray jsonArray1 = jsonObject3.optJSONArray("questionItem");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    choiceItem.itemCode = jsonArray1.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemContent = jsonArray1.optJSONObject(k).optString("questionItem");
                                    homeworkDetailInfo1.choiceItems.add(choiceItem);
                                }
                            }
                            homeworkDetailInfo1.parsedRightAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.rightAnswer);
                            homeworkDetailInfo1.parsedAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.answer);
                            homeworkDetailInfo1.parsedRedoAnswer = homeworkDetailInfo1.parseAnswer(homeworkDetailInfo1.redoAnswer);
                            details.add(homeworkDetailInfo1);
                        }
                        questionCountSoFar += jsonArray.length();
                    }
                }
            }
            // 题目 (不是各组的标题行) 交给题目视图
            for (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail : details) {
                // Every question entry from the groups and sections has a choiceItems list except
                // fbList entries of type 10. Header entries never get choiceItems in this class.
                // The pass runs after all groups, so fillViewFields sees fully filled entries,
                // parsed answers included.
                if (detail.choiceItems != null) {
                    detail.fillViewFields();
                }
            }
        }
    }

    /**
     * Turns the generic questionList array into one header plus question entries per section,
     * numbering questions from questionCountSoFar. parse calls it once, before the named groups.
     */
    private void parseSections(JSONArray jsonArray) {
        // A null or empty array adds nothing and leaves the offset unchanged.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo categoryInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                categoryInfo.questionType = -1;
                // Only the header gets a sectionName here. The question entries from these
                // sections are not given one, unlike the named groups, which label each question.
                categoryInfo.sectionName = jsonObject1.optString("sectionName");
                categoryInfo.rightNum = jsonObject1.optInt("rightNum");
                // The header's questionCount is copied from the payload's questionNum, not the
                // array length, so it can differ from the number of question entries that follow.
                // The header is added even when the section has no questionList.
                categoryInfo.questionCount = jsonObject1.optInt("questionNum");
                details.add(categoryInfo);
                if (jsonObject1.has("questionList")) {
                    JSONArray jsonArray1 = jsonObject1.optJSONArray("questionList");
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject2 = jsonArray1.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // j restarts at 0 for each section and the offset grows after each
                            // section, so sections of 3 and 2 questions get indices 0-2 and 3-4.
                            homeworkDetailInfo.questionIndex = questionCountSoFar + j;
                            homeworkDetailInfo.questionId = jsonObject2.optString("questionId");
                            homeworkDetailInfo.questionType = jsonObject2.optInt("questionType", -1);
                            homeworkDetailInfo.question = jsonObject2.optString("question");
                            homeworkDetailInfo.shortQuestion = jsonObject2.optString("shortQuestion");
                            homeworkDetailInfo.rightAnswer = jsonObject2.optString("rightAnswer");
                            homeworkDetailInfo.answer = jsonObject2.optString("answer");
                            homeworkDetailInfo.redoAnswer = jsonObject2.optString("redoAnswer");
                            homeworkDetailInfo.isRight = TextUtils.equals(jsonObject2.optString("isRight"), "Y");
                            homeworkDetailInfo.score = jsonObject2.optInt("score");
                            homeworkDetailInfo.redoTimes = jsonObject2.optInt("redoTimes");
                            // As in the named groups, the list is assigned unconditionally, so
                            // these entries always reach fillViewFields.
                            homeworkDetailInfo.choiceItems = new ArrayList<ChoiceItem>();
                            JSONArray jsonArray2 = jsonObject2.optJSONArray("questionItem");
                            if (jsonArray2 != null && jsonArray2.length() > 0) {
                                for (int k = 0; k < jsonArray2.length(); k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    choiceItem.itemCode = jsonArray2.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemContent = jsonArray2.optJSONObject(k).optString("questionItem");
                                    homeworkDetailInfo.choiceItems.add(choiceItem);
                                }
                            }
                            homeworkDetailInfo.parsedRightAnswer = homeworkDetailInfo.parseAnswer(homeworkDetailInfo.rightAnswer);
                            homeworkDetailInfo.parsedAnswer = homeworkDetailInfo.parseAnswer(homeworkDetailInfo.answer);
                            homeworkDetailInfo.parsedRedoAnswer = homeworkDetailInfo.parseAnswer(homeworkDetailInfo.redoAnswer);
                            // Types 17 and 30 also get an OnlineReadingHomeworkInfo built from the
                            // whole question object. They keep their choice options and parsed
                            // answers as well.
                            if (homeworkDetailInfo.questionType == 17 || homeworkDetailInfo.questionType == 30) {
                                homeworkDetailInfo.readingHomeworkInfo = new OnlineReadingHomeworkInfo(jsonObject2);
                            }
                            details.add(homeworkDetailInfo);
                        }
                    }
                    // A present but empty array adds 0. A missing questionList key or a non-array
                    // value leaves the offset unchanged, while the header added above stays in
                    // details.
                    if (jsonArray1 != null) {
                        questionCountSoFar += jsonArray1.length();
                    }
                }
            }
        }
    }

}

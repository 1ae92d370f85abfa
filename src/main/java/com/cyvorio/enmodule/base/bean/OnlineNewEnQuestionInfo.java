/*
 * Parses an English homework or exam reply into the inherited questions list and questionCount,
 * choosing a layout from flags in the data. parseQuestionList branches first on isSummerHomework
 * and its type. Otherwise it branches on questionType (homeworkScene in the teacher app),
 * matchCategory, isMatch and the course type, and each branch ends in one or more helpers. Some
 * question types are folded under placeholder EnQuestionInfo or QuestionInfo holders, whose
 * subItems collect the members, so one list entry can stand for several questions. parseDataFormat
 * reads the same question array plus the question types and exam timing.
 */
package com.cyvorio.enmodule.base.bean;

import android.text.TextUtils;

import com.cyvorio.enmodule.utils.EnCourseUtils;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineNewEnQuestionInfo extends OnlineEnQuestionInfo implements Serializable {
    public boolean hasWordCards;
    private boolean multipleRolesReading;
    public OnlineEnWordCardListInfo wordCardList;
    /**
     * Numbers type-13 questions. It is kept on the object, so the count runs on across every group
     * and array parsed into this instance.
     */
    private int questionIndex;
    /**
     * 作业类型
     */
    public String homeworkQuestionType2;
    /**
     * 题型，按 homeworkScene 开关可取场景值
     */
    public int questionType;
    /**
     * Maps each questionPackId to its holder's member list. It lives on the object, so questions
     * of one pack found in different groups join a single holder.
     */
    private HashMap<String, List<QuestionInfo>> packQuestionMap = new HashMap<String, List<QuestionInfo>>();
    /**
     * Stays -1 only until a non-summer parse; optInt then makes it 0 if the key is absent.
     */
    public int matchCategory = -1;

    public String examTitle;


    public OnlineNewEnQuestionInfo() {
        super();
    }

    public OnlineNewEnQuestionInfo(boolean listenState, String downLoadUrlF) {
        super(listenState, downLoadUrlF);
    }

    @Override
    protected void parseFields(JSONObject jsonObject) {

    }

    /**
     * Picks one parsing layout from flags in the data and fills questions and questionCount
     * through the helpers below.
     */
    @Override
    protected void parseQuestionList(JSONObject resultData) {
        // Summer mode needs the key plus either the number 1 or boolean true. optInt gives 0 for
        // true and optBoolean gives false for 1, so both checks are needed.
        int summerFlag = resultData.optInt("isSummerHomework");
        if (resultData.has("isSummerHomework") && (summerFlag == 1 || resultData.optBoolean("isSummerHomework"))) {
            int type = resultData.optInt("type");
            if (3 == type) {
                // After the inherited parse, questionCount is reset to the resulting list size.
                super.parseQuestionList(resultData);
                if (questions != null) {
                    questionCount = questions.size();
                }
                if (resultData.has("hasWordCards")) {
                    hasWordCards = resultData.optBoolean("hasWordCards");
                }
                if (resultData.has("wordCards")) {
                    wordCardList = new OnlineEnWordCardListInfo();
                    wordCardList.parseWordCards(resultData);
                }
            } else if (4 == type) {
                // multipleRolesReading is set after parseRolePlay, which does not read it.
                parseRolePlay(resultData);
                if (resultData.has("isMultipleRolesReading")) {
                    multipleRolesReading = resultData.optBoolean("isMultipleRolesReading");
                }
            } else {
                JSONArray questionArray = resultData.optJSONArray("questionList");
                parseQuestionArray(questionArray);

            }
        } else {
            questionType = resultData.optInt("questionType");
            homeworkQuestionType2 = resultData.optString("homeworkQuestionType");
            matchCategory = resultData.optInt("matchCategory");
            // In the teacher app, homeworkScene replaces questionType for the branching below;
            // homeworkQuestionType2 and matchCategory are unchanged.
            if (EnUtils.isTeacherApp()) {
                questionType = resultData.optInt("homeworkScene");
            }
            // Branch order decides the result. With isMatch and matchCategory 9, the video parse
            // runs and the isMatch branch is never reached. With questionType 3 and isMatch,
            // parseFallbackQuestions runs, which reads questionList the same way
            // parseSimpleQuestions would.
            if (isSpecialType(questionType) || (isMatch && matchCategory == 9)) {
                parseVideoQuestions(resultData);
            } else if (3 == questionType) {
                parseFallbackQuestions(resultData);
            } else if (isMatch || matchCategory == 11) {
                parseSimpleQuestions(resultData);
            } else if (EnCourseUtils.isSpecialCourseType(homeworkQuestionType2)) {
                JSONArray questionArray = resultData.optJSONArray("questionList");
                parseQuestionArray(questionArray);
            } else {
                // Both flags are read before the groups, because parseQuestionGroups chooses
                // between the role-pair parse and the list parse from multipleRolesReading.
                if (resultData.has("hasWordCards")) {
                    hasWordCards = resultData.optBoolean("hasWordCards");
                }
                if (resultData.has("isMultipleRolesReading")) {
                    multipleRolesReading = resultData.optBoolean("isMultipleRolesReading");
                }
                // A null or non-array value under "questionList" is skipped.
                if (resultData.optJSONArray("questionList") != null) {
                    JSONArray questionGroups = resultData.optJSONArray("questionList");
                    for (int i = 0; i < questionGroups.length(); i++) {
                        JSONObject questionGroup = questionGroups.optJSONObject(i);
                        parseQuestionGroups(questionGroup);
                    }
                }
                // Word cards come from "wordsInfo" here, whereas the summer type-3 branch uses
                // "wordCards".
                if (resultData.has("wordsInfo")) {
                    wordCardList = new OnlineEnWordCardListInfo();
                    wordCardList.parseWordCardArray(resultData.optJSONArray("wordsInfo"));
                }
            }
        }
    }

    /**
     * Each group's "list" holds question objects that themselves carry a "list" of questions,
     * which the chosen helper unpacks.
     */
    private void parseQuestionGroups(JSONObject questionGroup) {
        if (questionGroup != null && questionGroup.has("list")) {
            JSONArray list = questionGroup.optJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject questionObj = list.optJSONObject(i);
                if (multipleRolesReading) {
                    parseRolePairQuestions(questionObj);
                } else {
                    parseListQuestions(questionObj);
                }
            }
        }
    }

    /**
     * Keeps only inner questions of type 33; others are dropped and not counted. The outer object
     * supplies the pack id and both users.
     */
    private void parseRolePairQuestions(JSONObject questionObj) {
        if (questionObj != null && questionObj.has("list")) {
            JSONArray questionArray = questionObj.optJSONArray("list");
            for (int j = 0; j < questionArray.length(); j++) {
                JSONObject singleQuestionObj = questionArray.optJSONObject(j);
                int questionType = singleQuestionObj.optInt("questionType");
                if (33 == questionType) {
                    addUserQuestion(questionObj, singleQuestionObj);
                }
            }
        }
    }

    /**
     * groupQuestions is new for every question object, so grouping merges questions only within
     * one object's list. Results are appended to questions without clearing it.
     */
    private void parseListQuestions(final JSONObject questionObj) {
        Map<String, List<QuestionInfo>> groupQuestions = new HashMap<String, List<QuestionInfo>>();
        if (questionObj != null && questionObj.has("list")) {
            JSONArray questionArray = questionObj.optJSONArray("list");
            for (int j = 0; j < questionArray.length(); j++) {
                JSONObject singleQuestionObj = questionArray.optJSONObject(j);
                if (singleQuestionObj != null) {
                    EnQuestionInfo questionInfo = new EnQuestionInfo(singleQuestionObj);
                    // A question is kept only when its questionId is non-empty and not the literal
                    // "null", and its question text is non-empty. questionCount rises once per
                    // kept question, grouped ones included.
                    if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                        questionCount++;
                        if (isGroupType(questionInfo)) {
                            addToGroup(questionInfo, groupQuestions);
                        } else if (questionInfo.questionType == 13) {
                            if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                                // The parent is added, then its subQuestions right after it. For
                                // example, a type-13 question with two sub-questions adds three
                                // entries while questionCount rises by one.
                                questionInfo.extraType = questionIndex;
                                questionIndex++;
                                questions.add(questionInfo);
                                questions.addAll(questionInfo.subQuestions);
                            }
                        } else if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                            questions.add(questionInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups share a holder keyed by type plus subGroupName; for example, type 19 with "A" gives
     * "19A". The first member creates the holder at its own position in questions, and later
     * members only join its subItems. With subQuestionCount 5 the holder is never stored, so each
     * such question gets its own holder.
     */
    private void addToGroup(EnQuestionInfo questionInfo, Map<String, List<QuestionInfo>> groupQuestions) {
        java.util.List<QuestionInfo> questions = groupQuestions.get(questionInfo.questionType + questionInfo.subGroupName);
        if (questions == null) {
            questions = new ArrayList<QuestionInfo>();
            EnQuestionInfo groupQuestion = new EnQuestionInfo();
            groupQuestion.questionType = questionInfo.questionType;
            groupQuestion.subItems = questions;
            groupQuestion.paperQuestionNo = questionInfo.paperQuestionNo;
            groupQuestion.questionTitle2 = questionInfo.questionTitle2;
            // The holder's id is built from the first member's type, section ids and title, not
            // from a server question id.
            groupQuestion.questionId = questionInfo.questionType + questionInfo.thirdSectionId + questionInfo.fourthSectionId + questionInfo.questionTitle2;
            groupQuestion.subQuestionCount = questionInfo.subQuestionCount;
            this.questions.add(groupQuestion);
            if (groupQuestion.subQuestionCount != 5) {
                groupQuestions.put(questionInfo.questionType + questionInfo.subGroupName, questions);
            }
        }
        questions.add(questionInfo);
    }

    /**
     * Questions of these six types are folded under group holders instead of being listed alone.
     */
    private boolean isGroupType(QuestionInfo questionInfo) {
        return questionInfo.questionType == 19
                || questionInfo.questionType == 18
                || questionInfo.questionType == 20
                || questionInfo.questionType == 38
                || questionInfo.questionType == 37
                || questionInfo.questionType == 40;
    }

    private void parseSimpleQuestions(JSONObject resultData) {
        if (resultData == null) {
            return;
        }
        JSONArray questionArray = resultData.optJSONArray("questionList");
        parseQuestionArray(questionArray);
    }

    /**
     * Replaces questions with a new list, dropping earlier entries, while questionCount keeps
     * growing from its prior value. The grouping map is local to each call. Setting
     * subQuestionCount to matchCategory means matchCategory 5 turns off merging in addToGroup.
     */
    private void parseQuestionArray(JSONArray questionArray) {
        if (questionArray != null) {
            questions = new ArrayList<QuestionInfo>();
            Map<String, List<QuestionInfo>> groupQuestions = new HashMap<String, List<QuestionInfo>>();
            for (int i = 0; i < questionArray.length(); i++) {
                JSONObject singleQuestionObj = questionArray.optJSONObject(i);
                if (singleQuestionObj != null) {
                    EnQuestionInfo questionInfo = new EnQuestionInfo(singleQuestionObj);
                    if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                        questionCount++;
                        questionInfo.paperQuestionNo = singleQuestionObj.optInt("paperQuestionNo");
                        questionInfo.questionTitle2 = questionInfo.paperQuestionNo + "";
                        // This value is copied into the group holder by addToGroup, so it must be
                        // set before the grouping call.
                        questionInfo.subQuestionCount = matchCategory;
                        if (isGroupType(questionInfo)) {
                            addToGroup(questionInfo, groupQuestions);
                        } else if (questionInfo.questionType == 13) {
                            if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                                questionInfo.extraType = questionIndex;
                                questionIndex++;
                                questions.add(questionInfo);
                                questions.addAll(questionInfo.subQuestions);
                            }
                        } else if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                            questions.add(questionInfo);
                        }
                        // Runs for every kept question, including grouped ones, after it has been
                        // placed in the list; the object is shared, so the list sees the parsed
                        // answers.
                        if (EnCourseUtils.isSpecialCourseType(homeworkQuestionType2)) {
                            questionInfo.rightAnswers = (QuestionInfo.parseAnswers(questionInfo.rightAnswer));
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the question to its pack's holder, creating the holder on first sight. questionCount
     * counts member questions, not holders. The currentUser and partner of the pack object are
     * attached to every member.
     */
    private void addUserQuestion(JSONObject questionObj, JSONObject singleQuestionObj) {
        String pdId = questionObj.optString("questionPackId");
        List<QuestionInfo> questions = packQuestionMap.get(pdId);
        if (questions == null) {
            questions = new ArrayList<QuestionInfo>();
            QuestionInfo questionInfo = new QuestionInfo();
            questionInfo.questionId = pdId;
            questionInfo.questionType = 33;
            questionInfo.subItems = questions;
            this.questions.add(questionInfo);
            packQuestionMap.put(pdId, questions);
        }
        questionCount++;
        EnQuestionInfo.UserInfo userInfo = null;
        if (questionObj.has("currentUser")) {
            JSONObject userJson = questionObj.optJSONObject("currentUser");
            userInfo = new EnQuestionInfo.UserInfo(userJson);
        }
        EnQuestionInfo.UserInfo partnerInfo = null;
        if (questionObj.has("partner")) {
            JSONObject partnerJson = questionObj.optJSONObject("partner");
            partnerInfo = new EnQuestionInfo.UserInfo(partnerJson);
        }
        EnQuestionInfo info = new EnQuestionInfo(singleQuestionObj);
        info.authorInfo = userInfo;
        info.partnerInfo = partnerInfo;
        questions.add(info);
    }

    /**
     * Puts the whole questionList under one type-33 holder without a questionId. The user and
     * partner from the top level are attached to each member. questionCount is overwritten with
     * the member count.
     */
    private void parseRolePlay(JSONObject resultData) {
        if (resultData == null) {
            return;
        }
        JSONArray questionArray = resultData.optJSONArray("questionList");
        if (questionArray != null) {
            List<QuestionInfo> questions = new ArrayList<QuestionInfo>();
            QuestionInfo questionInfo = new QuestionInfo();
            questionInfo.questionType = 33;
            questionInfo.subItems = questions;
            this.questions.add(questionInfo);
            EnQuestionInfo.UserInfo userInfo = null;
            if (resultData.has("currentUser")) {
                JSONObject userJson = resultData.optJSONObject("currentUser");
                userInfo = new EnQuestionInfo.UserInfo(userJson);
            }
            EnQuestionInfo.UserInfo partnerInfo = null;
            if (resultData.has("partner")) {
                JSONObject partnerJson = resultData.optJSONObject("partner");
                partnerInfo = new EnQuestionInfo.UserInfo(partnerJson);
            }
            for (int i = 0; i < questionArray.length(); i++) {
                JSONObject singleQuestionObj = questionArray.optJSONObject(i);
                EnQuestionInfo info = new EnQuestionInfo(singleQuestionObj);
                info.authorInfo = userInfo;
                info.partnerInfo = partnerInfo;
                questions.add(info);
            }
            questionCount = questions.size();
        }
    }

    private void parseFallbackQuestions(JSONObject resultData) {
        if (resultData == null) {
            return;
        }
        JSONArray questionArray = resultData.optJSONArray("questionList");
        parseQuestionArray(questionArray);
    }

    /**
     * Parses through the same array helper as parseQuestionList, then reads question types and
     * exam timing.
     */
    @Override
    protected void parseDataFormat(JSONObject jsonObject) {
        JSONObject resultData = jsonObject.optJSONObject("data");
        if (resultData != null) {
            JSONArray questionArray = resultData.optJSONArray("questionList");
            parseQuestionArray(questionArray);

            JSONArray questionTypeArray = resultData.optJSONArray("questionTypeList");
            if (questionTypeArray != null) {
                questionTypes = new ArrayList<QuestionTypeInfo>();
                for (int i = 0; i < questionTypeArray.length(); i++) {
                    QuestionTypeInfo qtype = new QuestionTypeInfo(questionTypeArray.optJSONObject(i));
                    questionTypes.add(qtype);
                }
            }

            // The exam's questionNum is used only when no question was counted from the array.
            // matchTime is read from the "duration" key.
            if (resultData.has("exam")) {
                JSONObject unitExamObject = resultData.optJSONObject("exam");
                examTitle = unitExamObject.optString("title");
                if (questionCount == 0) {
                    questionCount = unitExamObject.optInt("questionNum");
                }
                matchTime = unitExamObject.optInt("duration");
                remainTime = unitExamObject.optInt("remainTime");
                examEndTime = unitExamObject.optLong("examEndTime");
                startTime = unitExamObject.optLong("startTime");
                currentTime = unitExamObject.optLong("currentTime");
            }
        }
    }

    /**
     * Builds each entry by hand from the video keys and appends it without touching questionCount.
     * Several keys land in fields of other names: videoBgm in partnerImage, videoSize in
     * startTime, videoDuration in endTime, grade in selectedCount, subCount in maxScore and
     * keyWork in tagList.
     */
    private void parseVideoQuestions(JSONObject resultData) {
        if (resultData != null && resultData.has("questionList")) {
            JSONArray array = resultData.optJSONArray("questionList");
            for (int x = 0; x < array.length(); x++) {
                JSONObject singleQuestionObj = array.optJSONObject(x);
                EnQuestionInfo info = new EnQuestionInfo();
                info.subject = 2;
                info.questionId = singleQuestionObj.optString("questionId");
                info.questionType = singleQuestionObj.optInt("questionType");
                info.packName = singleQuestionObj.optString("videoName");
                info.videoUrl = singleQuestionObj.optString("videoUrl");
                info.videoCover = singleQuestionObj.optString("videoCoverImg");
                info.partnerImage = singleQuestionObj.optString("videoBgm");
                info.startTime = singleQuestionObj.optLong("videoSize");
                info.endTime = singleQuestionObj.optLong("videoDuration");
                info.selectedCount = singleQuestionObj.optInt("grade");
                info.maxScore = singleQuestionObj.optInt("subCount");
                JSONArray tagArray = singleQuestionObj.optJSONArray("keyWork");
                if (tagArray != null) {
                    info.tagList = new ArrayList<String>();
                    for (int j = 0; j < tagArray.length(); j++) {
                        info.tagList.add(tagArray.optString(j));
                    }
                }
                if (singleQuestionObj.has("stepQuestionList")) {
                    info.subItems = new ArrayList<>();
                    JSONArray subQuestionArray = singleQuestionObj.optJSONArray("stepQuestionList");
                    for (int j = 0; j < subQuestionArray.length(); j++) {
                        JSONObject subJson = subQuestionArray.optJSONObject(j);
                        EnQuestionInfo subInfo = new EnQuestionInfo();
                        subInfo.subject = 2;
                        subInfo.questionId = subJson.optString("questionId");
                        // Step entries take the parent's questionType and hold only the id and
                        // question text.
                        subInfo.questionType = info.questionType;
                        subInfo.question = subJson.optString("question");
                        info.subItems.add(subInfo);
                    }
                }
                questions.add(info);
            }

        }
    }

    /**
     * The string comparison matches exactly questionType 47, so both 47 and 5 return true.
     */
    private boolean isSpecialType(int questionType) {
        return TextUtils.equals("47", questionType + "") || 5 == questionType;
    }
}

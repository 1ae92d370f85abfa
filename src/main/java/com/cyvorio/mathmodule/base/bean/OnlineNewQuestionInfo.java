/*
 * Builds the question list of an online homework or match from its JSON payload and picks a parser
 * from flags in the data object. parseQuestionList sends summer, video, paper-style, match and
 * grouped homework data to separate parsers. Each parser appends to or replaces the inherited
 * questions list and counts accepted items in questionNum2. parseDataFormat is a second entry
 * point that reads a paper's questions, its type list and its exam timing. Multi-role reading
 * items are grouped under header entries whose subItems hold the readings, and sequenceIndex
 * numbers type-13 items across calls.
 */
package com.cyvorio.mathmodule.base.bean;

import android.text.TextUtils;

import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineNewQuestionInfo extends OnlineQuestionInfo implements Serializable {

    public String title;

    /**
     * Counts accepted questions across all parse calls. parseSummerQuestions overwrites it with
     * its item count, and parseDataFormat uses the exam's questionNum only while it is still zero.
     */
    int questionNum2;

    public boolean hasWordCards;
    /**
     * Read before the field loop in parseQuestionList, so for every group it decides whether
     * parseFields goes to parseRolesGroup or to parseGroupEn.
     */
    public boolean isMultipleRolesReading;

    public String homeworkQuestionType3;
    /**
     * Stays -1 until the non-summer path of parseQuestionList runs, where optInt sets it to 0 if
     * the key is absent; parseQuestionArray copies it into each item's subQuestionCount.
     */
    public int matchCategory = -1;
    /**
     * Running number stored in extraType of each type-13 item; it is never reset, so numbering
     * continues across groups and repeated parses.
     */
    private int sequenceIndex;

    public OnlineNewQuestionInfo(boolean online, String data) {
        super(online, data);
    }

    public OnlineNewQuestionInfo() {

    }


    /**
     * Maps questionPackId to the sub-item list shared with that pack's header entry in
     * questionList.
     */
    private HashMap<String, List<QuestionInfo>> packQuestionMap = new HashMap<>();


    // 按作业类型解析题目列表
    @Override
    protected void parseQuestionList(JSONObject dataObj) {

        // The summer flag counts only when the key exists and its value is the integer 1 or the
        // boolean true.
        int isSummerHomework = dataObj.optInt("isSummerHomework");
        if (dataObj.has("isSummerHomework") && (isSummerHomework == 1 || dataObj.optBoolean("isSummerHomework"))) {
            int synHomeworkQuestionType = dataObj.optInt("type");
            // Type-4 summer data becomes one multi-role header through parseSummerQuestions, and
            // any other type is read as a flat array that replaces questions. Either way the
            // method returns before the homework-type checks below.
            if (synHomeworkQuestionType == 4) {
                parseSummerQuestions(dataObj);
                if (dataObj != null && dataObj.has("isMultipleRolesReading")) { // 是否多角色同步朗读
                    isMultipleRolesReading = dataObj.optBoolean("isMultipleRolesReading");
                }
            } else {
                if (dataObj != null) {
                    JSONArray questionList = dataObj.optJSONArray("questionList");
                    parseQuestionArray(questionList);
                }
            }
            return;
        }
        // The checks below run in order: video, then paper types 3002–3004, then match or category
        // 11, then type 35, then grouped fields. For example, a match with matchCategory 9 goes to
        // the video parser and never reaches parseQuestionList2, while a match with category 3
        // does.
        homeworkType = dataObj.optInt("questionType");

        homeworkQuestionType3 = dataObj.optString("homeworkQuestionType");
        matchCategory = dataObj.optInt("matchCategory");
        // homeworkType is compared as text, so a value of 47 becomes "47" and selects the video
        // parser.
        if (TextUtils.equals("47", "" + homeworkType) ||
                (isMatch && matchCategory == 9)) {
            parseVideoQuestions(dataObj);
        } else if (TextUtils.equals("3002", "" + homeworkQuestionType3) ||
                TextUtils.equals("3003", "" + homeworkQuestionType3) ||
                TextUtils.equals("3004", "" + homeworkQuestionType3)) {
            parseQuestionListFallback(dataObj);
        } else if (isMatch || matchCategory == 11) {
            parseQuestionList2(dataObj);
        } else if(TextUtils.equals("35" , homeworkQuestionType3)){
            if(dataObj != null){
                JSONArray questionList = dataObj.optJSONArray("questionList");
                parseQuestionArray(questionList);
            }
        }else{
            // Both flags keep their earlier values when their keys are absent.
            if (dataObj != null && dataObj.has("hasWordCards")) { // 是否是单词配图题包
                hasWordCards = dataObj.optBoolean("hasWordCards");
            }
            if (dataObj != null && dataObj.has("isMultipleRolesReading")) { // 是否是多角色朗读
                isMultipleRolesReading = dataObj.optBoolean("isMultipleRolesReading");
            }

            // Each questionList entry is a field whose "list" holds groups. questions is not reset
            // here, so the groups parsed below are appended to whatever the list already holds.
            if (dataObj != null && dataObj.has("questionList")) {
                JSONArray questionList = dataObj.optJSONArray("questionList");
                for (int i = 0; i < questionList.length(); i++) {
                    JSONObject fieldsObj = questionList.optJSONObject(i);
                    parseFields(fieldsObj);
                }
            }
        }
    }

    /**
     * Walks the groups of one field; a field without "list" adds nothing.
     */
    private void parseFields(JSONObject fieldObj) {
        if (fieldObj != null && fieldObj.has("list")) {
            JSONArray groupQuestionListArr = fieldObj.optJSONArray("list");
            for (int i = 0; i < groupQuestionListArr.length(); i++) {
                JSONObject groupQuestinListItemObj = groupQuestionListArr.optJSONObject(i);
                if (isMultipleRolesReading) { // 多角色朗读
                    parseRolesGroup(groupQuestinListItemObj);
                } else {
                    parseGroupEn(groupQuestinListItemObj);
                }
            }
        }
    }

    /**
     * Keeps only the type-33 items of a group and drops all others. Each kept item is passed with
     * its group object, so addPartnerQuestion can read the pack id and the user info from the
     * group.
     */
    private void parseRolesGroup(JSONObject obj) {
        if (obj != null && obj.has("list")) {
            JSONArray groupQuestionListArr = obj.optJSONArray("list");
            for (int i = 0; i < groupQuestionListArr.length(); i++) {
                JSONObject groupQuestinListItemObj = groupQuestionListArr.optJSONObject(i);
                int questionType = groupQuestinListItemObj.optInt("questionType");
                if (questionType == 33) {
                    addPartnerQuestion(obj, groupQuestinListItemObj);
                }
            }
        }
    }

    /**
     * Appends to the existing questionList rather than replacing it, so groups from several
     * fields accumulate. Items need a non-empty questionId other than the text "null", and a
     * non-empty question.
     */
    private void parseGroupEn(JSONObject obj) {
        if (obj != null && obj.has("list")) {
            JSONArray groupQuestionListArr = obj.optJSONArray("list");
            HashMap<String, QuestionInfo> bloodQuestionList = new HashMap<>();
            for (int i = 0; i < groupQuestionListArr.length(); i++) {
                JSONObject questionObj = groupQuestionListArr.optJSONObject(i);
                if (questionObj != null) {
                    EnQuestionInfo enQuestionInfo = new EnQuestionInfo(questionObj);
                    if (!TextUtils.isEmpty(enQuestionInfo.questionId) && !TextUtils.equals("null", enQuestionInfo.questionId) && !TextUtils.isEmpty(enQuestionInfo.question)) {
                        // questionNum2 rises once for each accepted item, including type-13
                        // parents; the sub-questions added below are not counted.
                        questionNum2++;
                        // A type-13 item is followed directly by its subQuestions, so a parent and
                        // its children become one flat run: a parent with two subQuestions adds
                        // three entries, while questionNum2 grows by one.
                        if (enQuestionInfo.questionType == 13) {
                            if ((!TextUtils.isEmpty(enQuestionInfo.questionId) && !TextUtils.equals("null", enQuestionInfo.questionId)
                                    && !TextUtils.isEmpty(enQuestionInfo.question))) {
                                enQuestionInfo.extraType = sequenceIndex;
                                sequenceIndex++;
                                this.questions.add(enQuestionInfo);
                                List<QuestionInfo> subQuestions = enQuestionInfo.subQuestions;
                                this.questions.addAll(subQuestions);
                            }
                        } else if ((!TextUtils.isEmpty(enQuestionInfo.questionId) && !TextUtils.equals("null", enQuestionInfo.questionId)
                                && !TextUtils.isEmpty(enQuestionInfo.question))) {
                            this.questions.add(enQuestionInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the match question array; if the array is missing, questions is left unchanged.
     */
    private void parseQuestionList2(JSONObject dataObj) {
        if (dataObj == null) {
            return;
        } else {
            JSONArray questionList = dataObj.optJSONArray("questionList");
            parseQuestionArray(questionList);
        }
    }

    /**
     * Replaces questionList only when the array exists; a null array leaves the previous list.
     * Acceptance rules match parseGroupEn.
     */
    private void parseQuestionArray(JSONArray questionList) {
        if (questionList != null) {
            // A fresh list drops entries from earlier parses, but questionNum2 and sequenceIndex
            // carry on from their previous values.
            this.questions = new ArrayList<QuestionInfo>();
            HashMap<String, QuestionInfo> bloodQuestionList = new HashMap<>();
            for (int i = 0; i < questionList.length(); i++) {
                JSONObject itemObj = questionList.optJSONObject(i);
                if (itemObj != null) {
                    EnQuestionInfo enQuestionInfo = new EnQuestionInfo(itemObj);
                    if (!TextUtils.isEmpty(enQuestionInfo.questionId) && !TextUtils.equals("null", enQuestionInfo.questionId) && !TextUtils.isEmpty(enQuestionInfo.question)) {
                        questionNum2++;
                        // paperQuestionNo defaults to 0 when missing, which gives the title "0"; a
                        // value of 5 gives "5".
                        enQuestionInfo.paperQuestionNo = itemObj.optInt("paperQuestionNo");
                        enQuestionInfo.questionTitle2 = "" + enQuestionInfo.paperQuestionNo;
                        // subQuestionCount carries matchCategory, which is still -1 unless the
                        // non-summer path of parseQuestionList set it earlier, for example when
                        // this runs from parseDataFormat alone.
                        enQuestionInfo.subQuestionCount = matchCategory;
                        if (enQuestionInfo.questionType == 13) {
                            if ((!TextUtils.isEmpty(enQuestionInfo.questionId) && !TextUtils.equals("null", enQuestionInfo.questionId) && !TextUtils.isEmpty(enQuestionInfo.question))) {
                                enQuestionInfo.extraType = sequenceIndex;
                                sequenceIndex++;
                                this.questions.add(enQuestionInfo);
                                List<QuestionInfo> subQuestions = enQuestionInfo.subQuestions;
                                this.questions.addAll(subQuestions);
                            }
                        } else if ((!TextUtils.isEmpty(enQuestionInfo.questionId) && !TextUtils.equals("null", enQuestionInfo.questionId)
                                && !TextUtils.isEmpty(enQuestionInfo.question))) {
                            this.questions.add(enQuestionInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one multi-role reading item under the header for its pack and creates that header the
     * first time a pack id appears.
     */
    private void addPartnerQuestion(JSONObject obj, JSONObject questionObj) {
        String packName = obj.optString("questionPackId");
        List<QuestionInfo> layouts = packQuestionMap.get(packName);
        // The header's subItems is the same list stored in the map, so later items of the pack
        // reach the header without adding another entry to questions. For example, two groups with
        // pack A give one header with two subItems. A missing questionPackId reads as an empty
        // string, so all groups without an id share one header.
        if (layouts == null) {
            layouts = new ArrayList<>();


            QuestionInfo packQuestionInfo = new QuestionInfo();
            packQuestionInfo.questionId = packName;
            packQuestionInfo.questionType = 33; // 多角色朗读
            packQuestionInfo.subItems = layouts;

            questions.add(packQuestionInfo);


            packQuestionMap.put(packName, layouts);
        }

        // Counts each reading item but never the header.
        questionNum2++;

        EnQuestionInfo.UserInfo currentUserInfo = null;
        // User info comes from the group object, so every item in a group gets the same author and
        // partner; without these keys both stay null.
        if (obj.has("currentUser")) {// 我的信息(我代表谁的)
            currentUserInfo = new EnQuestionInfo.UserInfo(obj.optJSONObject("currentUser"));
        }

        EnQuestionInfo.UserInfo partnerInfo = null;
        if (obj.has("partner")) {// 我的信息(我的搭档是谁)
            partnerInfo = new EnQuestionInfo.UserInfo(obj.optJSONObject("partner"));
        }


        QuestionInfo layout = new EnQuestionInfo(questionObj);
        EnQuestionInfo questionInfo = (EnQuestionInfo) layout;
        questionInfo.authorInfo = currentUserInfo;// 我代表谁的
        questionInfo.partnerInfo = partnerInfo;
        layouts.add(layout);
    }


    /**
     * Puts all summer items under one type-33 header that has no questionId and is appended to
     * questions. Items are not filtered by id, and the header is added even when the array is
     * empty.
     */
    private void parseSummerQuestions(JSONObject dataObj) {
        if (dataObj == null) {
            return;
        }
        JSONArray questionList = dataObj.optJSONArray("questionList");
        if (questionList != null) {
            List<QuestionInfo> layouts = new ArrayList<>();
            QuestionInfo packQuestionInfo = new QuestionInfo();
            packQuestionInfo.questionType = 33; // 多角色朗读
            packQuestionInfo.subItems = layouts;
            this.questions.add(packQuestionInfo);

            // The current user and partner are read once from the data object and shared by every
            // item.
            EnQuestionInfo.UserInfo currentUserInfo = null;
            if (dataObj.has("currentUser")) {// 我的信息(我代表谁的)
                currentUserInfo = new EnQuestionInfo.UserInfo(dataObj.optJSONObject("currentUser"));
            }

            EnQuestionInfo.UserInfo partnerInfo = null;
            if (dataObj.has("partner")) {// 我的信息(我的搭档是谁)
                partnerInfo = new EnQuestionInfo.UserInfo(dataObj.optJSONObject("partner"));
            }

            for (int i = 0; i < questionList.length(); i++) {
                JSONObject questionObj = questionList.optJSONObject(i);
                QuestionInfo layout = new EnQuestionInfo(questionObj);
                EnQuestionInfo questionInfo = (EnQuestionInfo) layout;
                questionInfo.authorInfo = currentUserInfo;// 我代表谁的
                questionInfo.partnerInfo = partnerInfo;
                layouts.add(layout);
            }

            // questionNum2 is set to the item count rather than increased, which discards earlier
            // counts; the header itself is not counted.
            questionNum2 = layouts.size();
        }
    }

    /**
     * Used for paper types 3002–3004; the array replaces questions only when it is present.
     */
    private void parseQuestionListFallback(JSONObject obj) {
        if (obj != null) {
            JSONArray questionList = obj.optJSONArray("questionList");
            parseQuestionArray(questionList);
        }
    }

    /**
     * Second entry point for paper data under the root's "data" member. Questions replace the
     * list, questionTypes is rebuilt only when questionTypeList exists, and exam fields fill the
     * title and timing.
     */
    @Override
    protected void parseDataFormat(JSONObject rootJson) {
        JSONObject dataObj = rootJson.optJSONObject("data");
        if (dataObj != null) {
            JSONArray questionList = dataObj.optJSONArray("questionList");
            parseQuestionArray(questionList);
            JSONArray questionTypeList = dataObj.optJSONArray("questionTypeList");
            if (questionTypeList != null) {
                questionTypes = new ArrayList<QuestionTypeInfo>();
                for (int i = 0; i < questionTypeList.length(); i++) {
                    questionTypes.add(new QuestionTypeInfo(questionTypeList.optJSONObject(i)));
                }
            }
            if (dataObj.has("exam")) {//考试信息
                JSONObject examObj = dataObj.optJSONObject("exam");
                title = examObj.optString("title");
                // The exam's questionNum applies only when no item was accepted. For example, an
                // empty questionList with questionNum 20 gives 20, while 18 accepted items keep
                // 18.
                if (questionNum2 == 0) {
                    questionNum2 = examObj.optInt("questionNum");
                }
                // Missing timing keys become 0; duration goes into matchTime.
                matchTime = examObj.optInt("duration");
                remainTime = examObj.optInt("remainTime");
                examEndTime = examObj.optLong("examEndTime");
                startTime = examObj.optLong("startTime");
                currentTime = examObj.optLong("currentTime");
            }
        }
    }

    /**
     * 解析视频题
     */
    private void parseVideoQuestions(JSONObject questionsObj) {
        // Video items are appended to questions and are never filtered by id.
        if (questionsObj == null || !questionsObj.has("questionList")) {
            return;
        }

        JSONArray array = questionsObj.optJSONArray("questionList");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Video data reuses EnQuestionInfo fields under other names: videoName goes to
            // packName, videoBgm to partnerImage, videoSize to startTime, videoDuration to
            // endTime, grade to selectedCount and subCount to maxScore. Readers must use the same
            // mapping.
            EnQuestionInfo videoQuestionInfo = new EnQuestionInfo();
            videoQuestionInfo.subject = 2;
            videoQuestionInfo.questionId = object.optString("questionId");
            videoQuestionInfo.questionType = object.optInt("questionType");
            videoQuestionInfo.packName = object.optString("videoName");
            videoQuestionInfo.videoUrl = object.optString("videoUrl");
            videoQuestionInfo.videoCover = object.optString("videoCoverImg");
            videoQuestionInfo.partnerImage = object.optString("videoBgm");
            videoQuestionInfo.startTime = object.optLong("videoSize");
            videoQuestionInfo.endTime = object.optLong("videoDuration");
            videoQuestionInfo.selectedCount = object.optInt("grade");
            videoQuestionInfo.maxScore = object.optInt("subCount");
            // tagList is created only when keyWork is an array; otherwise it keeps its default.
            JSONArray tagsL = object.optJSONArray("keyWork");
            if (tagsL != null) {
                videoQuestionInfo.tagList = new ArrayList<>();
                for (int j = 0; j < tagsL.length(); j++) {
                    videoQuestionInfo.tagList.add(tagsL.optString(j));
                }
            }

            // Step questions take the parent's questionType and subject 2 and are stored in
            // subItems, not in questions.
            if (object.has("stepQuestionList")) {
                videoQuestionInfo.subItems = new ArrayList<>();
                JSONArray array2 = object.optJSONArray("stepQuestionList");
                for (int j = 0; j < array2.length(); j++) {
                    JSONObject object1 = array2.optJSONObject(j);
                    EnQuestionInfo videoQuestionInfo1 = new EnQuestionInfo();
                    videoQuestionInfo1.subject = 2;
                    videoQuestionInfo1.questionId = object1.optString("questionId");
                    videoQuestionInfo1.questionType = videoQuestionInfo.questionType;
                    videoQuestionInfo1.question = object1.optString("question");
                    videoQuestionInfo.subItems.add(videoQuestionInfo1);
                }
            }

            this.questions.add(videoQuestionInfo);
        }
    }
}

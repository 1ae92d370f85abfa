/*
 * Turns the JSON reply for a finished online homework into public fields that callers read
 * directly. parse first calls the inherited parse. It then reads from "data" the gift bag, the
 * button, the class ranking and the caller's own rank entry. Score, teacher audio, coin and timing
 * values come from "data.homeworkInfo", or from "data" itself when that object is absent.
 * Questions come from "data.courseSectionList" through parseCourseSections, or else from
 * "data.list" through parseQuestionList; both append to questionList and copy showRightAnswer onto
 * each question, so that flag must be read before them.
 */
package com.cyvorio.enmodule.base.bean;

import cn.cyvorio.scanthing.newalbum.beans.PhotoCheckResult;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Until parse meets a "data" object, questionList, photoCheckResults, coinInfoList and the nested
 * info objects stay null; only studentList starts as an empty list.
 */
public class OnlineHomeworkResultInfo extends BaseObject implements Serializable {
    public List<QuestionInfo> questionList;
    public List<PhotoCheckResult> photoCheckResults;
    public float rightRate;
    public int questionNum;
    public int rightQuestionNum;
    public int addIntegral;
    public int spendTime;
    public int showHomeworkRankFlag;
    public int addCoin;
    public int subject;
    public String className;
    public int reviseFlag; //用户是否有修改题
    /**
     * Created with the object and only appended to by parse, so parsing twice into one instance
     * lists every student twice.
     */
    public List<StudentRankInfo> studentList = new ArrayList<>();
    public String gradeName; //年级名字
    public int renjiaoGrade; //年级
    public String publishName; //教材版本名称
    public int renjiaoPublish; // 教材版本
    public String teacherName; // 老师姓名
    public String voiceHeadPhoto; // 老师头像
    public String voiceUrl; // 音频URL
    public String voiceDuration; // 音频时长
    public boolean upperLimit; // 是否达到金币上限
    public int limitIntegral; // 达到上限的金币
    public boolean showHomeworkRank; // 是否显示排行榜
    public int onTime; // 是否按时作答
    public long endTime; // 作业结束时间
    public int onTimeAddIntegral; // 按时作答奖励
    public int homeworkKind; // 作业类型
    public OnlineHomeworkInfo.OcrInfo ocrInfo; // 拍照识别的数据
    public boolean hasRenjiaoInfo; //是否是人教作业
    public StudentRankInfo personalData;
    public boolean hasCourseSectionList;
    public int articleNum; // 作文题个数
    public String questionType;
    public boolean showRightAnswer; // 是否显示正确答案
    public int rank; // 排行
    public int redoCoinTip; //重做扣除的金币数
    /**
     * Stays null unless the homework object has a "coinInfo" key, so readers must check for null.
     */
    public List<OnlineHomeworkResultInfo.CoinInfo> coinInfoList;
    public GiftBagInfo giftBagInfo;
    public ButtonInfo buttonInfo;

    /**
     * Reads fields in a fixed order because the question parsers depend on showRightAnswer, which
     * is set just before them.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // When "data" is missing or not an object, nothing below runs and every field keeps its
        // earlier value.
        JSONObject resultData = jsonObject.optJSONObject("data");
        if (resultData != null) {
            JSONObject giftBagJsonObject = resultData.optJSONObject("giftBagInfo");
            if (giftBagJsonObject != null) {
                giftBagInfo = new GiftBagInfo(giftBagJsonObject);
            }
            JSONObject buttonJsonObject = resultData.optJSONObject("buttonInfo");
            if (buttonJsonObject != null) {
                buttonInfo = new ButtonInfo();
                buttonInfo.picUrl = buttonJsonObject.optString("picUrl");
                buttonInfo.content = buttonJsonObject.optString("content");
            }
            // has() is true for an explicit JSON null too, in which case optJSONArray returns null
            // and the loop adds nothing.
            if (resultData.has("studentList")) {
                try {
                    JSONArray array = resultData.optJSONArray("studentList");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // getJSONObject throws on an element that is not an object; the catch then
                        // ends the loop, and the students added before that element stay in the
                        // list.
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        StudentRankInfo studentRankInfo = new StudentRankInfo(jsonObject1);
                        studentList.add(studentRankInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // The StudentRankInfo constructor does not check for null, so a "personalData" that is
            // not an object is skipped here.
            if (resultData.has("personalData")) {
                JSONObject perJsonObject = resultData.optJSONObject("personalData");
                if (perJsonObject != null) {
                    personalData = new StudentRankInfo(perJsonObject);
                }
            }
            // 没有 homeworkInfo 时字段直接在 data 下
            JSONObject homeWorkInfo = resultData.optJSONObject("homeworkInfo");
            // Example: {"data":{"rightRate":0.8}} is read from data itself, while
            // {"data":{"homeworkInfo":{"rightRate":0.8}}} is read from the nested object. The
            // ranking, course sections and question list are read from data in both cases.
            if (homeWorkInfo == null) homeWorkInfo = resultData;
            // hasRenjiaoInfo follows the key's presence alone; if the value is not an object, the
            // grade and publish fields keep their earlier values.
            if (homeWorkInfo.has("renjiaoinfo")) {
                hasRenjiaoInfo = true;
                JSONObject renjiaoObject = homeWorkInfo.optJSONObject("renjiaoinfo");
                if (renjiaoObject != null) {
                    renjiaoGrade = renjiaoObject.optInt("grade");
                    gradeName = renjiaoObject.optString("gradeName");
                    renjiaoPublish = renjiaoObject.optInt("publish");
                    publishName = renjiaoObject.optString("publishName");
                }
            }

            // optDouble returns NaN when "rightRate" is missing or not numeric, so rightRate can
            // be NaN rather than 0.
            rightRate = (float) homeWorkInfo.optDouble("rightRate");
            questionNum = homeWorkInfo.optInt("questionNum");
            rightQuestionNum = homeWorkInfo.optInt("rightQuestionNum");
            addIntegral = homeWorkInfo.optInt("addIntegral");
            spendTime = homeWorkInfo.optInt("spendTime");
            homeworkKind = homeWorkInfo.optInt("homeworkType");
            subject = homeWorkInfo.optInt("subject");
            // "revise" wins whenever it is present, even if its value is 0. Otherwise "needRevise"
            // is used, and with both keys absent the flag is 0.
            if (homeWorkInfo.has("revise")) {
                reviseFlag = homeWorkInfo.optInt("revise");
            } else {
                reviseFlag = homeWorkInfo.optInt("needRevise");
            }
            if (homeWorkInfo.has("questionType")) {
                questionType = homeWorkInfo.optString("questionType");
            }
            teacherName = homeWorkInfo.optString("teacherName");
            voiceHeadPhoto = homeWorkInfo.optString("voiceHeadPhoto");
            voiceUrl = homeWorkInfo.optString("voiceUrl");
            voiceDuration = homeWorkInfo.optString("voiceDuration");
            // Only a value whose string form is exactly "1" counts. A number 1 or a string "1"
            // gives true, while true or "true" gives false.
            upperLimit = "1".equals(homeWorkInfo.optString("upperLimit"));
            limitIntegral = homeWorkInfo.optInt("limitIntegral");
            showHomeworkRank = "1".equals(homeWorkInfo.optString("showHomeworkRank"));
            className = homeWorkInfo.optString("className");
            // Must stay ahead of the question parsing below, which copies this value onto every
            // question. If it moved later, a first parse would flag all questions false.
            showRightAnswer = homeWorkInfo.optInt("showRightAnswer") == 1;
            // Starts a fresh list on every parse; both parsers below only append to it.
            questionList = new ArrayList<>();
            // The key's presence alone picks the branch. A courseSectionList that is null or empty
            // still goes this way, yields no questions, and "data.list" is then not read.
            if (resultData.has("courseSectionList")) {
                hasCourseSectionList = true;
                parseCourseSections(resultData);
            } else {
                parseQuestionList(resultData);
            }
            photoCheckResults = new ArrayList<>();
            onTime = homeWorkInfo.optInt("onTime");
            onTimeAddIntegral = homeWorkInfo.optInt("onTimeAddIntegral", 0);
            endTime = homeWorkInfo.optLong("endTime");
            // These has() guards leave the earlier value in place when a key is absent, instead of
            // resetting it to 0.
            if(homeWorkInfo.has("redoCoinTip")) {
                redoCoinTip = homeWorkInfo.optInt("redoCoinTip", 0);
            }
            if(homeWorkInfo.has("addCoin")) {
                addCoin = homeWorkInfo.optInt("addCoin", 0);
            }
            if(homeWorkInfo.has("coinInfo")) {
                coinInfoList = new ArrayList<OnlineHomeworkResultInfo.CoinInfo>();
                try {
                    JSONArray array = homeWorkInfo.optJSONArray("coinInfo");
                    for (int i = 0; i < array.length(); i++) {
                        // As with studentList, a non-object element throws; the catch keeps the
                        // coin entries parsed before it.
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        CoinInfo info = new CoinInfo();
                        info.content = jsonObject1.optString("content");
                        info.coinNum = jsonObject1.optInt("coinNum",0);
                        coinInfoList.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (homeWorkInfo.has("rank")) {
                rank = homeWorkInfo.optInt("rank");
            }
            if (homeWorkInfo.has("ocrInfo")) {
                JSONObject ocrObj = homeWorkInfo.optJSONObject("ocrInfo");
                if (ocrObj != null) {
                    ocrInfo = new OnlineHomeworkInfo.OcrInfo(ocrObj);
                }
            }
            // Reads the same key as showHomeworkRank but keeps the raw int. A value of 2 gives
            // showHomeworkRank false and showHomeworkRankFlag 2.
            showHomeworkRankFlag = homeWorkInfo.optInt("showHomeworkRank");
            articleNum = homeWorkInfo.optInt("articleNum");
        }
    }

    /**
     * Flattens sections, then question groups under "questionList", then questions under "list",
     * into questionList in document order. The counter index runs across all sections, so
     * listIndex is the position in the combined result. For example, two questions in section A
     * and three in section B get 0 to 4. Every question added here is marked isExtra.
     */
    private void parseCourseSections(JSONObject resultData) {
        JSONArray array = resultData.optJSONArray("courseSectionList");
        if (array != null && array.length() > 0) {
            int index = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject courseSection = array.optJSONObject(i);
                // A section without a "questionList" array adds no questions.
                JSONArray questionGroups = courseSection.optJSONArray("questionList");
                for (int j = 0; questionGroups != null && j < questionGroups.length(); j++) {
                    JSONObject questionGroup = questionGroups.optJSONObject(j);
                    JSONArray questions = questionGroup.optJSONArray("list");
                    if (questions != null) {
                        // extraType restarts at 0 in each question group, unlike
                        // parseQuestionList, where one counter spans the whole list.
                        int extraType = 0;
                        for (int k = 0; k < questions.length(); k++) {
                            JSONObject questionObj = questions.optJSONObject(k);
                            QuestionInfo info = new QuestionInfo(questionObj);
                            info.isFlagged = showRightAnswer;
                            // Only the first question of a section's first group carries the
                            // section name, which marks where each section starts in the flat
                            // list.
                            if (j == 0 && k == 0) {
                                info.sectionName = courseSection.optString("courseSectionName");
                            }
                            if (info.readQuestions != null && info.readQuestions.size() > 0) {
                                for (QuestionInfo qst : info.readQuestions) {
                                    qst.isFlagged = showRightAnswer;
                                }
                            }
                            if (info.subQuestions != null && info.subQuestions.size() > 0) {
                                for (QuestionInfo qst : info.subQuestions) {
                                    qst.isFlagged = showRightAnswer;
                                }
                            }
                            // Only types 13, 43 and 56 are numbered. For example, types 13, 7, 43
                            // and 56 in one group get extraType 0, unchanged, 1 and 2.
                            if (info.questionType == 13
                                    || info.questionType == 43
                                    || info.questionType == 56) {
                                info.extraType = extraType;
                                extraType++;
                                if (info.questionType == 43) {
                                    // The type-43 sub-question list is replaced by a new ArrayList
                                    // holding the same objects. Each sub-question's listIndex is
                                    // then set to its position, 0 to n-1.
                                    List<QuestionInfo> array1 = new ArrayList<QuestionInfo>();
                                    array1.addAll(info.subQuestions);
                                    info.subQuestions = array1;
                                    for (int l = 0; l < info.subQuestions.size(); l++) {
                                        QuestionInfo subQuestion = info.subQuestions.get(l);
                                        subQuestion.listIndex = l;
                                    }
                                }
                            }
                            info.listIndex = index++;
                            if (info.problemSolvingInfo != null && info.problemSolvingInfo.stepQuestions != null &&
                                    info.problemSolvingInfo.stepQuestions.size() > 0) {
                                // Each step question stored in the map gets showRightAnswer,
                                // looked up through its key.
                                for (Object key : info.problemSolvingInfo.stepQuestions.keySet()) {
                                    info.problemSolvingInfo.stepQuestions.get(key).showRightAnswer = showRightAnswer;
                                }
                            }
                            info.isExtra = true;
                            questionList.add(info);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the "list" array of the object passed in, which parse passes as data itself, even when
     * a homeworkInfo object exists. One extraType counter spans the whole array. The questions are
     * not marked isExtra.
     */
    protected void parseQuestionList(final JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null) {
            int extraType = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject questionObj2 = jsonArray.optJSONObject(i);
                QuestionInfo info = new QuestionInfo(questionObj2);
                info.isFlagged = showRightAnswer;
                if (info.readQuestions != null && info.readQuestions.size() > 0) {
                    for (QuestionInfo qst : info.readQuestions) {
                        qst.isFlagged = showRightAnswer;
                    }
                }
                if (info.subQuestions != null && info.subQuestions.size() > 0) {
                    for (QuestionInfo qst : info.subQuestions) {
                        qst.isFlagged = showRightAnswer;
                    }
                }
                if (info.questionType == 13
                        || info.questionType == 43
                        || info.questionType == 56) {
                    info.extraType = extraType;
                    extraType++;
                    if (info.questionType == 43) {
                        List<QuestionInfo> array = new ArrayList<>();
                        array.addAll(info.subQuestions);
                        info.subQuestions = array;
                        for (int j = 0; j < info.subQuestions.size(); j++) {
                            QuestionInfo subQuestion = info.subQuestions.get(j);
                            subQuestion.listIndex = j;
                        }
                    }
                }
                // listIndex is the raw array index. Because questionList is fresh when parse calls
                // this, it equals the question's position in questionList.
                info.listIndex = i;
                if (info.problemSolvingInfo != null && info.problemSolvingInfo.stepQuestions != null &&
                        info.problemSolvingInfo.stepQuestions.size() > 0) {
                    for (Object key : info.problemSolvingInfo.stepQuestions.keySet()) {
                        info.problemSolvingInfo.stepQuestions.get(key).showRightAnswer = showRightAnswer;
                    }
                }
                questionList.add(info);
            }
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to the OnlineHomeworkResultInfo that
     * created it and can only be made from one, as parse does.
     */
    public class ButtonInfo extends BaseObject {
        public String picUrl; // 按钮图片url
        public String content; // 按钮的文字内容
    }

    public static class CoinInfo extends BaseObject {
        public int coinNum; // 奖励
        public String content; // 金币内容
    }

    /**
     * Both lists start empty and are replaced only when the matching array exists, so a missing
     * array leaves an empty list, never null.
     */
    public static class GiftBagInfo implements Serializable {
        public String baseAwardName; //基础奖励title
        public String extendAwardName; // 额外奖励title
        public String url = ""; // 查看奖励url
        public List<AwardBean> baseAwardList = new ArrayList<>();
        public List<AwardBean> extendAwardList = new ArrayList<>();

        /**
         * A null argument leaves the names null, url as "" and both lists empty.
         */
        public GiftBagInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                baseAwardName = jsonObject.optString("baseAwardName");
                extendAwardName = jsonObject.optString("extendAwardName");
                url = jsonObject.optString("url");
                JSONArray base = jsonObject.optJSONArray("baseAward");
                if (base != null) {
                    baseAwardList = new ArrayList<>();
                    for (int i = 0; i < base.length(); i++) {
                        // A non-object element yields null here. AwardBean then leaves all its
                        // fields null, but the entry is still added, so the list length always
                        // matches the array.
                        JSONObject bean = base.optJSONObject(i);
                        AwardBean awardBean = new AwardBean (bean);
                        baseAwardList.add(awardBean);
                    }
                }

                JSONArray extend = jsonObject.optJSONArray("extendAward");
                if (extend != null) {
                    extendAwardList = new ArrayList<>();
                    for (int i = 0; i < extend.length(); i++) {
                        JSONObject bean = extend.optJSONObject(i);
                        AwardBean awardBean = new AwardBean (bean);
                        extendAwardList.add(awardBean);
                    }
                }
            }
        }
    }

    public static class AwardBean implements Serializable {
        public String awardType; //奖励类型
        public String awardTypeBackup; //奖励类型备份
        public String extendValue; //奖励多少
        public String text; //奖励文案
        public String icon; //图标
        public AwardBean (JSONObject jsonObject) {
            if (jsonObject != null) {
                awardType = jsonObject.optString("type");
                // Both fields read the same "type" key, so they start equal.
                awardTypeBackup = jsonObject.optString("type");
                extendValue = jsonObject.optString("extendValue");
                text = jsonObject.optString("text");
                icon = jsonObject.optString("icon");
            }
        }
    }

    public static class StudentRankInfo implements Serializable {
        public String studentId; // 学生ID
        public String studentName; // 学生姓名
        public String gradeId;
        public String headIcon; // 学生头像
        public String commitTime; // 提交时间
        public boolean commitFlag; // 是否提交
        public long addTime;  //添加时间
        public float rightRate; //正确率
        public boolean isVip; // 是否是vip
        public int vipType; // 类型
        public int integral; // 积分
        public String headPhotoFrame; // 头像框URL

        public String school;
        public int winCount;
        public int rankNo;

        /**
         * Expects a non-null object; both callers in parse check before calling. As in the outer
         * class, rightRate becomes NaN when "rightRate" is missing.
         */
        public StudentRankInfo(JSONObject jsonObject) {
            studentId = jsonObject.optString("studentId");
            studentName = jsonObject.optString("studentName");
            headIcon = jsonObject.optString("headIcon");
            commitTime = jsonObject.optString("commitTime");
            commitFlag = jsonObject.optBoolean("commitFlag");
            addTime = jsonObject.optLong("addTime");
            rightRate = (float) jsonObject.optDouble("rightRate");
            isVip = jsonObject.optBoolean("isVip");
            gradeId = jsonObject.optString("gradeId");
            vipType = jsonObject.optInt("vipType");
            integral = jsonObject.optInt("integral");
            headPhotoFrame = jsonObject.optString("headPhotoFrame");
            school = jsonObject.optString("school");
            winCount = jsonObject.optInt("winCount");
            rankNo = jsonObject.optInt("rankNo");
        }

    }
}

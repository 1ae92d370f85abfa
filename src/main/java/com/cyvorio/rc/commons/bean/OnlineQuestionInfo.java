/*
 * Turns a server JSON response for a homework or exam into one flat, ordered list of QuestionInfo
 * entries, plus counters, timers and reward values. parse lets BaseObject check the response
 * first, then picks one of two readers by isDataFormat. parseDataFormat handles a
 * "data"/"questionList" layout with exam timing. parseFields reads top-level fields and, when a
 * "data" object exists, overrides many of them and expands composite questions through
 * parseQuestionList, collectPoemQuestions and findQuestionByNo. When checkPointMap is present,
 * parseCheckPoints runs last and replaces the list built so far, so it depends on every earlier
 * step having filled questions.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业格式参照QuestionInfo
 */
public class OnlineQuestionInfo extends BaseObject implements Serializable {

    /**
     * Created once per instance and only appended to by parseFields, so parsing the same object
     * twice repeats the entries.
     */
    public ArrayList<DuplicateNameItem> duplicateNameItems = new ArrayList<>(); //重名同学信息
    public boolean isMatch;                         //是否是比赛
    public boolean hasDotReadQuestions;             //是否包含点读
    public OnlinePoemReadInfo poemReadInfo;         //课文跟读试题信息
    public String homeworkId;                       //作业ID
    public List<QuestionInfo> questions;            //试题列表
    public List<QuestionTypeInfo> questionTypes;    //题型列表
    public ExamInfo examInfo;

    /**
     * Holds the raw integer isMatch from the data object, while isMatch keeps only whether that
     * value equals 1.
     */
    public int isMatchCount;
    public int questionNum;                         //题目数量
    /**
     * Derived from the data object's allowTime, read as milliseconds and divided by 1000, so 45000
     * gives 45. A missing value, or one under 1000 such as 500, yields 0 and falls back to 90.
     */
    public int allowSeconds;                        //一道题解答允许时间
    public int levelType;                           //课程类型
    public int skipNum;                             //该作业的跳题数量
    public int sumNum;                              //总共题目数量
    public int payStatus;
    public int manualValue;                         //手动输入金币
    public int maxManualValue;                      //手动输入金币最大值
    public int coin;                                //金币数量
    public int integral;                            //积分
    public int homeworkType = 0;                    //作业类型
    public int homeworkQuestionType;                //作业试题类型
    public int correctNum;                          //正确题目数量
    /**
     * parseFields replaces a missing or non-positive value with 180. parseDataFormat copies the
     * exam duration as is, with no fallback.
     */
    public int matchTime;                           //做题时间
    public int gapTime;                             //课后跟读每句休息时间
    public int repeatTimes;
    /**
     * In parseFields the last present source wins: top-level leftTime, then data.leftTime, then
     * data.experienceTime, then top-level mLeftTime. mLeftTime is only consulted when a data
     * object exists.
     */
    public long leftTime;                           //剩余时间
    /**
     * The -1 default survives only when parseFields does not run. parseFields reads pkGradeID and
     * gradeID with optInt, which gives 0 when the key is absent.
     */
    public int pkGradeId = -1;                      //pk年级id
    public int pkRank;                              //pk排名
    public int gradeId = -1;                        //年级Id
    public int addIntegral;                         //增加的积分
    /**
     * Keeps -1 unless the response has a top-level "type" key.
     */
    public int type = -1;
    public long examEndTime;                        //直播试卷
    public long startTime;                          //直播试卷
    public long currentTime;                        //直播试卷
    public int remainTime;                          //直播试卷
    public int isMember;
    public String audioUrl;                         //每句音频提示URL
    public String endAudioUrl;                      //结尾音频提示URL
    /**
     * tipsCount, bestStars and dayNo are copied into every checkpoint's idiom info. They are
     * parsed before checkPointMap is handled, so they are already set when fillCheckPoint reads
     * them.
     */
    public int tipsCount;                           //可用Tips数量
    public int bestStars;                           //最好星级
    public int dayNo;
    public int tipCardNum = 0;                      //提示卡数量
    public int answerCardNum = 0;                   //答案卡数量
    public String pkStudentId;                      //pkStudentId
    public String pkHomeworkId;                     //pkHomeworkId
    public String sectionId;                        //sectionId
    public String sectionName;                      //章节名
    public String unitName;                         //单元名
    public String date;                             //日期
    /**
     * Stays true unless showResult is present and differs from 1, because parseFields reads the
     * key with a default of 1.
     */
    public boolean showResult = true;               //是否显示结果
    /**
     * Set from the top-level isSummerHoliday only when that key exists. dataSummerHoliday comes
     * from the data object instead and also decides whether checkpoint titles are hidden.
     */
    public boolean summerHolidayFlag = false;        //是否为假期作业
    public boolean dataSummerHoliday = false;        //是否为假期作业
    public boolean buyAnalysis;
    /**
     * Becomes true only when checkPointMap is a non-empty array; it is never reset to false.
     */
    public boolean hasCheckPoints;                   //闯关型作业的内容是否为多关卡
    /**
     * Chooses the parser in parse. It is only set by the two-argument constructor; otherwise the
     * default false selects parseFields.
     */
    public boolean isDataFormat;
    /**
     * Takes the video URL of the last entry in videoQuestionList, even when that entry contributed
     * no questions.
     */
    public String lastVideoUrl;                      // 视频作业最后一个视频Url

    /**
     * Leaves isDataFormat false, so parse uses parseFields.
     */
    public OnlineQuestionInfo() {
    }

    /**
     * homeworkId set here can be replaced during parsing: parseFields assigns it unconditionally,
     * while parseDataFormat does not touch it.
     */
    public OnlineQuestionInfo(boolean isDataFormat, String homeworkId) {
        this.isDataFormat = isDataFormat;
        this.homeworkId = homeworkId;
    }

    /**
     * Does nothing beyond BaseObject's own parsing when isAvailable reports false, which leaves
     * every field at its default.
     */
    @Override
    public void parse(JSONObject response) {
        super.parse(response);

        if (!isAvailable()) {
            return;
        }
        if (isDataFormat) {
            parseDataFormat(response);
        } else {
            parseFields(response);
        }


    }

    /**
     * Fills fields from the top-level object, then either takes the data-object path, which
     * overrides many of them and expands composite questions, or falls back to a plain top-level
     * questionList with only the validity filter.
     */
    private void parseFields(JSONObject contentObject) {
        manualValue = contentObject.optInt("manualValue");
        maxManualValue = contentObject.optInt("maxManualValue");
        // Prefers the upper-case key homeworkID and tries homeworkId only when the first is empty.
        // A data object later overwrites this value again.
        homeworkId = contentObject.optString("homeworkID");
        if (TextUtils.isEmpty(homeworkId)) {
            homeworkId = contentObject.optString("homeworkId");
        }
        integral = contentObject.optInt("integral");
        coin = contentObject.optInt("coin");
        // Only the exact value 1 counts as true; 2 or a missing key give false.
        isMatch = contentObject.optInt("isMatch") == 1;
        hasDotReadQuestions = contentObject.optInt("hasDotReadQuestions") == 1;
        homeworkType = contentObject.optInt("homeworkType");
        homeworkQuestionType = contentObject.optInt("homeworkQuestionType");
        showResult = contentObject.optInt("showResult", 1) == 1;
        matchTime = contentObject.optInt("matchTime");
        if (matchTime <= 0) {
            matchTime = 180;
        }

        //重名的同学信息
        JSONArray duplicateNameJsons = contentObject.optJSONArray("confirmList");
        // Each confirmList entry becomes one DuplicateNameItem. The entry marked isCurrent == 1
        // starts out checked.
        if (duplicateNameJsons != null && duplicateNameJsons.length() > 0) {
            for (int k = 0; k < duplicateNameJsons.length(); k++) {
                JSONObject jsonObject = duplicateNameJsons.optJSONObject(k);
                DuplicateNameItem duplicateNameItem = new DuplicateNameItem();
                duplicateNameItem.alias = jsonObject.optString("mobile");
                duplicateNameItem.name = jsonObject.optString("username");
                // The mobile value is stored in alias.
                duplicateNameItem.studentId = jsonObject.optInt("studentId");
                duplicateNameItem.checked = jsonObject.optInt("isCurrent") == 1;
                duplicateNameItems.add(duplicateNameItem);
            }
        }

        tipCardNum = contentObject.optInt("tipCardNum");
        answerCardNum = contentObject.optInt("answerCardNum");
        pkGradeId = contentObject.optInt("pkGradeID");
        gradeId = contentObject.optInt("gradeID");
        pkRank = contentObject.optInt("pkRank");
        addIntegral = contentObject.optInt("addIntegral");
        pkStudentId = contentObject.optString("pkStudentID");
        pkHomeworkId = contentObject.optString("pkHomeworkID");
        sectionId = contentObject.optString("sectionID");
        buyAnalysis = contentObject.optInt("buyAnalysis") == 1;
        // A fresh list on every call, so questions never carry over from an earlier parse. Every
        // later step in this method adds to this list.
        questions = new ArrayList<>();
        leftTime = contentObject.optLong("leftTime");
        // The has() check keeps a previous value, or false, when the key is absent instead of
        // forcing false.
        if (contentObject.has("isSummerHoliday")) {
            summerHolidayFlag = contentObject.optInt("isSummerHoliday") == 1;
        }
        if (contentObject.has("type")) {
            type = contentObject.optInt("type", -1);
        }
        // From here on, values in the data object replace the top-level ones read above, including
        // isMatch, hasDotReadQuestions and matchTime.
        if (contentObject.has("data")) {
            JSONObject jsonObject = contentObject.optJSONObject("data");
            isMatchCount = jsonObject.optInt("isMatch");
            skipNum = jsonObject.optInt("skipNum");

            // Assigned even when the data object lacks homeworkId, in which case optString yields
            // an empty string and replaces the top-level id.
            homeworkId = jsonObject.optString("homeworkId");
            isMatch = jsonObject.optInt("isMatch") == 1;
            hasDotReadQuestions = jsonObject.optInt("hasDotReadQuestions") == 1;
            matchTime = jsonObject.optInt("matchTime");
            if (matchTime <= 0) {
                matchTime = 180;
            }

            questionNum = jsonObject.optInt("questionNum");
            sectionName = jsonObject.optString("sectionName");
            unitName = jsonObject.optString("unitName");
            // Integer division truncates, so 1500 milliseconds becomes 1 second.
            allowSeconds = jsonObject.optInt("allowTime") / 1000;
            if (allowSeconds <= 0) {
                allowSeconds = 90;
            }
            levelType = jsonObject.optInt("levelType");
            // These three checks run in order, so the later keys override the earlier ones; see
            // the leftTime field for the full order.
            if (jsonObject.has("leftTime")) {
                leftTime = jsonObject.optLong("leftTime");
            }
            if (jsonObject.has("experienceTime")) {
                leftTime = jsonObject.optLong("experienceTime");
            }
            if (contentObject.has("mLeftTime")) {
                leftTime = contentObject.optLong("mLeftTime");
            }
            date = jsonObject.optString("date");
            correctNum = jsonObject.optInt("correctNum");
            payStatus = jsonObject.optInt("payStatus");
            sumNum = jsonObject.optInt("sumNum");
            tipsCount = jsonObject.optInt("tipsCnt");
            bestStars = jsonObject.optInt("bestStars");
            dayNo = jsonObject.optInt("dayNo");
            // Kept apart from summerHolidayFlag and passed to parseCheckPoints as hideTitle.
            dataSummerHoliday = jsonObject.optInt("isSummerHoliday") == 1;
            audioUrl = jsonObject.optString("audioUrl");
            endAudioUrl = jsonObject.optString("endAudioUrl");
            gapTime = jsonObject.optInt("gapTime");
            repeatTimes = jsonObject.optInt("repeatTimes");

            if (jsonObject.has("examInfo")) {
                examInfo = new ExamInfo(jsonObject.optJSONObject("examInfo"));
            }
            // Regular questions are added first, video questions are appended after them, and
            // checkpoint rebuilding comes last. That rebuilding replaces the list, so this order
            // matters.
            parseQuestionList(jsonObject);
            //视频作业：videoQuestionList中的试题追加在questionList的试题之后
            if (jsonObject.has("videoQuestionList")) {
                JSONArray videoQues = jsonObject.optJSONArray("videoQuestionList");
                // Videos are walked in array order, and each video's questions stay grouped
                // together.
                for (int index = 0; index < videoQues.length(); index++) {
                    JSONObject videoObj = videoQues.optJSONObject(index);
                    String videoUrl = videoObj.optString("video");
                    if (videoObj.has("questionList")) {
                        JSONArray questionList = videoObj.optJSONArray("questionList");
                        for (int j = 0; j < questionList.length(); j++) {
                            QuestionInfo questionInfo = new QuestionInfo(questionList.optJSONObject(j));
                            // 视频Url
                            if (j == 0) {
                                questionInfo.extraText = videoUrl;
                            }
                            // Same validity rule as elsewhere: the questionId is non-empty and is
                            // not the literal text "null", and the question text is non-empty.
                            if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                                questions.add(questionInfo);
                            }
                        }
                    }
                    // Set on the last index regardless of whether that video had questions.
                    if (index == videoQues.length() - 1) {
                        lastVideoUrl = videoUrl;
                    }
                }
            }


            if (jsonObject.has("questionTypeList")) {
                questionTypes = new ArrayList<>();
                JSONArray questionTypeArray = jsonObject.optJSONArray("questionTypeList");
                for (int i = 0; i < questionTypeArray.length(); i++) {
                    JSONObject questionTypeJson = questionTypeArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than turned into empty
                    // type infos.
                    if (questionTypeJson != null) {
                        QuestionTypeInfo questionType = new QuestionTypeInfo(questionTypeJson);
                        questionTypes.add(questionType);
                    }
                }
            }
            // Must stay after every addition to questions, because parseCheckPoints indexes that
            // list and then replaces it.
            if (jsonObject.has("checkPointMap")) {
                parseCheckPoints(jsonObject.optJSONArray("checkPointMap"), dataSummerHoliday);
            }
        } else {
            // Without a data object, questionList is read from the top level and kept flat.
            // Questions are only filtered; no type-specific expansion happens.
            isMatchCount = contentObject.optInt("isMatch");
            skipNum = contentObject.optInt("skipNum");
            JSONArray questionJsons = contentObject.optJSONArray("questionList");
            if (questionJsons != null) {
                for (int i = 0; i < questionJsons.length(); i++) {
                    JSONObject questionJson = questionJsons.optJSONObject(i);
                    if (questionJson != null) {
                        QuestionInfo questionInfo = new QuestionInfo(questionJson);
                        if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                            questions.add(questionInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a map of the current questions by questionId, then swaps questions for a new list
     * with one synthetic idiom entry per checkpoint. The original questions survive only as answer
     * text and ids inside those entries.
     */
    private void parseCheckPoints(JSONArray checkPointJsons, boolean hideTitle) {
        // For a null or empty array the existing question list is left untouched and
        // hasCheckPoints stays false.
        if (checkPointJsons == null || checkPointJsons.length() == 0) {
            return;
        }

        hasCheckPoints = true;

        Map<String, QuestionInfo> allQuestions = new HashMap<>();
        for (QuestionInfo questionInfo : questions) {
            // When two questions share an id, the one later in the list wins the map slot.
            allQuestions.put(questionInfo.questionId, questionInfo);
        }

        // Checkpoints are added in array order, so the first checkpoint becomes index 0 of the new
        // list.
        questions = new ArrayList<>();

        for (int i = 0; i < checkPointJsons.length(); i++) {
            JSONObject checkPointJson = checkPointJsons.optJSONObject(i);
            QuestionInfo questionInfo = new QuestionInfo();
            // Every synthetic checkpoint entry gets question type 41, whatever types the
            // referenced questions had.
            questionInfo.questionType = 41;

            questionInfo.idiomInfo = new IdiomQuestionView.IdiomQuestionInfo();
            fillCheckPoint(checkPointJson, questionInfo.idiomInfo, allQuestions);
            questionInfo.idiomInfo.titleHidden = hideTitle;

            questions.add(questionInfo);
        }
    }

    /**
     * Copies the checkpoint number and the tip, star and day counters into the idiom info. It then
     * adds one answer per referenced question found in allQuestions and shuffles the choices once
     * all answers are in.
     */
    private void fillCheckPoint(JSONObject checkPointJson, IdiomQuestionView.IdiomQuestionInfo idiomInfo, Map<String, QuestionInfo> allQuestions) {
        idiomInfo.totalBlanks = checkPointJson.optInt("checkPointNo");
        idiomInfo.hintCount = tipsCount;
        idiomInfo.mostStar = bestStars;
        idiomInfo.currentStarBase = dayNo;

        JSONArray questionIds = checkPointJson.optJSONArray("questionIds");
        for (int i = 0; i < questionIds.length(); i++) {
            // The lookup key is the decimal form of the integer id, so 1203 becomes "1203". An id
            // missing from the map is skipped silently, which leaves fewer answers than listed
            // ids.
            QuestionInfo ref = allQuestions.get(questionIds.optInt(i) + "");
            if (ref != null) {
                IdiomQuestionView.AnswerInfo answerInfo = new IdiomQuestionView.AnswerInfo();
                answerInfo.text = ref.rightAnswer;
                answerInfo.id = ref.questionId;

                idiomInfo.answers.add(answerInfo);
            }
        }

        // Runs after the loop so the shuffle covers the full answer set.
        idiomInfo.shuffleChoices();
    }

    /***
     * 把questionList中的试题添加到集合中
     *
     * @param jsonobj
     */
    protected void parseQuestionList(JSONObject jsonobj) {
        if (jsonobj == null)
            return;
        if (jsonobj.has("questionList")) {
            JSONArray questionJsons = jsonobj.optJSONArray("questionList");
            int readPosition = 0;
            for (int i = 0; i < questionJsons.length(); i++) {
                JSONObject questionJson = questionJsons.optJSONObject(i);
                if (questionJson != null) {
                    QuestionInfo questionInfo = new QuestionInfo(questionJson);
                    // For these types the parent question is added first, then its sub-questions
                    // right after it, but only when the parent passes the validity filter.
                    if (questionInfo.questionType == 13 || questionInfo.questionType == 56
                            || questionInfo.questionType == 36 || questionInfo.questionType == 44) {
                        if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                            questionInfo.extraType = readPosition++;
                            questions.add(questionInfo);
                            if (questionInfo.subQuestions != null) {
                                questions.addAll(questionInfo.subQuestions);
                            }
                        }
                    } else if (questionInfo.questionType == 43) {
                        if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                            questionInfo.extraType = readPosition;
                            readPosition++;
                            questionInfo.extraCount = 1;//主问题
                            questions.add(questionInfo);
                            if (questionInfo.readQuestions != null) {
                                for (int j = 0; j < questionInfo.readQuestions.size(); j++) {
                                    QuestionInfo info = questionInfo.readQuestions.get(j);
                                    info.extraCount = 2;//子问题
                                    questions.add(info);
                                }
                            }
                            // 增加虚拟小题
                            QuestionInfo extraQuestionInfo = new QuestionInfo();
                            // The virtual entry's id appends six zeros, so "1203" becomes
                            // "1203000000". It shares the main question's text and type.
                            extraQuestionInfo.questionId = questionInfo.questionId + "000000";
                            extraQuestionInfo.question = questionInfo.question;
                            extraQuestionInfo.questionType = questionInfo.questionType;
                            extraQuestionInfo.extraCount = 3;// 虚拟节点
                            questions.add(extraQuestionInfo);
                            if (questionInfo.subQuestions != null) {
                                questions.addAll(questionInfo.subQuestions);
                            }
                        }
                    } else if (questionInfo.questionType == 62) {
                        if (questionInfo.subQuestions != null) {
                            questions.addAll(questionInfo.subQuestions);
                        }
                    } else if (questionInfo.questionType == 66) {
                        if (questionInfo.subQuestions != null) {
                            questions.addAll(questionInfo.subQuestions);
                        }
                    } else if (questionInfo.questionType == 76) {
                        // The question text must itself be a JSON document describing modules. If
                        // several type-76 questions appear, the last one's poemReadInfo is kept.
                        poemReadInfo = new OnlinePoemReadInfo();
                        try {
                            poemReadInfo.parseDetail(new JSONObject(questionInfo.question), questionInfo.questionType);
                            if (poemReadInfo.modules != null) {
                                for (int k = 0; k < poemReadInfo.modules.size(); k++) {
                                    OnlinePoemReadInfo.PoemModule module = poemReadInfo.modules.get(k);
                                    // The original question becomes the parent of every collected
                                    // module question, and each module also records its own
                                    // matched questions.
                                    ArrayList<QuestionInfo> moduleQuestions = collectPoemQuestions(module, questionInfo, questionInfo.subQuestions);
                                    if (!moduleQuestions.isEmpty()) {
                                        questions.addAll(moduleQuestions);
                                        module.questions.addAll(moduleQuestions);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (questionInfo.questionType == 115) {
                        // With vowelType 1, the parent and all sub-questions are listed, and each
                        // sub-question is marked vowelType 1.
                        if (questionInfo.vowelType == 1) {
                            questions.add(questionInfo);
                            if (questionInfo.subQuestions != null) {
                                for (int k = 0; k < questionInfo.subQuestions.size(); k++) {
                                    questionInfo.subQuestions.get(k).vowelType = 1;
                                }
                                questions.addAll(questionInfo.subQuestions);
                            }
                        } else {
                            // For any other vowelType only the first sub-question is listed,
                            // taking the parent's vowelType and question text. Without
                            // sub-questions the parent itself is listed. This type skips the
                            // validity filter.
                            if (questionInfo.subQuestions != null && questionInfo.subQuestions.size() > 0) {
                                QuestionInfo subQuestion = questionInfo.subQuestions.get(0);
                                subQuestion.vowelType = questionInfo.vowelType;
                                subQuestion.question = questionInfo.question;
                                questions.add(subQuestion);
                            } else {
                                questions.add(questionInfo);
                            }
                        }
                    } else if (questionInfo.questionType == 48 || questionInfo.questionType == 67) {  //课文跟读（多模块）
                        poemReadInfo = new OnlinePoemReadInfo();
                        try {
                            poemReadInfo.parseDetail(new JSONObject(questionInfo.question), questionInfo.questionType);
                            if (poemReadInfo.modules != null) {
                                // Records where module 0's intro entry will sit, so later modules
                                // can point at it even when earlier questions are already in the
                                // list.
                                int firstIntroIndex = questions.size();
                                for (int k = 0; k < poemReadInfo.modules.size(); k++) {
                                    OnlinePoemReadInfo.PoemModule module = poemReadInfo.modules.get(k);
                                    QuestionInfo introQuestion = new QuestionInfo();
                                    introQuestion.poemModule = module;
                                    introQuestion.questionType = questionInfo.questionType;
                                    // Module 0 contributes only its intro entry with the original
                                    // id; its imageIds are not collected in this branch.
                                    if (k == 0) { //第一个模块使用原题号
                                        introQuestion.questionId = questionInfo.questionId;
                                        questions.add(introQuestion);
                                    } else { //其余模块组装小题，并为模块添加一道虚拟小题
                                        // Later intro ids append six zeros and the module index,
                                        // so "1203" at index 2 becomes "12030000002".
                                        introQuestion.questionId = questionInfo.questionId + "000000" + k;
                                        // Every module after the first points at the intro
                                        // question built for module 0 of this same question.
                                        introQuestion.parentQuestion = questions.get(firstIntroIndex); //设置第一道小题
                                        ArrayList<QuestionInfo> moduleQuestions = collectPoemQuestions(module, introQuestion, questionInfo.subQuestions);
                                        // A later module is listed, intro first and then its
                                        // questions, only when at least one of its image ids
                                        // matched a sub-question.
                                        if (!moduleQuestions.isEmpty()) {
                                            questions.add(introQuestion);
                                            questions.addAll(moduleQuestions);
                                            module.questions.addAll(moduleQuestions);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                        questions.add(questionInfo);
                    }
                }
            }
        }
    }

    /**
     * For each image id of the module, in order, finds the sub-question whose questionNo matches.
     * It then stamps that question with the module title as sectionName, the given parent and the
     * module itself.
     */
    private ArrayList<QuestionInfo> collectPoemQuestions(OnlinePoemReadInfo.PoemModule module, QuestionInfo parentQuestion,
                                                         List<QuestionInfo> allQuestions) {
        // This local list shadows the questions field, so nothing reaches the instance list here;
        // callers add the returned list themselves.
        ArrayList<QuestionInfo> questions = new ArrayList<>();
        for (int i = 0; i < module.imageIds.size(); i++) {
            QuestionInfo question = findQuestionByNo(allQuestions, module.imageIds.get(i));
            if (question != null) {
                question.sectionName = module.title;
                question.parentQuestion = parentQuestion;
                question.poemModule = module;
                questions.add(question);
                // A type-77 question's text is parsed as JSON to fill the module's cover, video,
                // audio, text and type. If a module has several such questions, the last one's
                // values remain.
                if (question.questionType == 77){ //如果是视频模块，则获取该视频的参数
                    try {
                        JSONObject obj = new JSONObject(question.question);
                        module.coverImage = obj.optString("cover_image");
                        module.videoUrl = obj.optString("video_url");
                        module.audioUrl = obj.optString("audio_url");
                        module.text = obj.optString("text");
                        module.type = obj.optInt("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return questions;
    }

    /**
     * Linear scan that returns the first question whose questionNo string equals the decimal form
     * of the number, for example 7 matches "7" but not "07". Returns null when nothing matches.
     */
    private QuestionInfo findQuestionByNo(List<QuestionInfo> questions, int questionNo) {
        for (QuestionInfo question : questions) {
            if (question.questionNo.equals(String.valueOf(questionNo))) {
                return question;
            }
        }
        return null;
    }

    /**
     * Reads from the nested data object when present, otherwise from the given object itself. It
     * fills questions, question types and exam timing, with no checkpoint, video or poem
     * expansion.
     */
    protected void parseDataFormat(JSONObject jsonobj) {
        JSONObject jsonObject = jsonobj.optJSONObject("data");
        if (jsonObject != null) {
            jsonobj = jsonObject;
        }
        if (jsonobj == null) {
            return;
        }
        JSONArray questionJsons = jsonobj.optJSONArray("questionList");
        // questions is only replaced when questionList exists; otherwise it keeps whatever it held
        // before.
        if (questionJsons != null) {
            questions = new ArrayList<>();
            int index = 0;
            int readPosition = 0;
            while (index < questionJsons.length()) {
                // index is incremented before the constructor call, so the second argument is
                // 1-based: the first element receives 1.
                JSONObject questionJson = questionJsons.optJSONObject(index++);
                QuestionInfo questionInfo = new QuestionInfo(questionJson, index);
                // These four types share readPosition for extraType and bring their sub-questions
                // along. All other types only go through the validity filter.
                if (questionInfo.questionType == 13 || questionInfo.questionType == 56
                        || questionInfo.questionType == 44 || questionInfo.questionType == 36) {
                    if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                        questionInfo.extraType = readPosition++;
                        questions.add(questionInfo);
                        if (questionInfo.subQuestions != null) {
                            questions.addAll(questionInfo.subQuestions);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null", questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                        questions.add(questionInfo);
                    }
                }
            }
        }

        JSONArray questionTypeArray = jsonobj.optJSONArray("questionTypeList");
        // Unlike parseFields, entries are not checked for null before building QuestionTypeInfo.
        if (questionTypeArray != null) {
            questionTypes = new ArrayList<>();
            for (int i = 0; i < questionTypeArray.length(); i++) {
                QuestionTypeInfo questionType = new QuestionTypeInfo(questionTypeArray.optJSONObject(i));
                questionTypes.add(questionType);
            }
        }

        // When both exam and examInfo are present, examInfo runs second and its values replace
        // these.
        if (jsonobj.has("exam")) {
            JSONObject examObject = jsonobj.optJSONObject("exam");
            matchTime = examObject.optInt("duration");
            remainTime = examObject.optInt("remainTime");
            examEndTime = examObject.optLong("examEndTime");
            startTime = examObject.optLong("startTime");
            currentTime = examObject.optLong("currentTime");
        }

        if (jsonobj.has("examInfo")) {
            JSONObject examObject = jsonobj.optJSONObject("examInfo");
            // matchTime comes straight from examDuration here, so a missing value leaves 0 rather
            // than the 180 used by parseFields.
            matchTime = examObject.optInt("examDuration");
            remainTime = examObject.optInt("examOverLeftTime");
            examEndTime = examObject.optLong("examEndTime");
            startTime = examObject.optLong("startTime");
            currentTime = examObject.optLong("currentTime");
            examInfo = new ExamInfo(jsonobj.optJSONObject("examInfo"));
        }
    }


    /**
     * Exam summary numbers copied from an examInfo JSON object.
     */
    public static class ExamInfo implements Serializable {

        public int questionNum; // 试题数量
        public int examTime; // 考试时长
        public int liveExamStatus; // 直播考试状态
        public int isExam; // 是否已交卷
        public int liveExamStartTime; // 直播后测试开始时间
        public int leftTime;

        /**
         * With a null object every field stays 0; missing keys also read as 0 through optInt.
         */
        public ExamInfo(JSONObject examJson) {
            if (examJson != null) {
                questionNum = examJson.optInt("questionNum");
                examTime = examJson.optInt("examTime");
                liveExamStatus = examJson.optInt("liveExamStatus");
                isExam = examJson.optInt("isExam");
                liveExamStartTime = examJson.optInt("liveExamStartTime");
                leftTime = examJson.optInt("leftTime");
            }
        }
    }
}

/*
 * Builds one question record from a server JSON object and fills a large set of public fields that
 * other code reads directly. The constructors call parseFromJson. It reads the common fields
 * first, then uses bookerQuestionType, or questionType (which showType can remap), to choose how
 * options and answers are parsed, and last fills the pack, video and article fields. Nested
 * subQuestions and readQuestions arrays become child QuestionInfo objects that point back through
 * parentQuestion. Static helpers turn answer and option JSON strings into AnswerInfo and
 * ChoiceInfo lists, and toJson writes a small subset of fields back out, mostly under the keys it
 * parsed.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.security.MD5Util;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;
import com.cyvorio.rc.commons.xutils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionInfo implements Serializable {

    public static final int[] questionTypeCodes = {
            0, 1, 2, 3, 4, 5, 6, 8, 11, 12, 10, 7, 13, 15, 16, 17, 22, 21, 18, 19, 20,
            23, 24, 25, 26, 27, 28, 30, 29, 33, 31, 34, 41, 32, 37,
            38, 39, 40, 43, 45, 46, 47, 48, 49, 54, 50, 51, 52, 53,
            56, 57, 60, 61, 62, 63, 64, 65, 67, 69, 70, 74, 73, 36, 44, 75, 72, 71, 76, 77, 68, 113, 115, 116
    };

    public boolean isAdapt;
    /**
     * 该题目的编号
     */
    public String questionNo;

    public boolean isEditable;

    public String weight;
    /**
     * 作答耗时
     */
    public long spendTime;
    /**
     * 题目ID
     */
    public String questionId;
    //所属父题的ID
    public String parentId;
    public int difficulty;//题目难度
    public int showType;

    /**
     * Set only by countBlanks, which runs for question types 15 and 69; it stays 0 for other types
     * or when counting throws.
     */
    public int blankCount = 0;

    public String showPicture;
    // 题目问题
    public String question;

    public String questionTitle;
    public String questionText;
    public String scoreText;
    public String currentScore;
    public String difficultyText;
    //正确答案
    public String rightAnswer;

    public String brief;

    public String readingTitle;
    public String readingPicture;
    public int readingTag;
    public String readingSummary;
    public String readingWordCount;

    public String readingDifficulty;

    // 问题在原列表中的位置
    public int sourceIndex;
    //试题所属模块名称
    public String sectionName;
    //模块ID
    public String sectionId;

    public boolean isFlagged;

    //第一次的答案
    public String firstAnswerText;
    public String latestAnswerText;
    public String rightAnswerText;

    public String redoAnswerId;
    /**
     * Raw isRight value, or isOpponentRight when isRight is empty; the boolean isRight is true
     * only for an isRight value of "Y" in any case, with no opponent fallback.
     */
    public String isRightText;

    public long timeLength;
    //第一次是否做对
    public boolean firstRight;

    //组合练习 问题包类型
    public int questionPackType = 0;

    //组合练习 章节名称
    public String chapterName;

    //组合练习 问题包id
    public String questionPackId;

    //组合练习 问题包名称
    public String packName;

    //组合练习 问题包内问题数
    public int packQuestionCount;

    public String knowId;
    /**
     * Set to 1 when isVowel is 1 and to 2 when isVowel is 0; it stays 0 when the key is absent or
     * holds any other number.
     */
    public int vowelType;
    //是否使用答题卡
    public int isUseAnswerCard = 0;
    //是否使用提示卡
    public int isUseTipCard = 0;
    public int sourceType;
    public int isCorrect;
    public boolean isRobotCorrect;
    //选择题的选项
    public List<ChoiceInfo> choices;
    public List<AnswerInfo> originAnswers;
    /**
     * Filled only when redoTimes is above 0; on a first attempt the answer goes into originAnswers
     * and this stays null.
     */
    public List<AnswerInfo> currentAnswers;
    public int redoTimes;
    public List<AnswerInfo> rightAnswers;
    public List<AnswerInfo> lastWrongAnswers;
    public String currentAnswer;
    //第一次答案string
    public String originAnswer;
    public boolean isPlayed;
    public boolean isPlayedFlag = false;
    public int gapTime;
    public boolean isPaused;
    public boolean isPausedFlag = false;
    public int assistType;
    public boolean isRight;
    public boolean isAnswered;
    public String currentAnswerText;
    public int score;
    public int faceScore;
    public String analysis;
    public String homeworkType;
    public ProblemSolvingInfo problemSolvingInfo;
    /**
     * True only when assistType is exactly 1; assistType keeps the raw number.
     */
    public boolean hasAssist;

    /**
     * Null when the JSON has no subQuestions key; otherwise built by parseSubQuestions, with each
     * child linked back to this object.
     */
    public List<QuestionInfo> subQuestions;
    /**
     * Position of the child in its parent's JSON array, counting entries that were skipped, so the
     * values can have gaps.
     */
    public int listIndex;
    public List<QuestionInfo> readQuestions;
    public boolean isShowKeyboard;
    public int homeworkQuestionType;
    public String shortQuestion;
    public String answerExplain;
    public long readingTime;
    public long answerTime;
    //  数学阅读类型
    public int mathReadingType;
    public String audioUrl;
    //题型
    public int questionType;
    //  错误答案
    public String lastWrongAnswer;
    public String questionItem;
    public String questionTag;
    public String stemInfoId;
    public String knowsName;
    public int correctScore;
    public int firstCorrectScore;
    public String courseSectionId;
    public String editionId;
    public int subject;
    public String colorNote;
    //小题数量
    public int totalCount;
    //小题第几题
    public int questionIndex;
    public List<KeyValuePair> spellScores;
    //作文评语
    public String appraise;
    public int bookPageNum;

    public int needHeadPhone;
    public long recordTime;
    public int audioDuration;
    public int bookerQuestionType;
    /**
     * Set on each child by parseSubQuestions; a top-level question keeps null here.
     */
    public QuestionInfo parentQuestion;
    public List<QuestionInfo> subItems;
    public OnlinePoemReadInfo.PoemModule poemModule;
    public IdiomQuestionView.IdiomQuestionInfo idiomInfo;

    /**
     * Created empty with every instance, so it is never null after construction; parsing does not
     * write to it.
     */
    public HashMap<String, String> extraParams = new HashMap<String, String>();

    public String scoreLevel;
    public int totalPage;
    /**
     * Filled only for question type 32, from the num_list array inside shortQuestion.
     */
    public List<String> numList;

    /** 数学阅读题的内容类型 */
    public static final int CONTENT_TYPE_MATH_READING = 20;
    public int contentType;
    //题目类型（轻课等按此区分）
    public int type;
    public int subType;
    public String title;
    public String questionContent;
    public String contentText;
    //作答
    public List<AnswerInfo> answerList;
    public List<String> blankList;
    //预置（不需作答）的空数
    public int presetBlankCount;
    public String answerString;
    public String textAnswer;
    public String userAnswer;
    public String studentAnswer;
    public String myAnswer;
    public String firstAnswer;
    public String voiceAnswer;
    public String voiceResult;
    public int answerType;
    public int examScore;
    public int retryCount;
    public boolean showRightAnswer;
    public boolean isMarked;
    //文章
    public int articleType;
    public String articleTitle;
    public String articleAuthor;
    public String articleContent;
    public String articleAudio;
    public int readingType;
    public int audioType;
    public int poetryMode;
    public int spellMode;
    public int displayState;
    public boolean fullLayout;
    public boolean fullScreen;
    public boolean handwritingEnabled;
    //附加题
    public String extraName;
    public String extraNote;
    public String extraText;
    public int extraType;
    public int extraCount;
    public int extraNumber;
    public boolean isExtraFlag;
    //是否来自分组列表（附加）
    public boolean isExtra;
    //作答状态
    public int status;
    //作答是否收费，0为免费
    public int answerCharge;
    //退化题的位置
    public List<Integer> positionList;
    //视频练习
    public int videoPractice;
    /**
     * Copy of videoPractice taken at parse time; after that the two fields can change
     * independently.
     */
    public int videoPracticeFlag;
    public String videoName;
    public String videoContent;
    public String videoCoverUrl;
    public String videoExtra;
    public int videoQuestionCount;
    public QuestionInfo mainQuestion;
    public List<QuestionInfo> childQuestions;

    //课程组合 章节名称
    public String lessonName;

    public QuestionInfo() {

    }

    public QuestionInfo(JSONObject json) {
        // Passes -1 so sourceIndex keeps its default 0; parseSubQuestions builds children through
        // this constructor.
        parseFromJson(json, -1);
    }

    public QuestionInfo(JSONObject json, int index) {
        parseFromJson(json, index);
    }

    /**
     * A null object returns at once and leaves every field at its default. The order of steps
     * matters: homeworkType is read before sub-questions so children can copy it, shortQuestion
     * before the type switch that reads it for type 32, and rightAnswers, lessonName and
     * shortQuestion before the later steps that use them.
     */
    private void parseFromJson(JSONObject jo, int index) {
        if (jo == null) {
            return;
        }
        sourceType = jo.optInt("sourceType");
        isCorrect = jo.optInt("isCorrect");
        questionId = JsonUtils.optFirstString(jo, "questionID", "questionId");
        question = JsonUtils.optFirstString(jo, "question", "Question");
        rightAnswer = JsonUtils.optFirstString(jo, "rightAnswer", "RightAnswer");

        redoAnswerId = jo.optString("redoAnswerID");

        String s = jo.optString("isRight");
        if (TextUtils.isEmpty(s)) {
            s = jo.optString("isOpponentRight");
        }
        isRightText = s;

        // The key name is switched rather than the value, so one optLong reads whichever field
        // applies; for example spendTime 0 and opponentSpendTime 4200 give 4200.
        s = "spendTime";
        if (jo.optLong("spendTime") == 0) {
            // 作答耗时为0时取对手的作答耗时
            s = "opponentSpendTime";
        }

        spendTime = jo.optLong(s);

        questionNo = jo.optString("questionNo");
        isUseAnswerCard = jo.optInt("isUseAnswerCard");
        isUseTipCard = jo.optInt("isUseTipCard");
        knowId = jo.optString("knowID");
        difficultyText = jo.optString("difficulty");
        audioUrl = jo.optString("audioUrl");
        questionTitle = jo.optString("questionTitle");
        questionText = jo.optString("questionText");
        bookPageNum = jo.optInt("bookPageNum");
        bookerQuestionType = jo.optInt("bookerQuestionType");

        sectionName = jo.optString("sectionName");
        sectionId = jo.optString("sectionId");
        scoreText = jo.optString("score");
        currentScore = jo.optString("currentScore");
        isAnswered = jo.optInt("isAnswered") == 1;
        // Any question text containing math_reading copies the shared static mathReadingCode, 1
        // unless reassigned, into mathReadingType.
        if (question != null && question.contains("math_reading")) {
            mathReadingType = mathReadingCode;
        }
        isRight = "Y".equalsIgnoreCase(jo.optString("isRight"));
        if (jo.optInt("firstRight") == 1) {
            firstRight = true;
        } else {
            firstRight = false;
        }

        if (jo.optInt("isAdapt") == 1) {
            isAdapt = true;
        } else {
            isAdapt = false;
        }

        if (jo.optInt("assistType") == 1) {
            hasAssist = true;
        } else {
            hasAssist = false;
        }
        assistType = jo.optInt("assistType");

        homeworkType = jo.optString("homeworkType");
        homeworkQuestionType = jo.optInt("homeworkQuestionType");
        isShowKeyboard = jo.optBoolean("isShowKeyboard");
        handwritingEnabled = jo.optBoolean("handwritingEnabled");

        // Runs after homeworkType is read, because parseSubQuestions stamps the parent's
        // homeworkType onto every child.
        if (jo.has("subQuestions")) {
            subQuestions = parseSubQuestions(jo.optJSONArray("subQuestions"));
        }

        if (jo.has("readQuestions")) {
            readQuestions = parseSubQuestions(jo.optJSONArray("readQuestions"));
        }

        stemInfoId = jo.optString("stemInfoId");
        readingTitle = jo.optString("readingTitle");
        readingPicture = jo.optString("readingPicture");
        readingTag = jo.optInt("readingTag");
        readingSummary = jo.optString("readingSummary");
        readingWordCount = jo.optString("readingWordCount");
        readingDifficulty = jo.optString("readingDifficulty");

        parentId = jo.optString("parentId");

        answerExplain = jo.optString("answerExplain");
        shortQuestion = jo.optString("shortQuestion");

        lessonName = jo.optString("lessonName");

        gapTime = jo.optInt("gapTime");

        scoreLevel = jo.optString("scoreL");

        editionId = jo.optString("editionId");
        difficulty = jo.optInt("difficulty");

        if (jo.has("isVowel")){
            if (jo.optInt("isVowel") == 1){
                vowelType = 1;
            }else if(jo.optInt("isVowel") == 0){
                vowelType = 2;
            }
        }

        // A bookerQuestionType key takes priority and reads its options from "options". Without
        // it, a questionType key leads to type-specific parsing. Without either key, "options" is
        // read and questionType stays 0.
        if (jo.has("bookerQuestionType")) {
            choices = parseChoices(jo.optString("options"));
        } else if (jo.has("questionType")) {
            questionType = jo.optInt("questionType");
            subject = jo.optInt("subject");
            questionTag = jo.optString("questionTag");
            currentAnswer = jo.optString("currentAnswer");
            originAnswer = jo.optString("originAnswer");
            redoTimes = jo.optInt("redoTimes");
            showType = jo.optInt("showType");

            // Runs before the type switch, so the remapped type picks the branch: showType 28 or
            // 20 gives type 0, 21 gives type 1 and 32 gives type 12. For example, questionType 45
            // with showType 21 is parsed as type 1.
            switch (showType) {
                case 28:
                    questionType = 0;
                    break;
                case 20:
                    questionType = 0;
                    break;
                case 21:
                    questionType = 1;
                    break;
                case 32:
                    questionType = 12;
                default:
                    break;
            }
            switch (questionType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 11:
                case 12:
                case 15:
                case 16:
                case 23:
                case 24:
                case 25:
                case 26:
                case 28:
                case 34:
                case 43:
                case 60:
                case 61:
                case 63:
                case 64:
                case 69:
                case 71:
                case 72:
                case 73:
                case 74:
                    // Options come from questionItem and right answers from the rightAnswer string
                    // parsed earlier.
                    choices = parseChoices(jo.optString("questionItem"));
                    rightAnswers = parseAnswers(rightAnswer);
                    // With redoTimes above 0, originAnswer holds the first attempt and
                    // currentAnswer the latest. With no redo, currentAnswer is itself the first
                    // attempt, so it goes into originAnswers.
                    if (redoTimes > 0) {
                        originAnswers = parseAnswers(originAnswer);
                        currentAnswers = parseAnswers(currentAnswer);
                    } else {
                        originAnswers = parseAnswers(currentAnswer);
                    }
                    // For these two types the blanks are also counted from the explain segments of
                    // the question text.
                    if (questionType == 15 || questionType == 69) {
                        countBlanks(question);
                    }
                    // 继续读取作答与评分字段
                case 4:
                case 6:
                case 18:
                case 19:
                case 20:
                case 22:
                case 33:
                case 37:
                case 38:
                case 39:
                case 40:
                case 49:
                case 50:
                case 54:
                case 115:
                case 116:
                    // Both the choice group above and this group end here and read the raw answer
                    // text and the scores; absent scores read as 0.
                    currentAnswerText = jo.optString("currentAnswer");
                    analysis = jo.optString("analysis");
                    score = jo.optInt("score");
                    faceScore = jo.optInt("faceScore");
                    break;
                // Parses options and answers the same way as the first group, but reads no
                // analysis or score fields.
                case 57:
                    choices = parseChoices(jo.optString("questionItem"));
                    rightAnswers = parseAnswers(rightAnswer);
                    if (redoTimes > 0) {
                        originAnswers = parseAnswers(originAnswer);
                        currentAnswers = parseAnswers(currentAnswer);
                    } else {
                        originAnswers = parseAnswers(currentAnswer);
                    }
                    break;
                case 5:
                case 27:
                case 75:
                    // These types keep their answers as raw text with no list parsing;
                    // latestAnswerText is null when there has been no redo.
                    rightAnswerText = rightAnswer;
                    if (redoTimes > 0) {
                        firstAnswerText = jo.optString("originAnswer");
                        latestAnswerText = jo.optString("currentAnswer");
                    } else {
                        firstAnswerText = jo.optString("currentAnswer");
                        latestAnswerText = null;
                    }
                    break;
                case 29:
                case 70:
                    // Answers come from the "=" segments of the first entry's content, and the
                    // scores default to 0 when missing.
                    rightAnswers = parseSplitAnswers(rightAnswer);
                    if (redoTimes > 0) {
                        originAnswers = parseSplitAnswers(originAnswer);
                        currentAnswers = parseSplitAnswers(currentAnswer);
                    } else {
                        originAnswers = parseSplitAnswers(currentAnswer);
                    }
                    correctScore = jo.optInt("correctScore", 0);
                    firstCorrectScore = jo.optInt("firstCorrectScore", 0);
                    break;
                case 10:
                    // ProblemSolvingInfo gets the whole question object, not a nested field.
                    problemSolvingInfo = new ProblemSolvingInfo(jo);
                    break;

                case 31:
                    rightAnswers = parseAnswers(rightAnswer);
                    if (redoTimes > 0) {
                        originAnswers = parseAnswers(originAnswer);
                        currentAnswers = parseAnswers(currentAnswer);
                    } else {
                        originAnswers = parseAnswers(currentAnswer);
                    }
                    // keyboardContent stays null if the array is missing.
                    keyboardContent = jo.optJSONArray("keyboardContent") == null ? null
                            : jo.optJSONArray("keyboardContent").toString();
                    weight = jo.optString("weight", "");
                    break;
                case 32:
                    rightAnswers = parseAnswers(rightAnswer);
                    if (redoTimes > 0) {
                        originAnswers = parseAnswers(originAnswer);
                        currentAnswers = parseAnswers(currentAnswer);
                    } else {
                        originAnswers = parseAnswers(currentAnswer);
                    }
                    try {
                        // The list is created before parsing, so it stays empty rather than null
                        // when shortQuestion is not valid JSON and the exception is caught.
                        numList = new ArrayList<String>();
                        // shortQuestion must be a JSON object with a num_list array. A missing
                        // array leaves numList empty.
                        JSONObject jsonObject = new JSONObject(shortQuestion);
                        JSONArray jsonArray = jsonObject.optJSONArray("num_list");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            numList.add(jsonArray.get(i).toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                default:
                    break;
            }
        } else {
            // Neither bookerQuestionType nor questionType is present, so options are read from
            // "options".
            choices = parseChoices(jo.optString("options"));
        }

        // An empty shortQuestion, or the literal text "null", is replaced with generated blank
        // tags built from rightAnswers, which the switch above has already parsed; types 29 and 70
        // are left as they are.
        if ((TextUtils.isEmpty(shortQuestion) || "null".equalsIgnoreCase(shortQuestion))
                && questionType != 29 && questionType != 70) {
            shortQuestion = buildBlankTags();
        }

        readingTime = jo.optLong("readingTime");
        answerTime = jo.optLong("answerTime");
        appraise = jo.optString("appraise");

        // Only an explicit index of 0 or more is stored; -1 from the single-argument constructor
        // leaves sourceIndex at 0.
        if (index >= 0) {
            sourceIndex = index;
        }
        // Subject 2 keeps colorNote raw. Every other subject checks it against shortQuestion,
        // which at this point may already be the generated tag string.
        if (subject == 2) {
            colorNote = jo.optString("colorNote");
        } else {
            colorNote = stripHashPrefix(jo.optString("colorNote"), shortQuestion);
        }
        totalCount = jo.optInt("totalCount");
        questionIndex = jo.optInt("questionIndex");


        // Read through optString, so both a real array and a string holding one parse the same
        // way. An empty array leaves spellScores null. A non-object entry makes getJSONObject
        // throw, and the entries added before it are kept.
        if (jo.has("spellScore")) {
            JSONArray array = null;
            try {
                array = new JSONArray(jo.optString("spellScore"));

                if (null != array && array.length() > 0) {
                    this.spellScores = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        KeyValuePair p = new KeyValuePair(o.optString("char"), o
                                .optString("score"));
                        spellScores.add(p);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The key is checked first, so lastWrongAnswers stays null when it is absent rather than
        // becoming an empty list.
        if (jo.has("lastWrongAnswer")) {
            lastWrongAnswer = jo.optString("lastWrongAnswer");
            lastWrongAnswers = parseAnswers(lastWrongAnswer);
        }


        // Pack details are read only when questionPackType is 1. packBody is a JSON string with
        // capitalized keys; if it is invalid, the exception is caught and timeLength, videoUrl,
        // videoCover and brief keep their earlier values.
        if (jo.has("questionPackType")) {
            questionPackType = jo.optInt("questionPackType", 0);
            if (questionPackType == 1) {

                chapterName = jo.optString("chapterName");

                questionPackId = jo.optString("questionPackId");

                packName = jo.optString("packName");

                packQuestionCount = jo.optInt("packQuestionCount");

                String strBody = jo.optString("packBody");

                try {
                    JSONObject joBody = new JSONObject(strBody);
                    if (null != joBody) {
                        timeLength = joBody.optLong("TimeLength");
                        videoUrl = joBody.optString("VideoUrl");
                        videoCover = joBody.optString("VideoCover");
                        brief = joBody.optString("Brief");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        // Type 66 matches no case in the type switch. Its question text is parsed as JSON for the
        // title and video fields, the chapter name reuses lessonName read earlier, and the pack
        // count is the length of the subQuestions array.
        if (questionType == 66) {
            try {
                JSONObject joBody = new JSONObject(jo.optString("question"));
                if (null != joBody) {
                    packName = joBody.optString("title");
                    chapterName = lessonName;

                    if (jo.has("subQuestions")) {
                        JSONArray subQuestionsJSONArray = jo.optJSONArray("subQuestions");
                        if (subQuestionsJSONArray != null) {
                            packQuestionCount = subQuestionsJSONArray.length();
                        }
                    }
                    timeLength = joBody.optLong("TimeLength");
                    videoUrl = joBody.optString("VideoUrl");
                    videoCover = joBody.optString("VideoCover");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jo.has("courseSectionId")) {
            courseSectionId = jo.optString("courseSectionId");
        }

        contentType = jo.optInt("contentType");
        title = jo.optString("title");
        // Defaults to null instead of an empty string when the key is missing.
        questionContent = jo.optString("questionContent", null);
        contentText = jo.optString("contentText");
        subType = jo.optInt("subType");
        answerType = jo.optInt("answerType");
        userAnswer = jo.optString("userAnswer");
        studentAnswer = jo.optString("studentAnswer");
        voiceAnswer = jo.optString("voiceAnswer");
        voiceResult = jo.optString("voiceResult");
        examScore = jo.optInt("examScore");
        articleType = jo.optInt("articleType");
        articleTitle = jo.optString("articleTitle");
        articleAuthor = jo.optString("articleAuthor");
        articleContent = jo.optString("articleContent");
        articleAudio = jo.optString("articleAudio");
        readingType = jo.optInt("readingType");
        audioType = jo.optInt("audioType");
        poetryMode = jo.optInt("poetryMode");
        spellMode = jo.optInt("spellMode");
        videoPractice = jo.optInt("videoPractice");
        videoPracticeFlag = videoPractice;
        videoName = jo.optString("videoName");
        videoContent = jo.optString("videoContent");
        videoCoverUrl = jo.optString("videoCoverUrl");
        videoExtra = jo.optString("videoExtra");
        videoQuestionCount = jo.optInt("videoQuestionCount");
        status = jo.optInt("status");
        answerCharge = jo.optInt("answerCharge");
    }

    public String videoUrl;
    public String videoCover;

    /**
     * Returns an empty list for a null array and skips entries that are not objects. listIndex
     * keeps the array position, so [obj, 5, obj] gives 0 and 2. Each child's own homeworkType is
     * overwritten with the parent's.
     */
    private List<QuestionInfo> parseSubQuestions(JSONArray ja) {
        List<QuestionInfo> subQuestions = new ArrayList<QuestionInfo>();
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo != null) {
                QuestionInfo subQuestion = new QuestionInfo(jo);
                subQuestion.parentQuestion = this;
                subQuestion.homeworkType = homeworkType;
                subQuestion.listIndex = i;
                subQuestions.add(subQuestion);
            }
        }
        return subQuestions;
    }

    // 以题干MD5开头时去掉前32位，否则返回空串
    private String stripHashPrefix(String rhythm, String question) {
        // The length test uses the trimmed value: anything of 32 characters or fewer has nothing
        // after the prefix, so it gives "".
        if (TextUtils.isEmpty(rhythm) || rhythm.trim().length() <= 32) {
            return "";
        }
        if (TextUtils.isEmpty(question)) {
            return "";
        }

        // The hash is taken over the question with CR and LF removed, so line breaks do not affect
        // the match. On a match the first 32 characters are cut, so "<prefix>abc" becomes "abc".
        String md5 = MD5Util.md5(stripLineBreaks(question));
        if (rhythm.startsWith(md5)) {
            rhythm = rhythm.substring(32);
        } else {
            rhythm = "";
        }
        return rhythm;
    }

    /**
     * Removes every CR and LF character, so "a\r\nb" becomes "ab"; null or empty input is returned
     * unchanged.
     */
    public static String stripLineBreaks(String question) {
        if (!TextUtils.isEmpty(question)) {
            String regEx = "\r|\n";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(question);
            question = m.replaceAll("");
        }
        return question;
    }


    /**
     * Writes one fill-in blank tag per right answer, numbered from 1. Two answers give two tags
     * with ids 1 and 2, and no answers give "".
     */
    private String buildBlankTags() {
        if (rightAnswers == null || rightAnswers.size() == 0) {
            return "";
        }
        StringBuilder shortBuilder = new StringBuilder();
        int count = rightAnswers.size();
        for (int i = 0; i < count; i++) {
            shortBuilder.append("#{\"type\":\"blank\",\"id\":" + (i + 1)
                    + ",\"class\":\"fillin\",\"size\": 26}#");
        }
        return shortBuilder.toString();
    }

    /**
     * 将答案字串转换成AnswerInfo
     */
    public static List<AnswerInfo> parseAnswers(String answer) {
        // Never returns null. Malformed JSON is logged and gives whatever entries were added
        // before the failure, which is none when the array itself cannot be parsed.
        if (TextUtils.isEmpty(answer)) {
            return new ArrayList<AnswerInfo>();
        }
        List<AnswerInfo> answers = new ArrayList<AnswerInfo>();
        try {
            JSONArray ja = new JSONArray(answer);
            for (int i = 0; i < ja.length(); i++) {
                // Each element must be an object. A non-object element is skipped.
                if (ja.optJSONObject(i) == null) {
                    continue;
                }
                AnswerInfo ai = new AnswerInfo();
                // A missing blank_id reads as 0, and a missing choice or combine reads as "".
                ai.blankId = ja.optJSONObject(i).optInt("blank_id");
                ai.choice = ja.optJSONObject(i).optString("choice", "");

                ai.combine = ja.getJSONObject(i).optString("combine", "");

                // Content is trimmed, so " 12 " is stored as "12".
                String content = ja.getJSONObject(i).optString("content", "");
                if (!TextUtils.isEmpty(content)) {
                    content = content.trim();
                    ai.content = content;
                } else {
                    ai.content = "";
                }

                answers.add(ai);
            }
        } catch (JSONException e) {
            LogUtil.d("getAnswers", "json=" + answer);
            e.printStackTrace();
        }
        return answers;
    }

    /**
     * 将选项字串转换成ChoiceInfo
     */
    public static List<ChoiceInfo> parseChoices(String choiceString) {
        // Never returns null. Entries that are not objects are skipped, and any exception returns
        // the options collected so far.
        if (TextUtils.isEmpty(choiceString)) {
            return new ArrayList<ChoiceInfo>();
        }
        List<ChoiceInfo> choices = new ArrayList<ChoiceInfo>();
        try {
            JSONArray ja = new JSONArray(choiceString);
            for (int i = 0; i < ja.length(); i++) {
                ChoiceInfo ci = new ChoiceInfo();
                JSONObject jo = ja.optJSONObject(i);
                if (jo != null) {
                    ci.code = JsonUtils.optFirstString(jo, "code", "id", "itemCode");
                    ci.content = JsonUtils.optFirstString(jo, "item", "content", "questionItem");
                    ci.type = JsonUtils.optFirstString(jo, "type");
                    // packageId and isRight are copied only when packageId is present; otherwise
                    // both stay at their ChoiceInfo defaults.
                    if (ja.optJSONObject(i).has("packageId")) {
                        ci.packageId = ja.optJSONObject(i).optString("packageId");
                        ci.isRight = ja.optJSONObject(i).optString("isRight");
                    }
                    choices.add(ci);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return choices;
    }

    /**
     * Writes a subset of fields, mostly under the keys parseFromJson reads, with isAdapt as 1 or 0
     * and problemSolvingInfo nested only when present. Returns null if building the object fails.
     */
    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("questionID", questionId);
            jo.put("question", question);
            jo.put("rightAnswer", rightAnswer);
            jo.put("redoAnswerID", redoAnswerId);
            jo.put("isRight", isRightText);
            jo.put("spendTime", spendTime);
            jo.put("isAdapt", isAdapt ? 1 : 0);

            if (problemSolvingInfo != null) {
                jo.put("problemSolvingInfo", problemSolvingInfo.toJson());
            }
            jo.put("homeworkType", homeworkType);
            return jo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 取第一项的content，按"="拆分，第一段之后的每段作为一个答案
     */
    public static List<AnswerInfo> parseSplitAnswers(String answer) {
        // Only the first array entry is used. Its content is split on "=" with trailing empty
        // segments kept, and the first segment is dropped: "x=3=5" gives "3" and "5", "x=" gives
        // one "" entry, and content with no "=" gives nothing. An empty array makes getJSONObject
        // throw, which is caught, and the list comes back empty.
        List<AnswerInfo> answers = new ArrayList<>();
        if (!TextUtils.isEmpty(answer)) {
            try {
                JSONArray jsonArray = new JSONArray(answer);
                String content = jsonArray.getJSONObject(0).optString("content");
                if (!TextUtils.isEmpty(content)) {
                    String[] contentSplit = content.split("=", -1);
                    for (int j = 1; j < contentSplit.length; j++) {

                        AnswerInfo ai = new AnswerInfo();
                        String cont = contentSplit[j];
                        if (!TextUtils.isEmpty(cont)) {
                            cont = cont.trim();
                            ai.content = cont;
                        } else {
                            ai.content = "";
                        }

                        answers.add(ai);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return answers;
    }

    /**
     * Set only for question type 31, as the string form of the keyboardContent array.
     */
    public String keyboardContent;
    public String packBody;
    public static int mathReadingCode = 1;

    // 统计各explain段中blank的数量
    private void countBlanks(String question) {
        try {
            List<String> blanks = new ArrayList<>();
            // A null question, a missing "explain", or no "]" after the first one makes the first
            // substring throw; the catch then leaves blankCount unchanged. The loop runs only
            // while start is above 0, so text that begins with "explain" leaves the count at 0.
            int start = question.indexOf("explain");
            int end = question.indexOf("]", start);
            String blank = question.substring(start, end);
            while (start > 0) {
                Pattern pattern = Pattern.compile("blank[0-9]+");
                Matcher matcher = pattern.matcher(blank);
                while (matcher.find()) {
                    String id = matcher.group(0);
                    if (!TextUtils.isEmpty(id)) {
                        // Cutting the first 5 characters drops the word "blank" and keeps its
                        // digits.
                        blanks.add(id.substring(5));
                    }
                }
                // If no closing bracket follows, the loop stops and that segment is not counted.
                // The blank text is only replaced when a new range is valid.
                start = question.indexOf("explain", end);
                end = question.indexOf("]", start);
                if (start > 0 && end > start) {
                    blank = question.substring(start, end);
                } else {
                    start = -1;
                }
            }

            blankCount = blanks.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Parses the multi-subject homework detail response into sections of questions, then flattens them
 * into a single list for display. parse reads data.showReadTip and data.list. Each list entry
 * becomes a MultiHomeworkSectionInfo, whose constructor builds one MultiHomeworkDetailInfo per
 * questionList entry, moves the right answer into rightAnswer and fills the view fields; it marks
 * the section flagged when a question has type 4 or 6, which parse lifts to hasFlaggedSection.
 * getDetailList then places a header item with questionType -1 before each section's questions.
 * ExamDetailInfo reuses the question parser and then clears an answer that holds no chosen or
 * filled value. The static getters read one string key from a JSON text and return "" on empty or
 * malformed input.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.security.MD5Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新布置多科作业的详情接口返回
 */
public class OnlineMultiHomeworkDetailInfo extends BaseObject {
    /**
     * Read from data.showReadTip; optBoolean gives false when the key is absent.
     */
    public boolean showReadTip;

    /**
     * Stays null when data, its list key or the list entries are missing, and getDetailList then
     * returns null.
     */
    public List<MultiHomeworkSectionInfo> sections;
    // 是否有分组包含题型为4或6的题目
    public boolean hasFlaggedSection;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // A response without a data object leaves showReadTip, sections and hasFlaggedSection at
        // their previous values.
        JSONObject data = json.optJSONObject("data");

        if (data == null) {
            return;
        }
        showReadTip = data.optBoolean("showReadTip");
        // Without a list key, sections stays null.
        if (!data.has("list")) {
            return;
        }
        // 解析section 部分的标题和解析的list
        JSONArray sectionsArr = data.optJSONArray("list");
        if (sectionsArr != null && sectionsArr.length() > 0) {
            for (int i = 0; i < sectionsArr.length(); i++) {
                // sections is replaced by a fresh list at this point, so after parse it holds one
                // section per array entry, in array order.
                sections = new ArrayList<>();
                for (int j = 0; j < sectionsArr.length(); j++) {
                    // optJSONObject gives null for an entry that is not an object, and the section
                    // constructor then leaves every field at its default.
                    JSONObject tempSecObj = sectionsArr.optJSONObject(j);
                    MultiHomeworkSectionInfo secInfo = new MultiHomeworkSectionInfo(tempSecObj);
                    sections.add(secInfo);
                    // hasFlaggedSection is only ever set to true here and never reset, so a
                    // repeated parse on the same instance keeps an earlier true.
                    if (secInfo.flagged) {
                        hasFlaggedSection = true;
                    }
                }
            }
        }
    }

    /**
     * Flattens sections for the view: each section adds a new header item followed by its own
     * question objects. For example, two sections with 3 and 2 questions give 7 items: header, 3
     * questions, header, 2 questions. The question objects are the ones held in sections, so a
     * change made through the returned list is also seen through sections. It returns null rather
     * than an empty list when there are no sections.
     */
    public List<MultiHomeworkDetailInfo> getDetailList() {
        if (sections == null || sections.isEmpty()) {
            return null;
        } else {
            List<MultiHomeworkDetailInfo> detailList = new ArrayList<>();
            for (MultiHomeworkSectionInfo tempSection : sections) {
                MultiHomeworkDetailInfo tmpInfo = new MultiHomeworkDetailInfo();
                // 这个表示section
                tmpInfo.questionType = -1;
                // The header carries the section name in sectionName2, together with the type and
                // the right and total counts, so a header row can show them.
                tmpInfo.sectionName2 = tempSection.sectionName;
                tmpInfo.sectionType = tempSection.sectionType;
                tmpInfo.rightCount = tempSection.rightCount;
                tmpInfo.totalCount = tempSection.totalCount;
                detailList.add(tmpInfo);
                // 把section的每一项都加到列表中
                detailList.addAll(tempSection.questions);
            }
            return detailList.isEmpty() ? null : detailList;
        }
    }

    /**
     * Parses json as an object and returns its img value. A missing key gives "" because optString
     * defaults to empty. Empty or null input also gives "", and so does text that is not a JSON
     * object, which additionally prints the stack trace.
     */
    public static String getImg(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json).optString("img");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same pattern as getImg, reading the english_text key.
     */
    public static String getEnglishText(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json).optString("english_text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same pattern as getImg, reading the english_audio key.
     */
    public static String getEnglishAudio(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json).optString("english_audio");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same pattern as getImg, reading the english_read key.
     */
    public static String getEnglishRead(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json).optString("english_read");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Holds one section's title, type, counts and parsed questions. A null JSON object leaves
     * every field null or zero, including questions.
     */
    public static class MultiHomeworkSectionInfo implements Serializable {
        public String sectionName;
        public String sectionType;
        public int rightCount;
        public int totalCount;
        public List<MultiHomeworkDetailInfo> questions;

        // 是否包含题型为4或6的题目
        public boolean flagged;

        public MultiHomeworkSectionInfo(JSONObject json) {
            if (json == null) {
                return;
            }

            sectionName = json.optString("sectionName");
            sectionType = json.optString("sectionType");
            totalCount = json.optInt("totalCount");
            rightCount = json.optInt("rightCount");
            // questions is non-null whenever json is, even when questionList is absent or not an
            // array.
            questions = new ArrayList<>();
            JSONArray questionsArr = json.optJSONArray("questionList");
            if (questionsArr != null) {
                for (int i = 0; i < questionsArr.length(); i++) {
                    MultiHomeworkDetailInfo detailInfo = new MultiHomeworkDetailInfo(questionsArr.optJSONObject(i));
                    // 题目交给题目视图 (正确答案在 rightAnswer)
                    detailInfo.rightAnswer = detailInfo.questionContent;
                    // This must run after the line above, because fillViewFields builds
                    // rightAnswerList and rightAnswers from rightAnswer and then overwrites
                    // questionContent with the stem.
                    detailInfo.fillViewFields();
                    questions.add(detailInfo);
                    // Types 4 and 6 set the section's flag, and parse lifts it to
                    // hasFlaggedSection.
                    if (detailInfo.questionType == 4 || detailInfo.questionType == 6) {
                        flagged = true;
                    }
                }
            }
        }
    }

    /**
     * One question, or a section header when questionType is -1. The JSON constructor fills both
     * its own fields and the inherited ones it assigns, such as questionId, questionType,
     * question, questionTip, questionContent, score, choiceItems and the answer lists.
     */
    public static class MultiHomeworkDetailInfo extends OnlineBaseQuestions implements Serializable {

        /**
         * 答案 JSON 数组（每空一项，取 content 或 choice）合成的文字，各空以逗号分隔；不是数组时原样返回
         */
        public String parseAnswer(String answerJson) {
            // Delegates to parseAnswerItems; when there are no items the joined result is "".
            return TextUtils.join(",", parseAnswerItems(answerJson));
        }

        /**
         * 数学题的解析 (question、choiceItems 的 itemCode 与 itemContent/itemText、answer、rightAnswer) 放到题目视图读的字段：
         * 题干 content、选项 choiceList 的 label 与 content、学生答案 standardAnswers 与 answers、正确答案 rightAnswers
         * （各一项，content 与 text 为各空所选或所填，以 | 相隔）；填空题视图读的题干 questionContent、各空的学生答案 answerList 与正确答案 rightAnswerList
         */
        public void fillViewFields() {
            // content and questionContent both receive the stem here, so questionContent stops
            // holding the right answer that the JSON constructor put into it.
            content = questionContent = question;
            answerList = parseBlanks(answer);
            rightAnswerList = parseBlanks(rightAnswer);
            // choiceList refers to the same list object as choiceItems, so the label and content
            // edits below are seen through both.
            choiceList = choiceItems;
            for (ChoiceItem item : choiceItems) {
                // 按 JSON 解析的选项已有 label、content
                item.label = item.itemCode != null ? item.itemCode : item.label;
                // The order of preference for content is itemContent, then itemText, then the
                // content already present.
                item.content = item.itemContent != null ? item.itemContent : item.itemText != null ? item.itemText : item.content;
            }
            // standardAnswers and answers become the same list, so the single Answer added next is
            // seen through both.
            standardAnswers = answers = new ArrayList<>();
            answers.add(new Answer());
            // An answer array whose blanks hold A and C gives content and text "A|C".
            answers.get(0).content = answers.get(0).text = TextUtils.join("|", parseAnswerItems(answer));
            rightAnswers = new ArrayList<>();
            rightAnswers.add(new Answer());
            // The right answer is built the same way from rightAnswer, into a separate one-element
            // list.
            rightAnswers.get(0).content = rightAnswers.get(0).text = TextUtils.join("|", parseAnswerItems(rightAnswer));
        }

        /**
         * 答案 JSON 数组的各空：blank_id 与所填 content（选择题为所选 choice）；不是数组时没有空
         */
        private ArrayList<Answer> parseBlanks(String answerJson) {
            ArrayList<Answer> blanks = new ArrayList<>();
            try {
                // A string that is not a JSON array throws, and the catch below returns the empty
                // list.
                JSONArray array = new JSONArray(answerJson);
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws for an element that is not an object. The catch then
                    // returns the blanks gathered before it, so later elements are dropped.
                    JSONObject item = array.getJSONObject(i);
                    Answer blank = new Answer();
                    // optInt gives 0 when blank_id is missing.
                    blank.blankId = item.optInt("blank_id");
                    // choice takes precedence whenever the key is present, even if content is also
                    // set.
                    blank.content = item.has("choice") ? item.optString("choice") : item.optString("content");
                    blanks.add(blank);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return blanks;
        }

        /**
         * colorNote 是要标红的词的 JSON 数组，把题干中这些词标红；没有可标的词时返回空串
         */
        public static String buildColorNote(String colorNote, String shortQuestion) {
            if (TextUtils.isEmpty(colorNote) || TextUtils.isEmpty(shortQuestion)) {
                return "";
            }
            String result = shortQuestion;
            boolean marked = false;
            try {
                JSONArray words = new JSONArray(colorNote);
                for (int i = 0; i < words.length(); i++) {
                    String word = words.optString(i);
                    if (!TextUtils.isEmpty(word) && result.contains(word)) {
                        // String.replace marks every occurrence, not just the first, and each
                        // later word is searched in text that already contains the earlier tags.
                        // For example, colorNote ["cat"] with "the cat sat" gives the cat wrapped
                        // in a font tag with the color #e65448, inside "the … sat".
                        result = result.replace(word, "<font color=\"#e65448\">" + word + "</font>");
                        marked = true;
                    }
                }
            } catch (JSONException e) {
                // A colorNote that is not a JSON array gives "" rather than the unmarked question.
                return "";
            }
            return marked ? result : "";
        }

        /**
         * 作答详情中每空的答案，按题目中空的顺序
         */
        public static String buildAnswerInfo(String answerDetail, String questionContent) {
            // Builds a new instance only to call parseAnswer, so the result is the comma-joined
            // answer items of answerDetail.
            return new MultiHomeworkDetailInfo().parseAnswer(answerDetail);
        }
        public String typeName;
        public boolean hasReadingContent;
        public int readingType;
        public String readingContent;
        public String languageType;
        public int hasVideo;
        public String videoName;
        public int videoQuestionCount;
        public VideoInfo videoInfo;
        public ArrayList<OnlineReadingBaseInfo> readingItems = new ArrayList<>();
        public String scoreText;
        public String poemTitle;
        public String videoId;
        public int checkShowType;
        public int readingIndex;
        public String readingName;
        public int correctState;
        public int groupFlag;
        public boolean isShowAll;
        public String fullScore;
        public String audioUrl;
        public ArrayList<String> subAnswers = new ArrayList<>();
        public String subjectType;
        public String groupId;
        public ArrayList<MultiHomeworkDetailInfo> subItems = new ArrayList<>();
        public MultiHomeworkDetailInfo parentInfo;
        public String audioType;
        public int showVideo;
        public String video;
        public boolean isFocus;
        public int judgeResult;
        public String videoTitle;
        public String newWords;
        public int answerStatus;
        public String lastAnswer;
        public String firstAnswer;
        public int reviseState;
        public boolean hideRightAnswer;
        public int reviseCount;
        public int firstAnswerState;
        public int answerState;
        public String finalAnswer;
        public boolean isLive;
        public ArrayList<Answer> answers = new ArrayList<>();
        public String showFlag;
        public String resultText;
        public String fallbackAudio;
        public int answerTimes;
        public ArrayList<Answer> answerList = new ArrayList<>();
        public int correctStatus;
        public String audioScoreDetail;
        public String audioPath;
        public String blankContent;
        public String pageJson;

        public int questionCount;
        public String shortQuestion;
        public String redoAnswer;
        public String rightAnswerParsed;
        public String answerParsed;
        public String redoAnswerParsed;
        public String title;
        public int readingTag;
        public String readingTitle;
        public int questionIndex;
        public boolean focusOn;
        public int displayType;
        public ArrayList<String> rightAnswerItems = new ArrayList<>();
        public ArrayList<String> answerItems = new ArrayList<>();
        public ArrayList<String> redoAnswerItems = new ArrayList<>();
        public int rightNum;
        public String questionPackId;
        public int questionPackType;
        public String packName;
        public int questionNum;
        public PackBody packBody;
        public String parsedRightAnswer;
        public String parsedAnswer;
        public String parsedRedoAnswer;
        public int correctScore;
        public ProblemSolvingBeans problemSolving;
        public OnlineReadingHomeworkInfo readingHomeworkInfo;
        public boolean isReading;
        public int totalScore;
        public String stemQuestion;
        public String wordText;
        public int wordType;
        public ArrayList<KeyValuePair> infoDetails;
        public String courseSectionId;
        public int sequenceNumber;
        public ProblemSolvingBeans problemSolvingInfo;
        public int index;
        public int groupQuestionType;
        public String groupQuestionId;
        public String videoUrl;
        public String mediaTitle;
        public String courseSectionName;
        public ArrayList<MultiHomeworkDetailInfo> subInfos = new ArrayList<>();
        public MultiHomeworkDetailInfo parent;
        public ArrayList<String> stepQuestions = new ArrayList<>();


        public boolean flagged;

        public boolean selected;

        public int score2;

        public int faceScore;

        public double studentScore;
        public int redoTimes;
        public String questionScore;//题目所占分数
        public String answer;
        public int questionNo;
        public String appraise;
        public String paperQuestionNo; // 题号
        public String colorNote;
        public int hasParent;
        public ArrayList<KeyValuePair> spellScores; //获取每个字详细的分数的
        public String status = "0";
        public int sortIndex;

        public ArrayList<String> optionTexts;

        public OnlineReadingHomeworkInfo readingInfo;

        public PackBody packageBody;

        public int difficulty3;

        public String sourceType;
        public String groupName;
        /**
         * Set only on header items built by getDetailList, together with sectionType, rightCount
         * and totalCount.
         */
        public String sectionName2;
        public String sectionType;
        public int rightCount;
        public int totalCount;
        public String remark;
        public String analysis;
        public String subTitle;
        public int pageNo;
        public int sourceId;
        public int level;
        //原始答案
        public String originAnswer;
        //当前答案
        public String currentAnswer;

        public boolean isRight;

        // 子题
        public MultiHomeworkDetailInfo parentQuestion;
        public ArrayList<MultiHomeworkDetailInfo> subQuestions;

        public ProblemSolvingBeans solvingInfo;

        /**
         * Leaves every field at its default. getDetailList uses it for header items and
         * buildAnswerInfo uses it as a helper instance.
         */
        public MultiHomeworkDetailInfo() {
        }

        /**
         * Reads one question object. A null object leaves every field at its default, including
         * choiceItems, which the JSON path otherwise always sets to a list.
         */
        public MultiHomeworkDetailInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            questionId = json.optString("questionId");
            // -3 marks a missing or non-numeric questionType, which keeps it distinct from the -1
            // used for section headers.
            questionType = json.optInt("questionType", -3);
            question = json.optString("question");
            // The JSON shortQuestion goes to questionTip, which getColorNote below hashes.
            questionTip = json.optString("shortQuestion");
            // questionContent holds the right answer until fillViewFields replaces it with the
            // stem; the switch at the end of this constructor still reads it as the right answer.
            questionContent = json.optString("rightAnswer");
            originAnswer = json.optString("originAnswer");
            currentAnswer = json.optString("currentAnswer");
            // Only the strings "Y" and "1" count as right. Any other value gives false, including
            // a JSON boolean true, whose text is "true".
            isRight = TextUtils.equals(json.optString("isRight"), "Y") || TextUtils.equals(json.optString("isRight"), "1");
            // The inherited score and score2 both receive the same value.
            score = score2 = json.optInt("score");
            faceScore = json.optInt("faceScore");
            // optDouble gives NaN when studentScore is missing.
            studentScore = json.optDouble("studentScore");
            redoTimes = json.optInt("redoTimes");
            questionScore = json.optString("questionScore");
            answer = json.optString("answer");
            questionNo = json.optInt("questionNo");
            appraise = json.optString("appraise");
            // getColorNote runs first: when the raw colorNote starts with the MD5 digest of the
            // tip, only the text after the digest is kept.
            colorNote = getColorNote(json.optString("colorNote"), questionTip);
            paperQuestionNo = json.optString("paperQuestionNo");
            hasParent = json.optInt("hasParent");
            // An empty result falls back to the raw colorNote. This covers a missing value, a
            // non-matching digest, and a value of 32 characters or fewer.
            if (TextUtils.isEmpty(colorNote)) {
                colorNote = json.optString("colorNote");
            }
            totalScore = json.optInt("totalScore");
            wordText = json.optString("wordText");
            wordType = json.optInt("wordType");
            // 与生字详情的 word_destail 相同，每项一个 title 与 text
            JSONArray infoArray = json.optJSONArray("infoDetails");
            // infoDetails stays null when the key is absent, and entries that are not objects are
            // skipped.
            if (infoArray != null) {
                infoDetails = new ArrayList<KeyValuePair>();
                for (int i = 0; i < infoArray.length(); i++) {
                    JSONObject infoObject = infoArray.optJSONObject(i);
                    if (infoObject != null) {
                        infoDetails.add(new KeyValuePair(infoObject.optString("title"), infoObject.optString("text")));
                    }
                }
            }
            typeName = json.optString("typeName");
            hasReadingContent = json.optBoolean("hasReadingContent");
            readingType = json.optInt("readingType");
            readingContent = json.optString("readingContent");
            languageType = json.optString("languageType");
            hasVideo = json.optInt("hasVideo");
            videoName = json.optString("videoName");
            videoQuestionCount = json.optInt("videoQuestionCount");
            videoInfo = VideoInfo.parse(json, "videoInfo");
            scoreText = json.optString("scoreText");
            poemTitle = json.optString("poemTitle");
            videoId = json.optString("videoId");
            checkShowType = json.optInt("checkShowType");
            correctState = json.optInt("correctState");
            groupFlag = json.optInt("groupFlag");
            fullScore = json.optString("fullScore");
            audioUrl = json.optString("audioUrl");
            groupId = json.optString("groupId");
            audioType = json.optString("audioType");
            showVideo = json.optInt("showVideo");
            video = json.optString("video");
            isFocus = json.optBoolean("isFocus");
            judgeResult = json.optInt("judgeResult");
            videoTitle = json.optString("videoTitle");
            newWords = json.optString("newWords");
            answerStatus = json.optInt("answerStatus");
            lastAnswer = json.optString("lastAnswer");
            firstAnswer = json.optString("firstAnswer");
            reviseState = json.optInt("reviseState");
            hideRightAnswer = json.optBoolean("hideRightAnswer");
            reviseCount = json.optInt("reviseCount");
            firstAnswerState = json.optInt("firstAnswerState");
            answerState = json.optInt("answerState");
            finalAnswer = json.optString("finalAnswer");
            isLive = json.optBoolean("isLive");
            showFlag = json.optString("showFlag");
            resultText = json.optString("resultText");
            fallbackAudio = json.optString("fallbackAudio");
            answerTimes = json.optInt("answerTimes");
            correctStatus = json.optInt("correctStatus");
            audioScoreDetail = json.optString("audioScoreDetail");
            audioPath = json.optString("audioPath");
            blankContent = json.optString("blankContent");
            pageJson = json.optString("pageJson");
            // spellScore is read as a string and parsed again. Because optString turns a real
            // array into its JSON text, both a real array and an array encoded as a string will
            // parse. An empty array leaves spellScores null, and an item that is not an object
            // ends the loop but keeps the pairs already added.
            if (json.has("spellScore")) {
                try {
                    JSONArray jsonArray = new JSONArray(json.optString("spellScore"));
                    if (jsonArray != null && jsonArray.length() > 0) {
                        spellScores = new ArrayList<KeyValuePair>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            KeyValuePair keyValuePair = new KeyValuePair(obj.optString("char"), obj.optString("score"));
                            spellScores.add(keyValuePair);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            // choiceItems is always a fresh list at this point, and it stays empty when
            // questionItem is missing or empty.
            choiceItems = new ArrayList<>();
            JSONArray questionItem = json.optJSONArray("questionItem");
            if (questionItem != null && questionItem.length() > 0) {
                for (int i = 0; i < questionItem.length(); i++) {
                    ChoiceItem choiceItem = new ChoiceItem();
                    // code takes precedence over itemCode, and item over questionItem, so either
                    // shape of choice object fills label and content.
                    if (questionItem.optJSONObject(i).has("code")) {
                        choiceItem.label = questionItem.optJSONObject(i).optString("code");
                    } else {
                        choiceItem.label = questionItem.optJSONObject(i).optString("itemCode");
                    }
                    
                    if (questionItem.optJSONObject(i).has("item")) {
                        choiceItem.content = questionItem.optJSONObject(i).optString("item");
                    } else {
                        choiceItem.content = questionItem.optJSONObject(i).optString("questionItem");
                    }
                    choiceItems.add(choiceItem);
                }
            }
            // For the listed types, parseAnswers builds the right, original and current answer
            // lists, with questionContent still holding the JSON rightAnswer at this point. Other
            // types leave these lists unset.
            switch (questionType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 11:
                case 16:
                case 23:
                case 24:
                case 25:
                case 26:
                case 28:
                case 63:
                case 64:
                case 71:
                case 73:
                case 74:
                    correctAnswers = parseAnswers(questionContent);
                    standardAnswers = parseAnswers(originAnswer);
                    studentAnswers = parseAnswers(currentAnswer);
                    break;
            }
        }

        // colorNote以questionTip的MD5（32位）开头时，返回其后的内容，否则返回空串
        public static String getColorNote(String colorNote, String questionTip) {
            if (TextUtils.isEmpty(colorNote)) {
                return "";
            }
            // After trimming, a value of 32 characters or fewer has no room for text beyond the
            // digest, so it gives "".
            if (colorNote.trim().length() <= 32) {
                return "";
            }
            if (TextUtils.isEmpty(questionTip)) {
                return "";
            }

            // Carriage returns and line feeds are removed before hashing, so the digest is taken
            // over the tip as a single line.
            questionTip = Pattern.compile("\r|\n").matcher(questionTip).replaceAll("");
            if (colorNote.startsWith(MD5Util.md5(questionTip))) {
                // Keeps only what follows the 32-character digest.
                colorNote = colorNote.substring(32);
            } else {
                colorNote = "";
            }

            return colorNote;
        }

        public final static int[] SUPPORTED_TYPES = new int[]{0, 1, 2, 3, 4, 5, 6,

                11, 12, 15

        };
    }

    /**
     * Exam variant of a question. It runs the full question parse, then resets redoTimes to 0,
     * copies answer into originAnswer and isRight into rightFlag, and clears answer when it
     * carries no chosen or filled value.
     */
    public static class ExamDetailInfo extends MultiHomeworkDetailInfo implements Serializable {
        /**
         * Inside this class, answerList means this list of strings and hides the inherited list of
         * Answer objects. Code that holds the object as a MultiHomeworkDetailInfo sees the
         * inherited list instead.
         */
        public ArrayList<String> answerList = new ArrayList<>();
        public boolean editable;
        public String matchAnswer;

        public boolean isExamLive;
        public boolean rightFlag;

        public ExamDetailInfo() {
        }

        public ExamDetailInfo(JSONObject json) {
            super(json);
            redoTimes = 0;
            // originAnswer takes the raw answer before the checks below can clear answer.
            originAnswer = answer;
            rightFlag = isRight;
            isExamLive = json.optBoolean("isExamLive");
            switch (questionType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 11:
                case 16:
                case 23:
                case 24:
                case 25:
                case 26:
                case 28:
                case 63:
                case 64:
                case 71:
                case 73:
                case 74:
                    // For these types, answers is parsed again from the student answer. For other
                    // types it keeps the list it already had, and standardAnswers then points to
                    // that same list.
                    answers = parseAnswers(answer);
                    break;
            }
            standardAnswers = answers;
            // The clearing below runs after answers was parsed, so answers and standardAnswers
            // still reflect the uncleared value.
            try {
                if (!TextUtils.isEmpty(answer)) {
                    // For types 1, 63 and 24, and for 16 and 73 in the next branch, answer is
                    // cleared when no element has a non-empty choice. For example,
                    // [{"choice":""},{"choice":""}] becomes "".
                    if (questionType == 1 || questionType == 63 || questionType == 24) {
                        JSONArray answerArray = new JSONArray(answer);
                        boolean isEmpty = true;
                        for (int i = 0; i < answerArray.length(); i++) {
                            JSONObject sub = answerArray.getJSONObject(i);
                            if (!TextUtils.isEmpty(sub.optString("choice"))) {
                                isEmpty = false;
                                break;
                            }
                        }
                        answer = isEmpty ? "" : answer;
                    } else if (questionType == 16 ||questionType == 73) {
                        JSONArray answerArray = new JSONArray(answer);
                        boolean isEmpty = true;
                        for (int i = 0; i < answerArray.length(); i++) {
                            JSONObject sub = answerArray.getJSONObject(i);
                            if (!TextUtils.isEmpty(sub.optString("choice"))) {
                                isEmpty = false;
                                break;
                            }
                        }
                        answer = isEmpty ? "" : answer;
                    } else if (questionType == 11 || questionType == 26 || questionType == 71) {
                        JSONArray answerArray = new JSONArray(answer);
                        if (answerArray.length() > 0) {
                            JSONObject sub = answerArray.getJSONObject(0);
                            answer = TextUtils.isEmpty(sub.optString("content")) ? "" : answer;
                        } else {
                            answer = "";
                        }
                    }
                }
            } catch (JSONException e) {
                // An answer that is not an array of objects is also cleared to "".
                answer = "";
            }
        }
    }
}

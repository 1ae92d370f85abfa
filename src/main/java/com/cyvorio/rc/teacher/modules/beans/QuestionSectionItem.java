/*
 * Holds one question group from homework data in public fields, which callers fill directly or
 * through the two parse methods. The nested QuestionItem parses one question and, by calling its
 * own constructor, any child questions to any depth. parseBasicInfo copies reading-article
 * metadata into the group's own fields. parseQuestion wraps a question object as a
 * ReadingHomeworkOverviewData and appends it to readingOverviews. EnQuestionItem reuses
 * QuestionItem parsing but replaces the question number with the orderIndex value.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题组信息
 */

public class QuestionSectionItem implements Serializable {
    public String sectionName;
    public String practiceUrl;
    public String practiceName;
    public String questionCount;
    public String practiceId;
    public String courseSectionName;
    public String courseSectionId;
    public String questionData;
    public String questionNum;
    public String rightNum;
    public String packInfo;
    public VideoInfo videoInfo;
    public String videoId;
    public String rightCount;
    public String totalCount;
    public String videoName;
    public int moduleType;
    /**
     * The list fields start empty rather than null, so callers can iterate over them on a fresh
     * object without a null check.
     */
    public ArrayList<QuestionItem> questionList = new ArrayList<>();
    public ArrayList<ReadingHomeworkOverviewData> readingList = new ArrayList<>();
    public int type;
    public String moduleName;
    public String groupKey;
    public String pinyinTitle;
    public int averageRightRate;
    public String difficulty;
    public String level;
    public int readingType;
    public String difficultyText;
    public String imageUrl;


    public float score;
    public long readTime;//平均朗读时间
    public long answerTime;//平均回答时间
    public int tag;//是否推荐文章
    public String readingDifficulty;//难度
    public String author;//作者
    public String title;//标题
    public String picture;
    public int sectionType;
    public int questionType;
    public String packName;
    public int sectionIndex;
    public String sectionTag;
    public String sectionTitle;
    public String sectionNote;
    public String sectionColor;
    public String sectionId;
    public String sectionCode;

    public String sectionRemark;
    public String sectionExtra;
    public PackBody packBody;
    public String sectionUrl;
    public int sectionLevel;

    public List<QuestionItem> questions = new ArrayList<>();

    /**
     * Only parseQuestion writes to this list here, adding one entry per call and skipping
     * duplicate checks, so passing the same object twice adds it twice.
     */
    public ArrayList<ReadingHomeworkOverviewData> readingOverviews = new ArrayList<>();

    public QuestionSectionItem() {

    }

    /**
     * Overwrites only these seven fields and leaves the others as they are. Absent keys give ""
     * for strings and 0 for numbers. The article difficulty is read from the key
     * readingDifficulty, and basicInfo must not be null.
     */
    public void parseBasicInfo(JSONObject basicInfo) {
        title = basicInfo.optString("title");
        picture = basicInfo.optString("picture");
        tag = basicInfo.optInt("tag");
        readingDifficulty = basicInfo.optString("readingDifficulty");
        readTime = basicInfo.optLong("readTime");
        answerTime = basicInfo.optLong("answerTime");
        author = basicInfo.optString("author");
    }

    /**
     * 阅读类题目单独成组时，题目本身作为该组的阅读概况
     */
    public void parseQuestion(JSONObject question) {
        readingOverviews.add(new ReadingHomeworkOverviewData(question));
    }

    public static class QuestionItem implements Serializable {
        public String questionIndex;
        public String orderNo;
        public String questionData;
        public String practiceId;
        public String practiceUrl;
        public String practiceName;
        public String packInfo;
        public String questionId;
        public String questionNo;
        public int orderIndex;
        public int rightRate;
        public int status;
        public String picture;
        public String content;
        public int isRight;
        public int rightStage;
        public int correctScore;
        public int questionType;
        public int questionDetailType;
        public String title;
        public int packRightNum;
        public int packTotalNum;
        public float packAvgRightRate;
        public int questionPackType;
        public String packName;
        public PackBody packBody;
        public String questionPackId;
        /**
         * Stays null unless one of the child-question arrays is present in the JSON, so callers
         * must null-check it.
         */
        public ArrayList<QuestionItem> subQuestions;
        public int sectionType;
        public int displayType;//1: 显示题目图片
        public String videoId;
        public VideoInfo videoInfo;
        public String iconUrl;
        public String pinyinText;
        public String customQuestionNo;

        public QuestionItem() {

        }

        /**
         * Absent keys give "" or 0, except packAvgRightRate: optDouble returns NaN, so the cast
         * stores Float.NaN. The key "question" goes into questionData.
         */
        public QuestionItem(JSONObject questionItem) {
            questionId = questionItem.optString("questionId");
            questionNo = questionItem.optString("questionNo");
            picture = questionItem.optString("picture");
            rightRate = questionItem.optInt("rightRate");
            isRight = questionItem.optInt("isRight");
            rightStage = questionItem.optInt("rightStage");
            correctScore = questionItem.optInt("correctScore");
            questionType = questionItem.optInt("questionType");
            questionDetailType = questionItem.optInt("questionDetailType");
            packRightNum = questionItem.optInt("packRightNum");
            packTotalNum = questionItem.optInt("packTotalNum");
            packAvgRightRate = (float) questionItem.optDouble("packAvgRightRate");
            questionPackType = questionItem.optInt("questionPackType");
            // packBody is built only when the key holds a JSON object; otherwise it stays null.
            if (questionItem.optJSONObject("packBody") != null) {
                packBody = new PackBody(questionItem.optJSONObject("packBody"));
            }
            packName = questionItem.optString("packName");
            questionPackId = questionItem.optString("questionPackId");
            questionData = questionItem.optString("question");
            practiceId = questionItem.optString("practiceId");
            practiceUrl = questionItem.optString("practiceUrl");
            practiceName = questionItem.optString("practiceName");
            packInfo = questionItem.optString("packInfo");
            sectionType = questionItem.optInt("sectionType");
            displayType = questionItem.optInt("displayType");
            videoId = questionItem.optString("videoId");
            videoInfo = VideoInfo.parse(questionItem, "videoInfo");
            iconUrl = questionItem.optString("iconUrl");
            pinyinText = questionItem.optString("pinyinText");
            // The explicit null default lets callers tell an absent key apart from an empty
            // string, which plain optString would turn into "".
            customQuestionNo = questionItem.optString("customQuestionNo", null);
            // Only for question types 115 and 116, content is taken from the "content" key inside
            // the JSON text stored under "question". If that text is empty, the top-level
            // "content" key is used instead. If the text does not parse, the stack trace is
            // printed and content stays null.
            if (questionType == 115 ||
                    questionType == 116) {
                if (!TextUtils.isEmpty(questionItem.optString("question"))) {
                    try {
                        JSONObject jsonObject = new JSONObject(questionItem.optString("question"));
                        content = jsonObject.optString("content");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (questionItem.has("content")) {
                    content = questionItem.optString("content");
                }
            }

            // Each of the first three arrays replaces subQuestions with a new list, so when
            // several are present, the last one read wins. For example, stepQuestion with 2
            // entries and subQuestions with 1 leaves 1 child.
            JSONArray stemArray = questionItem.optJSONArray("stepQuestion");
            if (stemArray != null) {
                subQuestions = new ArrayList<>();
                for (int num = 0; num < stemArray.length(); num++) {
                    subQuestions.add(new QuestionItem(stemArray.optJSONObject(num)));
                }
            }

            JSONArray stemArray1 = questionItem.optJSONArray("subQuestion");
            if (stemArray1 != null) {
                subQuestions = new ArrayList<>();
                for (int num = 0; num < stemArray1.length(); num++) {
                    subQuestions.add(new QuestionItem(stemArray1.optJSONObject(num)));
                }
            }
            JSONArray stemArray3 = questionItem.optJSONArray("subQuestions");
            if (stemArray3 != null) {
                subQuestions = new ArrayList<>();
                for (int num = 0; num < stemArray3.length(); num++) {
                    subQuestions.add(new QuestionItem(stemArray3.optJSONObject(num)));
                }
            }

            // readQuestions and stepQuestionList append to whatever list is already there instead
            // of replacing it. For example, subQuestion with 2 entries plus readQuestions with 3
            // gives 5 children, with the subQuestion ones first.
            JSONArray stemArray4 = questionItem.optJSONArray("readQuestions");
            if (stemArray4 != null) {
                if (subQuestions == null) {
                    subQuestions = new ArrayList<>();
                }
                for (int num = 0; num < stemArray4.length(); num++) {
                    subQuestions.add(new QuestionItem(stemArray4.optJSONObject(num)));
                }
            }
            JSONArray stemArray5 = questionItem.optJSONArray("stepQuestionList");
            if (stemArray5 != null) {
                if (subQuestions == null) {
                    subQuestions = new ArrayList<>();
                }
                for (int num = 0; num < stemArray5.length(); num++) {
                    subQuestions.add(new QuestionItem(stemArray5.optJSONObject(num)));
                }
            }
        }

        /**
         * optInt returns 0 for a missing stemId, so only an explicit -1 takes the question-list
         * path. An object without stemId is parsed as a stem with id "0".
         */
        public void parseStem(JSONObject quesItem) {
            if (quesItem.optInt("stemId") != -1) {
                parseStemBody(quesItem);
            } else {
                parseQuestionList(quesItem);
            }
        }

        /**
         * Replaces subQuestions only when questionList is an array, and does not touch the other
         * fields of this item.
         */
        private void parseQuestionList(JSONObject attachment) {
            JSONArray questionJsonArray = attachment.optJSONArray("questionList");
            if (questionJsonArray != null) {
                subQuestions = new ArrayList<>();
                for (int i = 0; i < questionJsonArray.length(); i++) {
                    JSONObject questionItem = questionJsonArray.optJSONObject(i);
                    subQuestions.add(new QuestionItem(questionItem));
                }
            }
        }

        private void parseStemBody(JSONObject stem) {
            // The numeric stem id is stored as text, so stemId 42 becomes questionId "42".
            questionId = stem.optInt("stemId") + "";
            picture = stem.optString("picture");
            questionNo = stem.optString("questionNo");
            JSONArray questionsJsonArray = stem.optJSONArray("questionList");
            if (questionsJsonArray != null) {
                subQuestions = new ArrayList<>();
                for (int i = 0; i < questionsJsonArray.length(); i++) {
                    JSONObject questionJson = questionsJsonArray.optJSONObject(i);
                    subQuestions.add(new QuestionItem(questionJson));
                }
            }
        }
    }

    /**
     * Runs the full QuestionItem parse first, then overwrites questionNo. A numeric orderIndex of
     * 3 becomes "3", and an absent one gives "".
     */
    static class EnQuestionItem extends QuestionItem {

        public EnQuestionItem(JSONObject data) {
            super(data);
            questionNo = data.optString("orderIndex");
        }
    }
}

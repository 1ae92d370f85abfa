package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：上传选择题
 */

public class MultiQuestionInfo extends OnlineBaseQuestions implements Serializable {

    public String title;           // 题题目（语文题）
    public String content;            // 题目
    public String solution;
    public String analysis;
    public String textbookAnalysis;   // 考点分析
    public String knowledge;
    public String tags;
    public HashSet<Integer> knowledgeIds = new HashSet<>();
    public HashSet<Integer> tagIds = new HashSet<>();
    public String third;
    public String four;
    public String remark;
    public String imagePath;
    public boolean defaultSelected = false;
    public boolean editArea = true;

    /**
     * 试题来源
     */
    public String source;
    /**
     * 试题来源url
     */
    public String sourceUrl;

    /**
     * 难度值
     */
    public String difficulty2;
    public String keyword;
    public String remarkText;
    public int questionCount;
    public int errorCount;
    //年级id
    public String grade;
    /**
     * 学科名称
     */
    public String subject = "0";

    /**
     * 当前页面展示类型
     */
    public int displayType;

    //文章内容
    public String stem;
    //选项:单选或者多选
    public boolean isMultiChoice;
    public boolean selected = false;

    public int rightAnswerIndex = -1;
    //多选//用1，2，3，4来表示ABCD的顺序依次往后加
    public String rightAnswers;
    public int selectedOption;//记录选中题目的序号
    public int correctCount2;
    public int subQuestionCount3 = 0;
    public String editor;
    public String reviewer;
    public String questionKey;

    public String contentImg;    //内容图片
    public String solutionAudio;  //解析音频
    public String analysisVideo;  //解析视频
    public String imageList;      //选项图片
    public String audioUrl;
    public String videoUrl;
    public String videoCover;
    public String pictureUrl;
    public String chapterName;//章节名称
    public String scgId;//试题分类id
    public String bookId;//教材id
    public String bookName;//教材名称
    public boolean reviewed;//题目审核状态
    public String packName;//题包标题/试题标题

    public String itemImages;//选项图片


    public String addTime;
    public int options;
    public int grade2;
    public int displayType2;
    public int parentId2;
    public int isRight2;
    public int questionNo2;
    public int rightRate2;
    public String difficulty3;
    public int orderNo2;
    public int nationalAverageRightRate2;
    public int feedbackStatus2;
    public String tags2;
    public long spendTime2;
    public String displayTypeText2;
    public int isPublished2;
    public String courseSectionId2;
    public int courseSectionShowType2;
    public String questionPackId;
    public int examId;
    public int examType;
    public int level;

    public String localTag;
    //选择题-数据类型
    public int type;

    public boolean subQuestion;//是否为子题

    public MultiQuestionInfo parentQuestion;

    public boolean favorite;//是否收藏

    public List<MultiQuestionInfo> subQuestions = new ArrayList<MultiQuestionInfo>();

    public int sourceType;//题目来源，1:用户上传；2：教研系统

    public int wordCount2;//字数
    public int minutes2;//限时

    public int sceneType;//场景类型

    public int teachingAssistType;//是否属于辅助体系题目
    public int orderNo;//题号
    public long timeLength;
    public ProblemSolvingBeans problemSolving;
    public OnlineReadingHomeworkInfo reading;

    public MultiQuestionInfo() {
    }

    public MultiQuestionInfo(JSONObject jsonObject) {
        fillFromJson(jsonObject);
    }

    /**
     * Null input is ignored and leaves the current values. Fields outside packBody are always
     * overwritten, so absent keys reset strings to "" and numbers to 0.
     */
    public void fillFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        addTime = jsonObject.optString("addTime");
        options = jsonObject.optInt("options");
        // Several server keys land in suffixed fields, for example grade goes to grade2 and
        // difficulty to difficulty3. The unsuffixed fields of the same name are not set by this
        // parse.
        grade2 = jsonObject.optInt("grade");
        displayType2 = jsonObject.optInt("displayType");
        parentId2 = jsonObject.optInt("parentId");
        // subject starts as "0" but is overwritten here and becomes "" when the key is absent.
        subject = jsonObject.optString("subject");
        isRight2 = jsonObject.optInt("isRight");
        questionNo2 = jsonObject.optInt("questionNo");
        questionId = jsonObject.optString("questionId");
        sectionQuestionPackId = jsonObject.optString("sectionQuestionPackId");
        question = jsonObject.optString("question");
        rightRate2 = jsonObject.optInt("rightRate");
        difficulty3 = jsonObject.optString("difficulty");
        orderNo2 = jsonObject.optInt("orderNo");
        nationalAverageRightRate2 = jsonObject.optInt("nationalAverageRightRate");
        questionType = jsonObject.optInt("questionType");

        feedbackStatus2 = jsonObject.optInt("feedbackStatus");
        knowledge = jsonObject.optString("knowledge");
        tags2 = jsonObject.optString("tags");
        spendTime2 = jsonObject.optLong("spendTime");
        displayTypeText2 = jsonObject.optString("displayTypeText");
        isPublished2 = jsonObject.optInt("isPublished");
        thirdLevelCourseSectionId = jsonObject.optString("thirdLevelCourseSectionId");
        thirdLevelCourseSectionName = jsonObject.optString("thirdLevelCourseSectionName");
        fourthLevelCourseSectionId = jsonObject.optString("fourthLevelCourseSectionId");
        fourthLevelCourseSectionName = jsonObject.optString("fourthLevelCourseSectionName");
        courseSectionId2 = jsonObject.optString("courseSectionId");
        courseSectionShowType2 = jsonObject.optInt("courseSectionShowType");

        teachingAssistType = jsonObject.optInt("teachingAssistType");
        title = jsonObject.optString("title");
        wordCount2 = jsonObject.optInt("wordCount");
        minutes2 = jsonObject.optInt("minutes");

        // questionType picks exactly one branch. Type 10 builds problemSolving, the listed reading
        // types build reading, and every other type fills rightAnswer, shortQuestion and
        // choiceItems. Fields belonging to the branches not taken keep their earlier values.
        if (questionType == 10) {
            problemSolving = new ProblemSolvingBeans(jsonObject);
        } else if (questionType == 13 || questionType == 36 || questionType == 44
                || questionType == 17 || questionType == 30 || questionType == 56) {
            reading = new OnlineReadingHomeworkInfo(jsonObject);
        } else {
            rightAnswer = jsonObject.optString("rightAnswer");
            shortQuestion = jsonObject.optString("shortQuestion");
            // choiceItems is replaced rather than appended to, so refilling does not duplicate
            // options.
            choiceItems = new ArrayList<ChoiceItem>();
            final JSONArray array = jsonObject.optJSONArray("questionItem");
            for (int i = 0; array != null && i < array.length(); i++) {
                // If an entry is not an object, optJSONObject returns null and the call throws.
                // The catch drops only that option and keeps the others.
                try {
                    ChoiceItem item = new ChoiceItem();
                    item.label = array.optJSONObject(i).optString("itemCode");
                    item.content = array.optJSONObject(i).optString("questionItem");
                    choiceItems.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        packName = jsonObject.optString("packName");
        questionPackId = jsonObject.optString("questionPackId");
        JSONObject packBodyObject = jsonObject.optJSONObject("packBody");
        if (packBodyObject != null) {
            // packBody keys are capitalised, unlike the rest of the payload. When packBody is
            // absent, these four fields keep their earlier values.
            this.timeLength = packBodyObject.optLong("TimeLength");
            this.videoUrl = packBodyObject.optString("VideoUrl");
            this.videoCover = packBodyObject.optString("VideoCover");
            this.questionCount = packBodyObject.optInt("QuestionCount");
        }
        // localTag is also read from the payload, so an absent key resets it to "".
        localTag = jsonObject.optString("localTag");
    }


    @Override
    public boolean equals(Object o) {

        // For sub-questions, equality is by questionId only, and this check runs before the
        // identity test.
        if (subQuestion && o instanceof MultiQuestionInfo) {
            MultiQuestionInfo item = (MultiQuestionInfo) o;
            return TextUtils.equals(item.questionId, this.questionId);
        }

        if (this == o) return true;
        MultiQuestionInfo item = (MultiQuestionInfo) o;

        //同步辅导听力题
        if (TextUtils.equals(item.subject, "2")) {
            if (TextUtils.equals(item.fourthLevelCourseSectionId, fourthLevelCourseSectionId)) {
                return true;
            }
        } else if (TextUtils.equals(item.questionKey, this.questionKey)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}

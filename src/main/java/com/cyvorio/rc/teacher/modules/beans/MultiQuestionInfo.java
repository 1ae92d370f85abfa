/*
 * Models one question as a wide set of public fields that screens read and write directly.
 * fillFromJson, reached from the JSON constructor and from parse, copies a question object into
 * those fields. By questionType it then builds a problem-solving bean, a reading bean or a list of
 * choice items, and it parses a nested "original" object recursively into another instance. clone
 * makes a shallow copy. equals and hashCode choose an identifying key from the sub-question flag
 * and the subject.
 */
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

public class MultiQuestionInfo extends OnlineBaseQuestions implements Cloneable, Serializable {
    /**
     * fillFromJson overwrites each field it names on every call, using the JSON value or the opt*
     * default ("" for strings, 0, false). Fields it does not name, such as selectMode and
     * isEditing, keep whatever callers assigned.
     */
    public String subjectType;
    public boolean selectMode;
    public String sectionType;
    public boolean hasFeedback;
    public int index;
    public String sectionTitle;
    public boolean useSectionTitle;
    public String groupTitle;
    public int selectedCount;
    public int totalCount;
    public String rightRateText;
    public boolean hasVideo;
    public int videoQuestionCount;
    public String packageName;
    public long videoLength;
    public String videoCoverUrl;
    /**
     * Created empty with each instance and never filled by fillFromJson. A clone shares this same
     * list.
     */
    public ArrayList<OnlineReadingBaseInfo> readingInfo = new ArrayList<>();
    /**
     * parent, parentInfo, parentQuestion and original point to other instances. Only original is
     * set by fillFromJson, and a clone keeps the same references rather than copying the
     * questions.
     */
    public MultiQuestionInfo parent;
    public String readingContent;
    public int showType;
    public String seriesContent;
    public int assigned;
    public String questionTypeName;
    public String tagName;
    public int tagColorIndex;
    public String localText;
    public String itemTitle;
    public String itemKey;
    public String parentSectionName;
    public boolean isDictation;
    public String extra;
    public int answerCount;
    public String sectionCode;
    public String sceneName;
    public String parentCourseSectionId;
    public String contentName;
    public String contentId;
    public String fourthSectionId;
    public String fourthSectionName;
    public boolean isSubQuestion;
    public boolean editable;
    public String answerState;
    public int pageNo;
    public String baseSectionId;
    public int questionIndex;
    public boolean fromPackage;
    public String sourceTag;
    public String articleTitle;
    public int readingTag;
    public String subjectNo;
    public String gradeNo;
    public String knowledgeLabel;
    public String chapterNo;
    public String knowledgeId;
    public String groupName;
    public String unitId;
    public String rangeId;
    public String parentGradeNo;
    public ArrayList<String> stepQuestions = new ArrayList<>();
    public int totalQuestionCount;
    public String chapterId;
    public String courseSectionName;
    public String thirdCourseSectionId;
    public String thirdCourseSectionName;
    public String categoryId;
    public String categoryItemId;
    public String categoryItemName;
    public String questionCategoryId;
    public String questionCategoryItemId;
    public String startTime;
    public String questionCategoryItem;
    public int status;
    public OnlineReadingHomeworkInfo readingHomeworkInfo;
    public int sequence;
    public int maxQuestionCount;
    public String questionShortCategoryItem;
    public String knowledgeName;
    public String rangeName;
    public String rangeShortName;
    public boolean isRiddle;
    public boolean isSelected;
    /**
     * Like stepQuestions, selectedGroupIds and groupIds, this list is created empty per instance,
     * is left alone by fillFromJson and is shared by clones.
     */
    public ArrayList<String> rightAnswerItems = new ArrayList<>();
    public boolean isTitle;
    public int sectionQuestionCount;
    public String clearLabel;
    public String typeName;
    public int titleIndex;
    public int groupQuestionCount;
    public String scenario;
    public String degree;
    public String updated;
    public int groupIndex;
    public int questionNum;
    public boolean isGroupHeader;
    public String groupKey;
    public String packId;
    public long videoDuration;
    public boolean isVideo;
    public String entryTitle;
    public String entryName;
    public String reportId;
    public String subQuestionFlag;
    public String videoTitle;
    public String videoCoverImg;
    public String videoId;
    public boolean hidden;
    public String estimatedMinutes;
    public String groupId;
    public boolean isSaved;
    public String questionCode;
    public String rightRateDesc;
    public int groupCount;
    public int assignedFlag;
    public long estimatedTime;
    public boolean isTypeSection;
    public MultiQuestionInfo parentInfo;
    public int readingType;
    public String sentenceContent;
    public int assignedStatus;
    public String tagText;
    public int tagLevel;
    public String headerTitle;
    public String questionIdJson;
    public boolean isInvalid;
    public boolean flagged;
    public boolean available;
    public int kind;
    public int order;
    public boolean feedbackDone;
    public int applicationRightRate;
    public String oralSectionType;
    public String groupRule;
    public String headType;
    public String secondHeadName;
    public String categoryName;
    public String thirdHeadName;
    public String oralChildSectionType;
    public boolean inSecondHead;
    public boolean isHeader;
    public int headerPosition;
    public boolean isAddQuestion;
    public OnlineReadingHomeworkInfo homeworkInfo;
    public int tagType;
    public String name;
    public String unsupportedTypeName;
    public String questionInfo;
    public boolean modified;
    public String groupType;
    public boolean hideFeedback;
    public boolean groupByTab;
    public int packageQuestionCount;
    public int contentType;
    public String materialContent;
    public String tabName;
    public String categoryTitle;
    public boolean isEditing;
    public boolean isTopicQuestion;
    public String readingLabel;
    public String readingSubLabel;
    public String disabledTip;
    public int originType;
    public int duration;
    public int qtype;
    public String oldFlag;
    public String mode;
    public String rank;
    public String base;
    public String groupLabel;
    public String answerInfo;
    public String extraInfo;
    public String contentInfo;
    public String analysisInfo;
    public String levelInfo;
    public String tagInfo;
    public String mediaInfo;
    public String knowledgeMap;
    public boolean isSectionHeader;
    public String courseId;
    public int indexInSection;
    public int displayNumber;
    public String packageId;
    public int reviewType;
    public int orderNum;
    public String replaceFlag;
    public String word;
    public int questionStatus;
    public String phonicsTitle;
    public String typeTitle;
    public String readingData;
    public String recommendId;
    public ArrayList<String> selectedGroupIds = new ArrayList<>();
    public String keyPrefix;
    public int sectionTotal;
    public int sectionIndex;
    public String category;
    public ArrayList<String> groupIds = new ArrayList<>();
    public String typeId;
    public int costTime;
    public int hideHeader;
    public int isAssigned;
    /**
     * fillFromJson clears this list before refilling it from "duplicateQuestions", so parsing
     * twice replaces the ids instead of appending them. A missing array leaves the list empty.
     */
    public ArrayList<String> duplicateQuestions = new ArrayList<>();
    public String answer;
    public String addTimeText;
    public String imageUrl;
    public String tip;
    public int previewType;
    public int cacheType;
    public String moduleName;
    public String userId;
    public String localPackageId;
    public String baseFlag;
    public String updateFlag;
    public String tabType;
    public int moduleType;
    public String extraData;
    public boolean ready;
    public boolean inBatch;
    public boolean checked;
    public boolean isModified;
    public boolean isExcluded;
    public boolean isSelectMode;
    public boolean isFixedSection;
    public String sectionTypeName;
    /**
     * Filled from a nested "original" object by a recursive parse. When the key is absent, the
     * previous value is kept rather than reset to null.
     */
    public MultiQuestionInfo original;
    public String itemId;
    public String fourthLevelId;
    public String thirdLevelId;
    public String chapter;
    public String pinyin;
    public String volume;
    public boolean added;
    public String unit;
    public String typeIdText;
    public int sortIndex;
    public String typeItemName;
    public String typeShortName;
    public String itemName;
    public String shortItemName;
    public int count;
    public String rootId;
    public String questionCategory;
    public boolean isGroupHead;
    public int headIndex;
    public String guideType;
    public String rankKey;
    public String subKey;
    public String displayName;
    public boolean guideFlag;
    public String extraE;
    public String extraA;
    public String extraB;
    public String extraC;
    public String extraD;
    public int headerIndex;
    public boolean forceVisible;


    public String title;           // 题题目（语文题）
    public String solution;
    public String analysis;
    public String textbookAnalysis;   // 考点分析
    public String knowledge;
    public String tags;
    /**
     * fillFromJson fills neither set. A clone shares both set objects with its source, so an id
     * added through one shows in the other.
     */
    public HashSet<Integer> knowledgeIds = new HashSet<>();
    public HashSet<Integer> tagIds = new HashSet<>();
    public String third;
    public String four;
    public String remark;
    public String imagePath;
    /**
     * defaultSelected starts false and editArea true. fillFromJson assigns neither, so they keep
     * these values or whatever callers set.
     */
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
    /**
     * Set only from packBody's "QuestionCount"; without packBody it keeps its earlier value.
     */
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
    /**
     * Not read from JSON; the "grade" key goes to the string field grade.
     */
    public int grade2;
    public int displayType2;
    public int parentId;
    public int isRight;
    public int questionNo;
    public int rightRate;
    /**
     * Read from the plain "difficulty" key; difficulty2 is not filled from JSON.
     */
    public String difficulty3;
    public int orderNo2;
    public int nationalAverageRightRate;
    /**
     * Read from the "feedbackStatus" key.
     */
    public int feedbackStatus2;
    public String tags2;
    public long spendTime;
    public String displayTypeText;
    public int isPublished;
    public String courseSectionId;
    /**
     * Read from the "courseSectionShowType" key.
     */
    public int courseSectionShowType2;
    public String questionPackId;
    public String sectionQuestionPackId;
    public String thirdLevelCourseSectionId;
    public String thirdLevelCourseSectionName;
    public String fourthLevelCourseSectionId;
    public String fourthLevelCourseSectionName;
    public String shortQuestion;
    public int examId;
    public int examType;
    public int level;

    public String localTag;
    //选择题-数据类型
    public int type;

    /**
     * Not set by fillFromJson, which reads "questionId" into the inherited questionId. equals and
     * hashCode use questionId, not this field.
     */
    public String id;// 问题id

    /**
     * When true, equals and hashCode key on questionId alone, ahead of the subject and questionKey
     * rules.
     */
    public boolean subQuestion;//是否为子题

    public MultiQuestionInfo parentQuestion;

    public boolean favorite;//是否收藏

    /**
     * Not filled by fillFromJson; a clone shares this list with its source.
     */
    public List<MultiQuestionInfo> subQuestions = new ArrayList<MultiQuestionInfo>();

    public int sourceType;//题目来源，1:用户上传；2：教研系统

    public int wordCount;//字数
    public int minutes;//限时

    public int sceneType;//场景类型

    public int teachingAssistType;//是否属于辅助体系题目
    public int orderNo;//题号
    /**
     * Set only from packBody's "TimeLength", along with videoUrl, videoCover and questionCount.
     */
    public long timeLength;
    /**
     * problemSolving is built only for questionType 10, and reading only for the six questionType
     * values listed in fillFromJson. Neither is cleared when a later parse takes another branch.
     */
    public ProblemSolvingBeans problemSolving;
    public OnlineReadingHomeworkInfo reading;

    /**
     * Leaves every field at its declared default; fillFromJson or parse can fill it later.
     */
    public MultiQuestionInfo() {
    }

    /**
     * Object.clone copies field values, so lists, sets and referenced questions are shared with
     * the copy rather than duplicated. Because the class implements Cloneable the catch cannot be
     * reached, which the AssertionError records.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Delegates to fillFromJson, so a null jsonObject gives an instance with only its declared
     * defaults.
     */
    public MultiQuestionInfo(JSONObject jsonObject) {
        fillFromJson(jsonObject);
    }

    /** A question's JSON (a replacement, say) parsed into this question, as the constructor does. */
    @Override
    public void parse(JSONObject jsonObject) {
        fillFromJson(jsonObject);
    }

    /**
     * Besides this class's fields it writes inherited ones: questionId, question, content,
     * questionContent, questionType, rightAnswer, rightAnswerJson, choiceItems, choiceList and
     * questionSource. questionType is read before the branch below that picks the answer format,
     * so that order must stay.
     */
    public void fillFromJson(JSONObject jsonObject) {
        // A null object returns at once and leaves every field as it was.
        if (jsonObject == null) {
            return;
        }
        addTime = jsonObject.optString("addTime");
        options = jsonObject.optInt("options");
        grade = jsonObject.optString("grade");
        displayType = jsonObject.optInt("displayType");
        parentId = jsonObject.optInt("parentId");
        // Replaces the declared default "0" of subject; a missing key gives an empty string.
        subject = jsonObject.optString("subject");
        isRight = jsonObject.optInt("isRight");
        questionNo = jsonObject.optInt("questionNo");
        questionId = jsonObject.optString("questionId");
        sectionQuestionPackId = jsonObject.optString("sectionQuestionPackId");
        question = jsonObject.optString("question");
        // 题目视图 (multicourse/questionview) 读题干 content (填空等视图读 questionContent)、答案 rightAnswerJson
        content = questionContent = question;
        rightRate = jsonObject.optInt("rightRate");
        difficulty3 = jsonObject.optString("difficulty");
        orderNo = jsonObject.optInt("orderNo");
        nationalAverageRightRate = jsonObject.optInt("nationalAverageRightRate");
        questionType = jsonObject.optInt("questionType");

        feedbackStatus2 = jsonObject.optInt("feedbackStatus");
        knowledge = jsonObject.optString("knowledge");
        tags = jsonObject.optString("tags");
        spendTime = jsonObject.optLong("spendTime");
        // 题号行 (复习题包、视频题等列表) 读题型名 questionTypeName
        questionTypeName = displayTypeText = jsonObject.optString("displayTypeText");
        isPublished = jsonObject.optInt("isPublished");
        thirdLevelCourseSectionId = jsonObject.optString("thirdLevelCourseSectionId");
        thirdLevelCourseSectionName = jsonObject.optString("thirdLevelCourseSectionName");
        fourthLevelCourseSectionId = jsonObject.optString("fourthLevelCourseSectionId");
        fourthLevelCourseSectionName = jsonObject.optString("fourthLevelCourseSectionName");
        courseSectionId = jsonObject.optString("courseSectionId");
        courseSectionShowType2 = jsonObject.optInt("courseSectionShowType");

        teachingAssistType = jsonObject.optInt("teachingAssistType");
        title = jsonObject.optString("title");
        wordCount = jsonObject.optInt("wordCount");
        minutes = jsonObject.optInt("minutes");
        JSONArray duplicateArray = jsonObject.optJSONArray("duplicateQuestions");
        duplicateQuestions.clear();
        for (int i = 0; duplicateArray != null && i < duplicateArray.length(); i++) {
            duplicateQuestions.add(duplicateArray.optString(i));
        }

        // The branches are exclusive. questionType 10 fills problemSolving and the six listed
        // types fill reading; only the remaining types set rightAnswer, shortQuestion and the
        // choice list. Each bean constructor receives the whole question object.
        if (questionType == 10) {
            problemSolving = new ProblemSolvingBeans(jsonObject);
        } else if (questionType == 13 || questionType == 36 || questionType == 44
                || questionType == 17 || questionType == 30 || questionType == 56) {
            reading = new OnlineReadingHomeworkInfo(jsonObject);
        } else {
            rightAnswer = jsonObject.optString("rightAnswer");
            rightAnswerJson = rightAnswer;
            shortQuestion = jsonObject.optString("shortQuestion");
            // A new list replaces the old one on each parse. choiceList is then set to this same
            // object, so a change made through either name is seen by both.
            choiceItems = new ArrayList<ChoiceItem>();
            final JSONArray array = jsonObject.optJSONArray("questionItem");
            // A non-object entry makes optJSONObject return null, so the NullPointerException is
            // caught and that entry is skipped. For example,
            // [{"itemCode":"A","questionItem":"1/2"}, 5] yields one choice, labelled A.
            for (int i = 0; array != null && i < array.length(); i++) {
                try {
                    ChoiceItem item = new ChoiceItem();
                    item.label = array.optJSONObject(i).optString("itemCode");
                    item.content = array.optJSONObject(i).optString("questionItem");
                    choiceItems.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 选择题视图读选项 choiceList
            choiceList = choiceItems;
        }


        packName = jsonObject.optString("packName");
        questionPackId = jsonObject.optString("questionPackId");
        // The packBody keys are capitalised. When packBody is missing, timeLength, videoUrl,
        // videoCover and questionCount keep their earlier values instead of being reset.
        JSONObject packBodyObject = jsonObject.optJSONObject("packBody");
        if (packBodyObject != null) {
            // optLong also converts a numeric string, so "120" gives 120, while a non-numeric
            // value gives 0.
            this.timeLength = packBodyObject.optLong("TimeLength");
            this.videoUrl = packBodyObject.optString("VideoUrl");
            this.videoCover = packBodyObject.optString("VideoCover");
            this.questionCount = packBodyObject.optInt("QuestionCount");
        }
        localTag = jsonObject.optString("localTag");
        hasFeedback = jsonObject.optBoolean("hasFeedback");
        useSectionTitle = jsonObject.optBoolean("useSectionTitle");
        groupTitle = jsonObject.optString("groupTitle");
        rightRateText = jsonObject.optString("rightRateText");
        hasVideo = jsonObject.optBoolean("hasVideo");
        packageName = jsonObject.optString("packageName");
        videoLength = jsonObject.optLong("videoLength");
        videoCoverUrl = jsonObject.optString("videoCoverUrl");
        showType = jsonObject.optInt("showType");
        seriesContent = jsonObject.optString("seriesContent");
        assigned = jsonObject.optInt("assigned");
        tagName = jsonObject.optString("tagName");
        tagColorIndex = jsonObject.optInt("tagColorIndex");
        localText = jsonObject.optString("localText");
        itemTitle = jsonObject.optString("itemTitle");
        itemKey = jsonObject.optString("itemKey");
        parentSectionName = jsonObject.optString("parentSectionName");
        articleTitle = jsonObject.optString("articleTitle");
        readingTag = jsonObject.optInt("readingTag");
        packId = jsonObject.optString("packId");
        videoTitle = jsonObject.optString("videoTitle");
        videoCoverImg = jsonObject.optString("videoCoverImg");
        hidden = jsonObject.optBoolean("hidden");
        estimatedMinutes = jsonObject.optString("estimatedMinutes");
        isSaved = jsonObject.optBoolean("isSaved");
        questionCode = jsonObject.optString("questionCode");
        questionSource = jsonObject.optString("questionSource");
        rightRateDesc = jsonObject.optString("rightRateDesc");
        groupCount = jsonObject.optInt("groupCount");
        assignedFlag = jsonObject.optInt("assignedFlag");
        estimatedTime = jsonObject.optLong("estimatedTime");
        isTypeSection = jsonObject.optBoolean("isTypeSection");
        readingType = jsonObject.optInt("readingType");
        sentenceContent = jsonObject.optString("sentenceContent");
        assignedStatus = jsonObject.optInt("assignedStatus");
        tagText = jsonObject.optString("tagText");
        tagLevel = jsonObject.optInt("tagLevel");
        headerTitle = jsonObject.optString("headerTitle");
        questionIdJson = jsonObject.optString("questionIdJson");
        isInvalid = jsonObject.optBoolean("isInvalid");
        available = jsonObject.optBoolean("available");
        kind = jsonObject.optInt("kind");
        order = jsonObject.optInt("order");
        feedbackDone = jsonObject.optBoolean("feedbackDone");
        applicationRightRate = jsonObject.optInt("applicationRightRate");
        oralSectionType = jsonObject.optString("oralSectionType");
        groupRule = jsonObject.optString("groupRule");
        headType = jsonObject.optString("headType");
        secondHeadName = jsonObject.optString("secondHeadName");
        thirdHeadName = jsonObject.optString("thirdHeadName");
        oralChildSectionType = jsonObject.optString("oralChildSectionType");
        inSecondHead = jsonObject.optBoolean("inSecondHead");
        headerPosition = jsonObject.optInt("headerPosition");
        tagType = jsonObject.optInt("tagType");
        name = jsonObject.optString("name");
        unsupportedTypeName = jsonObject.optString("unsupportedTypeName");
        questionInfo = jsonObject.optString("questionInfo");
        groupType = jsonObject.optString("groupType");
        hideFeedback = jsonObject.optBoolean("hideFeedback");
        groupByTab = jsonObject.optBoolean("groupByTab");
        packageQuestionCount = jsonObject.optInt("packageQuestionCount");
        contentType = jsonObject.optInt("contentType");
        materialContent = jsonObject.optString("materialContent");
        tabName = jsonObject.optString("tabName");
        categoryTitle = jsonObject.optString("categoryTitle");
        disabledTip = jsonObject.optString("disabledTip");
        originType = jsonObject.optInt("originType");
        indexInSection = jsonObject.optInt("indexInSection");
        reviewType = jsonObject.optInt("reviewType");
        word = jsonObject.optString("word");
        questionStatus = jsonObject.optInt("questionStatus");
        phonicsTitle = jsonObject.optString("phonicsTitle");
        typeTitle = jsonObject.optString("typeTitle");
        readingData = jsonObject.optString("readingData");
        keyPrefix = jsonObject.optString("keyPrefix");
        category = jsonObject.optString("category");
        typeId = jsonObject.optString("typeId");
        costTime = jsonObject.optInt("costTime");
        hideHeader = jsonObject.optInt("hideHeader");
        isAssigned = jsonObject.optInt("isAssigned");
        previewType = jsonObject.optInt("previewType");
        localPackageId = jsonObject.optString("localPackageId");
        baseFlag = jsonObject.optString("baseFlag");
        updateFlag = jsonObject.optString("updateFlag");
        tabType = jsonObject.optString("tabType");
        ready = jsonObject.optBoolean("ready");
        isExcluded = jsonObject.optBoolean("isExcluded");
        isSelectMode = jsonObject.optBoolean("isSelectMode");
        isFixedSection = jsonObject.optBoolean("isFixedSection");
        sectionTypeName = jsonObject.optString("sectionTypeName");
        // The nested object goes through this same method, so an "original" inside it is parsed in
        // turn, one new instance per level of nesting.
        if (jsonObject.optJSONObject("original") != null) {
            original = new MultiQuestionInfo(jsonObject.optJSONObject("original"));
        }
        itemId = jsonObject.optString("itemId");
        unit = jsonObject.optString("unit");
        typeIdText = jsonObject.optString("typeIdText");
        typeItemName = jsonObject.optString("typeItemName");
        typeShortName = jsonObject.optString("typeShortName");
        itemName = jsonObject.optString("itemName");
        shortItemName = jsonObject.optString("shortItemName");
    }


    /**
     * Checks run in a fixed order. A sub-question compares questionId with any MultiQuestionInfo;
     * otherwise identity is tested; otherwise the other question's subject decides the key, using
     * fourthLevelCourseSectionId when it is "2" and questionKey for anything else. For example,
     * two distinct subject "2" questions with fourthLevelCourseSectionId "s9" are equal even if
     * their questionKeys differ.
     */
    @Override
    public boolean equals(Object o) {

        // Only this object's subQuestion flag is tested; the other question's flag plays no part
        // here.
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
        // 与 equals 比较的值一致; 没有这个值的题 (如数学选题 HashSet 里的题, 没有 questionKey) 仍按对象区分
        String key = subQuestion ? questionId : TextUtils.equals(subject, "2") ? fourthLevelCourseSectionId : questionKey;
        // For example, a non-sub-question with subject "2" and fourthLevelCourseSectionId "s9"
        // hashes as "s9".hashCode(). A null key defers to the superclass hashCode.
        return key != null ? key.hashCode() : super.hashCode();
    }
}

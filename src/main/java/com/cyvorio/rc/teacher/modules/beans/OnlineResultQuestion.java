/*
 * Flattens a three-level answer-result response (data, then categoryQuestionInfo, then
 * questionList) into MultiQuestionInfo entries appended to questions. Each entry mixes section,
 * category and question fields. The question type decides what is added. Most types add the
 * question itself. Types 13, 36, 44 and 62 add their step sub-questions instead, and type 43 adds
 * sub-questions built from the poem. Each sub-question copies the parent's section and category
 * fields. Several public list fields are aliases of indexList or questions, so they share one list
 * object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答题结果的题目列表，解析出的题目(含子题)放在 questions 中
 */
public class OnlineResultQuestion implements Serializable {
    public int count;
    /**
     * indexList is the one list object behind titlePositions, groupPositions, sectionPositions,
     * groupIndexes and groupStarts. parseQuestions never fills it.
     */
    public ArrayList<Integer> indexList = new ArrayList<Integer>();
    public ArrayList<MultiQuestionInfo> questions = new ArrayList<MultiQuestionInfo>();

    /**
     * These aliases are set when the object is built. Adding to indexList shows through all of
     * them, but assigning a new list to indexList later would leave them pointing at the old one.
     */
    public ArrayList<Integer> titlePositions = indexList;
    /**
     * questionList is the same object as questions, so every entry parseQuestions appends is
     * visible through both names.
     */
    public ArrayList<MultiQuestionInfo> questionList = questions;
    public ArrayList<Integer> groupPositions = indexList;
    /**
     * index and type are not set by parseQuestions.
     */
    public int index;
    /**
     * ids and questionIds are separate lists that parseQuestions leaves empty.
     */
    public ArrayList<Integer> ids = new ArrayList<>();
    public ArrayList<Integer> sectionPositions = indexList;
    public ArrayList<Integer> groupIndexes = indexList;
    public ArrayList<Integer> questionIds = new ArrayList<>();
    public ArrayList<Integer> groupStarts = indexList;
    public int type;

    /**
     * Appends to questions without clearing it, so calling this twice on the same object
     * duplicates every entry. subject is copied onto each entry, sub-questions included. A missing
     * or empty data array adds nothing.
     */
    public void parseQuestions(final JSONObject json, final String subject) {
        final JSONArray array = json.optJSONArray("data");
        if (array == null || array.length() <= 0) {
            return;
        }
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject object1 = array.optJSONObject(i);
            // A section without categoryQuestionInfo is skipped, and later sections are still
            // read. The same rule applies to a category without questionList below.
            JSONArray array1 = object1.optJSONArray("categoryQuestionInfo");
            if (array1 == null || array1.length() <= 0) {
                continue;
            }
            for (int q = 0, lenq = array1.length(); q < lenq; q++) {
                JSONObject object2 = array1.optJSONObject(q);
                JSONArray array2 = object2.optJSONArray("questionList");
                if (array2 == null || array2.length() <= 0) {
                    continue;
                }
                for (int k = 0; k < array2.length(); k++) {
                    JSONObject object3 = array2.optJSONObject(k);
                    // A new entry is made for every question, but whether it is added to questions
                    // depends on its type further down.
                    MultiQuestionInfo questionInfo = new MultiQuestionInfo();
                    // Each entry mixes fields from the section (object1), the category (object2)
                    // and the question (object3). The target field names do not match the keys:
                    // questionKey holds the section name.
                    questionInfo.parentCourseSectionId = object1.optString("courseSectionId");
                    questionInfo.questionKey = object1.optString("courseSectionName");
                    questionInfo.courseSectionId = object1.optString("sectionId");
                    questionInfo.sectionName = object1.optString("sectionName");

                    // The category id lands in contentName, the item id in keyword and the item
                    // name in contentId. examType holds the category's maximum question count as
                    // an int.
                    questionInfo.contentName = object2.optString("categoryId");
                    questionInfo.keyword = object2.optString("categoryItemId");
                    questionInfo.contentId = object2.optString("categoryItemName");
                    questionInfo.examType = object2.optInt("maxQuestionCount");

                    // bookName receives the question category id, and chapterName receives the
                    // question category item id.
                    questionInfo.bookName = object3.optString("questionCategoryId");
                    questionInfo.chapterName = object3.optString("questionCategoryItemId");
                    questionInfo.fourthSectionId = object3.optString("fourthLevelCourseSectionId");
                    questionInfo.fourthSectionName = object3.optString("fourthLevelCourseSectionName");
                    questionInfo.questionTypeName = object3.optString("id"); // 问题id
                    questionInfo.questionId = object3.optString("questionId");
                    questionInfo.addTime = object3.optString("startTime");
                    // editor holds the full category item label and reviewer its short form.
                    questionInfo.editor = object3.optString("questionCategoryItem");
                    questionInfo.reviewer = object3.optString("questionShortCategoryItem");
                    // Classification runs only when the short form is non-empty, and it classifies
                    // the full label. Otherwise examId keeps its default. optString returns an
                    // empty string rather than null for an absent key, so editor meets
                    // classifyCategory's non-null rule.
                    if (!TextUtils.isEmpty(questionInfo.reviewer)) {
                        questionInfo.examId = classifyCategory(questionInfo.editor);
                    }

                    // The basket matches questions by these names (section, category, item, question category, type)
                    // and heads each group with the item's name.
                    questionInfo.volume = questionInfo.parentCourseSectionId;
                    questionInfo.chapter = questionInfo.contentId;
                    questionInfo.sectionId = questionInfo.contentName;
                    questionInfo.itemId = questionInfo.keyword;
                    questionInfo.itemName = questionInfo.contentId;
                    questionInfo.unit = questionInfo.bookName;
                    questionInfo.typeIdText = questionInfo.chapterName;

                    // This is the raw short question. Types 13, 36 and 44 overwrite it below with
                    // a built heading.
                    questionInfo.shortQuestion = object3.optString("shortQuestion");
                    questionInfo.question = object3.optString("question");
                    questionInfo.questionType = object3.optInt("questionType");
                    questionInfo.rightAnswer = object3.optString("rightAnswer");
                    // 题目视图 (multicourse/questionview) 读题干 content (默认视图读 questionContent)、答案 rightAnswerJson、选项 choiceList
                    questionInfo.content = questionInfo.questionContent = questionInfo.question;
                    questionInfo.rightAnswerJson = questionInfo.rightAnswer;
                    // imagePath receives the section name, the same value already stored in
                    // questionKey.
                    questionInfo.imagePath = object1.optString("courseSectionName");
                    questionInfo.title = object3.optString("title");

                    // level is read from the "tag" key. A level of 3 drops the question text from
                    // the heading built for types 13, 36 and 44.
                    questionInfo.level = object3.optInt("tag");
                    questionInfo.wordCount = object3.optInt("wordCount");
                    questionInfo.minutes = object3.optInt("minutes");
                    questionInfo.difficulty2 = object3.optString("difficulty");
                    questionInfo.rightRate = object3.optInt("rightRate");
                    // spendTime is read as a long and difficulty2 as a string. Absent keys give 0
                    // or an empty string.
                    questionInfo.spendTime = object3.optLong("spendTime");

                    questionInfo.subject = subject;

                    // When questionItem is absent or empty, choiceItems is not assigned, and
                    // neither is choiceList. Each option takes its label from itemCode and its
                    // text from questionItem.
                    JSONArray choiceItems = object3.optJSONArray("questionItem");
                    if (choiceItems != null && choiceItems.length() > 0) {
                        questionInfo.choiceItems = new ArrayList<ChoiceItem>();
                        for (int m = 0; m < choiceItems.length(); m++) {
                            ChoiceItem choiceItem = new ChoiceItem();
                            choiceItem.label = choiceItems.optJSONObject(m).optString("itemCode");
                            choiceItem.content = choiceItems.optJSONObject(m).optString("questionItem");
                            questionInfo.choiceItems.add(choiceItem);
                        }
                        // choiceList and choiceItems are the same list, so a change through one
                        // shows in the other.
                        questionInfo.choiceList = questionInfo.choiceItems;
                    }

                    // Types 17 and 30 get reading data built from the whole question object. They
                    // match none of the branches below, so the final else still adds the question
                    // itself.
                    if (questionInfo.questionType == 17 || questionInfo.questionType == 30) {
                        questionInfo.reading = new OnlineReadingHomeworkInfo(object3);
                    }

                    // For these types the parent entry is never added to questions; only its step
                    // sub-questions are. A question with no stepQuestionList adds nothing to the
                    // flat list, although its heading is still built.
                    if (questionInfo.questionType == 13 || questionInfo.questionType == 36
                            || questionInfo.questionType == 44) {
                        // The heading puts the title in 《》 inside a paragraph block. For example,
                        // with title A and level 1, shortQuestion becomes that block with 《A》
                        // followed by the question text. With level 3 it is the block alone.
                        StringBuffer titleShow = new StringBuffer();
                        titleShow.append("#{\"type\":\"para_begin\",\"size\":34,\"align\": \"mid\",\"margin\": \"10\",\"color\":\"#333333\"}#");
                        titleShow.append("《" + questionInfo.title + "》");
                        titleShow.append("#{\"type\":\"para_end\"}#");

                        if (questionInfo.level != 3) {
                            titleShow.append(questionInfo.question);
                        }

                        questionInfo.shortQuestion = titleShow.toString();

                        // has() checks only that the key exists. If the value is not an array,
                        // optJSONArray returns null and no sub-questions are added.
                        if (object3.has("stepQuestionList")) { // 包含子题
                            JSONArray subQuestions = object3
                                    .optJSONArray("stepQuestionList");
                            if (subQuestions != null) {
                                for (int m = 0; m < subQuestions.length(); m++) {
                                    MultiQuestionInfo subQuestionInfo = new MultiQuestionInfo();
                                    JSONObject subQuestionObj = subQuestions
                                            .optJSONObject(m);
                                    // fillFromJson runs first, and the assignments after it
                                    // overwrite the section and category fields it may have set.
                                    // Reordering these lines would let the step JSON win.
                                    subQuestionInfo.fillFromJson(subQuestionObj);
                                    // Each sub-question points back to its parent and is added
                                    // both to the flat questions list and to the parent's
                                    // subQuestions, in the same order in both.
                                    subQuestionInfo.parentQuestion = questionInfo;
                                    subQuestionInfo.isSubQuestion = true;
                                    subQuestionInfo.parentCourseSectionId = questionInfo.parentCourseSectionId;
                                    subQuestionInfo.questionKey = questionInfo.questionKey;
                                    subQuestionInfo.courseSectionId = questionInfo.courseSectionId;
                                    subQuestionInfo.extra = questionInfo.extra;

                                    // contentName and keyword both take the parent's
                                    // courseSectionId value, not the category ids that the parent
                                    // itself holds in those fields.
                                    subQuestionInfo.contentName = questionInfo.parentCourseSectionId;
                                    subQuestionInfo.keyword = questionInfo.parentCourseSectionId;
                                    subQuestionInfo.contentId = questionInfo.contentId;
                                    subQuestionInfo.bookName = questionInfo.bookName;
                                    subQuestionInfo.chapterName = questionInfo.chapterName;

                                    // imageList receives the section name that the parent keeps in
                                    // questionKey.
                                    subQuestionInfo.imageList = questionInfo.questionKey;
                                    subQuestionInfo.subject = subject;
                                    questions.add(subQuestionInfo);
                                    questionInfo.subQuestions.add(subQuestionInfo);
                                }
                            }
                        }
                    } else if (questionInfo.questionType == 62) { // 复合题
                        if (object3.has("stepQuestionList")) { // 包含子题
                            JSONArray subQuestions = object3
                                    .optJSONArray("stepQuestionList");
                            if (subQuestions != null) {
                                for (int m = 0; m < subQuestions.length(); m++) {
                                    MultiQuestionInfo subQuestionInfo = new MultiQuestionInfo();
                                    JSONObject subQuestionObj = subQuestions
                                            .optJSONObject(m);
                                    subQuestionInfo.fillFromJson(subQuestionObj);
                                    subQuestionInfo.parentQuestion = questionInfo;
                                    subQuestionInfo.isSubQuestion = true;
                                    subQuestionInfo.parentCourseSectionId = questionInfo.parentCourseSectionId;
                                    subQuestionInfo.questionKey = questionInfo.questionKey;
                                    subQuestionInfo.courseSectionId = questionInfo.courseSectionId;
                                    subQuestionInfo.extra = questionInfo.extra;

                                    subQuestionInfo.contentName = questionInfo.parentCourseSectionId;
                                    subQuestionInfo.keyword = questionInfo.parentCourseSectionId;
                                    subQuestionInfo.contentId = questionInfo.contentId;
                                    subQuestionInfo.bookName = questionInfo.bookName;
                                    subQuestionInfo.chapterName = questionInfo.chapterName;

                                    subQuestionInfo.imageList = questionInfo.questionKey;
                                    subQuestionInfo.subject = subject;
                                    questions.add(subQuestionInfo);
                                    questionInfo.subQuestions.add(subQuestionInfo);
                                }
                            }
                        }
                    } else if (questionInfo.questionType == 43) { // 诗文

                        // The poem parser reads the whole question object, and the parent's
                        // question text is replaced with the content it builds. The parent entry
                        // itself is not added to questions.
                        OnlineSectionPoetryInfo poetryInfo = new OnlineSectionPoetryInfo();
                        poetryInfo.parseReading(object3);
                        questionInfo.question = poetryInfo.buildContent();
                        // Sub-questions come already built from the poem parser and are
                        // re-parented here. Unlike the step branches, they are added only to the
                        // flat list, not to the parent's subQuestions.
                        if (poetryInfo.textLines != null) {
                            for (int m = 0; m < poetryInfo.readQuestions.size(); m++) {
                                MultiQuestionInfo subQuestionInfo = poetryInfo.readQuestions
                                        .get(m);
                                subQuestionInfo.parentQuestion = questionInfo;
                                subQuestionInfo.isSubQuestion = true;
                                subQuestionInfo.parentCourseSectionId = questionInfo.parentCourseSectionId;
                                subQuestionInfo.questionKey = questionInfo.questionKey;
                                subQuestionInfo.courseSectionId = questionInfo.courseSectionId;
                                subQuestionInfo.extra = questionInfo.extra;

                                subQuestionInfo.contentName = questionInfo.parentCourseSectionId;
                                subQuestionInfo.keyword = questionInfo.parentCourseSectionId;
                                subQuestionInfo.contentId = questionInfo.contentId;
                                subQuestionInfo.bookName = questionInfo.bookName;
                                subQuestionInfo.chapterName = questionInfo.chapterName;

                                subQuestionInfo.imageList = questionInfo.questionKey;
                                subQuestionInfo.subject = subject;
                                questions.add(subQuestionInfo);
                            }
                        }

                        // forthQuestions are appended after the read questions, so the flat order
                        // is read questions first, then these.
                        if (poetryInfo.forthQuestions != null) {
                            for (int m = 0; m < poetryInfo.forthQuestions.size(); m++) {
                                MultiQuestionInfo subQuestionInfo = poetryInfo.forthQuestions
                                        .get(m);
                                subQuestionInfo.parentQuestion = questionInfo;
                                subQuestionInfo.isSubQuestion = true;
                                subQuestionInfo.parentCourseSectionId = questionInfo.parentCourseSectionId;
                                subQuestionInfo.questionKey = questionInfo.questionKey;
                                subQuestionInfo.courseSectionId = questionInfo.courseSectionId;
                                subQuestionInfo.extra = questionInfo.extra;

                                subQuestionInfo.contentName = questionInfo.parentCourseSectionId;
                                subQuestionInfo.keyword = questionInfo.parentCourseSectionId;
                                subQuestionInfo.contentId = questionInfo.contentId;
                                subQuestionInfo.bookName = questionInfo.bookName;
                                subQuestionInfo.chapterName = questionInfo.chapterName;

                                subQuestionInfo.imageList = questionInfo.questionKey;
                                subQuestionInfo.subject = subject;
                                questions.add(subQuestionInfo);

                            }
                        }

                    } else {
                        // Every other type, including 17 and 30, adds the question entry itself.
                        questions.add(questionInfo);
                    }
                }
            }
        }
    }

    /**
     * Returns the code of the first branch whose substring test matches, or -1 if none match.
     * Order decides ties: "读音" contains both 音 and 读 and yields 0, not 5. The single-character
     * tests already cover the two-character ones. 偏旁 gives 2 and 笔顺 gives 4.
     * category must be non-null.
     */
    public static int classifyCategory(String category) {
        // Starts at -1, which is returned for any label that matches no branch, including an empty
        // one.
        int type = -1;

        // Each branch's single-character test already matches whatever its longer test matches, so
        // only the single characters decide the result.
        if (category.contains("音") || category.contains("字音")) {
            type = 0;
        } else if (category.contains("形") || category.contains("字形")) {
            type = 1;
        } else if (category.contains("意") || category.contains("字义") || category.contains("义")) {
            type = 3;
        } else if (category.contains("偏旁") || category.contains("旁") || category.contains("偏")) {
            type = 2;
        } else if (category.contains("笔顺") || category.contains("笔") || category.contains("顺")) {
            type = 4;
        } else if (category.contains("朗读") || category.contains("朗") || category.contains("读")) {
            type = 5;
        } else if (category.contains("背诵") || category.contains("背") || category.contains("诵")) {
            type = 6;
        } else if (category.contains("结构") || category.contains("构") || category.contains("结")) {
            type = 7;
        }

        return type;
    }
}

/*
 * Turns one homework-detail response into a flat, display-ordered list of questions plus a flat
 * navigation list. parse reads the "data" object, fills the ids, and flattens questionNavi so each
 * item is followed by its sub-items. It then appends questions from the fixed category arrays in a
 * fixed order. Next it hands each questionList entry to one add* helper, chosen by questionType
 * and which keys are present, and it finishes with the course sections. All helpers append to the
 * same questions list, so call order is display order. The course-section and pack helpers also
 * share the running questionSerial counter that numbers pages across the whole response.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业详情的题目列表
 *
 */
public class HomeworkDetailQuestionList extends BaseObject {
    public ArrayList<String> questionItems = new ArrayList<>();

    public String homeworkId;
    public String teachingAssistName;
    /**
     * Flat display list. Within each category, only the first question carries the group heading
     * (title) and the group size (subQuestionCount2). Later questions in that group leave both at
     * whatever their constructor set.
     */
    public List<OnlineHomeworkDetail.Question> questions = new ArrayList<>();
    /**
     * Flattened navigation: a top-level item with two sub-items yields three entries, [item, sub1,
     * sub2], in that order.
     */
    public List<QuestionSectionItem.QuestionItem> questionNavi = new ArrayList<>();
    public List<QuestionSectionItem> sectionItems = new ArrayList<>();
    //题目序号计数
    private int questionSerial = 1;

    /**
     * Appends to the lists and never clears them, and questionSerial is not reset here. Calling
     * parse twice on one instance therefore duplicates entries and keeps counting pages from where
     * the first call stopped.
     */
    @Override
    public void parse(JSONObject resulter) {
        super.parse(resulter);
        if (resulter != null) {
            JSONObject data = resulter.optJSONObject("data");
            // A missing or non-object "data" leaves homeworkId and teachingAssistName null and
            // every list empty.
            if (data == null) {
                return;
            }
            // optString gives "" rather than null when the key is absent, so after a successful
            // "data" lookup these fields are never null.
            homeworkId = data.optString("homeworkId");
            teachingAssistName = data.optString("teachingAssistName");

            //题目导航
            if (data.has("questionNavi")) {
                JSONArray array = data.optJSONArray("questionNavi");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        QuestionSectionItem.QuestionItem item = new QuestionSectionItem.QuestionItem(json);
                        questionNavi.add(item);
                        // Sub-items are added right after their parent, so navigation order
                        // mirrors the tree depth-first, one level deep.
                        if (item.subQuestions != null && !item.subQuestions.isEmpty()) {
                            questionNavi.addAll(item.subQuestions);
                        }
                    }
                }
            }

            //视频精练的
            if (data.has("spList")) {
                JSONArray array = data.optJSONArray("spList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
                        // Marks only the first element of the category as the group header. For
                        // example, an spList of 3 yields three questions, and only the first has
                        // title "视频精练" and subQuestionCount2 3.
                        if (i == 0) {
                            question.title = "视频精练";
                            question.subQuestionCount2 = array.length();
                        }
                        questions.add(question);
                    }
                }
            }

            //口算的
            if (data.has("ksList")) {
                JSONArray array = data.optJSONArray("ksList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
                        if (i == 0) {
                            question.title = "口算练习";
                            question.subQuestionCount2 = array.length();
                        }
                        questions.add(question);
                    }
                }
            }

            //基础训练的
            if (data.has("jcList")) {
                JSONArray array = data.optJSONArray("jcList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
                        if (i == 0) {
                            question.title = "基础训练";
                            question.subQuestionCount2 = array.length();
                        }
                        questions.add(question);
                    }
                }
            }

            //分步解题的
            if (data.has("fbList")) {
                JSONArray array = data.optJSONArray("fbList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
                        if (i == 0) {
                            question.title = "分步解题";
                            question.subQuestionCount2 = array.length();
                        }
                        questions.add(question);
                    }
                }
            }

            //趣味题目的
            if (data.has("qwList")) {
                JSONArray array = data.optJSONArray("qwList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
                        if (i == 0) {
                            question.title = "趣味题目";
                            question.subQuestionCount2 = array.length();
                        }
                        questions.add(question);
                    }
                }
            }

            //选择题的
            if (data.has("kxList")) {
                JSONArray array = data.optJSONArray("kxList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
                        if (i == 0) {
                            question.title = "选择题";
                            question.subQuestionCount2 = array.length();
                        }
                        questions.add(question);
                    }
                }
            }

            //判断题的
            if (data.has("pdList")) {
                JSONArray array = data.optJSONArray("pdList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
                        if (i == 0) {
                            question.title = "判断题";
                            question.subQuestionCount2 = array.length();
                        }
                        questions.add(question);
                    }
                }
            }

            //教辅作业
            if (data.has("bsList")) {
                JSONArray array = data.optJSONArray("bsList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
                        if (i == 0) {
                            // Uses the heading read earlier from teachingAssistName, so that read
                            // must stay ahead of this block. If the key is absent, the heading is
                            // "".
                            question.title = teachingAssistName;
                            question.subQuestionCount2 = array.length();
                        }
                        questions.add(question);
                    }
                }
            }

            //素质教育作业
            if (data.has("sujiaoList")) {
                JSONArray array = data.optJSONArray("sujiaoList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
                        if (i == 0) {
                            // The header gets an empty title but still records the group size, so
                            // the group is counted without a visible name.
                            question.title = "";
                            question.subQuestionCount2 = array.length();
                        }
                        questions.add(question);
                    }
                }
            }

            // The checks run in order and the first match wins. An entry with questionType 66 goes
            // to the pack branch even if it also has stepQuestionList. An entry with
            // stepQuestionList and questionId is grouped even when its type is 67 or 76. An entry
            // that matches no branch is skipped and adds nothing.
            if (data.has("questionList")) {
                JSONArray array = data.optJSONArray("questionList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);

                        int questionType = json.optInt("questionType");
                        // 66 is the pack mode named by the inline marker. The whole entry becomes
                        // one page plus its subQuestions.
                        if (questionType == 66) {//打包模式
                            addPackQuestion(json);
                        } else if (json.has("stepQuestionList") && json.has("questionId")) {
                            // Passes the position in this outer array, so modelIndex counts
                            // skipped and differently handled entries too.
                            addGroupedQuestion(json, i, false);
                        } else if (json.has("sectionName") && json.has("questionNum") && json.has("questionList")) {
                            // A section needs all three keys. An entry with only questionList
                            // falls through to the later branches instead.
                            addSectionQuestions(json);
                        } else if (questionType == 67) {
                            addModelQuestionsWithGroups(json, i);
                        }else if(questionType == 76){
                            addCompactModelQuestions(json);
                        } else if (json.has("questionList")) {
                            // Fallback for any remaining entry that has a nested questionList and
                            // a type other than 66, 67 or 76.
                            addModelQuestions(json, i);
                        }
                    }
                }
            }

            //课程章节
            if (data.has("courseSectionList")) {
                // Each course section's name becomes the analysis text of every question under it,
                // and each section's questionList holds groups that are expanded one by one.
                JSONArray array = data.optJSONArray("courseSectionList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        String analysis = json.optString("courseSectionName");
                        JSONArray array2 = json.optJSONArray("questionList");
                        for (int j = 0; array2 != null && j < array2.length(); j++) {
                            // Only the first group of each section is flagged.
                            // addCourseSectionQuestions sets hasAnswer from this flag on that
                            // group's first question alone.
                            if(j==0) {
                                addCourseSectionQuestions(array2.optJSONObject(j), analysis, true);
                            }else{
                                addCourseSectionQuestions(array2.optJSONObject(j), analysis, false);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * The heading comes from sectionName, and the count comes from questionNum, not from the array
     * length. So questionNum 5 with 3 children still shows a group size of 5.
     */
    private void addSectionQuestions(JSONObject json) {
        JSONArray array2 = json.optJSONArray("questionList");
        if (array2 != null && array2.length() > 0) {
            for (int j = 0; j < array2.length(); j++) {
                JSONObject json2 = array2.optJSONObject(j);
                OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json2);
                if (j == 0) {
                    question.title = json.optString("sectionName");
                    question.subQuestionCount2 = json.optInt("questionNum");
                }
                questions.add(question);
            }
        }
    }

    /**
     * Numbers pages with the shared questionSerial. A container question (types 13/43/36/44 or
     * 115/116) takes the current serial but does not advance it, and each of its children takes a
     * serial and advances it. Any other question takes the serial and advances it. Example from
     * serial 1: a type-13 question with two readQuestions gets pageIndex 1, its children get 1 and
     * 2, and a following plain question gets 3, leaving the serial at 4.
     */
    private void addCourseSectionQuestions(JSONObject json, String analysis, boolean isFirstSection) {
        JSONArray array = json.optJSONArray("questionList");
        if (array != null && array.length() > 0) {
            for (int j = 0; j < array.length(); j++) {
                JSONObject json2 = array.optJSONObject(j);
                OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json2);
                question.analysis = analysis;
                question.pageIndex = questionSerial;
                question.isModelItem = true;
                if (j == 0) {
                    question.title = json.optString("sectionName");
                    question.subQuestionCount2 = json.optInt("questionNum");
                    // hasAnswer is written only on the group's first question. The rest keep the
                    // constructor's value.
                    question.hasAnswer = isFirstSection;
                }
                // These types expand both readQuestions and stepQuestionList, read children first.
                // Only read children are marked with extraIndex 1.
                if (question.questionType == 13 || question.questionType == 43 || question.questionType == 36 || question.questionType == 44) {
                    questions.add(question);
                    if (json2.has("readQuestions")) {
                        JSONArray subQuestions = json2.optJSONArray("readQuestions");
                        if (subQuestions != null && subQuestions.length() > 0) {
                            for (int v = 0; v < subQuestions.length(); v++) {
                                JSONObject sub = subQuestions.optJSONObject(v);
                                OnlineHomeworkDetail.Question subQ = new OnlineHomeworkDetail.Question(sub);
                                subQ.extraIndex = 1;
                                subQ.isModelItem = true;
                                subQ.pageIndex = questionSerial;
                                questionSerial++;
                                questions.add(subQ);
                            }
                        }
                    }
                    if (json2.has("stepQuestionList")) {
                        JSONArray subQuestions = json2.optJSONArray("stepQuestionList");
                        if (subQuestions != null && subQuestions.length() > 0) {
                            for (int v = 0; v < subQuestions.length(); v++) {
                                JSONObject sub = subQuestions.optJSONObject(v);
                                OnlineHomeworkDetail.Question subQ = new OnlineHomeworkDetail.Question(sub);
                                subQ.isModelItem = true;
                                subQ.pageIndex = questionSerial;
                                questionSerial++;
                                questions.add(subQ);
                            }
                        }
                    }
                } else if (question.questionType == 115 || question.questionType == 116) {
                    // The parent is added before its children so the list shows it as their
                    // header.
                    questions.add(question);
                    if (json2.has("subQuestions")) {
                        JSONArray array2 = json2.optJSONArray("subQuestions");
                        if (array2 != null && array2.length() > 0) {
                            for (int k = 0; k < array2.length(); k++) {
                                JSONObject json3 = array2.optJSONObject(k);
                                OnlineHomeworkDetail.Question question1 = new OnlineHomeworkDetail.Question(json3);
                                question1.isModelItem = true;
                                question1.pageIndex = questionSerial;
                                questionSerial++;
                                questions.add(question1);
                            }
                        }
                    }

                } else {
                    // A plain question consumes one page number by itself.
                    questions.add(question);
                    questionSerial++;
                }
            }
        }
    }

    /**
     * Builds a pack page: the parent takes the current serial without advancing it, and each entry
     * in subQuestions then takes a serial and advances it, the same way container types are
     * numbered in course sections.
     */
    private void addPackQuestion(JSONObject json) {
        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
        question.pageIndex = questionSerial;
        question.isModelItem = true;
        // 课文动画的名字 (行上显示它)
        question.title = json.optString("title");
        try {
            // The question text must itself be a JSON object. If parsing fails, the error is
            // printed, packBody stays as the constructor left it, and the question is still added.
            JSONObject content = new JSONObject(question.question);
            question.packBody = new PackBody(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        questions.add(question);

        if (json.has("subQuestions")) {
            JSONArray array2 = json.optJSONArray("subQuestions");
            if (array2 != null && array2.length() > 0) {
                for (int k = 0; k < array2.length(); k++) {
                    JSONObject json3 = array2.optJSONObject(k);
                    OnlineHomeworkDetail.Question question1 = new OnlineHomeworkDetail.Question(json3);
                    question1.isModelItem = true;
                    question1.pageIndex = questionSerial;
                    questionSerial++;
                    questions.add(question1);
                }
            }
        }
    }

    /**
     * modelIndex is 1-based, so outer entry 0 becomes 1. The question's readingItem questions, if
     * any, follow it directly in the list.
     */
    private void addGroupedQuestion(JSONObject json, int j, boolean isRead) {
        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json);
        question.modelIndex = j + 1;
        questions.add(question);
        if (question.readingItem != null) {
            questions.addAll(question.readingItem.questions);
        }
    }

    /**
     * Expands one model entry. The parent's "question" string is parsed as JSON, and if that
     * fails, nothing is added. Each model in "models" becomes a header question followed by the
     * candidates from the parent's questionList whose pageIndex matches the numbers in the model's
     * "list". Example: models [{list:[1,2]}, {list:[3]}] give header A, q1, q2, header B, q3, with
     * counts 2 and 1.
     */
    private void addModelQuestions(JSONObject parent, int i) {
        JSONObject resulter = null;
        try {
            resulter = new JSONObject(parent.optString("question"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String tip = resulter.optString("author_image");
        List<OnlineHomeworkDetail.Question> subQuestions = new ArrayList<>();
        JSONArray array = parent.optJSONArray("questionList");
        if (array != null && array.length() > 0) {
            for (int j = 0; j < array.length(); j++) {
                JSONObject json2 = array.optJSONObject(j);
                OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json2);
                subQuestions.add(question);
            }
        }
        if (resulter.has("models")) {
            JSONArray array1 = resulter.optJSONArray("models");
            // One counter spans all models, so renumbered pages run on across groups (1, 2, then
            // 3) instead of restarting per model.
            int index = 0;
            if (array1 != null) {
                for (int j = 0; j < array1.length(); j++) {
                    JSONObject json1 = array1.optJSONObject(j);
                    String title = json1.optString("title");
                    json1.optString("video_url");
                    List<Integer> ints = new ArrayList<>();
                    if (json1.has("list")) {
                        JSONArray array2 = json1.optJSONArray("list");
                        if (array2 != null && array2.length() > 0) {
                            for (int k = 0; k < array2.length(); k++) {
                                int q = array2.optInt(k);
                                ints.add(q);
                            }
                        }
                    }
                    // The header starts from the parent's JSON, then gets its question text, type,
                    // title and tip overridden from the model.
                    OnlineHomeworkDetail.Question q = new OnlineHomeworkDetail.Question(parent);
                    q.question = json1.toString();
                    q.questionType = parent.optInt("questionType");
                    q.isModelItem = true;
                    q.title = title;
                    q.isSubmitted = true;
                    q.questionTip = tip;
                    // The header is always added, even when the model lists no numbers or none of
                    // them match.
                    questions.add(q);
                    if (ints.size() != 0) {
                        for (int k = 0; k < ints.size(); k++) {
                            OnlineHomeworkDetail.Question question = findQuestionBySerial(ints.get(k), subQuestions);
                            if (question != null) {
                                index++;
                                // This rewrites the candidate's pageIndex in place. Later lookups
                                // in this same call compare against the rewritten values, not the
                                // original numbers.
                                question.pageIndex = index;
                                question.isModelItem = true;
                                questions.add(question);
                            }
                        }
                        // Counts the numbers listed, not the matches. A list [1,2,9] with no
                        // question 9 still records 3.
                        q.subQuestionCount2 = ints.size();
                    } else {
                        q.subQuestionCount2 = 0;
                    }
                }
            }
        }
    }

    /**
     * Like addModelQuestions, but no header object is created. The model's title and tip go onto
     * the question matched by the first listed number. If that number has no match, the group
     * shows no title. Models with an empty list add nothing.
     */
    private void addCompactModelQuestions(JSONObject parent){
        JSONObject resulter = null;
        try {
            resulter = new JSONObject(parent.optString("question"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String tip = resulter.optString("author_image");
        List<OnlineHomeworkDetail.Question> subQuestions = new ArrayList<>();
        JSONArray array = parent.optJSONArray("questionList");
        if (array != null && array.length() > 0) {
            for (int j = 0; j < array.length(); j++) {
                JSONObject json2 = array.optJSONObject(j);
                OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json2);
                subQuestions.add(question);
            }
        }
        if (resulter.has("models")) {
            JSONArray array1 = resulter.optJSONArray("models");
            int index = 0;
            if (array1 != null) {
                for (int j = 0; j < array1.length(); j++) {
                    JSONObject json1 = array1.optJSONObject(j);
                    String title = json1.optString("title");
                    List<Integer> ints = new ArrayList<>();
                    if (json1.has("list")) {
                        JSONArray array2 = json1.optJSONArray("list");
                        if (array2 != null && array2.length() > 0) {
                            for (int k = 0; k < array2.length(); k++) {
                                int q = array2.optInt(k);
                                ints.add(q);
                            }
                        }
                    }
                    if(ints.size() != 0){
                        List<OnlineHomeworkDetail.Question> groups = new ArrayList<>();
                        for (int k = 0; k < ints.size(); k++) {
                            OnlineHomeworkDetail.Question question = findQuestionBySerial(ints.get(k), subQuestions);
                            if(question != null){
                                // k == 0 is the first listed number, not the first match, so a
                                // missing first match skips the title entirely.
                                if(k==0){
                                    question.title = title;
                                    question.questionTip = tip;
                                }
                                index++;
                                question.pageIndex = index;
                                question.isModelItem = true;
                                groups.add(question);
                            }
                        }
                        if(groups.size()>0) {
                            questions.addAll(groups);
                        }
                    }
                }
            }
        }
    }

    /**
     * Like addModelQuestions, but a model with numbers adds its header only when at least one
     * number matched, and the header then comes before the matched questions. A model with no
     * numbers adds a header-only entry, subject to the media_type check.
     */
    private void addModelQuestionsWithGroups(JSONObject parent, int i) {
        JSONObject resulter = null;
        try {
            resulter = new JSONObject(parent.optString("question"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String tip = resulter.optString("author_image");
        List<OnlineHomeworkDetail.Question> subQuestions = new ArrayList<>();
        JSONArray array = parent.optJSONArray("questionList");
        if (array != null && array.length() > 0) {
            for (int j = 0; j < array.length(); j++) {
                JSONObject json2 = array.optJSONObject(j);
                OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json2);
                subQuestions.add(question);
            }
        }
        if (resulter.has("models")) {
            JSONArray array1 = resulter.optJSONArray("models");
            // Renumbering runs across all models here too. Models whose header is dropped still
            // advance it only for questions actually matched.
            int index = 0;
            if (array1 != null) {
                for (int j = 0; j < array1.length(); j++) {
                    JSONObject json1 = array1.optJSONObject(j);
                    String title = json1.optString("title");
                    json1.optString("video_url");
                    List<Integer> ints = new ArrayList<>();
                    if (json1.has("list")) {
                        JSONArray array2 = json1.optJSONArray("list");
                        if (array2 != null && array2.length() > 0) {
                            for (int k = 0; k < array2.length(); k++) {
                                int q = array2.optInt(k);
                                ints.add(q);
                            }
                        }
                    }
                    OnlineHomeworkDetail.Question q = new OnlineHomeworkDetail.Question(parent);
                    q.question = json1.toString();
                    q.questionType = parent.optInt("questionType");
                    q.isModelItem = true;
                    q.title = title;
                    q.isSubmitted = true;
                    q.questionTip = tip;
                    if (ints.size() != 0) {
                        List<OnlineHomeworkDetail.Question> groups = new ArrayList<>();
                        for (int k = 0; k < ints.size(); k++) {
                            OnlineHomeworkDetail.Question question = findQuestionBySerial(ints.get(k), subQuestions);
                            if (question != null) {
                                index++;
                                question.pageIndex = index;
                                question.isModelItem = true;
                                groups.add(question);
                            }
                        }
                        if(groups.size()>0) {
                            questions.add(q);
                            questions.addAll(groups);
                        }
                        // Still set when the header was not added. The header object is then
                        // simply not referenced from questions.
                        q.subQuestionCount2 = ints.size();
                    } else {
                        //media_type 为 0 时不加入
                        if(json1.has("media_type")){
                            if(json1.optInt("media_type") != 0){
                                questions.add(q);
                            }
                        }else{
                            // Without a media_type key the header-only entry is always kept.
                            questions.add(q);
                        }
                        q.subQuestionCount2 = 0;
                    }
                }
            }
        }
    }

    /**
     * Linear scan returning the first candidate whose current pageIndex equals ordinal. It returns
     * null for a null list or no match. With duplicate pageIndex values, the earlier one wins.
     */
    private OnlineHomeworkDetail.Question findQuestionBySerial(int ordinal, List<OnlineHomeworkDetail.Question> subQuestions) {
        if (subQuestions != null) {
            for (int k = 0; k < subQuestions.size(); k++) {
                if (ordinal == subQuestions.get(k).pageIndex) {
                    return subQuestions.get(k);
                }
            }
        }
        return null;
    }
}

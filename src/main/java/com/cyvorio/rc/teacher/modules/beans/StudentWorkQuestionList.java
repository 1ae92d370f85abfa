/*
 * Turns a homework-result JSON response into a flat, display-ordered list of
 * MultiHomeworkDetailInfo rows in detailInfos. Header rows carry questionType -1, and models rows
 * carry -4; they sit directly above the questions they group. It also builds a flat navigation
 * list in questionNaviItems. parse is the entry point: it reads the data object and dispatches to
 * the section, course-section, model and group parsers depending on which arrays are present and
 * on the top-level questionType. The row parsers share detailInfos and questionCount, and nothing
 * is reset when parse starts, so a second call appends to the first call's rows. After parsing,
 * the countBefore methods map a question id, section name or section id to the number of id-less
 * rows before it.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem.QuestionItem;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so every object reachable through its lists must also be serializable
 * when an instance is written out.
 */
public class StudentWorkQuestionList extends BaseObject implements Serializable {
    public ArrayList<QuestionSectionItem.QuestionItem> questionItems = new ArrayList<>();

    /** 作业id */
    public String homeworkId;

    /** 当前做题题目类型 */
    public String questionType;

    /**
     * 题目导航
     */
    public List<QuestionItem> questionNaviItems = new ArrayList<>();

    /** 作业列表试题 */
    public ArrayList<MultiHomeworkDetailInfo> detailInfos = new ArrayList<MultiHomeworkDetailInfo>();

    /**
     * Running total of top-level questions from sections already parsed. parseSection and
     * parseCourseSection add a section's count only after its rows are built, so each row's index
     * is this base plus its local position. It starts at zero and is never reset here.
     */
    protected int questionCount;

    @Override
    public void parse(JSONObject jsonObject) {
        // super.parse runs before the null check, so the base class is also handed a null
        // argument.
        super.parse(jsonObject);
        if (jsonObject == null) {
            return;
        }

        // Everything below comes from the nested data object; if data is missing or not an object,
        // the lists stay as they were.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        // optString gives an empty string for a missing key, so both fields are non-null from here
        // on.
        homeworkId = data.optString("homeworkId");
        questionType = data.optString("questionType");

        // A type 115 entry is replaced by its own sub-questions and is kept as a single entry only
        // when it has none. For example, a 115 entry with 3 sub-questions adds 3 navigation
        // entries and not itself.
        if (data.has("questionNavi")) {
            JSONArray naviItems = data.optJSONArray("questionNavi");
            if (naviItems != null && naviItems.length() > 0) {
                for (int i = 0; i < naviItems.length(); i++) {
                    QuestionItem item = new QuestionItem(naviItems.optJSONObject(i));
                    if (item.questionType == 115) {
                        if (item.subQuestions != null && item.subQuestions.size() > 0) {
                            questionNaviItems.addAll(item.subQuestions);
                        } else {
                            questionNaviItems.add(item);
                        }
                    } else {
                        questionNaviItems.add(item);
                    }
                }
            }
        }


        // Each questionList entry is treated as a section that gets a header plus question rows.
        // This runs for every questionType, including the poem and 1003 cases below, which read
        // the same array a second time.
        if (data.has("questionList")) {
            JSONArray questionList = data.optJSONArray("questionList");
            if (questionList != null && questionList.length() > 0) {
                JSONObject item;
                for (int i = 0; i < questionList.length(); i++) {
                    item = questionList.optJSONObject(i);
                    parseSection(item);
                }
            }
        }
        // Course sections are appended in order, and then row indexes are rewritten from
        // navigation numbers. That rewrite depends on questionNaviItems, which is filled earlier
        // in this method.
        if (data.has("courseSectionList")) {
            JSONArray courseSectionList = data.optJSONArray("courseSectionList");
            if (courseSectionList != null && courseSectionList.length() > 0) {
                for (int i = 0; i < courseSectionList.length(); i++) {
                    parseCourseSection(courseSectionList.optJSONObject(i));
                }
            }
            // Runs only when courseSectionList is present, and only after every course section has
            // been appended.
            assignQuestionIndexes();
        }

        // Only the first questionList entry is used, and its own questionType picks the layout.
        // With 67, the -4 models row appears only where media_type is absent or non-zero. With 76
        // there is no models row, and the media goes onto the first question. Any other type adds
        // a header and a models row for every model. All three layouts clear detailInfos, dropping
        // the rows parseSection added above for the same array.
        if (Utils.isClassicPoemType(questionType)) {
            JSONArray questionList = data.optJSONArray("questionList");
            if (questionList != null && questionList.length() > 0) {
                if(questionList.optJSONObject(0).optInt("questionType") == 67){
                    parseModelQuestionWithAnswer(questionList.optJSONObject(0));
                }else if(questionList.optJSONObject(0).optInt("questionType") == 76){
                    parseMediaModelQuestion(questionList.optJSONObject(0));
                }else {
                    parseModelQuestion(questionList.optJSONObject(0));
                }
            }
        }
        else if(TextUtils.equals("1003", questionType)){
            JSONArray questionList = data.optJSONArray("questionList");
            if (questionList != null && questionList.length() > 0) {
                JSONObject item;
                for (int i = 0; i < questionList.length(); i++) {
                    item = questionList.optJSONObject(i);
                    parseQuestionItem(item);
                }
            }
            assignQuestionIndexes();
        }

    }

    /**
     * Replaces each row's index with its zero-based navigation position. Type -2 rows keep the
     * section-local index set by parseTypedQuestion. Rows without a questionId, such as headers,
     * are left untouched.
     */
    private void assignQuestionIndexes() {
        for (MultiHomeworkDetailInfo info : detailInfos) {
            if(info.questionType == -2 ||TextUtils.isEmpty(info.questionId)){
                continue;
            }
            info.index = getNaviIndex(info.questionId);
        }
    }

    /**
     * Finds the first navigation entry with the same questionId and turns its one-based questionNo
     * into a zero-based index, so questionNo 3 gives 2. An id that is not found returns 0, the
     * same value as the first question.
     */
    private int getNaviIndex(String questionId) {
        for(QuestionItem item : questionNaviItems){
            if(TextUtils.equals(questionId,item.questionId)){
                return Integer.valueOf(item.questionNo) - 1;
            }
        }
        return 0;
    }

    /**
     * Appends one group header for a 1003-type entry, then one row per sub-question. The header's
     * questionType is set to -1 to mark it as a header, so the group's own type and id are kept in
     * groupQuestionType and groupQuestionId.
     */
    protected void parseQuestionItem(JSONObject questionJSON) {
        MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo(questionJSON);
        info.questionType = -1;
        info.questionNum = questionJSON.optInt("questionNum");
        info.rightNum = questionJSON.optInt("rightQuestionNum");
        info.groupQuestionType = questionJSON.optInt("questionType");
        info.groupQuestionId = questionJSON.optString("questionId");

        try {
            // question holds JSON text, and its parsed title becomes both the header title and its
            // section name. If the key is missing or the text is not valid JSON, the exception is
            // only printed, and packBody, title and sectionName keep whatever the constructor set.
            JSONObject question = new JSONObject(questionJSON.getString("question"));
            info.packBody = new PackBody(question);
            info.title = info.packBody.title;
            info.sectionName = info.title;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The header is appended before its children so it sits directly above them in
        // detailInfos.
        detailInfos.add(info);

        if(questionJSON.has("subQuestions")){
            JSONArray subQuestions = questionJSON.optJSONArray("subQuestions");
            for(int i = 0;i < subQuestions.length();i++){
                // Sub-questions get an empty section name and position i, so each index is
                // questionCount plus i; parseSectionQuestion appends each one to detailInfos
                // itself.
                parseSectionQuestion(subQuestions.optJSONObject(i),"",i);
            }
        }
    }
    /**
     * 按 models 分组解析子题目，每组前加标题项和 models 项
     */
    protected void parseModelQuestion(JSONObject questionJSON) {
        JSONObject question = null;
        try {
            question = new JSONObject(questionJSON.optString("question"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // author_image is copied onto every header and models row built in this layout.
        String authorImage = question.optString("author_image");
        // Every sub-question is parsed first into a lookup list searched by questionNo.
        // parseSectionQuestion also appends each one to detailInfos, which is one reason for the
        // clear that follows.
        List<MultiHomeworkDetailInfo> list = new ArrayList<>();
        if (questionJSON.has("subQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("subQuestions");
            if (subQuestions != null) {
                for (int i = 0; i < subQuestions.length(); i++) {
                    JSONObject questionObj = subQuestions.optJSONObject(i);
                    MultiHomeworkDetailInfo info = parseSectionQuestion(questionObj,"",i);
                    list.add(info);
                }
            }
        }
        // Clearing here drops both the rows parseSection added for this entry and the sub-question
        // rows just appended. The output then holds only the grouped layout built below.
        detailInfos.clear();
        if (question.has("models")) {
            JSONArray models = question.optJSONArray("models");
            if (models != null) {
                // index runs across all models, so question rows are numbered 0, 1, 2 and so on in
                // display order, whatever their questionNo.
                int index = 0;
                for (int i = 0; i < models.length(); i++) {
                    JSONObject obj = models.optJSONObject(i);
                    String title = obj.optString("title");
                    String videoUrl = obj.optString("video_url");
                    // Holds the questionNo values that belong to this model; non-numeric entries
                    // become 0 through optInt.
                    List<Integer> numList = new ArrayList<>();
                    if (obj.has("list")) {
                        JSONArray array = obj.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            for (int j = 0; j < array.length(); j++) {
                                numList.add(array.optInt(j));
                            }
                        }
                    }
                    // The header is appended before its counts are filled in. This works because
                    // the same object is updated at the end of the model.
                    MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
                    info.questionType = -1;
                    info.sectionName = title;
                    info.videoUrl = videoUrl;
                    info.shortQuestion = authorImage;
                    detailInfos.add(info);

                    // The second row, of type -4, carries the whole model object as JSON text in
                    // question.
                    MultiHomeworkDetailInfo voiceInfo = new MultiHomeworkDetailInfo();
                    voiceInfo.questionType = -4;
                    voiceInfo.sectionName = title;
                    voiceInfo.question = obj.toString();
                    voiceInfo.shortQuestion = authorImage;
                    detailInfos.add(voiceInfo);

                    if (numList.size() != 0) {
                        int innerRightNum = 0;

                        for (int k = 0; k < numList.size(); k++) {
                            // Each listed number is looked up by questionNo. Numbers with no
                            // matching sub-question add no row but still count toward questionNum
                            // below.
                            MultiHomeworkDetailInfo linkQuestion = findByQuestionNo(numList.get(k), list);

                            if (linkQuestion != null) {
                                linkQuestion.index = index;
                                linkQuestion.sectionName = title;
                                if (linkQuestion.isRight) {
                                    innerRightNum++;
                                }
                                // Worked example: models with lists [1,2] and [3] produce header,
                                // -4 row, q1 at index 0, q2 at index 1, then header, -4 row, q3 at
                                // index 2.
                                detailInfos.add(linkQuestion);
                                index++;
                            }
                        }
                        // questionNum counts the listed numbers, not the found questions, so a
                        // list [1, 9] with no question 9 gives questionNum 2.
                        info.questionNum = numList.size();
                        info.rightNum = innerRightNum;
                    } else {
                        // A model without a list still gets its header and -4 rows, with both
                        // counts zero.
                        info.questionNum = 0;
                        info.rightNum = 0;
                    }
                }
            }
        }
    }

    /**
     * 按 models 分组解析子题目，有媒体时首题带上标题和图片
     */
    protected void parseMediaModelQuestion(JSONObject questionJSON) {
        JSONObject question = null;
        try {
            question = new JSONObject(questionJSON.optString("question"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String authorImage = question.optString("author_image");
        // Sub-questions are parsed first into a lookup list; because parseSectionQuestion appends
        // them to detailInfos, the clear below removes them along with the rows from parseSection.
        List<MultiHomeworkDetailInfo> list = new ArrayList<>();
        if (questionJSON.has("subQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("subQuestions");
            if (subQuestions != null) {
                for (int i = 0; i < subQuestions.length(); i++) {
                    JSONObject questionObj = subQuestions.optJSONObject(i);
                    MultiHomeworkDetailInfo info = parseSectionQuestion(questionObj,"",i);
                    list.add(info);
                }
            }
        }
        detailInfos.clear();
        if (question.has("models")) {
            JSONArray models = question.optJSONArray("models");
            if (models != null) {
                int index = 0;
                for (int i = 0; i < models.length(); i++) {
                    JSONObject obj = models.optJSONObject(i);
                    String title = obj.optString("title");
                    String videoUrl = obj.optString("video_url");
                    List<Integer> numList = new ArrayList<>();
                    if (obj.has("list")) {
                        JSONArray array = obj.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            for (int j = 0; j < array.length(); j++) {
                                numList.add(array.optInt(j));
                            }
                        }
                    }
                    // Only a header row is built in this layout; there is no -4 row.
                    MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
                    info.questionType = -1;
                    info.sectionName = title;
                    info.videoUrl = videoUrl;
                    info.shortQuestion = authorImage;
                    if (numList.size() != 0) {
                        int innerRightNum = 0;
                        // Matched questions are buffered, so the header can be left out when none
                        // of the listed numbers match.
                        List<MultiHomeworkDetailInfo> innerInfo = new ArrayList<>();
                        for (int k = 0; k < numList.size(); k++) {
                            MultiHomeworkDetailInfo linkQuestion = findByQuestionNo(numList.get(k), list);

                            if (linkQuestion != null) {
                                linkQuestion.index = index;
                                linkQuestion.sectionName = title;
                                if (linkQuestion.isRight) {
                                    innerRightNum++;
                                }
                                // Only a match for the first listed number gets the author image
                                // and the model title as mediaTitle, and only when media_type is
                                // non-zero. If the first number has no match, no question in this
                                // model gets them.
                                if (k == 0 && obj.optInt("media_type") != 0) {
                                    linkQuestion.shortQuestion = authorImage;
                                    linkQuestion.mediaTitle = title;
                                }
                                innerInfo.add(linkQuestion);
                                index++;
                            }
                        }

                        // A model whose numbers match nothing adds no rows; a model with an empty
                        // list adds nothing either.
                        if (innerInfo.size() > 0) {
                            detailInfos.add(info);
                            detailInfos.addAll(innerInfo);
                        }

                        info.questionNum = numList.size();
                        info.rightNum = innerRightNum;
                    }
                }
            }
        }
    }

    /**
     * 按 models 分组解析子题目，media_type 为 0 时不加 models 项
     */
    protected void parseModelQuestionWithAnswer(JSONObject questionJSON) {
        JSONObject question = null;
        try {
            question = new JSONObject(questionJSON.optString("question"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String authorImage = question.optString("author_image");
        List<MultiHomeworkDetailInfo> list = new ArrayList<>();
        if (questionJSON.has("subQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("subQuestions");
            if (subQuestions != null) {
                for (int i = 0; i < subQuestions.length(); i++) {
                    JSONObject questionObj = subQuestions.optJSONObject(i);
                    MultiHomeworkDetailInfo info = parseSectionQuestion(questionObj,"",i);
                    list.add(info);
                }
            }
        }
        detailInfos.clear();
        if (question.has("models")) {
            JSONArray models = question.optJSONArray("models");
            if (models != null) {
                int index = 0;
                for (int i = 0; i < models.length(); i++) {
                    JSONObject obj = models.optJSONObject(i);
                    String title = obj.optString("title");
                    String videoUrl = obj.optString("video_url");
                    List<Integer> numList = new ArrayList<>();
                    if (obj.has("list")) {
                        JSONArray array = obj.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            for (int j = 0; j < array.length(); j++) {
                                numList.add(array.optInt(j));
                            }
                        }
                    }
                    MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
                    info.questionType = -1;
                    info.sectionName = title;
                    info.videoUrl = videoUrl;
                    info.shortQuestion = authorImage;

                    // The -4 row is built for every model but added only where media_type is
                    // missing or non-zero.
                    MultiHomeworkDetailInfo voiceInfo = new MultiHomeworkDetailInfo();
                    voiceInfo.questionType = -4;
                    voiceInfo.sectionName = title;
                    voiceInfo.question = obj.toString();
                    voiceInfo.shortQuestion = authorImage;
                    if (numList.size() != 0) {
                        int innerRightNum = 0;
                        List<MultiHomeworkDetailInfo> innerInfo = new ArrayList<>();
                        for (int k = 0; k < numList.size(); k++) {
                            MultiHomeworkDetailInfo linkQuestion = findByQuestionNo(numList.get(k), list);
                            if (linkQuestion != null) {
                                linkQuestion.index = index;
                                linkQuestion.sectionName = title;
                                if (linkQuestion.isRight) {
                                    innerRightNum++;
                                }
                                innerInfo.add(linkQuestion);
                                index++;
                            }
                        }

                        // Rows are added only when at least one listed number matched, in the
                        // order header, optional -4 row, questions.
                        if (innerInfo.size() > 0) {
                            detailInfos.add(info);
                            // has is checked separately because optInt also returns 0 for a
                            // missing key. Without that check, a model lacking media_type would
                            // lose its -4 row.
                            if(!obj.has("media_type") || obj.optInt("media_type") != 0) {
                                detailInfos.add(voiceInfo);
                            }
                            detailInfos.addAll(innerInfo);
                        }

                        info.questionNum = numList.size();
                        info.rightNum = innerRightNum;
                    }else{
                        // A model with no numbers still shows its header and -4 row, unless
                        // media_type is exactly 0; in that case it adds nothing.
                        if(!obj.has("media_type") || obj.optInt("media_type") != 0) {
                            detailInfos.add(info);
                            detailInfos.add(voiceInfo);
                        }
                        info.questionNum = 0;
                        info.rightNum = 0;
                    }
                }
            }
        }
    }


    /**
     * Linear search that returns the first row with the given questionNo, or null when there is
     * none or the list is null. With duplicate questionNo values only the first is found. A number
     * listed twice returns the same object, which the callers then append twice with the later
     * index.
     */
    private MultiHomeworkDetailInfo findByQuestionNo(int n, List<MultiHomeworkDetailInfo> ms) {
        if (ms != null) {
            for (int i = 0; i < ms.size(); i++) {
                if (n == ms.get(i).questionNo) {
                    return ms.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 解析课程分节
     */
    protected void parseCourseSection(JSONObject questionJSON) {
        // An entry without questionList adds nothing and leaves questionCount unchanged.
        if (!questionJSON.has("questionList")) {
            return;
        }

        JSONArray questionList = questionJSON.optJSONArray("questionList");
        if (questionList == null || questionList.length() <= 0) return;

        for (int i = 0; i < questionList.length(); i++) {
            // Each element is a section with its own nested questionList; a section with no
            // questions is skipped and gets no header.
            JSONObject questionSection = questionList.optJSONObject(i);

            JSONArray questions = questionSection.optJSONArray("questionList");
            if (questions == null || questions.length() <= 0) continue;

            // questionType -1 marks the section header that precedes its question rows.
            MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
            info.questionType = -1;
            info.sectionName = questionSection.optString("sectionName");
            info.sectionId = questionSection.optString("sectionId");
            info.rightNum = questionSection.optInt("rightNum");

            // 计算 info.questionNum ，注意，如果 questionType 为 115 且没有 subQuestions，需要减一
            info.questionNum = countSubQuestions(questions);

            // The course name goes only on the header of element 0. If that element was skipped
            // for having no questions, no header carries the name.
            if (i == 0) {
                info.courseSectionName = questionJSON.optString("courseSectionName");
            }
            detailInfos.add(info);

            for (int j = 0; j < questions.length(); j++) {
                // The section id is passed in the sectionName parameter, and parseTypedQuestion
                // stores it in sectionId; j is the local position.
                parseTypedQuestion(questions.optJSONObject(j), questionSection.optString("sectionId"), j);
            }
            // Advanced only after the loop, so every row in this section used the same base and
            // the next section continues after it. Only top-level entries are counted, not their
            // children.
            questionCount += questions.length();
        }
    }

    /**
     * 计算子题目数
     */
    private int countSubQuestions(JSONArray questions) {
        // Sums, per entry, the lengths of readQuestions, stepQuestionList and subQuestions. All
        // three arrays are added, so an entry with 3 readQuestions and 2 stepQuestionList items
        // counts 5.
        int count = 0;

        for (int j = 0; j < questions.length(); j++) {
            int c = 0;
            JSONArray readQuestions = questions.optJSONObject(j).optJSONArray("readQuestions");
            if (readQuestions != null) {
                c += readQuestions.length();
            }

            JSONArray stepQuestions = questions.optJSONObject(j).optJSONArray("stepQuestionList");
            if (stepQuestions != null) {
                c += stepQuestions.length();
            }

            JSONArray subQuestions = questions.optJSONObject(j).optJSONArray("subQuestions");
            if (subQuestions != null) {
                c += subQuestions.length();
            }

            if ((readQuestions == null || readQuestions.length() == 0)
                    && (stepQuestions == null || stepQuestions.length() == 0)
                    && (subQuestions == null || subQuestions.length() == 0)) {
                // An entry with none of the three child arrays stands for one row of its own, so
                // it counts 1.
                c++;
            }

            // A type 115 item is not listed itself (see parseTypedQuestion), so one is taken off.
            // A 115 item with 4 subQuestions counts 4, and one with no children counts 0.
            if (115 == questions.optJSONObject(j).optInt("questionType")
                    && (subQuestions == null || subQuestions.length() == 0)) {
                c--;
            }
            count += c;
        }
        return count;
    }

    /**
     * 解析Section
     */
    protected void parseSection(JSONObject questionJSON) {
        // A section without a questionList, or with an empty one, adds no header and leaves
        // questionCount unchanged.
        if (!questionJSON.has("questionList")) {
            return;
        }

        JSONArray questionList = questionJSON.optJSONArray("questionList");
        if (questionList == null || questionList.length() <= 0)
            return;

        MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
        // 标题行显示 typeName 和 rightCount / totalCount
        info.typeName = info.sectionName = questionJSON.optString("sectionName");
        // A section named 阅读练习 is not given the -1 header marker and keeps a new row's default
        // questionType.
        if (!TextUtils.equals("阅读练习", info.sectionName)) {
            info.questionType = -1;
        }
        // rightCount and totalCount mirror rightNum and questionNum. totalCount counts top-level
        // questions only, not their sub-questions.
        info.rightCount = info.rightNum = questionJSON.optInt("rightNum");
        info.totalCount = info.questionNum = questionList.length();
        detailInfos.add(info);

        for (int i = 0; i < questionList.length(); i++) {
            // Rows get index questionCount plus i, which is why questionCount is advanced only
            // after this loop.
            parseSectionQuestion(questionList.optJSONObject(i), questionJSON.optString("sectionName"), i);
        }
        questionCount += questionList.length();
    }

    /**
     * Builds one row from a question object and returns it, appending it and its children to
     * detailInfos in an order that depends on which child arrays exist. Its index is questionCount
     * plus the given position, and the sectionName argument is stored in sectionId.
     */
    protected MultiHomeworkDetailInfo parseQuestion(JSONObject questionJSON, String sectionName, int index) {
        MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
        info.index = questionCount + index;
        info.questionId = questionJSON.optString("questionId");
        info.questionType = questionJSON.optInt("questionType", -1);
        info.sectionId = sectionName;
        info.question = questionJSON.optString("question");
        info.shortQuestion = questionJSON.optString("shortQuestion");
        info.rightAnswer = questionJSON.optString("rightAnswer");
        info.answer = questionJSON.optString("answer");
        // redoAnswer falls back to answer, so when no redo was made the parsed redo answer matches
        // the parsed answer.
        info.redoAnswer = questionJSON.optString("redoAnswer");
        if (TextUtils.isEmpty(info.redoAnswer)) {
            info.redoAnswer = questionJSON.optString("answer");
        }
        // Only the exact string Y counts as right; any other value, including a missing one, is
        // false.
        info.isRight = TextUtils.equals(questionJSON.optString("isRight"), "Y");
        info.score = questionJSON.optInt("score");
        info.redoTimes = questionJSON.optInt("redoTimes");
        // buildColorNote is tried first, and when it yields an empty result the raw colorNote text
        // is used as it is.
        info.colorNote = MultiHomeworkDetailInfo.buildColorNote(questionJSON.optString("colorNote"), info.shortQuestion);
        if (TextUtils.isEmpty(info.colorNote)) {
            info.colorNote = questionJSON.optString("colorNote");
        }
        info.appraise = questionJSON.optString("appraise");
        if (questionJSON.has("spellScore")) {
            try {
                // spellScore is read through optString and then reparsed, so it works whether the
                // field holds a JSON array or its text form. A malformed value is only printed and
                // leaves spellScores unset.
                JSONArray items = new JSONArray(questionJSON.optString("spellScore"));
                if (items != null && items.length() > 0) {
                    info.spellScores = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        info.spellScores.add(new KeyValuePair(item.optString("char"), item.optString("score")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // choiceItems is always a list, and it is empty when questionItem is missing.
        info.choiceItems = new ArrayList<ChoiceItem>();
        JSONArray choices = questionJSON.optJSONArray("questionItem");
        if (choices != null && choices.length() > 0) {
            for (int i = 0; i < choices.length(); i++) {
                ChoiceItem item = new ChoiceItem();
                item.itemCode = choices.optJSONObject(i).optString("itemCode");
                item.content = choices.optJSONObject(i).optString("questionItem");
                info.choiceItems.add(item);
            }
        }
        info.parsedRightAnswer = info.parseAnswer(info.rightAnswer);
        info.parsedAnswer = info.parseAnswer(info.answer);
        info.parsedRedoAnswer = info.parseAnswer(info.redoAnswer);

        // Types 17 and 30 also get reading data built from the same JSON object.
        if (info.questionType == 17 || info.questionType == 30) {
            info.readingInfo = new OnlineReadingHomeworkInfo(questionJSON);
        }

        if (questionJSON.has("subQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("subQuestions");
            if (subQuestions != null && subQuestions.length() > 0) {
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    // Sub-questions recurse with index plus i, so child 0 shares its parent's
                    // index. Each child appends itself to detailInfos before the parent does.
                    subInfo = parseQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    info.subInfos.add(subInfo);
                }
            }
        }
        if (questionJSON.has("readQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("readQuestions");
            if (subQuestions != null && subQuestions.length() > 0) {
                // A non-empty readQuestions array leaves subInfos as a new empty list; these
                // children go straight into detailInfos instead.
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    subInfo = parseReadingQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    detailInfos.add(subInfo);
                }
            }
        }
        if (questionJSON.has("stepQuestionList")) {
            JSONArray subQuestions = questionJSON.optJSONArray("stepQuestionList");
            if (subQuestions != null && subQuestions.length() > 0) {
                // The same applies to stepQuestionList, which is checked after readQuestions, so
                // its children follow any reading children in detailInfos.
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    subInfo = parseReadingQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    detailInfos.add(subInfo);
                }
            }
        }

        // 有 stepQuestionList 或 readQuestions 时，父题目不单独加入列表
        if (!questionJSON.has("stepQuestionList") && !questionJSON.has("readQuestions")) {
            // With neither key present, the parent lands after its subQuestions children: a parent
            // with two sub-questions yields child 0, child 1, then the parent.
            detailInfos.add(info);
        }

        return info;
    }


    /**
     * Builds a row for one question of a course section. Types 13, 43, 36 and 44 become reading
     * rows of type -2 with a section-local index, a title and a readingTag. Every other type keeps
     * its own type and gets questionCount plus the position.
     */
    protected MultiHomeworkDetailInfo parseTypedQuestion(JSONObject questionJSON, String sectionName, int index) {
        MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
        info.index = questionCount + index;

        info.questionId = questionJSON.optString("questionId");

        int type = questionJSON.optInt("questionType", -1);
        if (type != 13 && type != 43 && type != 36 && type != 44) {
            info.questionType = type;
        } else {
            // This index omits questionCount, and assignQuestionIndexes skips -2 rows, so this
            // local value is the final one.
            info.index = index;
            info.questionType = -2;
            // readingTag is preferred over tag, and either defaults to 1; type 43 then forces 4
            // regardless.
            if (questionJSON.has("readingTag")) {
                info.readingTag = questionJSON.optInt("readingTag", 1);
            } else {
                info.readingTag = questionJSON.optInt("tag", 1);
            }
            info.title = questionJSON.optString("title");
            if (type == 43) {
                info.readingTag = 4;
            }
        }

        info.sectionId = sectionName;
        info.question = questionJSON.optString("question");
        info.shortQuestion = questionJSON.optString("shortQuestion");
        info.rightAnswer = questionJSON.optString("rightAnswer");
        info.answer = questionJSON.optString("answer");
        info.redoAnswer = questionJSON.optString("redoAnswer");
        if (TextUtils.isEmpty(info.redoAnswer)) {
            info.redoAnswer = questionJSON.optString("answer");
        }
        info.isRight = TextUtils.equals(questionJSON.optString("isRight"), "Y");
        info.score = questionJSON.optInt("score");
        info.redoTimes = questionJSON.optInt("redoTimes");
        info.colorNote = MultiHomeworkDetailInfo.buildColorNote(questionJSON.optString("colorNote"), info.shortQuestion);
        if (TextUtils.isEmpty(info.colorNote)) {
            info.colorNote = questionJSON.optString("colorNote");
        }
        info.appraise = questionJSON.optString("appraise");
        if (questionJSON.has("spellScore")) {
            try {
                JSONArray items = new JSONArray(questionJSON.optString("spellScore"));
                if (items != null && items.length() > 0) {
                    info.spellScores = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        info.spellScores.add(new KeyValuePair(item.optString("char"), item.optString("score")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        info.choiceItems = new ArrayList<ChoiceItem>();
        JSONArray choices = questionJSON.optJSONArray("questionItem");
        if (choices != null && choices.length() > 0) {
            for (int i = 0; i < choices.length(); i++) {
                ChoiceItem item = new ChoiceItem();
                item.itemCode = choices.optJSONObject(i).optString("itemCode");
                item.content = choices.optJSONObject(i).optString("questionItem");
                info.choiceItems.add(item);
            }
        }
        info.parsedRightAnswer = info.parseAnswer(info.rightAnswer);
        info.parsedAnswer = info.parseAnswer(info.answer);
        info.parsedRedoAnswer = info.parseAnswer(info.redoAnswer);

        if (info.questionType == 17 || info.questionType == 30) {
            info.readingInfo = new OnlineReadingHomeworkInfo(questionJSON);
        }

        // A type 115 row is not listed itself, which matches the one taken off in
        // countSubQuestions; its children are still handled below. Unlike parseQuestion, every
        // other row is appended before its children.
        if (info.questionType != 115) {
            detailInfos.add(info);
        }

        if (questionJSON.has("subQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("subQuestions");
            if (subQuestions != null && subQuestions.length() > 0) {
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    subInfo = parseQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    // Children are parsed by parseQuestion, which appends them to detailInfos, and
                    // each keeps a link back to this row in parent.
                    subInfo.parent = info;
                    info.subInfos.add(subInfo);
                }
            }
        }
        if (questionJSON.has("readQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("readQuestions");
            if (subQuestions != null && subQuestions.length() > 0) {
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    // Reading children go through parseReadingQuestion, which does not append, so
                    // they are added here after the parent row; step children below are handled
                    // the same way.
                    subInfo = parseReadingQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    detailInfos.add(subInfo);
                }
            }
        }
        if (questionJSON.has("stepQuestionList")) {
            JSONArray subQuestions = questionJSON.optJSONArray("stepQuestionList");
            if (subQuestions != null && subQuestions.length() > 0) {
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    subInfo = parseReadingQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    detailInfos.add(subInfo);
                }
            }
        }
        return info;
    }

    /**
     * Builds a reading or step child without appending it; the caller appends it. Its own children
     * are parsed by parseQuestion, which does append them, so they reach detailInfos before this
     * row does.
     */
    private MultiHomeworkDetailInfo parseReadingQuestion(JSONObject questionJSON, String sectionName, int index) {
        MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
        info.index = questionCount + index;

        info.questionId = questionJSON.optString("questionId");
        info.questionType = questionJSON.optInt("questionType", -1);
        info.sectionId = sectionName;
        info.question = questionJSON.optString("question");
        info.shortQuestion = questionJSON.optString("shortQuestion");
        info.rightAnswer = questionJSON.optString("rightAnswer");
        info.answer = questionJSON.optString("answer");
        info.redoAnswer = questionJSON.optString("redoAnswer");
        if (TextUtils.isEmpty(info.redoAnswer)) {
            info.redoAnswer = questionJSON.optString("answer");
        }
        info.isRight = TextUtils.equals(questionJSON.optString("isRight"), "Y");
        info.score = questionJSON.optInt("score");
        info.redoTimes = questionJSON.optInt("redoTimes");
        info.colorNote = MultiHomeworkDetailInfo.buildColorNote(questionJSON.optString("colorNote"), info.shortQuestion);
        if (TextUtils.isEmpty(info.colorNote)) {
            info.colorNote = questionJSON.optString("colorNote");
        }
        info.appraise = questionJSON.optString("appraise");
        if (questionJSON.has("spellScore")) {
            try {
                JSONArray items = new JSONArray(questionJSON.optString("spellScore"));
                if (items != null && items.length() > 0) {
                    info.spellScores = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        info.spellScores.add(new KeyValuePair(item.optString("char"), item.optString("score")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        info.choiceItems = new ArrayList<ChoiceItem>();
        JSONArray choices = questionJSON.optJSONArray("questionItem");
        if (choices != null && choices.length() > 0) {
            for (int i = 0; i < choices.length(); i++) {
                ChoiceItem item = new ChoiceItem();
                item.itemCode = choices.optJSONObject(i).optString("itemCode");
                item.content = choices.optJSONObject(i).optString("questionItem");
                info.choiceItems.add(item);
            }
        }
        info.parsedRightAnswer = info.parseAnswer(info.rightAnswer);
        info.parsedAnswer = info.parseAnswer(info.answer);
        info.parsedRedoAnswer = info.parseAnswer(info.redoAnswer);

        if (info.questionType == 17 || info.questionType == 30) {
            info.readingInfo = new OnlineReadingHomeworkInfo(questionJSON);
        }

        if (questionJSON.has("subQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("subQuestions");
            if (subQuestions != null && subQuestions.length() > 0) {
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    subInfo = parseQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    info.subInfos.add(subInfo);
                }
            }
        }
        // readQuestions and stepQuestionList are exclusive here: when both exist only
        // readQuestions is used. Either one replaces a subInfos list built from subQuestions.
        if (questionJSON.has("readQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("readQuestions");
            if (subQuestions != null && subQuestions.length() > 0) {
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    subInfo = parseQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    info.subInfos.add(subInfo);
                }
            }
        } else if (questionJSON.has("stepQuestionList")) {
            JSONArray subQuestions = questionJSON.optJSONArray("stepQuestionList");
            if (subQuestions != null && subQuestions.length() > 0) {
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    subInfo = parseQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    info.subInfos.add(subInfo);
                }
            }
        }

        return info;
    }

    /**
     * 解析题目
     */
    protected MultiHomeworkDetailInfo parseSectionQuestion(JSONObject questionJSON, String sectionName, int index) {
        // index and questionIndex start equal. index may later be rewritten by
        // assignQuestionIndexes or by the models layouts, while questionIndex keeps the parse-time
        // value.
        MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
        info.index = info.questionIndex = questionCount + index;
        // The models layouts match this questionNo against the numbers in each model's list.
        info.questionNo = questionJSON.optInt("questionNo");
        info.questionId = questionJSON.optString("questionId");
        info.questionType = questionJSON.optInt("questionType", -1);
        info.displayType = questionJSON.optInt("displayType", -1);
        info.sectionName = sectionName;
        info.question = questionJSON.optString("question");
        info.shortQuestion = questionJSON.optString("shortQuestion");
        info.rightAnswer = questionJSON.optString("rightAnswer");
        info.answer = questionJSON.optString("answer");
        info.redoAnswer = questionJSON.optString("redoAnswer");
        if (TextUtils.isEmpty(info.redoAnswer)) {
            info.redoAnswer = questionJSON.optString("answer");
        }
        info.isRight = TextUtils.equals(questionJSON.optString("isRight"), "Y");
        // score2 keeps the original score; for type 49, score is replaced further down but score2
        // is not.
        info.score = info.score2 = questionJSON.optInt("score");
        info.redoTimes = questionJSON.optInt("redoTimes");
        info.colorNote = MultiHomeworkDetailInfo.buildColorNote(questionJSON.optString("colorNote"), info.shortQuestion);
        if (TextUtils.isEmpty(info.colorNote)) {
            info.colorNote = questionJSON.optString("colorNote");
        }
        info.appraise = questionJSON.optString("appraise");
        // 课文点读的页 (查看课文)
        info.pageJson = questionJSON.optString("pageJson");
        // 认读拼音的题自成一页 (查看拼音按它找页)
        if (info.questionType == 116) {
            info.parentInfo = info;
        }

        if (questionJSON.has("spellScore")) {
            try {
                JSONArray items = new JSONArray(questionJSON.optString("spellScore"));
                if (items != null && items.length() > 0) {
                    info.spellScores = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        info.spellScores.add(new KeyValuePair(item.optString("char"), item.optString("score")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 分步题目数据，按 JSON 字符串保存
        JSONArray steps = questionJSON.optJSONArray("stepQuestionList");
        if (steps != null && steps.length() > 0) {
            info.stepQuestions = new ArrayList<>();
            for (int i = 0; i < steps.length(); i++) {
                // Each step is stored as its JSON text, and steps whose text is empty are left
                // out.
                String stepStr = (steps.optJSONObject(i).toString());
                if (!TextUtils.isEmpty(stepStr)) {
                    info.stepQuestions.add(stepStr);
                }
            }
        }

        info.choiceItems = new ArrayList<>();
        JSONArray choices = questionJSON.optJSONArray("questionItem");
        if (choices != null && choices.length() > 0) {
            for (int i = 0; i < choices.length(); i++) {
                ChoiceItem item = new ChoiceItem();
                item.itemCode = choices.optJSONObject(i).optString("itemCode");
                item.content = choices.optJSONObject(i).optString("questionItem");
                info.choiceItems.add(item);
            }
        }
        info.parsedRightAnswer = info.parseAnswer(info.rightAnswer);
        info.parsedAnswer = info.parseAnswer(info.answer);
        info.parsedRedoAnswer = info.parseAnswer(info.redoAnswer);

        if (info.questionType == 17 || info.questionType == 30) {
            info.readingInfo = new OnlineReadingHomeworkInfo(questionJSON);
        }

        if (questionJSON.has("subQuestions")) {
            JSONArray subQuestions = questionJSON.optJSONArray("subQuestions");
            if (subQuestions != null && subQuestions.length() > 0) {
                info.subInfos = new ArrayList<>();
                MultiHomeworkDetailInfo subInfo;
                for (int i = 0; i < subQuestions.length(); i++) {
                    // Children recurse with the same section name and index plus i, and each
                    // appends itself to detailInfos before this parent.
                    subInfo = parseSectionQuestion(subQuestions.optJSONObject(i), sectionName, index + i);
                    info.subInfos.add(subInfo);
                }
            }
        }

        // 题干和答案交给题目视图读的字段
        info.fillViewFields();
        // The row is appended after its sub-question rows, so a parent with two children yields
        // child 0, child 1, then the parent.
        detailInfos.add(info);

        // For type 49 the answer field holds a JSON object whose audioUrl, appraise, colorNote and
        // audioScore replace the values set above. This happens after fillViewFields and after the
        // row is appended, on the same object. If answer is not a JSON object, the exception is
        // printed and the earlier values stay.
        if (info.questionType == 49) {
            try {
                JSONObject dialog = new JSONObject(questionJSON.optString("answer"));
                info.redoAnswer = dialog.optString("audioUrl");
                info.appraise = dialog.optString("appraise");
                info.colorNote = MultiHomeworkDetailInfo.buildColorNote(dialog.optString("colorNote"), info.shortQuestion);
                info.score = dialog.optInt("audioScore");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Counts rows without a questionId, such as headers, that come before the first row with this
     * id. For header, q1, q2, header, q3, the id of q3 gives 2. An empty id gives 0, and an id
     * that is not present gives the total number of id-less rows.
     */
    public int countBeforeQuestionId(String questionId) {
        if (TextUtils.isEmpty(questionId)) {
            return 0;
        }

        int c = 0;
        for (MultiHomeworkDetailInfo i : detailInfos) {
            if (TextUtils.isEmpty(i.questionId)) {
                c++;
            }
            if (!TextUtils.isEmpty(i.questionId) && TextUtils.equals(i.questionId, questionId)) {
                return c;
            }
        }
        return c;
    }

    /**
     * Same count keyed by section name, but the matching row is itself counted when it has no
     * questionId. For header A, q1, header B, q2, the name B gives 2. Question rows from
     * parseSectionQuestion carry the section name too, so they can also match.
     */
    public int countBeforeSectionName(String sectionName) {
        if (TextUtils.isEmpty(sectionName)) {
            return 0;
        }

        int c = 0;
        for (MultiHomeworkDetailInfo i : detailInfos) {
            if (TextUtils.isEmpty(i.questionId)) {
                c++;
            }
            if (!TextUtils.isEmpty(i.sectionName) && TextUtils.equals(i.sectionName, sectionName)) {
                return c;
            }
        }

        return c;
    }

    /**
     * Same count keyed by sectionId. In the course-section layout the header precedes its
     * questions and carries the same id, so the header is the row matched and is counted itself.
     */
    public int countBeforeSectionId(String sectionId) {
        if (TextUtils.isEmpty(sectionId)) {
            return 0;
        }

        int c = 0;
        for (MultiHomeworkDetailInfo i : detailInfos) {
            if (TextUtils.isEmpty(i.questionId)) {
                c++;
            }
            if (!TextUtils.isEmpty(i.sectionId) && TextUtils.equals(i.sectionId, sectionId)) {
                return c;
            }
        }

        return c;
    }
}

/*
 * Parses an English homework detail answer into the inherited questionNavi and questions lists.
 * The navigator is flattened, with each EnQuestionItem followed directly by its subQuestions.
 * addSectionQuestions routes each group in "questionList": a group that carries questionType goes
 * to addPackQuestion; any other group goes to addCompactModelQuestions, which either parses the
 * group as one section for the codes 3005 and 3006 or walks its child groups through
 * parseSectionQuestions. On every path, only the first question of a group carries the group's
 * heading and question count, and the questions after it get empty or unset values.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnglishHWDetailQuestionList extends HomeworkDetailQuestionList implements Serializable {

    /**
     * super.parse reads the answer's code (and the fields of its own shape, which an English answer
     * does not send). Results are appended to the inherited questionNavi and questions lists.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        // 应答的 code (成功与否) 由 BaseObject 读
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj == null) {
                return;
            }
            // homeworkId is set only when "data" is present, so a missing "data" leaves it at its
            // earlier value.
            this.homeworkId = dataObj.optString("homeworkId");
            // 目录
            if (dataObj.has("questionNavigator")) {
                JSONArray navigatorArray = dataObj.optJSONArray("questionNavigator");
                if (navigatorArray != null && navigatorArray.length() > 0) {
                    for (int i = 0; i < navigatorArray.length(); i++) {
                        QuestionSectionItem.EnQuestionItem item = new QuestionSectionItem.EnQuestionItem(navigatorArray.optJSONObject(i));
                        questionNavi.add(item);
                        if (item.subQuestions != null && !item.subQuestions.isEmpty()) {
                            // Sub-items are appended right after their parent. For a navigator
                            // [A(a1, a2), B] the list becomes A, a1, a2, B.
                            questionNavi.addAll(item.subQuestions);
                        }
                    }
                }
            }
            // 试题列表
            if (dataObj.has("questionList")) {
                JSONArray questionListArray = dataObj.optJSONArray("questionList");
                if (questionListArray != null && questionListArray.length() > 0) {
                    for (int index = 0; index < questionListArray.length(); index++) {
                        JSONObject questionGroup = questionListArray.optJSONObject(index);
                        // Groups that are not objects, or that have no "list" key, are skipped
                        // before routing.
                        if (questionGroup == null) continue;
                        if (!questionGroup.has("list")) continue;
                        addSectionQuestions(questionGroup);
                    }
                }
            }
        }
    }

    /**
     * 有三四五级题组的情况下:
     * 第三级不为空, 每个大题显示:
     * 1. 三级标题, 大题数量
     * <p>
     * 四级, 五级, 试题 组成题组
     * <p>
     * <p>
     * 第三级为空, 每个大题显示:
     * 二级标题, 大题数量
     * <p>
     * 四级,五级, 试题 组成题组
     * <p>
     * <p>
     * 没有下级题组, 第二季题组对象直接包含 questionType:
     * 显示二级标题, questionType.
     */
    private void addSectionQuestions(JSONObject sectionGroup) {
        // The route depends on whether the key questionType is present, not on its value.
        if (sectionGroup.has("questionType")) {
            addPackQuestion(sectionGroup);
        } else {
            addCompactModelQuestions(sectionGroup);
        }
    }

    private void addPackQuestion(JSONObject sectionObj) {
        EnglishQuestionSectionItem sectionItem = new EnglishQuestionSectionItem();
        String knowledge = sectionObj.optString("knowledge");
        String questionType = sectionObj.optString("questionType");
        JSONArray questionsArray = sectionObj.optJSONArray("list");
        if (questionsArray != null && questionsArray.length() > 0) {
            for (int index = 0; index < questionsArray.length(); index++) {
                JSONObject questionObj = questionsArray.optJSONObject(index);
                EnglishQuestion question = new EnglishQuestion(questionObj);
                // Only index 0 gets the knowledge text, a title from Utils.getTypeNameWithMode in
                // mode "2", and the group size; later questions get "", "" and 0. A group of 3
                // questions therefore yields counts of 3, 0 and 0.
                question.knowledge = index == 0 ? knowledge : "";
                question.title = index == 0 ? Utils.getTypeNameWithMode(questionType, "2") : "";
                question.subQuestionCount2 = index == 0 ? questionsArray.length() : 0;
                questions.add(question);
            }
        }
    }

    private void addCompactModelQuestions(JSONObject sectionObj) {
        String questionType = sectionObj.optString("questionType");
        // 第三层记录的是题型的type
        if (!TextUtils.isEmpty(questionType) && (TextUtils.equals("3005", questionType) || TextUtils.equals("3006", questionType))) {
            boolean result = TextUtils.equals("3005", questionType) ?
                    true : false;
            parseSectionQuestions(sectionObj, result ? "在线听写" : "纸质听写");
        } else {
            JSONArray childGroupsArray = sectionObj.optJSONArray("list");
            if (childGroupsArray != null && childGroupsArray.length() > 0) {
                // A non-empty thirdLevelCourseSectionName heads the first child group; otherwise
                // the group's courseSectionName does. The heading is tied to array position 0, so
                // if child 0 is skipped for being null or having no "list", none of the child
                // groups gets it.
                if (!TextUtils.isEmpty(sectionObj.optString("thirdLevelCourseSectionName"))) {
                    for (int index = 0; index < childGroupsArray.length(); index++) {
                        JSONObject questionGroup = childGroupsArray.optJSONObject(index);
                        if (questionGroup == null) continue;
                        if (!questionGroup.has("list")) continue;
                        parseSectionQuestions(questionGroup, index == 0 ?
                                sectionObj.optString("thirdLevelCourseSectionName") : "");
                    }
                } else {
                    for (int index = 0; index < childGroupsArray.length(); index++) {
                        JSONObject questionGroup = childGroupsArray.optJSONObject(index);
                        if (questionGroup == null) continue;
                        if (!questionGroup.has("list")) continue;
                        parseSectionQuestions(questionGroup, index == 0 ?
                                sectionObj.optString("courseSectionName") : "");
                    }
                }
            }
        }
    }

    /**
     * Turns one group's "list" into a run of questions. The first question carries sectionTitle as
     * its knowledge, the group's fourthLevelCourseSectionName as its title, and the run length as
     * subQuestionCount2. Later questions get empty knowledge, and their title and count are left
     * unset.
     */
    private void parseSectionQuestions(JSONObject sectionObj, String sectionTitle) {
        JSONArray questionsArray = sectionObj.optJSONArray("list");
        if (questionsArray != null && questionsArray.length() > 0) {
            for (int index = 0; index < questionsArray.length(); index++) {
                JSONObject questionObj = questionsArray.optJSONObject(index);
                EnglishQuestion question = new EnglishQuestion(questionObj);
                question.knowledge = index == 0 ? sectionTitle : "";
                // 第四层记录的是题组的名称
                if (index == 0) {
                    question.title = sectionObj.optString("fourthLevelCourseSectionName");
                    question.subQuestionCount2 = questionsArray.length();
                }
                questions.add(question);
            }
        }
    }

    /**
     * Uses the same field mapping as EnglishExamQuestion, but adds unitName and step questions and
     * does not fill score, paperNo, modelIndex or rootQuestion.
     */
    public class EnglishQuestion extends OnlineHomeworkDetail.Question implements Serializable {
        public String unitName;


        public String knowledge;

        public EnglishQuestion(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            questionId = jsonObject.optString("questionId");
            question = jsonObject.optString("question");
            questionType = jsonObject.optInt("questionType");
            selectedIndex = jsonObject.optInt("rate");
            rateColor = jsonObject.optString("rateColor");
            questionScore = jsonObject.optString("questionScore");

            pageIndex = jsonObject.optInt("questionNo");
            tag = jsonObject.optInt("tag");
            // Types 17 and 30 are handed to OnlineReadingHomeworkInfo, and none of the choice,
            // step or answer fields below are filled for them.
            if (questionType == 17 || questionType == 30) {
                readingHomework = new OnlineReadingHomeworkInfo(jsonObject);
            } else {
                questionContent = jsonObject.optString("rightAnswer");
                questionTip = jsonObject.optString("shortQuestion");
                unitName = jsonObject.optString("unitName");
                //分步试题逐条以 JSON 字符串保存
                JSONArray stepQuestions = jsonObject.optJSONArray("stepQuestionList");
                // Each step is stored as its JSON text in blankAnswers. blankAnswers stays unset
                // when the array is missing or empty.
                if (stepQuestions != null && stepQuestions.length() > 0) {
                    blankAnswers = new ArrayList<>();
                    for (int j = 0; j < stepQuestions.length(); j++) {
                        String answers = stepQuestions.optJSONObject(j).toString();
                        if (!TextUtils.isEmpty(answers)) {
                            blankAnswers.add(answers);
                        }
                    }
                }

                choiceItems = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("questionItem");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            ChoiceItem item = new ChoiceItem();
                            item.label = jsonArray.optJSONObject(i).optString("itemCode");
                            // A non-object option makes optJSONObject return null; the exception
                            // is caught, so only that option is skipped.
                            item.content = jsonArray.optJSONObject(i).optString("questionItem");
                            choiceItems.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 选择题视图读题干 content、答案 rightAnswer/rightAnswerJson、选项 choiceList, 如 Question.parseChoiceItems 所填
                content = questionContent = question;
                rightAnswerJson = rightAnswer = jsonObject.optString("rightAnswer");
                choiceList = choiceItems;
            }
        }

    }

}

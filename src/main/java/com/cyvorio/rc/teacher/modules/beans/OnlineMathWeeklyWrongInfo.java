/*
 * Flattens a weekly wrong-question response into one list of section headers and questions, and
 * records where each section header sits. parse hands the "data" array to parseSections, which
 * appends a header with questionType -1 for each section, followed by that section's questions.
 * Questions are numbered by a counter that runs across all sections. Questions of certain types
 * also get extra beans built from the same JSON element. details, sectionIndexMap and the counter
 * are only appended to or increased, so a second parse on the same object appends to them and
 * continues the numbering.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMathWeeklyWrongInfo extends BaseObject {

    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> details = new ArrayList<>();

    /**
     * Maps courseSectionId to the position of that section's header in details. Example: section A
     * with 3 questions and section B with 2 give A→0 and B→4. A repeated id keeps the position of
     * the later header.
     */
    public HashMap<String, Integer> sectionIndexMap = new HashMap<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            parseSections(array);
        }
    }

    /**
     * The running question number shared by all sections. It is never reset.
     */
    private int questionIndex;
    private void parseSections(JSONArray sections) {
        if (sections != null && sections.length() > 0) {
            for (int i = 0;i < sections.length();i ++) {
                JSONObject object = sections.optJSONObject(i);
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo section = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                section.questionType = -1;
                section.sectionName = object.optString("sectionName");
                section.courseSectionId = object.optString("courseSectionId");
                // Recorded before the add, so the stored value equals the header's own index.
                sectionIndexMap.put(section.courseSectionId, details.size());
                details.add(section);
                // A section without "questionList" still contributes its header.
                if (object.has("questionList")) {
                    JSONArray exampleArray = object.optJSONArray("questionList");
                    if (exampleArray != null && exampleArray.length() > 0) {
                        for (int j = 0;j < exampleArray.length();j ++) {
                            JSONObject example = exampleArray.optJSONObject(j);
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo question = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                            // Example: two sections with 3 and 2 questions number them 1 to 5. 错题列表显示的题号读 index
                            question.index = question.sequenceNumber = ++questionIndex;
                            question.sectionName = section.sectionName;
                            // True only when the value is 1.
                            question.focusOn = example.optInt("focusOn") == 1;
                            question.questionId = example.optString("questionId");
                            question.questionType = example.optInt("questionType", -1);
                            question.question = example.optString("question");
                            question.shortQuestion = example.optString("shortQuestion");
                            question.rightAnswer = example.optString("rightAnswer");
                            question.answer = example.optString("answer");
                            question.redoAnswer = example.optString("redoAnswer");
                            question.isRight = TextUtils.equals(example.optString("isRight"), "Y");
                            question.score = example.optInt("score");
                            question.redoTimes = example.optInt("redoTimes");
                            // 选择题的学生答案行只在作答过 (answerTimes > 0) 时显示
                            question.answerTimes = example.optInt("answerTimes");
                            question.choiceItems = new ArrayList<>();
                            JSONArray choiceItems = example.optJSONArray("questionItem");
                            if (choiceItems != null && choiceItems.length() > 0) {
                                for (int k = 0;k < choiceItems.length();k++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    choiceItem.itemCode = choiceItems.optJSONObject(k).optString("itemCode");
                                    choiceItem.itemText = choiceItems.optJSONObject(k).optString("questionItem");
                                    question.choiceItems.add(choiceItem);
                                }
                            }
                            question.rightAnswerParsed = question.parseAnswer(question.rightAnswer);
                            question.answerParsed = question.parseAnswer(question.answer);
                            question.redoAnswerParsed = question.parseAnswer(question.redoAnswer);
                            question.fillViewFields();
                            // Types 17 and 30 also get an OnlineReadingHomeworkInfo parsed from
                            // the whole question element.
                            if (question.questionType == 17 || question.questionType == 30) {
                                question.readingHomeworkInfo = new OnlineReadingHomeworkInfo(example);
                            }
                            question.questionPackId = example.optString("questionPackId");
                            question.questionPackType = example.optInt("questionPackType");
                            question.packName = example.optString("packName");
                            question.questionNum = example.optInt("questionNum");
                            // packBody stays null when the element has no "packBody" object.
                            JSONObject packBody = example.optJSONObject("packBody");
                            if (packBody != null) {
                                question.packBody = new PackBody(packBody);
                            }
                            // Type 10 also gets a ProblemSolvingBeans parsed from the question
                            // element.
                            if (question.questionType == 10) {
                                question.problemSolvingInfo = new ProblemSolvingBeans(example);
                            }
                            details.add(question);
                        }
                    }
                }
            }
        }
    }
}

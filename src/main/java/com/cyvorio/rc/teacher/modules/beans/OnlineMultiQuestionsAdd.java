/*
 * Parses the response that lists questions for adding. The subCategoryItemName strings go to
 * subCategoryNames, and each questionList entry becomes a MultiQuestionInfo whose fields combine
 * values from the shared data object with values from the entry itself. The sourceId given to the
 * constructor is copied into every question's subject. Both lists are only appended to, so parsing
 * twice on one instance adds the items again.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMultiQuestionsAdd extends BaseObject {
    public ArrayList<String> names = new ArrayList<>();

    public List<String> subCategoryNames = new ArrayList<>();
    public List<MultiQuestionInfo> questions = new ArrayList<>();
    private String sourceId;

    public OnlineMultiQuestionsAdd(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // Reads the "data" object; nothing more is parsed when it is absent.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray array = data.optJSONArray("subCategoryItemName");
        if (array != null && array.length() > 0) {
            for (int index = 0; index < array.length(); index++) {
                subCategoryNames.add(array.optString(index));
            }
        }

        array = data.optJSONArray("questionList");
        if (array != null && array.length() > 0) {
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.optJSONObject(index);
                MultiQuestionInfo multiQuestion = new MultiQuestionInfo();
                // The data-level values below are copied identically into every question.
                // categoryItemName goes to both contentId and stem, and courseSectionName goes to
                // both questionKey and imagePath.
                multiQuestion.contentId = data.optString("categoryItemName");
                multiQuestion.questionAnalysis = data.optString("courseSectionId");
                multiQuestion.questionKey = data.optString("courseSectionName");
                multiQuestion.contentName = data.optString("categoryId");
                multiQuestion.keyword = data.optString("categoryItemId");
                multiQuestion.stem = data.optString("categoryItemName");
                multiQuestion.courseSectionId = data.optString("sectionId");
                multiQuestion.extra = data.optString("sectionName");

                multiQuestion.bookName = object.optString("categoryId");
                multiQuestion.chapterName = object.optString("categoryItemId");
                multiQuestion.questionTypeName = object.optString("id");
                multiQuestion.questionId = object.optString("questionId");
                multiQuestion.addTime = object.optString("startTime");
                multiQuestion.editor = object.optString("questionCategoryItem");
                multiQuestion.reviewer = object.optString("questionShortCategoryItem");
                // examId is derived from the questionCategoryItem text just stored in editor.
                multiQuestion.examId = OnlineResultQuestion.classifyCategory(multiQuestion.editor);
                multiQuestion.question = object.optString("question");
                multiQuestion.questionTip = object.optString("shortQuestion");
                multiQuestion.questionType = object.optInt("questionType");
                multiQuestion.questionContent = object.optString("rightAnswer");
                multiQuestion.imagePath = data.optString("courseSectionName");

                JSONArray choiceArray = object.optJSONArray("questionItem");
                // choiceItems is replaced only when questionItem has entries; otherwise it keeps
                // whatever value MultiQuestionInfo starts with.
                if (choiceArray != null && choiceArray.length() > 0) {
                    multiQuestion.choiceItems = new ArrayList<>();
                    for (int i = 0; i < choiceArray.length(); i++) {
                        ChoiceItem choiceItem = new ChoiceItem();
                        choiceItem.label = choiceArray.optJSONObject(i).optString("itemCode");
                        choiceItem.content = choiceArray.optJSONObject(i).optString("questionItem");
                        multiQuestion.choiceItems.add(choiceItem);
                    }
                }

                // 题型为17或30且带有分步题目列表时，解析阅读信息
                if (object.has("stepQuestionList") && (multiQuestion.questionType == 17 || multiQuestion.questionType == 30)) {
                    // The whole entry object is passed, so the reading parser reads
                    // stepQuestionList and the other keys from it directly.
                    multiQuestion.reading = new OnlineReadingHomeworkInfo(object);
                }

                multiQuestion.subject = sourceId;
                questions.add(multiQuestion);
            }
        }
    }
}

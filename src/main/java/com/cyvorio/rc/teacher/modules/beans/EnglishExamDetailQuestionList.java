/*
 * Parses an exam question list: each object in the "data" array becomes an EnglishExamQuestion,
 * kept in array order. That constructor copies the shared fields onto the inherited
 * OnlineHomeworkDetail.Question. It then fills either a reading-homework model or the
 * choice-question fields, depending on the question type.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnglishExamDetailQuestionList extends BaseObject {
    public ArrayList<String> list = new ArrayList<>();

    public ArrayList<EnglishExamQuestion> questions = new ArrayList<>();

    /**
     * questions is never cleared, so repeated calls append. Entries in
     * "data" that are not objects are skipped silently.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    EnglishExamQuestion englishExamQuestion = new EnglishExamQuestion(object);
                    questions.add(englishExamQuestion);
                } catch (JSONException e) {
                }
            }
        }
    }

    public static class EnglishExamQuestion extends OnlineHomeworkDetail.Question implements Serializable {
        public boolean showIndex;

        public String paperNo;
        public boolean rootQuestion;

        public EnglishExamQuestion(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            questionId = jsonObject.optString("questionId");
            question = jsonObject.optString("question");
            questionType = jsonObject.optInt("questionType");
            // The "rate" value is stored in the inherited selectedIndex field.
            selectedIndex = jsonObject.optInt("rate");
            rateColor = jsonObject.optString("rateColor");
            questionScore = jsonObject.optString("questionScore");
            // questionScore is read twice, once as text and once as an int. A value of "2.5" gives
            // "2.5" and 2, because optInt parses it as a double and truncates; a non-numeric value
            // gives 0 for score.
            score = jsonObject.optInt("questionScore");
            pageIndex = jsonObject.optInt("questionNo");
            paperNo = jsonObject.optString("paperQuestionNo");
            tag = jsonObject.optInt("tag");
            int hasParent = jsonObject.optInt("hasParent");
            // rootQuestion is true when hasParent is 0, and a missing key also reads as 0.
            rootQuestion = hasParent == 0;
            // paperQuestionNo is likewise stored twice: as text in paperNo and as an int in
            // modelIndex.
            modelIndex = jsonObject.optInt("paperQuestionNo");
            // Types 17 and 30 pass the whole object to OnlineReadingHomeworkInfo and skip the
            // branch below, so choiceItems, content, rightAnswer and showIndex stay unset for
            // them.
            if (questionType == 17 || questionType == 30) {
                readingHomework = new OnlineReadingHomeworkInfo(jsonObject);
            } else {
                questionContent = jsonObject.optString("rightAnswer");
                questionTip = jsonObject.optString("shortQuestion");
                showIndex = jsonObject.optBoolean("showIndex");
                choiceItems = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("questionItem");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            ChoiceItem item = new ChoiceItem();
                            // optJSONObject returns null for an element that is not an object. The
                            // NullPointerException that follows is caught here, so only that
                            // option is skipped and the others still load.
                            item.label = jsonArray.optJSONObject(i).optString("itemCode");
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

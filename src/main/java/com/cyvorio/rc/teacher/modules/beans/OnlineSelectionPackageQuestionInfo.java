/*
 * Parses a "data" array into SelectionPackageQuestionInfo objects. Each one fills the
 * OnlineBaseQuestions fields from one question's JSON and then copies stem, answer and options
 * into the view fields. questionInfos stays null when "data" is not an array.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类描述 选题组卷中获取章节列表试题信息列表类
 */
public class OnlineSelectionPackageQuestionInfo extends BaseObject {


    /**
     * Inner class, so each instance needs an enclosing OnlineSelectionPackageQuestionInfo; parse
     * below creates them through it.
     */
    public class SelectionPackageQuestionInfo extends OnlineBaseQuestions {
        public String knowledge;
        public int averageRightRate;
        public OnlineReadingHomeworkInfo readingInfo;

        /**
         * The constructor runs this class's parse override.
         */
        public SelectionPackageQuestionInfo(JSONObject jsonObject) {
            parse(jsonObject);
        }

        @Override
        public void parse(JSONObject jsonObject) {
            questionId = jsonObject.optString("questionId");
            question = jsonObject.optString("question");
            questionType = jsonObject.optInt("questionType");
            // knowledge and knowledgePoint hold the same string.
            knowledgePoint = knowledge = jsonObject.optString("knowledge");
            questionContent = jsonObject.optString("rightAnswer");
            questionTip = jsonObject.optString("shortQuestion");

            choiceItems = new ArrayList<ChoiceItem>();
            JSONArray arrayItem = jsonObject.optJSONArray("questionItem");
            // An element that is not an object throws inside the try and is skipped, so
            // choiceItems can be shorter than questionItem. A missing array leaves the list empty.
            for (int i = 0; arrayItem != null && i < arrayItem.length(); i++) {
                try {
                    ChoiceItem choiceItem = new ChoiceItem();
                    choiceItem.label = arrayItem.optJSONObject(i).optString("itemCode");
                    choiceItem.content = arrayItem.optJSONObject(i).optString("questionItem");
                    choiceItems.add(choiceItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // reading and poetry questions carry extra reading data
            if (questionType == 17 || questionType == 30) {
                readingInfo = new OnlineReadingHomeworkInfo(jsonObject);
            }

            // A missing rate reads as 0.
            averageRightRate = jsonObject.optInt("nationalAverageRightRate");
            // 题目视图读的字段: 题干 content、正确答案 rightAnswerJson、选项 choiceList
            content = question;
            // rightAnswerJson gets the rightAnswer value through questionContent, and choiceList
            // refers to the same list as choiceItems.
            rightAnswerJson = questionContent;
            choiceList = choiceItems;
        }
    }


    public ArrayList<SelectionPackageQuestionInfo> questionInfos;


    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray data_array = json.optJSONArray("data");
        if (data_array != null) {
            questionInfos = new ArrayList<SelectionPackageQuestionInfo>();
            for (int i = 0; i < data_array.length(); i++) {
                questionInfos.add(new SelectionPackageQuestionInfo(data_array.optJSONObject(i)));
            }
        }

    }


}

/*
 * Turns an analysis response into two lists, knowledge-point nodes and wrong questions, for a
 * multi-type list view. parse reads both arrays from the "data" object and builds a Node for each
 * nodeList entry and a WrongQuestion for each wrongQuestionList entry. Both item types extend
 * MultiBase and report fixed item types, 0 for Node and 1 for WrongQuestion, so one adapter can
 * tell them apart. WrongQuestion copies the question parsed by OnlineAICellInfo into a
 * MultiQuestionInfo and numbers the questions from 1 in array order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.ai.bean.OnlineAICellInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAIQuestionInfo;
import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineAnalysisAiInfo extends BaseObject implements Serializable {

    /**
     * Both lists are created here and parse only appends to them, so a second parse call adds to
     * the entries already held.
     */
    public List<Node> nodes = new ArrayList<>();
    public List<WrongQuestion> wrongQuestions = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Each list is read only when its key holds an array under "data". Without a "data"
        // object, both lists stay empty.
        if (jsonObject.optJSONObject("data") != null) {
            JSONObject dataJson = jsonObject.optJSONObject("data");

            if (dataJson.optJSONArray("nodeList") != null) {
                JSONArray nodeListJson = dataJson.optJSONArray("nodeList");
                for (int i = 0; i < nodeListJson.length(); i++) {
                    JSONObject nodeJson = nodeListJson.optJSONObject(i);

                    Node node = new Node(nodeJson);
                    nodes.add(node);
                }
            }

            if (dataJson.optJSONArray("wrongQuestionList") != null) {
                JSONArray wrongQuestionListJson = dataJson.optJSONArray("wrongQuestionList");
                for (int i = 0; i < wrongQuestionListJson.length(); i++) {
                    JSONObject wrongQuestionJson = wrongQuestionListJson.optJSONObject(i);

                    // i + 1 gives a 1-based question number, so the third entry of
                    // wrongQuestionList becomes question 3.
                    WrongQuestion wrongQuestion = new WrongQuestion(wrongQuestionJson, i + 1);
                    wrongQuestions.add(wrongQuestion);
                }
            }
        }
    }

    /**
     * 错题
     */
    public static class WrongQuestion extends MultiBase {
        public MultiQuestionInfo questionInfo;
        public int rightRate;
        public OnlineAICellInfo cellInfo;

        /**
         * Relies on cellInfo.parse filling cellInfo.questionInfo from the same JSON. Its fields
         * are then copied one by one, and rightRate is taken from this entry rather than from the
         * question.
         */
        public WrongQuestion(JSONObject json, int questionNo) {
            rightRate = json.optInt("rightRate");
            cellInfo = new OnlineAICellInfo();
            cellInfo.parse(json);

            questionInfo = new MultiQuestionInfo();

            OnlineAIQuestionInfo aiQuestionInfo = cellInfo.questionInfo;
            questionInfo.questionType = aiQuestionInfo.questionType;
            questionInfo.rightRate = rightRate;
            questionInfo.question = aiQuestionInfo.question;
            questionInfo.questionTip = aiQuestionInfo.questionTip;
            questionInfo.questionId = aiQuestionInfo.questionId;
            questionInfo.questionNo = questionNo;
            questionInfo.questionContent = aiQuestionInfo.questionContent;
            // The label comes from questionTypeId, not from questionType.
            questionInfo.displayTypeText = mapQuestionType(aiQuestionInfo.questionTypeId);
            questionInfo.subQuestion = true;

            // choiceItems stays unset when the source question has no choices. Otherwise each
            // choice's label and content are copied in their original order.
            if (aiQuestionInfo.choices != null) {
                questionInfo.choiceItems = new ArrayList<>();
                for (int i = 0; i < aiQuestionInfo.choices.size(); i++) {
                    ChoiceItem choiceItem = new ChoiceItem();
                    choiceItem.label = aiQuestionInfo.choices.get(i).label;
                    choiceItem.content = aiQuestionInfo.choices.get(i).content;
                    questionInfo.choiceItems.add(choiceItem);
                }
            }
        }

        /**
         * Maps a type id to its display label. Only 20, 21, 28 and 32 have labels; any other id
         * returns null, so code that shows displayTypeText has to handle null.
         */
        private String mapQuestionType(int questionType) {
            String displayTypeText = null;
            switch (questionType) {
                case 20:
                    displayTypeText = "填空题";
                    break;
                case 21:
                    displayTypeText = "选择题";
                    break;
                case 28:
                    displayTypeText = "图片填空题";
                    break;
                case 32:
                    displayTypeText = "分类题";
                    break;
            }
            return displayTypeText;
        }

        /**
         * Fixed at 1, whatever value the inherited itemType field holds; these subclasses never
         * set that field.
         */
        @Override
        public int getItemType() {
            return 1;
        }
    }

    /**
     * 考点
     */
    public static class Node extends MultiBase {
        public String nodeId;
        public String nodeName;
        public long avgSpendTime;
        public int rightRate;
        public int masterDegree;

        /**
         * Each key falls back to "" or 0 when it is missing.
         */
        public Node(JSONObject json) {
            nodeId = json.optString("nodeId");
            nodeName = json.optString("nodeName");
            avgSpendTime = json.optLong("avgSpendTime");
            rightRate = json.optInt("rightRate");
            masterDegree = json.optInt("masterDegree");
        }

        /**
         * Fixed at 0, which keeps nodes apart from wrong questions, whose type is 1.
         */
        @Override
        public int getItemType() {
            return 0;
        }

    }

    /**
     * Common base for the list items. The int constructor sets the type at creation; Node and
     * WrongQuestion instead override getItemType.
     */
    public static class MultiBase extends BaseObject implements MultiItemEntity, Serializable {
        public int itemType;

        public MultiBase() {

        }

        public MultiBase(int itemType) {
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

}

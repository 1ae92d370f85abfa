/*
 * Turns a package response into a flat list of selectable MultiQuestionInfo objects, each tagged
 * with the package key. parse walks the "data" array. An entry with categories is searched two
 * levels down for its questions, and any other entry is treated as a question itself. Every
 * question object ends up in parseQuestion. For question types 13, 36 and 44 the parent is not
 * listed: it gets a built shortQuestion, and only its step questions are appended, each linked
 * back to the parent and carrying the parent's grouping fields.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineChiSelectionPackageQuestionInfo extends BaseObject {

    public ArrayList<MultiQuestionInfo> questions;

    public String packageKey;

    public OnlineChiSelectionPackageQuestionInfo(String saceTag) {
        packageKey = saceTag;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // questions stays null when "data" is missing or not an array. It is created fresh on each
        // parse, so a second parse replaces the earlier list instead of adding to it.
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            questions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject objectData = array.optJSONObject(i);
                // An entry with the categoryQuestionInfo key is a container: its questions sit
                // under each category's questionList, not on the entry itself.
                if (objectData.has("categoryQuestionInfo")) {
                    JSONArray categoryQuestionInfoArray = objectData.optJSONArray("categoryQuestionInfo");
                    if (categoryQuestionInfoArray != null) {
                        for (int item = 0; item < categoryQuestionInfoArray.length(); item++) {
                            JSONObject subJson = categoryQuestionInfoArray.optJSONObject(item);
                            JSONArray questionListArray = subJson.optJSONArray("questionList");
                            if (questionListArray != null) {
                                for (int j = 0; j < questionListArray.length(); j++) {
                                    JSONObject questionObejct = questionListArray.optJSONObject(j);
                                    parseQuestion(questionObejct);
                                }

                            }
                        }
                    }
                } else {
                    parseQuestion(objectData);
                }

            }
        }
    }

    private void parseQuestion(JSONObject questionObejct) {
        MultiQuestionInfo info = new MultiQuestionInfo();
        info.fillFromJson(questionObejct);
        // 勾选题目时按 questionKey 区分 (MultiQuestionInfo.equals)
        info.questionKey = info.questionId;
        info.fromPackage = true;
        info.sourceTag = packageKey;
        // For these types shortQuestion is a centred title paragraph with the article title inside
        // 《》, followed by the question text. With readingTag 3 the text is left out, so
        // shortQuestion holds only the title block.
        if (info.questionType == 13 || info.questionType == 36 || info.questionType == 44) {
            StringBuffer sb = new StringBuffer();
            sb.append("#{\"type\":\"para_begin\",\"size\":34,\"align\": \"mid\",\"margin\": \"10\",\"color\":\"#333333\"}#");
            sb.append("《" + info.articleTitle + "》");
            sb.append("#{\"type\":\"para_end\"}#");
            if (info.readingTag != 3) {
                sb.append(info.question);
            }
            info.shortQuestion = sb.toString();
            // Step questions are listed on their own, so they copy the parent's subject, grade,
            // section, knowledge, group, unit and range fields. The parent reaches callers only
            // through each step's parentQuestion.
            if (questionObejct.has("stepQuestionList")) {
                JSONArray jsonArray = questionObejct.optJSONArray("stepQuestionList");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MultiQuestionInfo info1 = new MultiQuestionInfo();
                        info1.fillFromJson(jsonArray.optJSONObject(i));
                        info1.parentQuestion = info;
                        info1.fromPackage = true;
                        info1.subjectNo = info.subjectNo;
                        info1.gradeNo = info.gradeNo;
                        info1.sectionId = info.sectionId;
                        info1.knowledgeLabel = info.knowledgeLabel;
                        // chapterNo and knowledgeId are copied from the parent's chapterNo and
                        // knowledgeId.
                        info1.chapterNo = info.chapterNo;
                        info1.knowledgeId = info.knowledgeId;
                        info1.groupName = info.groupName;
                        info1.unitId = info.unitId;
                        info1.rangeId = info.rangeId;
                        // parentGradeNo and gradeNo end up with the same value, both taken from
                        // the parent.
                        info1.parentGradeNo = info.gradeNo;
                        info1.sourceTag = packageKey;
                        questions.add(info1);
                        // Each step question is in both the flat list and the parent's
                        // subQuestions, so the same object is reachable twice.
                        info.subQuestions.add(info1);
                    }
                }
            }
        } else {
            // Other types are listed directly, with questionKey already set. A reading parent
            // without stepQuestionList ends up in no list at all.
            questions.add(info);
        }
    }
}

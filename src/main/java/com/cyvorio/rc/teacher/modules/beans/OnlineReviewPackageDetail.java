/*
 * Parses one review paper. data holds a type and three section lists, ksList, jcList and fbList,
 * which identical loops read in that order. Each question becomes a MultiQuestionInfo built from
 * its JSON, tagged with its section, and appended to questions, while its id goes into questionIds
 * at the same index. questionCount sums the counts the sections declare, not the number of
 * questions actually parsed.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//获取指定试卷数据结构
public class OnlineReviewPackageDetail extends BaseObject {
    /**
     * packageType is not set by parse.
     */
    public int packageType;

    public int type;
    public int questionCount;
    /**
     * questions and questionIds grow together in step. Neither they nor questionCount is reset, so
     * a second parse adds to the earlier results.
     */
    public ArrayList<MultiQuestionInfo> questions = new ArrayList<MultiQuestionInfo>();
    public ArrayList<String> questionIds = new ArrayList<String>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {
            // type is read first because every courseSectionId assigned below has it appended.
            type = jsonObject.optInt("type");
            JSONArray array = jsonObject.optJSONArray("ksList");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    String sectionId = obj.optString("courseSectionId");
                    String sectionName = obj.optString("sectionName");
                    // This is added before the questionList check, so a section without a question
                    // list still counts its declared number.
                    questionCount += obj.optInt("questionNum");
                    JSONArray array1 = obj.optJSONArray("questionList");
                    if (array1 == null) {
                        continue;
                    }
                    for (int j = 0; j < array1.length(); j++) {
                        JSONObject obj1 = array1.optJSONObject(j);
                        MultiQuestionInfo info = new MultiQuestionInfo(obj1);
                        // The id is recorded from the freshly built question, before the section
                        // fields below are assigned.
                        questionIds.add(info.questionId);
                        // This is string concatenation, not addition: section "12" with type 3
                        // gives "123".
                        info.courseSectionId = sectionId + type;
                        info.extra = sectionName;
                        // answerCount is the size of the question's own section list. For example,
                        // every question in a five-question section gets 5.
                        info.answerCount = array1.length();
                        questions.add(info);
                    }
                }
            }

            // jcList is handled like ksList, and its questions come after all of the ksList
            // questions.
            array = jsonObject.optJSONArray("jcList");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    String sectionId = obj.optString("courseSectionId");
                    String sectionName = obj.optString("sectionName");
                    questionCount += obj.optInt("questionNum");
                    JSONArray array1 = obj.optJSONArray("questionList");
                    if (array1 == null) {
                        continue;
                    }
                    for (int j = 0; j < array1.length(); j++) {
                        JSONObject obj1 = array1.optJSONObject(j);
                        MultiQuestionInfo info = new MultiQuestionInfo(obj1);
                        questionIds.add(info.questionId);
                        info.courseSectionId = sectionId + type;
                        info.extra = sectionName;
                        info.answerCount = array1.length();
                        questions.add(info);
                    }
                }
            }

            // fbList is read last, so its questions end both lists.
            array = jsonObject.optJSONArray("fbList");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    String sectionId = obj.optString("courseSectionId");
                    String sectionName = obj.optString("sectionName");
                    questionCount += obj.optInt("questionNum");
                    JSONArray array1 = obj.optJSONArray("questionList");
                    if (array1 == null) {
                        continue;
                    }
                    for (int j = 0; j < array1.length(); j++) {
                        JSONObject obj1 = array1.optJSONObject(j);
                        MultiQuestionInfo info = new MultiQuestionInfo(obj1);
                        questionIds.add(info.questionId);
                        info.courseSectionId = sectionId + type;
                        info.extra = sectionName;
                        info.answerCount = array1.length();
                        questions.add(info);
                    }
                }
            }
        }
    }
}

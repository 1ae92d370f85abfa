/*
 * Parses one English homework submission. Header fields come from "data". Each "answerData" group
 * is turned into EnglishQuestionSectionItem entries in sectionItems, and each "questionList"
 * element becomes a detail record in the inherited multiHomeworkDetails. questionType2 starts as
 * the response's question type and is overwritten by any group that carries its own type, so later
 * untyped groups are routed by the last type seen. The branch taken decides each section's title
 * and subtitle (title4).
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.utils.EnCourseUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户详细答题信息
 */
public class OnlineEnglishHomeworkSubmitInfo extends OnlineHomeworkSubmitInfo {
    public int rightRate;
    public String homeworkQuestionType;
    public String averageScore;
    public ArrayList<String> sectionList = new ArrayList<>();



    /**
     * 测试题型分组数据
     */
    public List<EnglishQuestionSectionItem> sectionItems = new ArrayList<>();
    public String questionType2;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jb = jsonObject.optJSONObject("data");
        if (null == jb) {
            return;
        }
        questionType2=jb.optString("questionType");
        rightRate = jb.optInt("rightRate");
        homeworkQuestionType = jb.optString("homeworkQuestionType");
        averageScore = jb.optString("averageScore");
        JSONArray array = jb.optJSONArray("answerData");
        if (null != array && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                parseQuestionGroup(object);
            }
        }

        if (jb.has("questionList")) {
            JSONArray sameArray = jb.optJSONArray("questionList");
            if (null != sameArray && sameArray.length() > 0) {
                for (int i = 0; i < sameArray.length(); i++) {
                    JSONObject jsonDetial = sameArray.optJSONObject(i);
                    // Only the first detail is tagged "纸质练习" (paper practice); the rest get an
                    // empty remark.
                    String remark = i == 0 ? "纸质练习" : "";
                    addDetailInfo(jsonDetial, remark);
                }
            }
        }
    }


    /**
     * Exactly one branch runs, checked in order. The special-type check and the "46" check use
     * questionType2, which this group has just overwritten if it carries a type. The dictation
     * check uses only the group's own type, so an untyped group never takes that branch.
     */
    private void parseQuestionGroup(JSONObject object) {
        String questionType = object.optString("questionType");
        if (!TextUtils.isEmpty(questionType)) {
            questionType2 = object.optString("questionType");
        }
        if (EnCourseUtils.isSpecialCourseType(questionType2)) {
            addKnowledgeSection(object);
        }else if (!TextUtils.isEmpty(questionType) &&(TextUtils.equals("3005",questionType) || TextUtils.equals("3006",questionType)|| TextUtils.equals("3009",questionType))) {
            JSONArray listArray = object.optJSONArray("list");
            if (null == listArray || listArray.length() == 0) {
                return;
            }
            EnglishQuestionSectionItem qsi = new EnglishQuestionSectionItem();
            // Type 3005 is titled online dictation, while 3006 and 3009 are titled paper
            // dictation. The whole list forms one section with an empty subtitle.
            qsi.sectionTitle = TextUtils.equals("3005",questionType)? "在线听写" : "纸质听写";
            qsi.title4 = "";
            for (int i = 0; i < listArray.length(); i++) {
                QuestionSectionItem.EnQuestionItem qsis = new QuestionSectionItem.EnQuestionItem(listArray.optJSONObject(i));
                qsi.questions.add(qsis);
            }
            sectionItems.add(qsi);
        }else if (!TextUtils.isEmpty(questionType2) && TextUtils.equals("46",questionType2)){
            if (null == object || !object.has("list")) {
                return;
            }
            JSONArray listArray = object.optJSONArray("list");
            if (null != listArray && listArray.length() > 0) {
                String remark = "";
                for (int i = 0; i < listArray.length(); i++) {
                    // Only the first named section of the group carries the group's course section
                    // name as its subtitle, so the name shows once per group.
                    if (i == 0) {
                        remark = object.optString("courseSectionName");
                    } else {
                        remark = "";
                    }
                    addNamedSection(listArray.optJSONObject(i), remark);
                }
            }
        } else {
            if (null == object || !object.has("list")) {
                return;
            }
            JSONArray listArray = object.optJSONArray("list");
            if (null != listArray && listArray.length() > 0) {
                String remark = "";
                for (int i = 0; i < listArray.length(); i++) {
                    if (i == 0) {
                        // This works the same as the type 46 branch, except that the subtitle
                        // comes from the third-level section name.
                        remark = object.optString("thirdLevelCourseSectionName");
                    } else {
                        remark = "";
                    }
                    addNamedSection(listArray.optJSONObject(i), remark);
                }
            }
        }
    }


    /**
     * Adds nothing when the entry has no non-empty "list". The title prefers the fourth-level
     * section name and falls back to subGroupName when that is empty.
     */
    private void addNamedSection(JSONObject namedSection, String remark) {
        if (null == namedSection || !namedSection.has("list")) {
            return;
        }
        JSONArray arr = namedSection.optJSONArray("list");
        if (null != arr && arr.length() > 0) {
            EnglishQuestionSectionItem qsi = new EnglishQuestionSectionItem();
            qsi.sectionTitle = namedSection.optString("fourthLevelCourseSectionName");
            if (TextUtils.isEmpty(qsi.sectionTitle)) qsi.sectionTitle = namedSection.optString("subGroupName");
            qsi.title4 = remark;
            for (int i = 0; i < arr.length(); i++) {
                QuestionSectionItem.EnQuestionItem item = new QuestionSectionItem.EnQuestionItem(arr.optJSONObject(i));
                qsi.questions.add(item);
            }
            sectionItems.add(qsi);
        }
    }

    private void addKnowledgeSection(JSONObject knowledgeSection) {
        if (null == knowledgeSection || !knowledgeSection.has("list")) {
            return;
        }
        JSONArray arr = knowledgeSection.optJSONArray("list");
        if (null != arr && arr.length() > 0) {
            EnglishQuestionSectionItem qsi = new EnglishQuestionSectionItem();
            // This local shadows the field. "2" is used only when the key is absent; an empty
            // value is passed on as it is.
            String questionType2 = knowledgeSection.optString("questionType","2");
            String typeName = Utils.getTypeName(questionType2);
            qsi.sectionTitle = typeName;
            // The subtitle here is the group's knowledge text, not a section name.
            qsi.title4 = knowledgeSection.optString("knowledge");
            for (int i = 0; i < arr.length(); i++) {
                QuestionSectionItem.EnQuestionItem item = new QuestionSectionItem.EnQuestionItem(arr.optJSONObject(i));
                qsi.questions.add(item);
            }
            sectionItems.add(qsi);
        }
    }


    /**
     * Wraps one questionList element and appends it to multiHomeworkDetails with the given remark.
     */
    public void addDetailInfo(JSONObject jsonDetial, String remark) {
        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo(jsonDetial);
        info.remark = remark;
        this.multiHomeworkDetails.add(info);
    }

}

/*
 * Turns a homework-result JSON response into overall counts, a picture URL and an ordered list of
 * QuestionSectionItem sections. parse reads the "data" key in one of two shapes. An array of
 * section groups goes through parseSectionGroup and then parseSection. An object is read key by
 * key: each optional list key becomes a section with a fixed type, appended in a fixed order, and
 * poem-reading entries go through addPoemReadSections. Every path appends to the shared sections
 * list, which this class never clears, so parsing twice into one instance accumulates sections.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineStudentWorkInfo extends BaseObject implements Serializable {


    /**
     * Holds an empty string rather than null when "picUrl" is absent, because optString is used.
     */
    public String picUrl;

    /**
     * Each count defaults to 0 when its key is absent or not numeric, because optInt is used; none
     * of them is checked against the parsed sections.
     */
    public int totalQuestionCount, correctQuestionCount, errorQuestionCount;


    /**
     * Created up front so every parse path can append without a null check; its order is the order
     * in which sections are parsed.
     */
    public List<QuestionSectionItem> sections = new ArrayList<QuestionSectionItem>();

    /**
     * Fills the counts, then picks one of two layouts for "data" and appends the sections it
     * builds to sections.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        totalQuestionCount = jsonObject.optInt("totalQuestionCount");
        correctQuestionCount = jsonObject.optInt("correctQuestionCount");
        errorQuestionCount = jsonObject.optInt("errorQuestionCount");
        picUrl = jsonObject.optString("picUrl");
        // The same key is read both as an array and as an object: at most one lookup returns
        // non-null, and that one selects the branch below.
        JSONArray sectionGroups = jsonObject.optJSONArray("data");
        JSONObject questionInfos = jsonObject.optJSONObject("data");
        // An empty "data" array falls through to the object branch, where questionInfos is null,
        // so no sections are added.
        if (sectionGroups != null && sectionGroups.length() > 0) {
            for (int i = 0; i < sectionGroups.length(); i++) {
                parseSectionGroup(sectionGroups.optJSONObject(i));
            }
        } else if (questionInfos != null) {
            // spList questions are grouped into sections by consecutive questionPackId; the other
            // keys below each hold one ready-made section.
            if(questionInfos.has("spList")&&questionInfos.optJSONObject("spList")!=null)
            {
                JSONArray questionArray = questionInfos.optJSONObject("spList").optJSONArray("questionList");
                List<QuestionSectionItem.QuestionItem> questionItems = new ArrayList<QuestionSectionItem.QuestionItem>();
                if(questionArray!=null && questionArray.length()>0){
                    int length = questionArray.length();
                    for (int i=0;i<length;i++){
                        questionItems.add(new QuestionSectionItem.QuestionItem(questionArray.optJSONObject(i)));
                    }
                }
                // Only a change of pack id from the previous question opens a new section, so ids
                // that repeat but are not adjacent are not merged. For example, ids A, A, B, A
                // give three sections holding 2, 1 and 1 questions.
                List<QuestionSectionItem> sectionItems = new ArrayList<QuestionSectionItem>();
                if (questionItems != null && questionItems.size() > 0) {
                    int listsize = questionItems.size();
                    String packId = "";
                    // Starts at -1 and is raised with each new section, so it always indexes the
                    // section added last.
                    int sectionPosition = -1;
                    for (int j = 0; j < listsize; j++) {
                        QuestionSectionItem.QuestionItem questionItem = questionItems
                                .get(j);

                        // Pack ids that differ only in letter case count as the same pack.
                        if (!packId.equalsIgnoreCase(questionItem.questionPackId)) {
                            QuestionSectionItem tempSectionItem = new QuestionSectionItem();
                            tempSectionItem.sectionName = "视频精练";
                            tempSectionItem.sectionType = 118;
                            // Both counters start at "0" because they are strings that the loop
                            // below parses, increments and writes back.
                            tempSectionItem.questionNum= "0";
                            tempSectionItem.rightNum= "0";
                            // The section copies its pack fields from the question that opens it;
                            // later questions of the same pack do not change them.
                            tempSectionItem.packInfo = questionItem.packInfo;
                            tempSectionItem.packBody = questionItem.packBody;
                            tempSectionItem.packName = questionItem.packName;
                            tempSectionItem.sectionId = questionItem.questionPackId;
                            sectionItems.add(tempSectionItem);
                            sectionPosition++;
                            packId = questionItem.questionPackId;
                        }
                        QuestionSectionItem tempSectionItem = sectionItems
                                .get(sectionPosition);
                        tempSectionItem.questions.add(questionItem);
                        // With three questions whose isRight values are 1, 0 and 2, questionNum
                        // ends as "3" and rightNum as "2", because any isRight above 0 counts as
                        // right.
                        tempSectionItem.questionNum = String.valueOf(Integer.valueOf(tempSectionItem.questionNum)+1);
                        if (questionItem.isRight > 0) {
                            tempSectionItem.rightNum= String.valueOf(Integer.valueOf(tempSectionItem.rightNum)+1);
                        }
                    }
                    // spList sections are appended before the sections for every other key,
                    // whatever order the keys have in the JSON.
                    sections.addAll(sectionItems);

                }
            }


            // Unlike spList, this section takes questionNum and rightNum from the server as given
            // instead of counting them, and it is added only when its questionList has at least
            // one entry.
            if (questionInfos.has("sujiaoList")) {
                JSONObject sujiaoList = questionInfos.optJSONObject("sujiaoList");
                if (sujiaoList != null) {
                    QuestionSectionItem item = new QuestionSectionItem();
                    item.sectionName = "苏教专练";
                    item.sectionType = 128;
                    item.questionNum = sujiaoList.optString("questionNum");
                    item.rightNum = sujiaoList.optString("rightNum");
                    JSONArray questionItems = sujiaoList.optJSONArray("questionList");
                    if (questionItems != null && questionItems.length() > 0) {
                        for (int j = 0; j < questionItems.length(); j++) {
                            QuestionSectionItem.QuestionItem questionItem =
                                    new QuestionSectionItem.QuestionItem(
                                            questionItems.optJSONObject(j));
                            item.questions.add(questionItem);
                        }

                        sections.add(item);
                    }
                }
            }

            // The ksList, jcList, fbList, qwList, kxList, bsList and pdList blocks all follow one
            // pattern: a fixed sectionType, server-supplied counts, one QuestionItem per
            // questionList entry, and the section is dropped when questionList is empty.
            if (questionInfos.has("ksList") && questionInfos.optJSONObject("ksList")!=null) {
                JSONObject questionInfo = questionInfos.optJSONObject("ksList");
                QuestionSectionItem item = new QuestionSectionItem();
                item.sectionName = "口算练习";
                item.sectionType = 0;
                item.questionNum = questionInfo.optString("questionNum");
                item.rightNum = questionInfo.optString("rightNum");
                JSONArray questionItems = questionInfo.optJSONArray("questionList");

                if(questionItems.length()>0){
                    for (int j = 0; j < questionItems.length(); j++){
                        QuestionSectionItem.QuestionItem questionItem =
                                new QuestionSectionItem.QuestionItem(
                                        questionItems.optJSONObject(j));
                        item.questions.add(questionItem);
                    }
                    sections.add(item);
                }
            }

            if (questionInfos.has("jcList") && questionInfos.optJSONObject("jcList")!=null) {
                JSONObject questionInfo = questionInfos.optJSONObject("jcList");
                QuestionSectionItem item = new QuestionSectionItem();
                item.sectionName = "基础训练";
                item.sectionType = 1;
                item.questionNum = questionInfo.optString("questionNum");
                item.rightNum = questionInfo.optString("rightNum");
                JSONArray questionItems = questionInfo.optJSONArray("questionList");

                if(questionItems.length()>0){
                    for (int j = 0; j < questionItems.length(); j++){
                        QuestionSectionItem.QuestionItem questionItem =
                                new QuestionSectionItem.QuestionItem(
                                        questionItems.optJSONObject(j));
                        item.questions.add(questionItem);
                    }
                    sections.add(item);
                }
            }


            if (questionInfos.has("fbList") && questionInfos.optJSONObject("fbList")!=null) {
                JSONObject questionInfo = questionInfos.optJSONObject("fbList");
                QuestionSectionItem item = new QuestionSectionItem();
                item.sectionName = "分步解题";
                item.sectionType = 21;
                item.questionNum = questionInfo.optString("questionNum");
                item.rightNum = questionInfo.optString("rightNum");
                JSONArray questionItems = questionInfo.optJSONArray("questionList");

                if(questionItems.length()>0){
                    for (int j = 0; j < questionItems.length(); j++){
                        QuestionSectionItem.QuestionItem questionItem =
                                new QuestionSectionItem.QuestionItem(
                                        questionItems.optJSONObject(j));
                        item.questions.add(questionItem);
                    }
                    sections.add(item);
                }
            }

            if (questionInfos.has("qwList") && questionInfos.optJSONObject("qwList")!=null) {
                JSONObject questionInfo = questionInfos.optJSONObject("qwList");
                QuestionSectionItem item = new QuestionSectionItem();
                item.sectionName = "趣味题目";
                item.sectionType = 5;
                item.questionNum = questionInfo.optString("questionNum");
                item.rightNum = questionInfo.optString("rightNum");
                JSONArray questionItems = questionInfo.optJSONArray("questionList");
                if(questionItems.length()>0){
                    for (int j = 0; j < questionItems.length(); j++){
                        QuestionSectionItem.QuestionItem questionItem =
                                new QuestionSectionItem.QuestionItem(
                                        questionItems.optJSONObject(j));
                        item.questions.add(questionItem);
                    }
                    sections.add(item);
                }
            }

            if (questionInfos.has("kxList") && questionInfos.optJSONObject("kxList")!=null) {
                JSONObject questionInfo = questionInfos.optJSONObject("kxList");
                QuestionSectionItem item = new QuestionSectionItem();
                item.sectionName = "选择题";
                item.sectionType = 6;
                item.questionNum = questionInfo.optString("questionNum");
                item.rightNum = questionInfo.optString("rightNum");
                JSONArray questionItems = questionInfo.optJSONArray("questionList");

                if(questionItems.length()>0){
                    for (int j = 0; j < questionItems.length(); j++){
                        QuestionSectionItem.QuestionItem questionItem =
                                new QuestionSectionItem.QuestionItem(
                                        questionItems.optJSONObject(j));
                        item.questions.add(questionItem);
                    }
                    sections.add(item);
                }
            }

            if (questionInfos.has("bsList") && questionInfos.optJSONObject("bsList") != null) {
                JSONObject questionInfo = questionInfos.optJSONObject("bsList");
                QuestionSectionItem item = new QuestionSectionItem();
                // This is the only keyed section whose name comes from the response
                // ("teachingAssistName") rather than from a fixed string.
                item.sectionName = questionInfo.optString("teachingAssistName");
                item.sectionType = 138;
                item.questionNum = questionInfo.optString("questionNum");
                item.rightNum = questionInfo.optString("rightNum");
                JSONArray questionItems = questionInfo.optJSONArray("questionList");

                if (questionItems.length() > 0) {
                    for (int j = 0; j < questionItems.length(); j++) {
                        QuestionSectionItem.QuestionItem questionItem =
                                new QuestionSectionItem.QuestionItem(
                                        questionItems.optJSONObject(j));
                        item.questions.add(questionItem);
                    }
                    sections.add(item);
                }
            }

            if (questionInfos.has("pdList") && questionInfos.optJSONObject("pdList") != null) {
                JSONObject questionInfo = questionInfos.optJSONObject("pdList");
                QuestionSectionItem item = new QuestionSectionItem();
                item.sectionName = "判断题";
                item.sectionType = 7;
                item.questionNum = questionInfo.optString("questionNum");
                item.rightNum = questionInfo.optString("rightNum");
                JSONArray questionItems = questionInfo.optJSONArray("questionList");

                if (questionItems.length() > 0) {
                    for (int j = 0; j < questionItems.length(); j++) {
                        QuestionSectionItem.QuestionItem questionItem =
                                new QuestionSectionItem.QuestionItem(
                                        questionItems.optJSONObject(j));
                        item.questions.add(questionItem);
                    }
                    sections.add(item);
                }
            }
            // Each entry of this array becomes either the poem-reading sections built by
            // addPoemReadSections or a single section built from the entry itself.
            if (questionInfos.has("questionList")) {
                JSONArray questionInfo = questionInfos.optJSONArray("questionList");
                for (int i = 0; i < questionInfo.length(); i++) {

                    int type = questionInfo.optJSONObject(i).optInt("questionType");
                    // Only these three questionType values take the poem path; every other value
                    // becomes a single section.
                    if (type == 48 || type == 67 || type == 76) {
                        //古诗阅读
                        OnlinePoemReadInfo poemItem = new OnlinePoemReadInfo();
                        List<MultiQuestionInfo> questionItems = new ArrayList<MultiQuestionInfo>();
                        JSONObject sectionInfo = questionInfo.optJSONObject(i);
                        // A poem entry without "subQuestions" adds nothing. Its "question" field
                        // holds JSON text that is parsed again; if that text is not valid JSON,
                        // the stack trace is printed and no sections are added for this entry.
                        if(sectionInfo.has("subQuestions")) {
                            JSONArray infoSubs = sectionInfo.optJSONArray("subQuestions");
                            if (infoSubs != null) {
                                for (int j = 0; j < infoSubs.length(); j++) {
                                    questionItems.add(new MultiQuestionInfo(infoSubs.optJSONObject(j)));
                                }
                            }
                            try {
                                JSONObject question = new JSONObject(sectionInfo.optString("question"));
                                poemItem.parseModules(question, questionItems);
                                addPoemReadSections(poemItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Holds the rest of the questionList entries: the entry itself becomes the
                        // section, and its sub-questions become the section's questions.
                        JSONObject sectionInfo = questionInfo.optJSONObject(i);
                        MultiQuestionInfo info = new MultiQuestionInfo(sectionInfo);
                        QuestionSectionItem item = new QuestionSectionItem();
                        item.questionType = info.questionType;
                        item.sectionName = info.title;
                        item.sectionId = info.questionId;
                        try {
                            // The question text is parsed into a PackBody; on invalid JSON the
                            // trace is printed, packBody stays unset, and the section is still
                            // added below.
                            PackBody jbody = new PackBody(new JSONObject(info.question));
                            item.packBody = jbody;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This layout reads the right count from "rightQuestionNum", not from the
                        // "rightNum" key used by the other sections.
                        item.rightNum = sectionInfo.optString("rightQuestionNum");
                        item.questionNum = sectionInfo.optString("questionNum");
                        if (sectionInfo.has("subQuestions")) {
                            JSONArray questionItems = sectionInfo.optJSONArray("subQuestions");
                            if (questionItems != null) {
                                for (int j = 0; j < questionItems.length(); j++) {
                                    QuestionSectionItem.QuestionItem questionItem =
                                            new QuestionSectionItem.QuestionItem(
                                                    questionItems.optJSONObject(j));
                                    item.questions.add(questionItem);
                                }

                            }
                        }

                        // Unlike the list sections above, this section is added even when it has
                        // no sub-questions.
                        sections.add(item);
                    }
                }
            }
        }
    }

    /**
     * Adds one section per poem module that has at least one question. orderNo comes from a
     * counter that runs across all modules, so modules with 2 and 3 questions give orderNo 1, 2,
     * then 3, 4, 5, while questionNo is copied from each MultiQuestionInfo. rightNum counts only
     * isRight == 1, which is stricter than the isRight > 0 test used for spList.
     */
    private void addPoemReadSections(OnlinePoemReadInfo poemItem) {
        int questionNo=0;
        for (int i = 0; i < poemItem.modules.size(); i++) {
            OnlinePoemReadInfo.PoemModule moduleInfo = poemItem.modules.get(i);
            QuestionSectionItem item = new QuestionSectionItem();
            item.sectionName = moduleInfo.title;
            int correctCount=0;
            for (int j = 0; j < moduleInfo.questions.size(); j++) {
                QuestionSectionItem.QuestionItem questionItem =
                        new QuestionSectionItem.QuestionItem();
                MultiQuestionInfo mqi = moduleInfo.questions.get(j);
                questionItem.questionId = mqi.questionId;
                questionItem.rightRate = mqi.rightRate;
                questionItem.questionNo = "" + mqi.questionNo;
                questionNo++;
                questionItem.orderNo = questionNo+"";
                questionItem.isRight = mqi.isRight;
                item.questions.add(questionItem);
                if (questionItem.isRight == 1) {
                    correctCount++;
                }
            }
            item.questionNum = moduleInfo.questions.size() + "";
            item.rightNum = correctCount + "";
            if (moduleInfo.questions.size() > 0) {
                sections.add(item);
            }
        }
    }

    /**
     * When a group has "courseSectionName", each element of its "list" becomes its own section,
     * and only the first of those sections carries the group name. A group without that key is
     * parsed as one section.
     */
    private void parseSectionGroup(JSONObject sectionInfo) {
        if (sectionInfo.has("courseSectionName")) {
            if (sectionInfo.has("list")) {
                JSONArray sectionItems = sectionInfo.optJSONArray("list");
                for (int i = 0; i < sectionItems.length(); i++) {
                    QuestionSectionItem item = new QuestionSectionItem();
                    if (i == 0)
                        item.courseSectionName = sectionInfo.optString("courseSectionName");
                    parseSection(sectionItems.optJSONObject(i), item);
                }
            }

        } else {
            parseSection(sectionInfo, new QuestionSectionItem());
        }
    }

    /**
     * Copies the name and the server counts, then sorts each question by type and appends the
     * section only when questionList is non-empty. If several questions have a special type,
     * item.questionType keeps the type of the last one.
     */
    private void parseSection(JSONObject sectionInfo, QuestionSectionItem item) {
        item.sectionName = sectionInfo.optString("sectionName");
        item.questionNum = sectionInfo.optString("questionNum");
        item.rightNum = sectionInfo.optString("rightNum");
        JSONArray questionItems = sectionInfo.optJSONArray("questionList");
        if (questionItems.length() > 0) {
            for (int j = 0; j < questionItems.length(); j++) {
                QuestionSectionItem.QuestionItem questionItem =
                        new QuestionSectionItem.QuestionItem(
                                questionItems.optJSONObject(j));
                // these question types are kept as reading overview data instead of question items
                if (questionItem.questionType == 13
                        ||questionItem.questionType == 43
                        ||questionItem.questionType == 36
                        ||questionItem.questionType == 44) {
                        // These questions are stored only as ReadingHomeworkOverviewData, so they
                        // appear in readingOverviews and not in questions.
                        item.questionType = questionItem.questionType;
                        JSONObject questionInfo = questionItems.optJSONObject(j);
                        ReadingHomeworkOverviewData data = new ReadingHomeworkOverviewData(questionInfo);
                        item.readingOverviews.add(data);
                } else if (questionItem.questionType == 115 ||
                        questionItem.questionType == 116) {
                    // Types 115 and 116 stay in the questions list and also tag the section with
                    // their type.
                    item.questionType = questionItem.questionType;
                    item.questions.add(questionItem);
                } else {
                    item.questions.add(questionItem);
                }
            }

            sections.add(item);
        }
    }
}

/*
 * Parses a question package into knowledge points, ranges and a question list, and stamps each
 * question with the grade, subject, chapter and source tag given to the constructor. knowledgeList
 * fills words and rangeList fills types, both keyed by id in server order. Each question is then
 * matched to one knowledge point and one range and filed under that word's typeMap or the word's
 * own list. packageType 6 keeps questions in server order. Other package types rebuild questions
 * afterwards by walking words in order, so the grouping decides both which questions are listed
 * and in what order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineChinesePackageQuestionInfo extends BaseObject {

    /**
     * Keyed by knowledgeId. The linked map keeps the knowledgeList order that the regrouping pass
     * walks.
     */
    public LinkedHashMap<String, OnlineCourseTree.Word> words = new LinkedHashMap<>();

    /**
     * Keyed by the decimal string of rangeId, so it matches the rangeIds strings found on
     * questions.
     */
    public LinkedHashMap<String, OnlineCourseTree.Type> types = new LinkedHashMap<>();

    public String subjectNo;

    public String gradeNo;

    public String sourceTag;

    public String chapterNo;

    public List<MultiQuestionInfo> questions;

    public int packageType;

    public OnlineChinesePackageQuestionInfo(String subjectNo, String chapterNo, String gradeNo, String sourceTag, int packageType) {
        this.gradeNo = gradeNo;
        this.subjectNo = subjectNo;
        this.chapterNo = chapterNo;
        this.sourceTag = sourceTag;
        this.packageType = packageType;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        jsonObject = jsonObject.optJSONObject("data");
        if (jsonObject != null) {
            JSONArray knowledgeArray = jsonObject.optJSONArray("knowledgeList");
            if (knowledgeArray != null) {
                for (int i = 0; i < knowledgeArray.length(); i++) {
                    JSONObject jsonKnowledge = knowledgeArray.optJSONObject(i);
                    OnlineCourseTree.Word word = new OnlineCourseTree.Word();
                    word.itemId = jsonKnowledge.optString("knowledgeId");
                    word.itemName = jsonKnowledge.optString("knowledgeName");
                    // sortOrder records the position in the server list. A duplicate id replaces
                    // the earlier word but keeps the earlier map position.
                    word.sortOrder = i;
                    words.put(word.itemId, word);
                }
            }
            JSONArray typeArray = jsonObject.optJSONArray("rangeList");
            if (typeArray != null) {
                for (int i = 0; i < typeArray.length(); i++) {
                    JSONObject jsonType = typeArray.optJSONObject(i);
                    OnlineCourseTree.Type type = new OnlineCourseTree.Type();
                    type.itemId = jsonType.optInt("rangeId");
                    type.itemName = jsonType.optString("rangeName");
                    type.shortItemName = jsonType.optString("shortName");
                    type.typeIndex = i;
                    types.put(String.valueOf(type.itemId), type);
                }
            }
            JSONArray questionArray = jsonObject.optJSONArray("questionList");
            if (questionArray != null) {
                questions = new ArrayList<>();
                for (int i = 0; i < questionArray.length(); i++) {
                    JSONObject questionObject = questionArray.optJSONObject(i);
                    MultiQuestionInfo info = new MultiQuestionInfo();
                    info.fillFromJson(questionObject);
                    info.fromPackage = true;
                    // Only the first knowledgeId that is a known knowledge point is used; the
                    // break ignores any later ids.
                    if (questionObject.has("knowledgeIds")) {
                        JSONArray subArray = questionObject.optJSONArray("knowledgeIds");
                        if (subArray != null && subArray.length() > 0) {
                            for (int j = 0; j < subArray.length(); j++) {
                                String s = subArray.optString(j);
                                if (words.containsKey(s)) {
                                    info.knowledgeId = s;
                                    info.knowledgeName = findWordName(info.knowledgeId);
                                    // Types 4 and 6 turn the name into a paragraph label: a
                                    // knowledge name of "3" gives "第3自然段". Other types use the
                                    // name as it is.
                                    if (info.questionType == 4 || info.questionType == 6) {
                                        info.knowledgeLabel = "第" + info.knowledgeName + "自然段";
                                    } else {
                                        info.knowledgeLabel = info.knowledgeName;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (questionObject.has("rangeIds")) {
                        JSONArray subArray = questionObject.optJSONArray("rangeIds");
                        if (subArray != null && subArray.length() > 0) {
                            // Unlike knowledgeIds there is no break here, so the last known range
                            // wins: rangeIds ["5","7"] with both present in types leaves rangeId
                            // "7".
                            for (int j = 0; j < subArray.length(); j++) {
                                String s = subArray.optString(j);
                                if (types.containsKey(s)) {
                                    info.rangeId = s;
                                    info.rangeName = findTypeName(info.rangeId);
                                    info.rangeShortName = types.get(s).shortItemName;
                                }
                            }
                        }
                    }
                    // Only questions whose knowledgeId is a known word are grouped. Within that
                    // word, a question with a rangeId goes into the matching typeMap entry, which
                    // is created on first use. A question with an empty rangeId goes into the
                    // word's own multiQuestions.
                    if (words.containsKey(info.knowledgeId)) {
                        OnlineCourseTree.Word word = words.get(info.knowledgeId);
                        if (word.typeMap.containsKey(info.rangeId)) {
                            OnlineCourseTree.Type type = word.typeMap.get(info.rangeId);
                            type.multiQuestions.add(info);
                        } else {
                            OnlineCourseTree.Type type = new OnlineCourseTree.Type();
                            if (!TextUtils.isEmpty(info.rangeId)) {
                                // The new group's id is the rangeId parsed back to an int. Its
                                // name comes from the question's rangeName, which findTypeName
                                // filled from types.
                                type.itemId = Integer.parseInt(info.rangeId);
                                type.itemName = info.rangeName;
                                word.typeMap.put(info.rangeId, type);
                                type.multiQuestions.add(info);
                            } else {
                                word.multiQuestions.add(info);
                            }
                        }
                    }
                    info.gradeNo = gradeNo;
                    info.subjectNo = subjectNo;
                    info.chapterNo = chapterNo;
                    info.sourceTag = sourceTag;
                    // groupName copies knowledgeLabel, which keeps whatever fillFromJson set when
                    // no knowledge id matched.
                    info.groupName = info.knowledgeLabel;
                    // With no knowledge points, every question is listed here in server order.
                    // packageType 6 also lists them here when knowledge points exist. The two
                    // conditions exclude each other, so no question is added twice in this loop.
                    if (words == null || words.size() < 1) {
                        questions.add(info);
                    }

                    if (packageType == 6 && words.size() > 0) {
                        questions.add(info);
                    }
                }
            }
            // If questionList was absent, questions is created here once a knowledge point is
            // grouped.
            if (packageType != 6) {// other package types list questions grouped by knowledge and range

                // Trace for package types other than 6. With no knowledge points, questions were
                // already listed above and this loop adds nothing. With knowledge points,
                // questions that matched no word are left out. The rest appear word by word: each
                // word's range groups first, then its questions that have no range.
                Set<String> wordKeys = words.keySet();
                for (String wordKey : wordKeys) {
                    if (questions == null) {
                        questions = new ArrayList<>();
                    }
                    OnlineCourseTree.Word word = words.get(wordKey);
                    HashMap<String, OnlineCourseTree.Type> typeMap = word.typeMap;
                    Set<String> typeKeys = typeMap.keySet();
                    for (String typeKey : typeKeys) {
                        OnlineCourseTree.Type type = typeMap.get(typeKey);
                        questions.addAll(type.multiQuestions);
                    }
                    questions.addAll(word.multiQuestions);
                }
            }
        }
    }

    /**
     * Returns "" for an empty id, an empty map or an unknown id, so a missing entry yields an
     * empty label.
     */
    private String findWordName(String wordId) {
        if (TextUtils.isEmpty(wordId)) {
            return "";
        }
        if (words == null || words.size() < 1) {
            return "";
        }
        if (words.containsKey(wordId)) {
            return words.get(wordId).itemName;

        }
        return "";
    }

    /**
     * Same lookup against types, returning the range's full name rather than its short name.
     */
    private String findTypeName(String typeId) {
        if (TextUtils.isEmpty(typeId)) {
            return "";
        }
        if (types == null || types.size() < 1) {
            return "";
        }
        if (types.containsKey(typeId)) {
            return types.get(typeId).itemName;
        }
        return "";
    }
}

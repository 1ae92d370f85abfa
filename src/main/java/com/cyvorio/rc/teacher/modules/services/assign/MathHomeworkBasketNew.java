/*
 * Holds a question selection split into sections, each with target counts and keyed question maps
 * for five question types, and keeps a running score of the held questions. Sections are added
 * first through addSection or syncSection. loadFromJson then fills their maps from a JSON reply up
 * to each target count, and questions for sections not yet added are dropped. Edits go through
 * removeQuestions, or through buildReplaceParams to build a replace request and applyReplaceResult
 * to swap in the questions that come back. Both log the affected questions per section, and
 * backupSections clears those logs to start a new action. buildResultQuestion flattens everything
 * into a titled, numbered list, and toJsonString and the two count methods build JSON payloads,
 * all walking sections in one shared key order.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MathHomeworkBasketNew {

    /**
     * Type codes passed to parseQuestionList to pick its branch. loadFromJson pairs each code with
     * one list key (ksList, jcList, fbList, kxList, pdList), and parsing writes the same number
     * into moduleType.
     */
    public static final int QUESTION_TYPE_KUAISUAN = 1;
    public static final int QUESTION_TYPE_JICHU = 2;
    public static final int QUESTION_TYPE_FENBU = 3;
    public static final int QUESTION_TYPE_XUANZE = 5;
    public static final int QUESTION_TYPE_PANDUAN = 6;

    /**
     * Text codes set by setScenario and setDegree and copied onto parsed or replaced questions of
     * the first three types. reset returns both to empty.
     */
    public String scenario = "";
    public String degree = "";

    /**
     * Filled by backupSections with references to the same SectionInfo objects held in sections.
     * Only which sections were present is snapshotted, and later changes inside a section's maps
     * show through here as well.
     */
    private HashMap<String, OnlineSectionInfo.SectionInfo> backupSections = new HashMap<>(); // 本动作之前的section
    /**
     * Per baseSectionId, the questions taken out by removeQuestions or swapped out by
     * applyReplaceResult since the last backupSections call.
     */
    private HashMap<String, List<MultiQuestionInfo>> removedQuestions = new HashMap<>();
    /**
     * Per baseSectionId, the new questions put in by applyReplaceResult since the last
     * backupSections call.
     */
    private HashMap<String, List<MultiQuestionInfo>> replacedQuestions = new HashMap<>();
    /**
     * Running sum of question scores. loadFromJson restarts it at zero, and loading and removal
     * add or subtract score only for 口算, 基础 and 分步. Replacement adjusts it for all five types.
     */
    private long totalScore;
    /**
     * Keyed by baseSectionId and ordered by the comparator below. Every loop over sections follows
     * this order, and so do the built lists and the JSON output.
     */
    public SortedMap<String, OnlineSectionInfo.SectionInfo> sections = new TreeMap<>(
            new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareKeys((String) o1, (String) o2);
                }

                /**
                 * 比较key的大小, 非数字时按hashCode比较.
                 */
                public int compareKeys(String key1, String key2) {
                    // Numeric keys sort by value, so "2" comes before "10" (2 - 10 = -8), although
                    // plain string order would put "10" first. If either key fails to parse, the
                    // pair is ordered by hashCode instead, which gives a fixed but arbitrary
                    // order.
                    try {
                        int o1 = Integer.valueOf(key1);
                        int o2 = Integer.valueOf(key2);
                        return o1 - o2;
                    } catch (Exception e) {
                        return Integer.compare(key1.hashCode(), key2.hashCode());
                    }
                }
            });

    /**
     * Maps the codes "1", "2" and "3" to the stored scenario text. Any other value, null included,
     * leaves the current scenario unchanged.
     */
    public void setScenario(String scenarioL) {
        if (TextUtils.equals("1", scenarioL)) {
            scenario = "kenei";
        } else if (TextUtils.equals("2", scenarioL)) {
            scenario = "tuozhan";
        } else if (TextUtils.equals("3", scenarioL)) {
            scenario = "yicuo";
        }
    }

    /**
     * Uses the same mapping scheme as setScenario. Unmatched input keeps the previous degree.
     */
    public void setDegree(String degreeL) {
        if (TextUtils.equals("1", degreeL)) {
            degree = "jichu";
        } else if (TextUtils.equals("2", degreeL)) {
            degree = "jinjie";
        } else if (TextUtils.equals("3", degreeL)) {
            degree = "peiyou";
        }
    }

    /**
     * Returns the running value described on totalScore; it is not recomputed from the held
     * questions.
     */
    public long getTotalScore() {
        return totalScore;
    }

    /**
     * 出题框中各题的预计用时之和 (题的 spendTime 是秒), 毫秒
     */
    public long getExpectedTime() {
        // Walks every question in all five type maps of every section. For example, three
        // questions of 40 s each give 120000.
        long expectedTime = 0;
        for (OnlineSectionInfo.SectionInfo sectionInfo : sections.values()) {
            for (Map<String, MultiQuestionInfo> questions : Arrays.asList(sectionInfo.ksQuestions, sectionInfo.jcQuestions,
                    sectionInfo.fbQuestions, sectionInfo.kxQuestions, sectionInfo.pdQuestions)) {
                for (MultiQuestionInfo info : questions.values()) {
                    expectedTime += info.spendTime * 1000;
                }
            }
        }
        return expectedTime;
    }

    public int[] sumCounts() {
        // Indexes 0 to 4 stand for 口算, 基础, 分步, 选择 and 判断 in that order. The sums come from the
        // target count fields, not from the loaded maps, so a section asking for 5 口算 with 3
        // loaded still adds 5 to index 0.
        int[] counts = new int[5];

        Iterator<String> it = sections.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            OnlineSectionInfo.SectionInfo sectionInfo = sections.get(key);

            counts[0] += sectionInfo.ksCount;
            counts[1] += sectionInfo.jcCount;
            counts[2] += sectionInfo.fbCount;
            counts[3] += sectionInfo.kxCount;
            counts[4] += sectionInfo.pdCount;
        }

        return counts;
    }

    /**
     * 当前购物篮中是否含有分步题
     * @return true:有分步题 ; false:没有分步题
     */
    public boolean hasStepQuestions() {
        // Decided from the target count fbCount rather than the loaded fbQuestions map, so a
        // section with a count above zero gives true before any question is loaded.
        Iterator<String> it = sections.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            OnlineSectionInfo.SectionInfo sectionInfo = sections.get(key);
            if (sectionInfo.fbCount > 0) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        // Each section object is emptied and deselected before it is dropped from the map.
        // Anything still referencing those objects, backupSections included, sees them empty.
        // removedQuestions and replacedQuestions are not cleared here.
        totalScore = 0;

        Iterator<String> it = sections.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            OnlineSectionInfo.SectionInfo sectionInfo = sections.get(key);

            sectionInfo.ksCount = 0;
            sectionInfo.ksQuestions.clear();
            sectionInfo.jcCount = 0;
            sectionInfo.jcQuestions.clear();
            sectionInfo.fbCount = 0;
            sectionInfo.fbQuestions.clear();
            sectionInfo.kxCount = 0;
            sectionInfo.kxQuestions.clear();
            sectionInfo.pdCount = 0;
            sectionInfo.pdQuestions.clear();

            sectionInfo.isSelected = false;
        }
        sections.clear();

        scenario = "";
        degree = "";
    }

    /**
     * 清空所有sections中的题目
     * @param clearCount 是否清空各类题型的个数
     */
    public void clearQuestions(boolean clearCount) {
        // Sections stay in the map and totalScore keeps its value. loadFromJson sets the score
        // back to zero when questions are reloaded.
        Iterator<String> it = sections.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            OnlineSectionInfo.SectionInfo sectionInfo = sections.get(key);

            sectionInfo.ksQuestions.clear();
            sectionInfo.jcQuestions.clear();
            sectionInfo.fbQuestions.clear();
            sectionInfo.kxQuestions.clear();
            sectionInfo.pdQuestions.clear();

            if (clearCount) {
                sectionInfo.ksCount = 0;
                sectionInfo.jcCount = 0;
                sectionInfo.fbCount = 0;
                sectionInfo.kxCount = 0;
                sectionInfo.pdCount = 0;
            }
        }
    }

    /**
     * Only the exact label "10" is passed through. Null, empty or any other label becomes "0",
     * which is then written to every row's clearLabel.
     */
    public OnlineResultQuestion buildResult(String clearLabel) {
        if (!TextUtils.isEmpty(clearLabel) && TextUtils.equals(clearLabel, "10")) {
            return buildResultQuestion("10", sections);
        } else {
            return buildResultQuestion("0", sections);
        }
    }

    /**
     * The sections parameter shadows the field, and buildResult passes the field. The question
     * objects are the ones stored in the sections and are changed in place, so their display
     * fields stay set after the call.
     */
    public OnlineResultQuestion buildResultQuestion(String clearLabel, Map<String, OnlineSectionInfo.SectionInfo> sections) {
        OnlineResultQuestion resultQuestion = new OnlineResultQuestion();

        List<MultiQuestionInfo> all1 = new ArrayList<>(); // 口算
        List<MultiQuestionInfo> all2 = new ArrayList<>(); // 基础
        List<MultiQuestionInfo> all3 = new ArrayList<>(); // 分步
        List<MultiQuestionInfo> all4 = new ArrayList<>(); // 选择
        List<MultiQuestionInfo> all5 = new ArrayList<>(); // 判断
        OnlineSectionInfo.SectionInfo sectionInfo;
        MultiQuestionInfo questionInfo;
        Iterator<String> it = sections.keySet().iterator();
        while (it.hasNext()) {
            sectionInfo = sections.get(it.next());

            // Questions of each type are gathered across all sections in key order, so one type's
            // questions from every section end up under a single title later. sectionQuestionCount
            // is this section's count for the type, not the total across sections.
            Iterator<String> it1 = sectionInfo.ksQuestions.keySet().iterator();
            while (it1.hasNext()) {
                questionInfo = sectionInfo.ksQuestions.get(it1.next());
                // Only 口算 questions get a sectionTitle here. The other types keep whatever
                // sectionTitle the object already had.
                questionInfo.sectionTitle = "口算练习";
                questionInfo.groupName = "口算练习";
                questionInfo.isTitle = false;
                questionInfo.sectionName = sectionInfo.sectionName;
                questionInfo.sectionQuestionCount = sectionInfo.ksQuestions.size();
                questionInfo.clearLabel = clearLabel;
                questionInfo.typeName = "口算练习";
                all1.add(questionInfo);
            }

            Iterator<String> it2 = sectionInfo.jcQuestions.keySet().iterator();
            while (it2.hasNext()) {
                questionInfo = sectionInfo.jcQuestions.get(it2.next());
                questionInfo.groupName = "基础训练";
                questionInfo.isTitle = false;
                questionInfo.sectionName = sectionInfo.sectionName;
                questionInfo.sectionQuestionCount = sectionInfo.jcQuestions.size();
                questionInfo.clearLabel = clearLabel;
                questionInfo.typeName = "基础训练";
                all2.add(questionInfo);
            }

            Iterator<String> it3 = sectionInfo.fbQuestions.keySet().iterator();
            while (it3.hasNext()) {
                questionInfo = sectionInfo.fbQuestions.get(it3.next());
                questionInfo.groupName = "分步解题";
                questionInfo.isTitle = false;
                questionInfo.sectionName = sectionInfo.sectionName;
                questionInfo.sectionQuestionCount = sectionInfo.fbQuestions.size();
                questionInfo.clearLabel = clearLabel;
                questionInfo.typeName = "分步解题";
                all3.add(questionInfo);
            }

            Iterator<String> it4 = sectionInfo.kxQuestions.keySet().iterator();
            while (it4.hasNext()) {
                questionInfo = sectionInfo.kxQuestions.get(it4.next());
                questionInfo.groupName = "选择题";
                questionInfo.isTitle = false;
                questionInfo.sectionName = sectionInfo.sectionName;
                questionInfo.sectionQuestionCount = sectionInfo.kxQuestions.size();
                questionInfo.clearLabel = clearLabel;
                questionInfo.typeName = "选择题";
                all4.add(questionInfo);
            }

            Iterator<String> it5 = sectionInfo.pdQuestions.keySet().iterator();
            while (it5.hasNext()) {
                questionInfo = sectionInfo.pdQuestions.get(it5.next());
                questionInfo.groupName = "判断题";
                questionInfo.isTitle = false;
                questionInfo.sectionName = sectionInfo.sectionName;
                questionInfo.sectionQuestionCount = sectionInfo.pdQuestions.size();
                questionInfo.clearLabel = clearLabel;
                questionInfo.typeName = "判断题";
                all5.add(questionInfo);
            }
        }

        // Each non-empty type adds one title row followed by its questions, in the fixed order 口算,
        // 基础, 分步, 选择, 判断. titleIndex is the title's ordinal, and titlePositions records where the
        // title lands in questionList. For example, 2 口算 and 3 分步 questions give titles at
        // positions 0 and 3, with titleIndex 0 and 1 and titlePositions [0, 3].
        if (!all1.isEmpty()) {
            MultiQuestionInfo title = new MultiQuestionInfo();
            title.titleIndex = resultQuestion.titlePositions.size();
            resultQuestion.titlePositions.add(resultQuestion.questionList.size());

            title.sectionName = "口算练习";
            title.typeName = "口算练习";
            title.isTitle = true;
            title.clearLabel = clearLabel;
            title.groupQuestionCount = all1.size();
            resultQuestion.questionList.add(title);
            resultQuestion.questionList.addAll(all1);
        }

        // Same title step for 基础. Its position depends on how many rows the 口算 group has already
        // added.
        if (!all2.isEmpty()) {
            MultiQuestionInfo title = new MultiQuestionInfo();
            title.titleIndex = resultQuestion.titlePositions.size();
            resultQuestion.titlePositions.add(resultQuestion.questionList.size());

            title.sectionName = "基础训练";
            title.typeName = "基础训练";
            title.isTitle = true;
            title.clearLabel = clearLabel;
            title.groupQuestionCount = all2.size();
            resultQuestion.questionList.add(title);
            resultQuestion.questionList.addAll(all2);
        }

        // Same title step for 分步, placed after any 口算 and 基础 rows.
        if (!all3.isEmpty()) {
            MultiQuestionInfo title = new MultiQuestionInfo();
            title.titleIndex = resultQuestion.titlePositions.size();
            resultQuestion.titlePositions.add(resultQuestion.questionList.size());

            title.sectionName = "分步解题";
            title.typeName = "分步解题";
            title.isTitle = true;
            title.clearLabel = clearLabel;
            title.groupQuestionCount = all3.size();
            resultQuestion.questionList.add(title);
            resultQuestion.questionList.addAll(all3);
        }

        // Same title step for 选择.
        if (!all4.isEmpty()) {
            MultiQuestionInfo title = new MultiQuestionInfo();
            title.titleIndex = resultQuestion.titlePositions.size();
            resultQuestion.titlePositions.add(resultQuestion.questionList.size());

            title.sectionName = "选择题";
            title.typeName = "选择题";
            title.isTitle = true;
            title.clearLabel = clearLabel;
            title.groupQuestionCount = all4.size();
            resultQuestion.questionList.add(title);
            resultQuestion.questionList.addAll(all4);
        }

        // Same title step for 判断, always last when present.
        if (!all5.isEmpty()) {
            MultiQuestionInfo title = new MultiQuestionInfo();
            title.titleIndex = resultQuestion.titlePositions.size();
            resultQuestion.titlePositions.add(resultQuestion.questionList.size());

            title.sectionName = "判断题";
            title.typeName = "判断题";
            title.isTitle = true;
            title.clearLabel = clearLabel;
            title.groupQuestionCount = all5.size();
            resultQuestion.questionList.add(title);
            resultQuestion.questionList.addAll(all5);
        }
        // 题号按列出的顺序, 标题行不编号; 题型名是标题和它的题共有的 groupKey (预览删题时按它找同组的标题)
        int index = 1;
        for (MultiQuestionInfo info : resultQuestion.questionList) {
            // In the example above, the five questions get index 1 to 5, and both titles keep the
            // index they were created with.
            info.index = info.isTitle ? info.index : index++;
            info.groupKey = info.typeName;
            info.isSectionHeader = info.isTitle;
        }

        return resultQuestion;
    }

    public JSONObject getMissingCountsJson() {
        // For each section, reports every type whose target count is above the number of loaded
        // questions, keyed by baseSectionId. It writes the full target rather than the shortfall:
        // ksCount 5 with 3 loaded gives {"ksCount":5}. Sections with no shortfall are left out, so
        // an empty object means every count is met. A JSONException stops the loop and the partial
        // object is returned.
        JSONObject counts = new JSONObject();
        try {
            Iterator<String> it = sections.keySet().iterator();
            while (it.hasNext()) {
                OnlineSectionInfo.SectionInfo sectionInfo = sections.get(it.next());

                JSONObject item = new JSONObject();
                if (sectionInfo.ksCount > sectionInfo.ksQuestions.size()) {
                    item.put("ksCount", sectionInfo.ksCount);
                }

                if (sectionInfo.jcCount > sectionInfo.jcQuestions.size()) {
                    item.put("jcCount", sectionInfo.jcCount);
                }

                if (sectionInfo.fbCount > sectionInfo.fbQuestions.size()) {
                    item.put("fbCount", sectionInfo.fbCount);
                }

                if (sectionInfo.kxCount > sectionInfo.kxQuestions.size()) {
                    item.put("kxCount", sectionInfo.kxCount);
                }

                if (sectionInfo.pdCount > sectionInfo.pdQuestions.size()) {
                    item.put("pdCount", sectionInfo.pdCount);
                }

                if (item.length() > 0) {
                    counts.put(sectionInfo.baseSectionId, item);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return counts;
    }

    public JSONObject getCountsJson() {
        // Like getMissingCountsJson, but reports every positive target count whether or not
        // questions are loaded. Only 口算, 基础 and 分步 are reported; kxCount and pdCount are never
        // written. A section whose three counts are all zero is left out.
        JSONObject counts = new JSONObject();
        try {
            Iterator<String> it = sections.keySet().iterator();
            while (it.hasNext()) {
                OnlineSectionInfo.SectionInfo sectionInfo = sections.get(it.next());

                JSONObject item = new JSONObject();
                if (sectionInfo.ksCount > 0) {
                    item.put("ksCount", sectionInfo.ksCount);
                }

                if (sectionInfo.jcCount > 0) {
                    item.put("jcCount", sectionInfo.jcCount);
                }

                if (sectionInfo.fbCount > 0) {
                    item.put("fbCount", sectionInfo.fbCount);
                }

                if (item.length() > 0) {
                    counts.put(sectionInfo.baseSectionId, item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return counts;
    }

    /**
     * 解析题目数据
     */
    public void loadFromJson(JSONObject data) {
        // The score restarts at zero and is rebuilt only from questions this call inserts. The
        // expected shape is {"data":{"ksList":[...],...}}. A missing or non-object data value
        // changes nothing except the score. Each list key that is present is parsed in turn, so
        // one reply can fill several types.
        totalScore = 0;
        if (data.has("data")) {
            JSONObject object = data.optJSONObject("data");
            if (object == null) {
                return;
            }
            if (object.has("ksList")) {
                parseQuestionList(object.optJSONArray("ksList"), QUESTION_TYPE_KUAISUAN, "口算练习");
            }

            if (object.has("jcList")) {
                parseQuestionList(object.optJSONArray("jcList"), QUESTION_TYPE_JICHU, "基础训练");
            }

            if (object.has("fbList")) {
                parseQuestionList(object.optJSONArray("fbList"), QUESTION_TYPE_FENBU, "分步解题");
            }

            if (object.has("kxList")) {
                parseQuestionList(object.optJSONArray("kxList"), QUESTION_TYPE_XUANZE, "选择题");
            }

            if (object.has("pdList")) {
                parseQuestionList(object.optJSONArray("pdList"), QUESTION_TYPE_PANDUAN, "判断题");
            }
        }
    }

    /**
     * 解析某类题型的题目列表
     * @param why QUESTION_TYPE_KUAISUAN...
     */
    private void parseQuestionList(JSONArray questionList, int why, String what) {
        // A missing or non-array list is ignored. Each element describes one section: its
        // courseSectionId, the baseSectionId used to find a section already in the map, and a
        // questionList. Elements naming a section not in the map, or lacking questionList, are
        // skipped, so loading only fills sections added beforehand.
        if (questionList == null) {
            return;
        }

        for (int i = 0; i < questionList.length(); i++) {
            JSONObject object = questionList.optJSONObject(i);
            String courseSectionId = object.optString("courseSectionId");
            String baseSectionId = object.optString("baseSectionId");
            OnlineSectionInfo.SectionInfo sectionInfo = sections.get(baseSectionId);
            if (sectionInfo != null && object.has("questionList")) {
                MultiQuestionInfo questionInfo;
                JSONArray questions = object.optJSONArray("questionList");
                // 某章节题目已满时只停止该章节, 继续解析下一章节
                questionLoop:
                for (int j = 0; j < questions.length(); j++) {
                    // Each branch sets moduleType and source to match its type. 选择 and 判断 get no
                    // source, scenario or degree.
                    switch (why) {
                    // A question whose id is already in the map is skipped and does not count
                    // toward the cap. A new id that arrives when the map already holds ksCount
                    // questions ends this section's loop. For example, with ksCount 3, one
                    // question loaded and ids A (held), B, C, D sent, A is skipped, B and C are
                    // added, and D stops the loop.
                    case QUESTION_TYPE_KUAISUAN:
                        // 通过题ID检查是否重复
                        questionInfo = new MultiQuestionInfo(questions.optJSONObject(j));
                        questionInfo.courseSectionId = courseSectionId;
                        questionInfo.baseSectionId = baseSectionId;
                        questionInfo.moduleType = 1;
                        questionInfo.source = "kousuan";
                        questionInfo.scenario = scenario;
                        questionInfo.degree = degree;
                        if (!sectionInfo.ksQuestions.containsKey(questionInfo.questionId)) {
                            if (sectionInfo.ksCount == sectionInfo.ksQuestions.size()) {
                                break questionLoop;
                            }
                            sectionInfo.ksQuestions.put(questionInfo.questionId, questionInfo);
                            totalScore += questionInfo.score;
                        }
                        // This break ends only the switch, so the loop moves on to the next
                        // question; only the labelled break leaves the section.
                        break;
                    case QUESTION_TYPE_JICHU:
                        questionInfo = new MultiQuestionInfo(questions.optJSONObject(j));
                        questionInfo.courseSectionId = courseSectionId;
                        questionInfo.baseSectionId = baseSectionId;
                        questionInfo.moduleType = 2;
                        questionInfo.source = "jichu";
                        questionInfo.scenario = scenario;
                        questionInfo.degree = degree;
                        if (!sectionInfo.jcQuestions.containsKey(questionInfo.questionId)) {
                            if (sectionInfo.jcCount == sectionInfo.jcQuestions.size()) {
                                break questionLoop;
                            }
                            sectionInfo.jcQuestions.put(questionInfo.questionId, questionInfo);
                            totalScore += questionInfo.score;
                        }
                        break;
                    // Follows the same flow as 口算 and also copies courseSectionId into the nested
                    // problemSolving object. The new question is stored under
                    // problemSolving.questionId.
                    case QUESTION_TYPE_FENBU:
                        questionInfo = new MultiQuestionInfo(questions.optJSONObject(j));
                        questionInfo.courseSectionId = courseSectionId;
                        questionInfo.baseSectionId = baseSectionId;
                        questionInfo.moduleType = 3;
                        questionInfo.source = "fenbu";
                        questionInfo.scenario = scenario;
                        questionInfo.degree = degree;
                        questionInfo.problemSolving.courseSectionId = courseSectionId;
                        if (!sectionInfo.fbQuestions.containsKey(questionInfo.questionId)) {
                            if (sectionInfo.fbCount == sectionInfo.fbQuestions.size()) {
                                break questionLoop;
                            }
                            sectionInfo.fbQuestions.put(questionInfo.problemSolving.questionId, questionInfo);
                            totalScore += questionInfo.score;
                        }
                        break;
                    // 选择 and 判断 keep the same cap and duplicate rule but do not add to totalScore.
                    case QUESTION_TYPE_XUANZE:
                        questionInfo = new MultiQuestionInfo(questions.optJSONObject(j));
                        questionInfo.courseSectionId = courseSectionId;
                        questionInfo.baseSectionId = baseSectionId;
                        questionInfo.moduleType = 5;
                        if (!sectionInfo.kxQuestions.containsKey(questionInfo.questionId)) {
                            if (sectionInfo.kxCount == sectionInfo.kxQuestions.size()) {
                                break questionLoop;
                            }
                            sectionInfo.kxQuestions.put(questionInfo.questionId, questionInfo);
                        }
                        break;
                    case QUESTION_TYPE_PANDUAN:
                        questionInfo = new MultiQuestionInfo(questions.optJSONObject(j));
                        questionInfo.courseSectionId = courseSectionId;
                        questionInfo.baseSectionId = baseSectionId;
                        questionInfo.moduleType = 6;
                        if (!sectionInfo.pdQuestions.containsKey(questionInfo.questionId)) {
                            if (sectionInfo.pdCount == sectionInfo.pdQuestions.size()) {
                                break questionLoop;
                            }
                            sectionInfo.pdQuestions.put(questionInfo.questionId, questionInfo);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 处理(一键)替换题目的请求结果, 修改各个区域内对应的题目即可
     */
    public void applyReplaceResult(JSONObject ret) {
        String courseSectionId, baseSectionId, replaceQuestionId;
        MultiQuestionInfo originQuestion, newQuestion;
        OnlineSectionInfo.SectionInfo sectionInfo;
        // Each element of data is one new question that also carries replaceQuestionId, the id it
        // replaces, plus its section ids. The element is copied through toString into a new
        // JSONObject before parsing. A JSONException there stops all remaining elements, because
        // the catch sits outside the loop.
        JSONArray data = ret.optJSONArray("data");
        if (data != null) {
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = new JSONObject(data.optJSONObject(i).toString());
                    courseSectionId = object.optString("courseSectionId");
                    baseSectionId = object.optString("baseSectionId");
                    replaceQuestionId = object.optString("replaceQuestionId"); // 被替换的题目ID
                    newQuestion = new MultiQuestionInfo(object);
                    newQuestion.courseSectionId = courseSectionId;
                    newQuestion.baseSectionId = baseSectionId;

                    originQuestion = null;
                    // The old question is looked for only in the section named by baseSectionId,
                    // trying the five type maps in order. The first map holding the id receives
                    // the new question under the new question's own id. An element whose section
                    // or id is not found changes nothing.
                    if (sections.containsKey(baseSectionId)) {
                        sectionInfo = sections.get(baseSectionId);
                        if (sectionInfo.ksQuestions.containsKey(replaceQuestionId)) {
                            originQuestion = sectionInfo.ksQuestions.remove(replaceQuestionId);
                            newQuestion.degree = degree;
                            newQuestion.scenario = scenario;
                            newQuestion.updated = "1"; // 标记为已经替换过的题
                            newQuestion.source = "kousuan";
                            sectionInfo.ksQuestions.put(newQuestion.questionId, newQuestion);
                        } else if (sectionInfo.jcQuestions.containsKey(replaceQuestionId)) {
                            originQuestion = sectionInfo.jcQuestions.remove(replaceQuestionId);
                            newQuestion.degree = degree;
                            newQuestion.scenario = scenario;
                            newQuestion.updated = "1";
                            newQuestion.source = "jichu";
                            sectionInfo.jcQuestions.put(newQuestion.questionId, newQuestion);
                        } else if (sectionInfo.fbQuestions.containsKey(replaceQuestionId)) {
                            originQuestion = sectionInfo.fbQuestions.remove(replaceQuestionId);
                            newQuestion.degree = degree;
                            newQuestion.scenario = scenario;
                            newQuestion.updated = "1";
                            newQuestion.source = "fenbu";
                            sectionInfo.fbQuestions.put(newQuestion.questionId, newQuestion);
                        } else if (sectionInfo.kxQuestions.containsKey(replaceQuestionId)) {
                            originQuestion = sectionInfo.kxQuestions.remove(replaceQuestionId);
                            sectionInfo.kxQuestions.put(newQuestion.questionId, newQuestion);
                        } else if (sectionInfo.pdQuestions.containsKey(replaceQuestionId)) {
                            originQuestion = sectionInfo.pdQuestions.remove(replaceQuestionId);
                            sectionInfo.pdQuestions.put(newQuestion.questionId, newQuestion);
                        }

                        // A swap is one out and one in, so target counts stay the same. The score
                        // changes by the difference: replacing a 5-point question with a 3-point
                        // one lowers totalScore by 2. Both questions are logged under the section
                        // for this action.
                        if (originQuestion != null) {
                            totalScore -= originQuestion.score;
                            addToMap(removedQuestions, baseSectionId, originQuestion);
                            totalScore += newQuestion.score;
                            addToMap(replacedQuestions, baseSectionId, newQuestion);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从各个区域中删除相应的题目
     */
    public void removeQuestions(String[] questionIds) {
        // Each id is looked up in the first section, in key order, that holds it. Ids not found
        // are skipped, including a repeated id whose question an earlier entry already removed.
        if (questionIds == null || questionIds.length == 0) {
            return;
        }

        for (int i = 0; i < questionIds.length; i++) {
            String id = questionIds[i];

            OnlineSectionInfo.SectionInfo sectionInfo = findSectionByQuestion(id);

            MultiQuestionInfo questionInfo = null;
            if (sectionInfo != null) {
                if (sectionInfo.ksQuestions.containsKey(id)) {
                    // The target count drops with the removal, so the section is not later
                    // reported as short in getMissingCountsJson; ksCount 3 with 3 loaded becomes 2
                    // with 2. Score is subtracted only for 口算, 基础 and 分步.
                    sectionInfo.ksCount--;
                    questionInfo = sectionInfo.ksQuestions.remove(id);
                    addToMap(removedQuestions, sectionInfo.baseSectionId, questionInfo);
                    totalScore -= questionInfo.score;
                } else if (sectionInfo.jcQuestions.containsKey(id)) {
                    sectionInfo.jcCount--;
                    questionInfo = sectionInfo.jcQuestions.remove(id);
                    addToMap(removedQuestions, sectionInfo.baseSectionId, questionInfo);
                    totalScore -= questionInfo.score;
                } else if (sectionInfo.fbQuestions.containsKey(id)) {
                    sectionInfo.fbCount--;
                    questionInfo = sectionInfo.fbQuestions.remove(id);
                    addToMap(removedQuestions, sectionInfo.baseSectionId, questionInfo);
                    totalScore -= questionInfo.score;
                } else if (sectionInfo.kxQuestions.containsKey(id)) {
                    sectionInfo.kxCount--;
                    questionInfo = sectionInfo.kxQuestions.remove(id);
                    addToMap(removedQuestions, sectionInfo.baseSectionId, questionInfo);
                } else if (sectionInfo.pdQuestions.containsKey(id)) {
                    sectionInfo.pdCount--;
                    questionInfo = sectionInfo.pdQuestions.remove(id);
                    addToMap(removedQuestions, sectionInfo.baseSectionId, questionInfo);
                }
            }
        }
    }

    /**
     * Scans sections in key order and returns the first one that holds the id in any of its type
     * maps, or null if none does. An id present in two sections resolves to the earlier one.
     */
    private OnlineSectionInfo.SectionInfo findSectionByQuestion(String questionId) {
        if (sections != null) {
            Iterator<String> it = sections.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                OnlineSectionInfo.SectionInfo sectionInfo = sections.get(key);
                if (sectionInfo.ksQuestions.containsKey(questionId)) {
                    return sectionInfo;
                } else if (sectionInfo.jcQuestions.containsKey(questionId)) {
                    return sectionInfo;
                } else if (sectionInfo.fbQuestions.containsKey(questionId)) {
                    return sectionInfo;
                } else if (sectionInfo.kxQuestions.containsKey(questionId)) {
                    return sectionInfo;
                } else if (sectionInfo.pdQuestions.containsKey(questionId)) {
                    return sectionInfo;
                }
            }
        }
        return null;
    }

    /**
     * 构造通知服务器进行替换的请求参数
     */
    public JSONArray buildReplaceParams(String[] questionIds) {
        // Builds one request entry per group that holds at least one id to replace. replaceId and
        // unReplaceId are comma-joined lists of that group's replaced and kept question ids. The
        // result is empty when questionIds is null or empty, or when no id is found.
        JSONArray ret = new JSONArray();

        if (questionIds == null || questionIds.length == 0) {
            return ret;
        }

        // replaceIds answers whether an id is being replaced. ids collects every requested id
        // already written into an entry, so a section is handled once even when several requested
        // ids fall in it.
        HashSet<String> replaceIds = new HashSet<>();
        for (int i = 0; i < questionIds.length; i++) {
            replaceIds.add(questionIds[i]);
        }

        HashSet<String> ids = new HashSet<>();
        for (String id : questionIds) {
            if (ids.contains(id)) {
                continue;
            }
            OnlineSectionInfo.SectionInfo sectionInfo = findSectionByQuestion(id);
            if (sectionInfo == null) {
                continue;
            }

            // 口算 questions are split by their own courseSectionId, since one section can hold
            // several. For example, A and B under c1 and C under c2, with only A requested, give
            // one entry {courseSectionId:"c1", replaceId:"A", unReplaceId:"B"} and none for c2.
            HashMap<String, ArrayList<MultiQuestionInfo>> tempMap = new HashMap<>();
            Iterator<String> it1 = sectionInfo.ksQuestions.keySet().iterator();
            while (it1.hasNext()) {
                MultiQuestionInfo questionInfo = sectionInfo.ksQuestions.get(it1.next());
                if (tempMap.containsKey(questionInfo.courseSectionId)) {
                    tempMap.get(questionInfo.courseSectionId).add(questionInfo);
                } else {
                    ArrayList<MultiQuestionInfo> list = new ArrayList<>();
                    list.add(questionInfo);
                    tempMap.put(questionInfo.courseSectionId, list);
                }
            }

            Iterator<String> it2 = tempMap.keySet().iterator();
            while (it2.hasNext()) {
                String key = it2.next();
                ArrayList<MultiQuestionInfo> list = tempMap.get(key);

                StringBuffer ret1 = new StringBuffer();
                StringBuffer ret2 = new StringBuffer();
                Iterator<MultiQuestionInfo> it3 = list.iterator();
                while (it3.hasNext()) {
                    MultiQuestionInfo info = it3.next();
                    String questionId = info.questionId;
                    if (replaceIds.contains(questionId)) {
                        ids.add(questionId);
                        ret1.append(ret1.length() > 0 ? "," : "").append(questionId);
                    } else {
                        ret2.append(ret2.length() > 0 ? "," : "").append(questionId);
                    }
                }

                if (ret1.length() > 0) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("courseSectionId", key);
                        object.put("replaceId", ret1.toString());
                        object.put("unReplaceId", ret2.toString());
                        ret.put(object);
                    } catch (Exception e) {

                    }
                }
            }

            // 基础 questions form a single group for the whole section. The entry writes the
            // section's baseSectionId under the courseSectionId key.
            StringBuffer ret1 = new StringBuffer();
            StringBuffer ret2 = new StringBuffer();
            Iterator<String> it3 = sectionInfo.jcQuestions.keySet().iterator();
            while (it3.hasNext()) {
                String questionId = it3.next();
                if (replaceIds.contains(questionId)) {
                    ids.add(questionId);
                    ret1.append(ret1.length() > 0 ? "," : "").append(questionId);
                } else {
                    ret2.append(ret2.length() > 0 ? "," : "").append(questionId);
                }
            }

            if (ret1.length() > 0) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("courseSectionId", sectionInfo.baseSectionId);
                    object.put("replaceId", ret1.toString());
                    object.put("unReplaceId", ret2.toString());
                    ret.put(object);
                } catch (Exception e) {

                }
            }

            // 分步 questions are grouped by courseSectionId the same way as 口算.
            HashMap<String, ArrayList<MultiQuestionInfo>> tempMap2 = new HashMap<>();
            Iterator<String> it4 = sectionInfo.fbQuestions.keySet().iterator();
            while (it4.hasNext()) {
                MultiQuestionInfo questionInfo = sectionInfo.fbQuestions.get(it4.next());
                if (tempMap2.containsKey(questionInfo.courseSectionId)) {
                    tempMap2.get(questionInfo.courseSectionId).add(questionInfo);
                } else {
                    ArrayList<MultiQuestionInfo> list = new ArrayList<>();
                    list.add(questionInfo);
                    tempMap2.put(questionInfo.courseSectionId, list);
                }
            }

            Iterator<String> it5 = tempMap2.keySet().iterator();
            while (it5.hasNext()) {
                String key = it5.next();
                ArrayList<MultiQuestionInfo> list = tempMap2.get(key);

                StringBuffer stepReplaced = new StringBuffer();
                StringBuffer stepKept = new StringBuffer();
                Iterator<MultiQuestionInfo> it6 = list.iterator();
                while (it6.hasNext()) {
                    MultiQuestionInfo info = it6.next();
                    String questionId = info.questionId;
                    if (replaceIds.contains(questionId)) {
                        ids.add(questionId);
                        stepReplaced.append(stepReplaced.length() > 0 ? "," : "").append(questionId);
                    } else {
                        stepKept.append(stepKept.length() > 0 ? "," : "").append(questionId);
                    }
                }

                if (stepReplaced.length() > 0) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("courseSectionId", key);
                        object.put("replaceId", stepReplaced.toString());
                        object.put("unReplaceId", stepKept.toString());
                        ret.put(object);
                    } catch (Exception e) {

                    }
                }
            }

            // 选择 uses one group per section with the baseSectionId value, like 基础.
            StringBuffer choiceReplaced = new StringBuffer();
            StringBuffer choiceKept = new StringBuffer();
            Iterator<String> it6 = sectionInfo.kxQuestions.keySet().iterator();
            while (it6.hasNext()) {
                String questionId = it6.next();
                if (replaceIds.contains(questionId)) {
                    ids.add(questionId);
                    choiceReplaced.append(choiceReplaced.length() > 0 ? "," : "").append(questionId);
                } else {
                    choiceKept.append(choiceKept.length() > 0 ? "," : "").append(questionId);
                }
            }

            if (choiceReplaced.length() > 0) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("courseSectionId", sectionInfo.baseSectionId);
                    object.put("replaceId", choiceReplaced.toString());
                    object.put("unReplaceId", choiceKept.toString());
                    ret.put(object);
                } catch (Exception e) {

                }
            }

            // 判断 also uses one group per section with the baseSectionId value.
            StringBuffer judgeReplaced = new StringBuffer();
            StringBuffer judgeKept = new StringBuffer();
            Iterator<String> it7 = sectionInfo.pdQuestions.keySet().iterator();
            while (it7.hasNext()) {
                String questionId = it7.next();
                if (replaceIds.contains(questionId)) {
                    ids.add(questionId);
                    judgeReplaced.append(judgeReplaced.length() > 0 ? "," : "").append(questionId);
                } else {
                    judgeKept.append(judgeKept.length() > 0 ? "," : "").append(questionId);
                }
            }

            if (judgeReplaced.length() > 0) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("courseSectionId", sectionInfo.baseSectionId);
                    object.put("replaceId", judgeReplaced.toString());
                    object.put("unReplaceId", judgeKept.toString());
                    ret.put(object);
                } catch (Exception e) {

                } 
            }
        }
        return ret;
    }

    /**
     * Appends to the list for the key, creating the list on first use. Each log keeps every
     * question of an action in the order it was logged.
     */
    private void addToMap(HashMap<String, List<MultiQuestionInfo>> map, String key, MultiQuestionInfo value) {
        List<MultiQuestionInfo> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }

    /**
     * 备份本次操作之前的所有 section 对象
     */
    public void backupSections() {
        // Starts a new action by emptying both logs and copying the current section references.
        // Calling it before removeQuestions or applyReplaceResult makes their logs cover only that
        // action.
        backupSections.clear();
        removedQuestions.clear();
        replacedQuestions.clear();
        backupSections.putAll(sections);
    }

    /**
     * A null section, or one whose baseSectionId is already present, is ignored. The first object
     * stored for an id is kept, and a different object with the same id is not swapped in.
     */
    public void addSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        // 这里用的是 baseSectionId
        if (sectionInfo != null && !this.sections.containsKey(sectionInfo.baseSectionId)) {
            this.sections.put(sectionInfo.baseSectionId, sectionInfo);
        }
    }

    /**
     * Removal goes by baseSectionId, so a different object with the same id still removes the
     * stored one. totalScore is not reduced for the questions that section held.
     */
    public void removeSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        // 这里用的是 baseSectionId
        if (sectionInfo != null && this.sections.containsKey(sectionInfo.baseSectionId)) {
            this.sections.remove(sectionInfo.baseSectionId);
        }
    }

    /**
     * Returns a new list in section key order. Changing the list does not change the map, but its
     * elements are the stored section objects.
     */
    public List<OnlineSectionInfo.SectionInfo> getSectionList() {
        List<OnlineSectionInfo.SectionInfo> list = new ArrayList<>();
        Iterator<String> it = sections.keySet().iterator();
        while (it.hasNext()) {
            list.add(sections.get(it.next()));
        }
        return list;
    }

    public int getSectionCount() {
        return sections.size();
    }

    public boolean hasNoSections() {
        return sections.isEmpty();
    }

    /**
     * 同步一个 section, 如果不存在则添加进来
     */
    public void syncSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        // When the id is present, the passed object is trimmed and the stored entry stays in
        // place, so the trim reaches the map only when both are the same object.
        if (sections.containsKey(sectionInfo.baseSectionId)) { // 已存在时按各题型个数裁掉多余的题目
            if (sectionInfo.ksCount < sectionInfo.ksQuestions.size()) {
                int count = sectionInfo.ksQuestions.size();
                Object[] keys = sectionInfo.ksQuestions.keySet().toArray();
                // Keys are removed from the end of the map's iteration order until the size equals
                // the count; ksCount 2 with keys k0 to k3 removes k3 and then k2. totalScore is
                // not adjusted for the dropped questions.
                while (count > sectionInfo.ksCount) {
                    sectionInfo.ksQuestions.remove(keys[--count]);
                }
            }
            if (sectionInfo.jcCount < sectionInfo.jcQuestions.size()) {
                int count = sectionInfo.jcQuestions.size();
                Object[] keys = sectionInfo.jcQuestions.keySet().toArray();
                while (count > sectionInfo.jcCount) {
                    sectionInfo.jcQuestions.remove(keys[--count]);
                }
            }
            if (sectionInfo.fbCount < sectionInfo.fbQuestions.size()) {
                int count = sectionInfo.fbQuestions.size();
                Object[] keys = sectionInfo.fbQuestions.keySet().toArray();
                while (count > sectionInfo.fbCount) {
                    sectionInfo.fbQuestions.remove(keys[--count]);
                }
            }
            if (sectionInfo.kxCount < sectionInfo.kxQuestions.size()) {
                int count = sectionInfo.kxQuestions.size();
                Object[] keys = sectionInfo.kxQuestions.keySet().toArray();
                while (count > sectionInfo.kxCount) {
                    sectionInfo.kxQuestions.remove(keys[--count]);
                }
            }
            if (sectionInfo.pdCount < sectionInfo.pdQuestions.size()) {
                int count = sectionInfo.pdQuestions.size();
                Object[] keys = sectionInfo.pdQuestions.keySet().toArray();
                while (count > sectionInfo.pdCount) {
                    sectionInfo.pdQuestions.remove(keys[--count]);
                }
            }
        } else {
            // A section not yet stored is added as is, with no trimming.
            this.sections.put(sectionInfo.baseSectionId, sectionInfo);
        }
    }

    /**
     * 将口算、基础、分步题目序列化为JSON数组字符串
     */
    public String toJsonString() {
        // Sections are written in key order, one question object per array element. Any exception
        // stops the loop, and the array built so far is returned.
        JSONArray ret = new JSONArray();

        try {
            List<OnlineSectionInfo.SectionInfo> list = getSectionList();
            if (list != null) {
                for (OnlineSectionInfo.SectionInfo sectionInfo : list) {
                    for (Map.Entry<String, MultiQuestionInfo> entry : sectionInfo.ksQuestions.entrySet()) {
                        ret.put(questionToJson(entry.getValue()));
                    }

                    for (Map.Entry<String, MultiQuestionInfo> entry : sectionInfo.jcQuestions.entrySet()) {
                        ret.put(questionToJson(entry.getValue()));
                    }

                    for (Map.Entry<String, MultiQuestionInfo> entry : sectionInfo.fbQuestions.entrySet()) {
                        ret.put(questionToJson(entry.getValue()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret.toString();
    }

    private JSONObject questionToJson(MultiQuestionInfo question) {
        JSONObject object = new JSONObject();
        try {
            // section carries the question's courseSectionId, not its baseSectionId. updated is
            // present only when the question was marked by applyReplaceResult. A failed put
            // returns the fields written up to that point.
            object.put("senario", question.scenario);
            object.put("degree", question.degree);
            if (TextUtils.equals("1", question.updated)) {
                object.put("updated", "1");
            }
            object.put("source", question.source);
            object.put("section", question.courseSectionId);
            object.put("id", question.questionId);
        } catch (Exception e) {
            
        }
        return object;
    }
}

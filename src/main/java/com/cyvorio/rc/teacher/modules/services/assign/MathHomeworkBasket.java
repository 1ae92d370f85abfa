/*
 * Holds the math homework basket as a sorted map from section id to MathEntry. Each entry carries
 * a target questionNum and its held questions keyed by question id. Review bookmark lists create
 * entries, practice and unit lists attach questions only to entries already held, and list
 * responses separately build display lists in sectionQuestions. Callers remove or replace
 * questions, and saveSnapshot must run first if resetSelections is to undo those edits from the
 * removed and replaced logs. Readers turn the basket into a numbered list with headers, a JSON
 * question array, or replace and unfinished-section request bodies.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import android.text.TextUtils;
import android.util.SparseArray;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数学作业篮，按小节管理所选题目
 */
public class MathHomeworkBasket {

    /**
     * Numeric section ids sort by value, so "9" comes before "10". Other ids sort as strings after
     * all numeric ids. Ids that compare equal, such
     * as "7" and "07", share one map slot.
     */
    public SortedMap<String, MathEntry> sectionEntries = new TreeMap<>(new Comparator() {
        @Override
        public int compare(Object o, Object t1) {
            return compareNumeric((String)o, (String)t1);
        }

        // Tries both ids as ints first. The catch runs only when at least one fails to parse, and
        // then an int id sorts before a non-int one, e.g. "10" against "a1" gives -1.
        public int compareNumeric(String x, String y) {
            try {
                int ip1=Integer.valueOf(x);
                int ip2=Integer.valueOf(y);
                return Integer.compare(ip1, ip2);
            } catch (Exception e){
                // Values outside int range, such as "3000000000", fail to parse and so count as
                // non-numeric ids.
                boolean xi = isInteger(x);
                if (xi != isInteger(y)) {
                    return xi ? -1 : 1;
                }
                // Two non-numeric ids compare as plain strings, so "a10" sorts before "a9".
                return x.compareTo(y);
            }
        }

        // True when Integer.valueOf accepts the string, which includes signed forms such as "-3"
        // or "+3".
        private boolean isInteger(String s) {
            try {
                Integer.valueOf(s);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    });

    /**
     * Snapshot of the section map taken by saveSnapshot. It holds the same MathEntry objects as
     * sectionEntries, so it freezes which sections exist but not their questions.
     */
    private HashMap<String, MathEntry> savedEntries = new HashMap<>();
    /**
     * Per section id, each question taken out since the last snapshot, either by removeQuestions
     * or as the old side of replaceQuestions. It may hold null when a replaced id was not held.
     */
    private HashMap<String, List<MultiQuestionInfo>> removedQuestions = new HashMap<>();
    /**
     * Per section id, each question brought in by replaceQuestions since the last snapshot.
     */
    private HashMap<String, List<MultiQuestionInfo>> replacedQuestions = new HashMap<>();
    /**
     * Maps a group key to question ids. createReviewEntries sets a new question's type from the
     * first group that lists its id, so keys must parse as ints.
     */
    public HashMap<String, ArrayList<String>> questionGroups = new HashMap<>();

    public MathHomeworkBasket() {

    }
    /**
     * Sum of the questionNum fields of questions added by createReviewEntries, less those taken
     * out by removeQuestions; no other method here changes it.
     */
    private long totalQuestionNum;

    public long getTotalQuestionNum() {
        return totalQuestionNum;
    }

    /**
     * 篮里各题预计用时 (题的 spendTime，秒) 之和，毫秒
     */
    public long getExpectedTime() {
        long expectedTime = 0;
        for (MathEntry entry : sectionEntries.values()) {
            for (MultiQuestionInfo info : entry.questions.values()) {
                // Example: questions with spendTime 30 and 45 sum to 75000.
                expectedTime += info.spendTime * 1000;
            }
        }
        return expectedTime;
    }

    /**
     * Entries come out in ascending section id order as the map's comparator defines it.
     */
    public List<MathEntry> getEntryList() {
        List<MathEntry> list = new ArrayList<>();
        Iterator<String> iterator = sectionEntries.keySet().iterator();
        while (iterator.hasNext()) {
            list.add(sectionEntries.get(iterator.next()));
        }
        return list;
    }

    /**
     * Flattens held question ids section by section, in sorted section order; within a section the
     * order is that of its questions map.
     */
    public List<String> getQuestionIds(){
        List<String> list = new ArrayList<>();
        List<MathEntry> entryList = getEntryList();
        if (!entryList.isEmpty()){
            for (MathEntry entry:entryList) {
                if (entry != null && !entry.questions.isEmpty()){
                    for (String s:entry.questions.keySet()) {
                        list.add(s);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Builds a JSON array string with one object per held question, skipping rows flagged isTitle;
     * each object carries section, id, source and type.
     */
    public String buildQuestionJson(){
        List<MathEntry> entryList = getEntryList();
        List<MultiQuestionInfo> questionList = new ArrayList<>();
        JSONArray questionArray = new JSONArray();
        if (!entryList.isEmpty()){
            for (MathEntry entry:entryList) {
                if (entry != null && !entry.questions.isEmpty()){
                    for (Map.Entry<String, MultiQuestionInfo> mapEntry:entry.questions.entrySet()) {
                        questionList.add(mapEntry.getValue());
                    }
                }
            }
        }
        for (MultiQuestionInfo questionInfo:questionList) {
            if (questionInfo.isTitle) continue;
            JSONObject obj = new JSONObject();
            try {
                // A questionId shaped like "12|345" splits into section "12" and id "345". Any
                // other shape, including one with two bars, keeps the whole questionId and takes
                // its section from sectionId.
                String[] ids = questionInfo.questionId.split("\\|");
                if (ids.length == 2){
                    obj.put("section", ids[0]);
                    obj.put("id", ids[1]);
                }else{
                    obj.put("section", questionInfo.sectionId);
                    obj.put("id", questionInfo.questionId);
                }
                obj.put("source", questionInfo.source);
                obj.put("type", questionInfo.type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            questionArray.put(obj);
        }
        return questionArray.toString();
    }

    /**
     * 添加小节；已存在时按题目数量裁剪题目，数量为0则移除
     *
     * @param entry 一个单元
     */
    public void addOrUpdateEntry(MathEntry entry) {
        if (sectionEntries.containsKey(entry.sectionId)) {
            if (entry.questionNum == 0) {
                sectionEntries.remove(entry.sectionId);
                entry.questions.clear();
            } else if (entry.questionNum < entry.questions.size()) {
                // Drops keys from the end of the key order until the count fits: with 5 questions
                // and questionNum 3, keys[4] and then keys[3] are removed, leaving 3.
                int size = entry.questions.size();
                Object[] keys = entry.questions.keySet().toArray();
                while (size > entry.questionNum) {
                    entry.questions.remove(keys[--size]);
                }
            }
        } else {
            // A new id is stored as given, without trimming, even when its questionNum is 0.
            sectionEntries.put(entry.sectionId, entry);
        }
    }


    /**
     * Sums target questionNum, not held questions: type 1 goes to slot 0 and every other type,
     * such as 2, 4 or 10, goes to slot 1.
     */
    public int[] getQuestionCounts() {
        int[] count = new int[2];  //[0]练习,[1]巩固
        Iterator<String> iterator = sectionEntries.keySet().iterator();
        while (iterator.hasNext()) {
            MathEntry entry = sectionEntries.get(iterator.next());
            if (entry.type == 1) {
                count[0] += entry.questionNum;
            } else {
                count[1] += entry.questionNum;
            }
        }
        return count;
    }

    public boolean isBasketEmpty() {
        return sectionEntries.isEmpty();
    }

    /**
     * Zeroes and empties each entry before dropping it. The same MathEntry objects may also sit in
     * savedEntries after saveSnapshot, so an earlier snapshot sees them emptied too.
     * totalQuestionNum and the change logs are left unchanged.
     */
    public void clearBasket() {
        Iterator<String> iterator = sectionEntries.keySet().iterator();
        while (iterator.hasNext()) {
            MathEntry entry = sectionEntries.get(iterator.next());
            entry.questionNum = 0;
            entry.questions.clear();
        }
        sectionEntries.clear();

        if (sectionQuestions != null) {
            sectionQuestions.clear();
        }
    }


    /**
     * 作业篮以外如何保存所选题目
     */
    public OnlineResultQuestion getResultQuestion() {
        // Uses subject "0" and the live section map, so numbering and group fields are written
        // onto the basket's own question objects.
        return buildResultQuestion("0", sectionEntries);
    }

    /**
     * Walks the map in its iteration order and opens a header row whenever an entry's title
     * differs from the previous entry's title. A second pass then numbers the questions and counts
     * each header's questions.
     */
    public OnlineResultQuestion buildResultQuestion(String subject, Map<String, MathEntry> map) {
        OnlineResultQuestion result = new OnlineResultQuestion();
        //section目录
        String lastTitle = "";
        MultiQuestionInfo titleInfo = null;

        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            MathEntry entry = map.get(iterator.next());
            // Only consecutive entries share a header, so titles A, B, A produce three headers.
            if (!lastTitle.equals(entry.title)) {
                titleInfo = new MultiQuestionInfo();
                lastTitle = entry.title;
                // titleIndex is the header's ordinal and titlePositions records where the header
                // sits in questions. For example, a second header added after one header and 3
                // questions gets titleIndex 1 and position 4.
                titleInfo.titleIndex = result.titlePositions.size();
                result.titlePositions.add(result.questions.size());
                titleInfo.groupName = entry.title;
                // The header's hashCode string becomes the groupKey that its following questions
                // copy. This ties them to this header even when another header has the same title.
                titleInfo.groupKey = "" + titleInfo.hashCode();
                titleInfo.isTitle = titleInfo.isSectionHeader = true;
                titleInfo.subject = subject;
                result.questions.add(titleInfo);
            }
            Iterator<String> iterator1 = entry.questions.keySet().iterator();
            while (iterator1.hasNext()) {
                MultiQuestionInfo entryInfo = entry.questions.get(iterator1.next());
                entryInfo.groupName = entry.title;     //小节名称
                entryInfo.isTitle = false;
                entryInfo.courseSectionId = entry.sectionId; //小节id
                entryInfo.sectionName = entry.sectionName; //小节名
                entryInfo.sectionQuestionCount = entry.questions.size();   //小节题目数量
                entryInfo.subject = subject;
                entryInfo.groupKey = "" + titleInfo.hashCode();
                result.questions.add(entryInfo);
            }
        }
        //给题目编号以及计算单元的题目数量
        int lastIndex = 1;
        Iterator<MultiQuestionInfo> iterator2 = result.questions.iterator();
        while (iterator2.hasNext()) {
            MultiQuestionInfo questionInfo = iterator2.next();
            if (questionInfo.isTitle) {
                // Counts rows sharing this header's groupName and groupKey, which includes the
                // header itself, hence the decrement: a header with 3 questions counts 4 and ends
                // at 3.
                Iterator<MultiQuestionInfo> iterator3 = result.questions.iterator();
                while (iterator3.hasNext()) {
                    MultiQuestionInfo subInfo = iterator3.next();
                    if (subInfo.groupName.equals(questionInfo.groupName)) {
                        if (TextUtils.equals(questionInfo.groupKey,subInfo.groupKey)){
                            questionInfo.groupQuestionCount++;
                        }
                    }
                }
                questionInfo.groupQuestionCount--;
            } else {
                // Question numbers run from 1 across the whole list and skip headers, so the first
                // question of the second section continues the count.
                questionInfo.index = lastIndex++;
            }
        }
        return result;
    }

    /**
     * Lists sections still short of their target, e.g. questionNum 5 with 3 held, as
     * courseSectionId and questionNum pairs.
     */
    public JSONArray getUnfinishedSections() {
        JSONArray array = new JSONArray();
        try {
            Iterator<String> iterator = sectionEntries.keySet().iterator();
            while (iterator.hasNext()) {
                MathEntry entry = sectionEntries.get(iterator.next());
                if (entry.questionNum > entry.questions.size()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("courseSectionId", entry.sectionId);
                    jsonObject.put("questionNum", entry.questionNum);
                    array.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * 从获取口算练习、基础训练和趣味题接口中更新section信息
     */
    public void loadPracticeLists(JSONObject jsonObject) {
        // Fills only sections already in the basket: ksList as type 1, jcList as type 2 and qwList
        // as type 4, each also setting the entry title.
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            if (data.has("ksList")) {
                JSONArray ksList = data.optJSONArray("ksList");
                attachQuestionsByType(ksList, 1, "口算练习");
            }
            if (data.has("jcList")) {
                JSONArray jsList = data.optJSONArray("jcList");
                attachQuestionsByType(jsList, 2, "基础训练");
            }
            if (data.has("qwList")) {
                JSONArray qwList = data.optJSONArray("qwList");
                attachQuestionsByType(qwList, 4, "趣味题");
            }
        }
    }

    /**
     * Display lists keyed by subject type, created on first use by addQuestionSection. They are
     * independent of sectionEntries and emptied by clearBasket.
     */
    public SparseArray<OnlineResultQuestion> sectionQuestions;

    /**
     * Each present list appends one header and its questions to the result for subjectType, in the
     * fixed order spList, ksList, jcList, fbList, qwList. A second call appends again rather than
     * replacing.
     */
    public void loadSectionLists(int subjectType, JSONObject jsonObject) {
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            if (data.has("spList")) {
                addQuestionSection(data.optJSONArray("spList"), "视频精练", subjectType);
            }
            if (data.has("ksList")) {
                addQuestionSection(data.optJSONArray("ksList"), "口算练习", subjectType);
            }
            if (data.has("jcList")) {
                addQuestionSection(data.optJSONArray("jcList"), "基础训练", subjectType);
            }
            if (data.has("fbList")){
                addQuestionSection(data.optJSONArray("fbList"), "分步解题", subjectType);
            }
            if (data.has("qwList")) {
                addQuestionSection(data.optJSONArray("qwList"), "趣味题目", subjectType);
            }
        }
    }

    private void addQuestionSection(JSONArray list, String mName, int type) {
        if (list == null) {
            return;
        }
        if (sectionQuestions == null) {
            sectionQuestions = new SparseArray<>();
        }
        OnlineResultQuestion result;
        // Reuses the result already held for this type, so headers from several lists accumulate
        // in one result whose index and type both equal the key.
        if (sectionQuestions.get(type) != null) {
            result = sectionQuestions.get(type);
        } else {
            result = new OnlineResultQuestion();
            result.type = type;
            result.index = type;
            sectionQuestions.put(type, result);
        }
        MultiQuestionInfo titleInfo = new MultiQuestionInfo();
        titleInfo.titleIndex = result.titlePositions.size();
        // Records the header's position in questions before the header is appended.
        result.titlePositions.add(result.questions.size());
        titleInfo.groupName = mName;
        titleInfo.groupKey = titleInfo.hashCode() + "";
        titleInfo.isTitle = true;
        titleInfo.subject = "0";
        result.questions.add(titleInfo);


        int seconds = 0;
        for (int j = 0; j < list.length(); j++) {
            JSONObject jo = list.optJSONObject(j);
            String courseId = jo.optString("courseSectionId");
            String courseName = jo.optString("sectionName");
            int num = jo.optInt("questionNum");


            // The header count sums each row's declared questionNum, not the number of question
            // objects read.
            titleInfo.groupQuestionCount += num;
            seconds += jo.optInt("timeCost");
            if (jo.has("questionList")) {
                JSONArray qList = jo.optJSONArray("questionList");
                for (int k = 0; k < qList.length(); k++) {
                    JSONObject qo = qList.optJSONObject(k);
                    MultiQuestionInfo questionInfo = new MultiQuestionInfo(qo);
                    // Video practice rows take the section id and name from the question's pack
                    // fields. When the row has packBody and the question has neither packName nor
                    // videoUrl, the video details, id and name come from the row instead, and the
                    // question is flagged isVideo.
                    if (TextUtils.equals(mName,"视频精练")){
                        courseId = questionInfo.packId;
                        courseName = questionInfo.packName;

                        JSONObject packageInfo = jo.optJSONObject("packBody");
                        if (packageInfo != null && TextUtils.isEmpty(questionInfo.packName) && TextUtils.isEmpty(questionInfo.videoUrl)) {
                            questionInfo.videoDuration = packageInfo.optLong("TimeLength");
                            questionInfo.videoUrl = packageInfo.optString("VideoUrl");
                            questionInfo.videoCover = packageInfo.optString("VideoCover");
                            questionInfo.videoQuestionCount = packageInfo.optInt("QuestionCount");
                            courseId = jo.optString("questionPackId");
                            courseName = jo.optString("packName");
                        }
                        questionInfo.isVideo = true;
                    }
                    questionInfo.groupName = mName;
                    questionInfo.isTitle = false;
                    questionInfo.courseSectionId = courseId; //小节id
                    questionInfo.sectionName = courseName; //小节名
                    questionInfo.sectionQuestionCount = num;   //小节题目数量
                    questionInfo.subject = "0";
                    // Questions here take the list name as groupKey, while the header's groupKey
                    // is its hashCode string.
                    questionInfo.groupKey = mName;
                    result.questions.add(questionInfo);
                }
            }
        }
        // 科学假期预览的组头显示 questionCount 和 estimatedMinutes (各节 timeCost 秒数之和)
        titleInfo.questionCount = titleInfo.groupQuestionCount;
        // Integer division, so 150 seconds gives "2".
        titleInfo.estimatedMinutes = "" + seconds / 60;
    }


    /**
     * 从获取楚单元巩固接口中更新section信息
     */
    public void loadUnitGroups(JSONObject jsonObject) {
        // Expects data.list to hold groups, each with a title and its own list; each group's rows
        // attach questions under that title.
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONArray unitList = data.optJSONArray("list");
            for (int i = 0; i < unitList.length(); i++) {
                JSONArray jsList = null;
                String group = "";
                try {
                    JSONObject jo = unitList.getJSONObject(i);
                    group = jo.optString("title");
                    jsList = jo.optJSONArray("list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsList != null) {
                    attachQuestionsWithTitle(jsList, group);
                }
            }
        }
    }

    /**
     * For each row that names a held section and has a questionList, sets the entry title and adds
     * unseen questions until the held count reaches questionNum.
     */
    private void attachQuestionsWithTitle(JSONArray list, String mName) {
        if (list == null) {
            return;
        }
        for (int j = 0; j < list.length(); j++) {
            JSONObject jo = list.optJSONObject(j);
            String courseId = jo.optString("courseSectionId");
            MathEntry entry = sectionEntries.get(courseId);
            if (entry == null || !jo.has("questionList")) {
                continue;
            }
            entry.title = mName;
            JSONArray qList = jo.optJSONArray("questionList");
            for (int k = 0; k < qList.length(); k++) {
                JSONObject qo = qList.optJSONObject(k);
                MultiQuestionInfo questionInfo = new MultiQuestionInfo(qo);
                // Already-held ids are passed over without checking the limit. The first new id
                // that arrives when the section is full ends this row, e.g. questionNum 3 with 1
                // held takes two new questions and then stops.
                if (!entry.questions.containsKey(questionInfo.questionId)) {
                    if (entry.questions.size() >= entry.questionNum) {
                        break;
                    }
                    entry.questions.put(questionInfo.questionId, questionInfo);
                }
            }
        }
    }

    /**
     * Same as attachQuestionsWithTitle but also sets the entry type, and sets type and title even
     * on rows without a questionList.
     */
    private void attachQuestionsByType(JSONArray list, int md, String mName) {
        if (list == null) {
            return;
        }
        for (int j = 0; j < list.length(); j++) {
            JSONObject jo = list.optJSONObject(j);
            String courseId = jo.optString("courseSectionId");
            MathEntry entry = sectionEntries.get(courseId);
            if (entry == null) {
                continue;
            }
            entry.type = md;
            entry.title = mName;
            if (!jo.has("questionList")) {
                continue;
            }
            JSONArray qList = jo.optJSONArray("questionList");
            for (int k = 0; k < qList.length(); k++) {
                JSONObject qo = qList.optJSONObject(k);
                MultiQuestionInfo questionInfo = new MultiQuestionInfo(qo);
                if (!entry.questions.containsKey(questionInfo.questionId)) {
                    if (entry.questions.size() >= entry.questionNum) {
                        break;
                    }
                    entry.questions.put(questionInfo.questionId, questionInfo);
                }
            }
        }
    }

    /**
     * 从日常练习书签中更新数据信息
     */
    public void loadReviewSections(JSONObject jsonObject) {
        // Creates or extends sections from ksList as type 1, jcList as type 2, qwList as type 4
        // and list as type 10.
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            if (data.has("ksList")) {
                JSONArray ksList = data.optJSONArray("ksList");
                createReviewEntries(ksList, 1, "口算练习");
            }
            if (data.has("jcList")) {
                JSONArray jsList = data.optJSONArray("jcList");
                createReviewEntries(jsList, 2, "基础训练");
            }
            if (data.has("qwList")) {
                JSONArray qwList = data.optJSONArray("qwList");
                createReviewEntries(qwList, 4, "趣味题");
            }
            if (data.has("list")) { //其他作业
                JSONArray list = data.optJSONArray("list");
                createReviewEntries(list, 10, "单元复习");
            }
        }
    }

    /**
     * Each row becomes a new entry added through addOrUpdateEntry, or adds its questions to the
     * section already held. Every new question is tagged
     * with source "fuxi" and its section id.
     */
    private void createReviewEntries(JSONArray jsonArray, int type, String title) {
        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.optJSONObject(i);
            String courseId = jo.optString("courseSectionId");
            String courseName = jo.optString("sectionName");
            MathEntry entry = sectionEntries.get(courseId);
            if (entry == null) {
                entry = new MathEntry();
                entry.sectionId = courseId;
                entry.sectionName = courseName;
                entry.type = type;
                entry.title = title;
                addOrUpdateEntry(entry);
            }
            if (jo.has("questionList")) {
                JSONArray qList = jo.optJSONArray("questionList");
                for (int k = 0; k < qList.length(); k++) {
                    JSONObject qo = qList.optJSONObject(k);
                    MultiQuestionInfo questionInfo = new MultiQuestionInfo(qo);
                    // Unlike the attach methods, no questionNum cap applies here, so every unseen
                    // question in the row is added.
                    if (!entry.questions.containsKey(questionInfo.questionId)) {
                        // questionGroups is a HashMap, so when several groups list the same id,
                        // which one sets the type is not defined.
                        for (Map.Entry<String, ArrayList<String>> e : questionGroups.entrySet()) {
                            if (e.getValue().contains(questionInfo.questionId)) {
                                // Integer.parseInt throws on a non-numeric group key, which ends
                                // this call.
                                questionInfo.type = Integer.parseInt(e.getKey());
                                break;
                            }
                        }
                        questionInfo.source = "fuxi";
                        questionInfo.sectionId = entry.sectionId;
                        entry.questions.put(questionInfo.questionId, questionInfo);
                        // Each question adds its own questionNum to the total, not 1.
                        totalQuestionNum += questionInfo.questionNum;
                    }
                }
            }
        }
    }

    /**
     * 替换题目
     */
    public void replaceQuestions(JSONObject json){
        // Each element of data names the section and the replaced question id and also describes
        // the new question.
        JSONArray array = json.optJSONArray("data");
        if (array != null){
            try {
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = array.optJSONObject(j);
                    // Round-trips the row through its string form, which is what can throw
                    // JSONException. One failure stops the remaining rows because the catch is
                    // outside the loop.
                    JSONObject object = new JSONObject(jo.toString());
                    String courseId = object.optString("courseSectionId");
                    String oldId = object.optString("replaceQuestionId");
                    MultiQuestionInfo info = new MultiQuestionInfo(object);
                    // Rows for sections not in the basket are skipped.
                    if (sectionEntries.containsKey(courseId)){
                        MathEntry entry = sectionEntries.get(courseId);
                        // questionNum is left unchanged because a replacement keeps the count. An
                        // absent old id yields null, which is logged here and skipped later by
                        // resetSelections.
                        MultiQuestionInfo oldInfo = entry.questions.remove(oldId);
                        entry.questions.put(info.questionId, info);
                        addToQuestionMap(removedQuestions, courseId, oldInfo);
                        addToQuestionMap(replacedQuestions, courseId, info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据questionId批量删除单个题目
     */
    public void removeQuestions(String[] questionIds) {
        if (questionIds == null || questionIds.length == 0){
            return;
        }

        MathEntry entry = null;
        for (int i = 0; i < questionIds.length; i++) {
            String questionId = questionIds[i];
            // Each id is looked up afresh, so a duplicate id finds nothing the second time and is
            // skipped.
            entry = findEntryByQuestion(questionId);
            if (entry != null) {
                // The target count drops with each removal, unlike a replacement, and
                // resetSelections adds it back.
                entry.questionNum--;
                MultiQuestionInfo info = entry.questions.remove(questionId);
                addToQuestionMap(removedQuestions, entry.sectionId, info);
                totalQuestionNum -= info.questionNum;
            }
            // An emptied section leaves the map but stays in savedEntries, so resetSelections can
            // bring it back.
            if (entry != null && entry.questions.isEmpty()) {
                sectionEntries.remove(entry.sectionId);
            }
        }
    }

    /**
     * Linear scan in section order that returns the first section whose questions contain the id,
     * or null.
     */
    private MathEntry findEntryByQuestion(String questionId) {
        if (sectionEntries != null) {
            for (String key : sectionEntries.keySet()) {
                MathEntry entry = sectionEntries.get(key);
                Map<String, MultiQuestionInfo> questions = entry.questions;
                if (questions != null && !questions.isEmpty()) {
                    if (questions.containsKey(questionId)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 构件换一批的json数据，根据是否需要替换的题目号构件jsonString
     */
    public JSONArray buildReplaceJson(String[] questionIds) {
        // Emits one object per section touched. replaceId lists the requested ids held there and
        // unReplaceId lists the rest, both comma-joined in the section's key order.
        JSONArray array = new JSONArray();

        if (questionIds == null || questionIds.length == 0){
            return array;
        }

        Set<String> needChangeSet = new HashSet<>();
        for (int i = 0; i < questionIds.length; i++) {
            needChangeSet.add(questionIds[i]);
        }

        // Holds requested ids already emitted with their section, so a section holding several
        // requested ids appears once. For example, section A holding q1, q2 and q3 with q1 and q3
        // requested gives replaceId "q1,q3" and unReplaceId "q2".
        Set<String> cacheSet = new HashSet<>();//缓存已经处理过的questionId

        for (String questionId : questionIds) {
            if (cacheSet.contains(questionId)) {
                continue;
            }

            MathEntry entry = findEntryByQuestion(questionId);//查找替换的题目所在小节

            // Requested ids not held in any section produce nothing.
            if (entry == null) {
                continue;
            }

            StringBuffer replace = new StringBuffer();
            StringBuffer unReplace = new StringBuffer();
            Map<String, MultiQuestionInfo> questions = entry.questions;
            if (questions != null && !questions.isEmpty()) {
                for (String key : questions.keySet()) {
                    if (needChangeSet.contains(key)) {
                        cacheSet.add(key);//将相同并列题目替换掉

                        replace.append(replace.length() > 0 ? "," : "");
                        replace.append(key);
                    }else {
                        unReplace.append(unReplace.length() > 0 ? "," : "");
                        unReplace.append(key);
                    }
                }
            }

            try {
                JSONObject jobj = new JSONObject();
                jobj.put("courseSectionId", entry.sectionId);
                jobj.put("replaceId", replace.toString());
                jobj.put("unReplaceId", unReplace.toString());
                array.put(jobj);
            } catch (Exception e) {
            }
        }

        // Logs the request body at error level under the tag "tester" before returning.
        LogUtil.e("tester",array.toString());
        return array;
    }

    /**
     * Appends value to the list for key, creating the list on first use; null values are stored as
     * given.
     */
    private void addToQuestionMap(HashMap<String, List<MultiQuestionInfo>> map, String key, MultiQuestionInfo value){
        List<MultiQuestionInfo> list = map.get(key);
        if (list == null){
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }

    /**
     * Starts a new undo point by clearing both change logs and copying section membership. The
     * MathEntry objects themselves are shared, so their question edits are undone from the logs,
     * not from the copy.
     */
    public void saveSnapshot(){
        savedEntries.clear();
        removedQuestions.clear();
        replacedQuestions.clear();
        savedEntries.putAll(sectionEntries);
    }

    /**
     * 回到 saveSnapshot 时的作业篮：换入的题目取出，删掉或换掉的题目放回
     */
    public void resetSelections() {
        // Replacement questions are taken out first so that putting removed ones back restores the
        // earlier set.
        for (Map.Entry<String, List<MultiQuestionInfo>> e : replacedQuestions.entrySet()) {
            MathEntry entry = savedEntries.get(e.getKey());
            if (entry != null) {
                for (MultiQuestionInfo info : e.getValue()) {
                    entry.questions.remove(info.questionId);
                }
            }
        }
        for (Map.Entry<String, List<MultiQuestionInfo>> e : removedQuestions.entrySet()) {
            MathEntry entry = savedEntries.get(e.getKey());
            if (entry != null) {
                // Removed lists include the old side of each replacement, but only plain removals
                // lowered questionNum, so the count rises by removed minus replaced. For example,
                // 2 removals and 1 replacement log 3 removed and 1 replaced, adding 2.
                List<MultiQuestionInfo> replaced = replacedQuestions.get(e.getKey());
                for (MultiQuestionInfo info : e.getValue()) {
                    // Compared by identity: equals() matches questions with the same questionKey.
                    if (info != null && (replaced == null || !containsSame(replaced, info))) {
                        entry.questions.put(info.questionId, info);
                    }
                }
                // 换掉的题目不减题数，只有删掉的才减过
                entry.questionNum += e.getValue().size() - (replaced == null ? 0 : replaced.size());
            }
        }
        // Restores section membership from the snapshot, bringing back sections emptied since and
        // dropping sections added since.
        sectionEntries.clear();
        sectionEntries.putAll(savedEntries);
        removedQuestions.clear();
        replacedQuestions.clear();
    }

    private static boolean containsSame(List<MultiQuestionInfo> list, MultiQuestionInfo info) {
        for (MultiQuestionInfo item : list) {
            if (item == info) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 for a section not in the basket.
     */
    public int getQuestionNum(String sectionId){
        return sectionEntries.containsKey(sectionId) ? sectionEntries.get(sectionId).questionNum : 0;
    }

    /**
     * Appends to an existing group's list, or else stores the caller's list itself, so later
     * changes to that list show up here.
     */
    public void addQuestionGroup(String title, ArrayList<String> questionList){
        if (questionGroups.containsKey(title)){
            questionGroups.get(title).addAll(questionList);
        }else {
            questionGroups.put(title, questionList);
        }
    }

    // 以下为调用方使用的其他名称

    public List<String> getEntryKeys() {
        // A copy of the section ids in sorted order; changing it leaves the basket untouched.
        return new ArrayList<>(sectionEntries.keySet());
    }


    /**
     * True when at least one section is held, however many questions it holds.
     */
    public boolean isValid() {
        return !isBasketEmpty();
    }
}

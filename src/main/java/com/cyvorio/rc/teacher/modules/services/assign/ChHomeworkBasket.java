/*
 * Collects homework picked for assignment: entries holds MathEntry selections in key order, and
 * questions holds one OnlineResultQuestion per grade id. addQuestions turns a response's data
 * array into a flat list per grade, where each data item adds a group header followed by its
 * questions and groupPositions records where each header sits. clear resets and drops the entries
 * and empties the question lists.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import android.util.SparseArray;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChHomeworkBasket {
    public SortedMap<String, MathEntry> entries;
    public SparseArray<OnlineResultQuestion> questions;
    public ChHomeworkBasket() {
        // Keys that parse as integers sort numerically, so "2" comes before "10". Numeric keys come
        // before non-numeric ones, and non-numeric keys sort as plain strings.
        entries = new TreeMap<String, MathEntry>(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareKeys((String)lhs,(String)rhs);
            }

            // Integer.valueOf failures are swallowed and leave that side null, which marks the key
            // as non-numeric; for example "abc" against "abd" leaves both null and falls through
            // to String.compareTo.
            public int compareKeys(String lhs, String rhs) {
                Integer lhsd = null;
                Integer rhsd = null;
                try {
                    lhsd = (Integer.valueOf(lhs));
                } catch (Exception e) {
                }
                try {
                    rhsd = (Integer.valueOf(rhs));
                } catch (Exception e) {
                }
                if (lhsd != null && rhsd != null) {
                    return Integer.compare(lhsd, rhsd);
                }
                if (lhsd != null) {
                    return -1;
                }
                if (rhsd != null) {
                    return 1;
                }
                return lhs.compareTo(rhs);
            }
        });
    }

    public void clear() {
        // Each entry's count and selected items are reset before the map is emptied, so any other
        // holder of these MathEntry objects sees them unselected.
        for(String section: entries.keySet()){
            MathEntry entry=entries.get(section);
            entry.selectedCount=0;
            entry.selectedItems.clear();
        }
        entries.clear();
        if (questions != null){
            questions.clear();
        }
    }

    public void addQuestions(int gradeId, JSONObject options){
        // Only a data array is read; a missing data key or a non-array value adds nothing, and
        // elements that are not objects come back null from optJSONObject and are skipped in
        // addQuestion.
        if (options.has("data")){
            JSONArray mJsonArray = options.optJSONArray("data");
            if (mJsonArray ==null){
                return;
            }
            for (int i=0; i<mJsonArray.length(); i++){
                addQuestion(mJsonArray.optJSONObject(i), gradeId);
            }
        }
    }

    private void addQuestion(JSONObject options, int gradeId){
        if (options == null){
            return;
        }
        if (questions == null){
            questions = new SparseArray<>();
        }
        OnlineResultQuestion question;
        // Questions for a grade accumulate across calls, because the existing holder is reused
        // until clear empties the map.
        if (questions.get(gradeId) != null){
            question = questions.get(gradeId);
        }else{
            question = new OnlineResultQuestion();
            questions.put(gradeId, question);
        }

        MultiQuestionInfo qp = new MultiQuestionInfo();
        // groupIndex is the number of groups already present, and groupPositions records the
        // header's index in questionList; with 2 groups and 5 items listed, the new header gets
        // groupIndex 2 and position 5.
        qp.groupIndex = question.groupPositions.size();
        question.groupPositions.add(question.questionList.size());
        qp.questionId = ""+qp.hashCode();
        qp.isGroupHeader = true;
        qp.subject = "1";
        question.questionList.add(qp);

        String courseSectionId = options.optString("courseSectionId");
        String sectionName = options.optString("sectionName");
        int qNum = options.optInt("questionNum");
        // 预览的组头显示 questionCount 和 estimatedMinutes
        qp.questionCount += qNum;
        // Integer division by 60, so a readingTime of 150 gives "2", and anything under 60 or a
        // missing readingTime gives "0".
        qp.estimatedMinutes = "" + options.optInt("readingTime", 0) / 60;
        if (options.has("questionList")){
            JSONArray mJSONArray = options.optJSONArray("questionList");
            // Every entry in questionList becomes a question carrying the item's section id,
            // section name and the outer questionNum.
            for (int i=0; i<mJSONArray.length(); i++){
                MultiQuestionInfo qInfo = new MultiQuestionInfo(mJSONArray.optJSONObject(i));
                qInfo.isGroupHeader = false;
                qInfo.courseSectionId = courseSectionId;
                qInfo.sectionName = sectionName;
                qInfo.questionNum = qNum;
                qInfo.subject = "1";
                question.questionList.add(qInfo);
            }
        }else{
            // Without questionList, the data item itself is parsed as the group's single question.
            MultiQuestionInfo q = new MultiQuestionInfo(options);
            q.subject = "1";
            q.isGroupHeader = false;
            q.courseSectionId = courseSectionId;
            q.sectionName = sectionName;
            q.questionNum = qNum;
            question.questionList.add(q);
        }
    }
}

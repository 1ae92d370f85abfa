/*
 * Holds an assignment being put together: chosen sections keyed by section id, MathEntry
 * selections, per-grade question lists and a list of selected ids. Sections and entries sit in
 * maps with their own key orderings, both putting two numeric keys in number order. addQuestions
 * builds, per grade, a flat list in which each data item adds a group header followed by the
 * questions of its sub-groups, with groupPositions marking header indexes. clear and clearSections
 * reset separate parts, and neither touches selectedIds.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import android.util.SparseArray;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnHomeworkBasket {
    public SortedMap<String, OnlineSectionInfo.SectionInfo> sections;
    public SortedMap<String, MathEntry> entries;
    public SparseArray<OnlineResultQuestion> questions;
    public EnHomeworkBasket() {
        sections = new TreeMap<String, OnlineSectionInfo.SectionInfo>(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareKeys((String)lhs,(String)rhs);
            }

            // Two numeric keys compare as numbers, so "3" comes before "12"; if either fails to
            // parse, a numeric key sorts before a non-numeric one, and two non-numeric keys are
            // ordered by hashCode rather than alphabetically.
            public int compareKeys(String lhs, String rhs) {
                try {
                    int lhsd = (Integer.valueOf(lhs));
                    int rhsd = (Integer.valueOf(rhs));
                    return Integer.compare(lhsd, rhsd);
                } catch (Exception e) {
                    boolean lhsNum = isNumericKey(lhs);
                    boolean rhsNum = isNumericKey(rhs);
                    if (lhsNum != rhsNum) {
                        return lhsNum ? -1 : 1;
                    }
                    return Integer.compare(lhs.hashCode(), rhs.hashCode());
                }
            }

            private boolean isNumericKey(String key) {
                try {
                    Integer.valueOf(key);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });

        entries = new TreeMap<String, MathEntry>(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareKeys((String)lhs,(String)rhs);
            }

            // Numeric pairs compare by difference, so "2" sorts before "10" (2 - 10 = -8); a pair
            // with any non-numeric key is ordered by the difference of hash codes, with no rule
            // putting numbers first.
            public int compareKeys(String lhs, String rhs) {
                try {
                    int lhsd = (Integer.valueOf(lhs));
                    int rhsd = (Integer.valueOf(rhs));
                    return lhsd - rhsd;
                } catch (Exception e) {
                    return lhs.hashCode() - rhs.hashCode();
                }
            }
        });
    }

    public void addSection(OnlineSectionInfo.SectionInfo section) {
        // Adding a section whose id is already present keeps the first object and ignores the new
        // one.
        if (section != null && !sections.containsKey(section.sectionId)){
            sections.put(section.sectionId,section);
        }
    }

    public void removeSection(OnlineSectionInfo.SectionInfo section){
        if (section != null && sections.containsKey(section.sectionId)){
            sections.remove(section.sectionId);
        }
    }

    public List<OnlineSectionInfo.SectionInfo> getSections(){
        // Returns a new list in the sections map's key order, so changing the list does not change
        // the basket.
        List<OnlineSectionInfo.SectionInfo> list = new ArrayList<>();
        for (String k:sections.keySet()) {
            list.add(sections.get(k));
        }
        return list;
    }

    public int getSectionCount(){
        return sections.size();
    }

    /**
     * Emptiness counts only sections; entries, questions and selected ids are not considered.
     */
    public boolean isEmpty() {
        return sections.isEmpty();
    }

    public void clearSections() {
        for (String id : sections.keySet()) {
            // Each section is marked unselected before the map is cleared, so section objects held
            // elsewhere no longer show as selected.
            sections.get(id).isSelected = false;
        }
        sections.clear();
    }

    public void clear() {
        // Resets entries and questions only; sections and selectedIds keep their contents.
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
        if (questions.get(gradeId) != null){
            question = questions.get(gradeId);
        }else{
            question = new OnlineResultQuestion();
            questions.put(gradeId, question);
        }

        MultiQuestionInfo qp = new MultiQuestionInfo();
        // As with the headers elsewhere, groupIndex counts earlier groups and groupPositions
        // stores this header's index in questionList.
        qp.groupIndex = question.groupPositions.size();
        question.groupPositions.add(question.questionList.size());
        qp.subject = "2";
        question.questionList.add(qp);

        String courseSectionId = options.optString("courseSectionId");
        String sectionName = options.optString("sectionName");
        int qNum = options.optInt("questionNum");
        // 预览的组头显示 questionCount 和 estimatedMinutes
        qp.questionCount += qNum;
        // timeCost is divided by 60 with integer division, so 90 gives "1" and a missing value
        // gives "0".
        qp.estimatedMinutes = "" + options.optInt("timeCost", 0) / 60;
        // Without questionList the group gets only its header; inside it, only items that have a
        // list array add questions, so an item lacking list contributes nothing.
        if (options.has("questionList")){
            JSONArray mJSONArray = options.optJSONArray("questionList");
            for (int i=0; i<mJSONArray.length(); i++){
                JSONObject questionObject = mJSONArray.optJSONObject(i);
                if (questionObject.has("list")) {
                    JSONArray questionArray = questionObject.optJSONArray("list");
                    for (int j = 0; j < questionArray.length(); j++) {
                        MultiQuestionInfo qInfo = new MultiQuestionInfo(questionArray.optJSONObject(j));
                        qInfo.isGroupHeader = false;
                        qInfo.courseSectionId = courseSectionId;
                        qInfo.sectionName = sectionName;
                        // Each question takes its count from its own sub-group, not the outer
                        // questionNum used for the header; its type row shows sectionQuestionCount.
                        qInfo.sectionQuestionCount = questionObject.optInt("questionNum");
                        qInfo.subject = "2";
                        question.questionList.add(qInfo);
                    }
                }
            }
        }
    }

    /**
     * Kept in insertion order with no duplicates, since addSelectedId checks before adding.
     */
    protected ArrayList<String> selectedIds = new ArrayList<>();
    public List<String> getSelectedIds() {
        // Returns the backing list itself, so a caller that modifies it changes the basket's
        // selection.
        return selectedIds;
    }

    public void addSelectedId(String id){
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
        }
    }

    public void removeSelectedId(String id){
        // Removes the id if present; an absent id leaves the list unchanged.
        selectedIds.remove(id);
    }
}

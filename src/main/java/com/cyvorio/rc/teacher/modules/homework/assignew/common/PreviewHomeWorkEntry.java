/*
 * Stores the questions of a homework preview in separate lists by question kind, and gives
 * subclasses methods to fill, extend, replace, remove and clear each list. Setters replace a
 * list's contents but keep the same list object. The add methods skip a question whose id is
 * already present, and the remove methods drop every entry with the given id. Sectioned kinds are
 * kept as QuestionGroup lists built by groupInto, one group per section id in first-seen order.
 * getTotalCount adds up every kind, counting sub-questions or group members where a list holds
 * containers.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo.PreviewQuestionInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 预览作业实体
 */
public class PreviewHomeWorkEntry {

    /**
     * 主观题图片类型,精算选择
     */
    protected List<PreviewQuestionInfo> mainQuestions = new ArrayList<>();

    /**
     * 客观题选择题
     */
    protected List<PreviewQuestionInfo> choiceQuestions = new ArrayList<>();

    /**
     * 客观题多空填空
     */
    protected List<PreviewQuestionInfo> multiQuestions = new ArrayList<>();

    /**
     * 客观题快捷填空选择
     */
    protected List<PreviewQuestionInfo> selectedQuestions = new ArrayList<>();

    /**
     * 客观题快捷填空
     */
    protected List<PreviewQuestionInfo> fillQuestions = new ArrayList<>();

    /**
     * 客观题快捷填空,用于显示物理和化学答案,答案模式未编辑状态集合,
     */
    protected List<PreviewQuestionInfo> answerQuestions = new ArrayList<>();
    /**
     * 当前预览作业所有题目的集合
     */
    protected List<PreviewQuestionInfo> previewQuestions = new ArrayList<>();

    /**
     * 获取总题数，包括填空，选择
     */
    protected int getTotalCount (){
        // Flat lists add one per entry, while container lists add their contents. For example, 2
        // main, 1 choice, one multi entry with 3 subQuestions and one pinyin group of 4 gives 2 +
        // 1 + 3 + 4 = 10.
        int count = 0;
        count += mainQuestions.size();
        count += 0;
        count += (choiceQuestions.size());
        count += (selectedQuestions.size());
        count += (answerQuestions.size());
        // Multi and fill entries count by their subQuestions, so each entry's subQuestions must be
        // non-null.
        if (multiQuestions.size() > 0) {
            for (int i = 0; i < multiQuestions.size(); i++) {
                count += multiQuestions.get(i).subQuestions.size();
            }
        }
        if (fillQuestions.size() > 0) {
            for (int i = 0; i < fillQuestions.size(); i++) {
                count += fillQuestions.get(i).subQuestions.size();
            }
        }
        // previewQuestions is not part of this sum, although clearAll empties it.
        count += listenTextQuestions.size() + newCharacterQuestions.size() + readAloudQuestions.size() + literatureQuestions.size();
        // Grouped kinds count the questions inside each group, not the number of groups.
        for (QuestionGroup group : pinyinGroups) {
            count += group.questions.size();
        }
        for (QuestionGroup group : preClassGroups) {
            count += group.questions.size();
        }
        return count;
    }

    /** 删除所有的题目集合*/
    protected void clearAll (){
        // Clears every list in place, including previewQuestions and both group lists, so any
        // other holder of these list objects also sees them empty.
        mainQuestions.clear();
        choiceQuestions.clear();
        multiQuestions.clear();
        selectedQuestions.clear();
        fillQuestions.clear();
        answerQuestions.clear();
        previewQuestions.clear();
        listenTextQuestions.clear();
        newCharacterQuestions.clear();
        pinyinGroups.clear();
        readAloudQuestions.clear();
        preClassGroups.clear();
        literatureQuestions.clear();
    }

    /**设置主观题 客观题图片类型*/
    protected void setMainQuestions (List<PreviewQuestionInfo> list){
        // Copies the references into the existing field list. A null list throws, and passing
        // mainQuestions itself leaves it empty because it is cleared before the loop reads it.
        mainQuestions.clear();
        for (PreviewQuestionInfo mainQuestion : list) {
            mainQuestions.add(mainQuestion);
        }
    }

    /**删除主观题 客观题图片类型*/
    protected void clearMainQuestions (){
        mainQuestions.clear();
    }

    /**设置客观选择题*/
    protected void setChoiceQuestions (List<PreviewQuestionInfo> list){
        choiceQuestions.clear();
        for (PreviewQuestionInfo choiceQuestion : list) {
            choiceQuestions.add(choiceQuestion);
        }
    }
    /**设置客观多空填空题*/
    protected void setMultiQuestions (List<PreviewQuestionInfo> list){
        multiQuestions.clear();
        for (PreviewQuestionInfo multiQuestion : list) {
            multiQuestions.add(multiQuestion);
        }
    }

    /** 删除客观选择题集合*/
    protected void clearChoiceQuestions (){
        choiceQuestions.clear();
    }
    /** 删除客观多空填空题集合*/
    protected void clearMultiQuestions (){
        multiQuestions.clear();
    }

    /** 快捷填空列表集合*/
    protected void setSelectedQuestions (List<PreviewQuestionInfo> list){
        selectedQuestions.clear();
        for (PreviewQuestionInfo selectedQuestion : list) {
            selectedQuestions.add(selectedQuestion);
        }
    }
    /**快捷填空添加一项*/
    protected void addSelectedQuestion (PreviewQuestionInfo info){
        // Ids are compared with TextUtils.equals, so two null ids count as equal. With ids [a, b],
        // adding b is ignored and adding c appends it.
        boolean isExist = false;
        for (PreviewQuestionInfo questionInfo : selectedQuestions) {
            if (TextUtils.equals(questionInfo.questionId,info.questionId)){
                isExist = true;
                break;
            }
        }
        if (!isExist){
            selectedQuestions.add(info);
        }
    }

    /**清除快捷填空列表*/
    protected void clearSelectedQuestions (){
        selectedQuestions.clear();
    }

    /** 快捷填空列表集合删除制定id的题目*/
    protected void removeSelectedQuestion (String id){
        // Removes every entry whose id matches, not only the first. id must be non-null, and
        // entries with a null questionId are never removed.
        Iterator<PreviewQuestionInfo> iterator = selectedQuestions.iterator();
        while (iterator.hasNext()){
            if (id.equals(iterator.next().questionId)){
                iterator.remove();
            }
        }
    }

    /** 快捷填空列表集合*/
    protected void setFillQuestions (List<PreviewQuestionInfo> list){
        fillQuestions.clear();
        for (PreviewQuestionInfo fillQuestion : list) {
            fillQuestions.add(fillQuestion);
        }
    }
    /** 添加一项*/
    protected void addFillQuestion (PreviewQuestionInfo info){
        // Same duplicate check as addSelectedQuestion, applied to fillQuestions.
        boolean isExist = false;
        for (PreviewQuestionInfo questionInfo : fillQuestions) {
            if (TextUtils.equals(questionInfo.questionId,info.questionId)){
                isExist = true;
                break;
            }
        }
        if (!isExist){
            fillQuestions.add(info);
        }
    }
    /** 列表集合删除制定id的题目*/
    protected void removeFillQuestion (String id){
        // Same removal rule as removeSelectedQuestion: id must be non-null and all matches are
        // dropped.
        Iterator<PreviewQuestionInfo> iterator = fillQuestions.iterator();
        while (iterator.hasNext()){
            if (id.equals(iterator.next().questionId)){
                iterator.remove();
            }
        }
    }
    /**清除快捷填空列表*/
    protected void clearFillQuestions (){
        fillQuestions.clear();
    }

    /** 快捷填空列表集合*/
    protected void setAnswerQuestions (List<PreviewQuestionInfo> list){
        answerQuestions.clear();
        for (PreviewQuestionInfo fillQuestion : list) {
            answerQuestions.add(fillQuestion);
        }
    }
    /** 添加一项*/
    protected void addAnswerQuestion (PreviewQuestionInfo info){
        // Same duplicate check as addSelectedQuestion, applied to answerQuestions.
        boolean isExist = false;
        for (PreviewQuestionInfo questionInfo : answerQuestions) {
            if (TextUtils.equals(questionInfo.questionId,info.questionId)){
                isExist = true;
                break;
            }
        }
        if (!isExist){
            answerQuestions.add(info);
        }
    }
    /**快捷填空(非编辑状态)列表集合删除制定id的题目*/
    protected void removeAnswerQuestion (String id){
        // Same removal rule as removeSelectedQuestion, applied to answerQuestions.
        Iterator<PreviewQuestionInfo> iterator = answerQuestions.iterator();
        while (iterator.hasNext()){
            if (id.equals(iterator.next().questionId)){
                iterator.remove();
            }
        }
    }
    /** 清除所有快捷填空列表(非编辑状态)*/
    protected void clearAnswerQuestions (){
        answerQuestions.clear();
    }

    /** 听课文 */
    protected List<PreviewQuestionInfo> listenTextQuestions = new ArrayList<>();
    /** 认读生字 */
    protected List<PreviewQuestionInfo> newCharacterQuestions = new ArrayList<>();
    /** 认读拼音，按小节分组 */
    protected List<QuestionGroup> pinyinGroups = new ArrayList<>();
    /** 全文朗读 */
    protected List<PreviewQuestionInfo> readAloudQuestions = new ArrayList<>();
    /** 课前小题，按小节分组 */
    protected List<QuestionGroup> preClassGroups = new ArrayList<>();
    /** 文学常识 */
    protected List<PreviewQuestionInfo> literatureQuestions = new ArrayList<>();

    /** 同一小节的题目 */
    public static class QuestionGroup {
        /**
         * sectionId is the grouping key, and sectionName is copied from the first question seen
         * for that section.
         */
        public String sectionId;
        public String sectionName;
        public List<PreviewQuestionInfo> questions = new ArrayList<>();
    }

    protected void setListenTextQuestions(List<PreviewQuestionInfo> list) {
        // Replaces the contents through copyQuestions; the same in-place rules as setMainQuestions
        // apply.
        copyQuestions(list, listenTextQuestions);
    }

    protected void setNewCharacterQuestions(List<PreviewQuestionInfo> list) {
        copyQuestions(list, newCharacterQuestions);
    }

    protected void setPinyinQuestions(List<PreviewQuestionInfo> list) {
        // Rebuilds pinyinGroups from scratch, grouping by sectionId in first-seen order.
        groupQuestions(list, pinyinGroups);
    }

    protected void setReadAloudQuestions(List<PreviewQuestionInfo> list) {
        copyQuestions(list, readAloudQuestions);
    }

    protected void setPreClassQuestions(List<PreviewQuestionInfo> list) {
        groupQuestions(list, preClassGroups);
    }

    protected void setLiteratureQuestions(List<PreviewQuestionInfo> list) {
        copyQuestions(list, literatureQuestions);
    }

    /** 同 id 的题目换成新的，没有则加在末尾 */
    protected void updateReadAloudQuestion(PreviewQuestionInfo info) {
        // Delegates to updateQuestion, so a replaced question keeps its position.
        updateQuestion(readAloudQuestions, info);
    }

    protected void updatePreClassQuestion(PreviewQuestionInfo info) {
        // Only the group with a matching sectionId is searched, so a question is replaced or
        // appended within its own section only.
        for (QuestionGroup group : preClassGroups) {
            if (TextUtils.equals(group.sectionId, info.sectionId)) {
                updateQuestion(group.questions, info);
                return;
            }
        }
        // No group has this section yet, so groupInto creates one holding just this question and
        // appends it after the existing groups.
        List<PreviewQuestionInfo> list = new ArrayList<>();
        list.add(info);
        groupInto(list, preClassGroups);
    }

    protected void updateLiteratureQuestion(PreviewQuestionInfo info) {
        updateQuestion(literatureQuestions, info);
    }

    protected void removeReadAloudQuestion(String id) {
        removeQuestion(readAloudQuestions, id);
    }

    protected void removePreClassQuestion(String id) {
        // Removes the id from every group and then drops any group left empty, so no empty group
        // remains after a removal.
        Iterator<QuestionGroup> iterator = preClassGroups.iterator();
        while (iterator.hasNext()) {
            QuestionGroup group = iterator.next();
            removeQuestion(group.questions, id);
            if (group.questions.isEmpty()) {
                iterator.remove();
            }
        }
    }

    protected void removeLiteratureQuestion(String id) {
        removeQuestion(literatureQuestions, id);
    }

    protected void clearListenText() {
        listenTextQuestions.clear();
    }

    protected void clearNewCharacters() {
        newCharacterQuestions.clear();
    }

    protected void clearPinyin() {
        pinyinGroups.clear();
    }

    protected void clearReadAloud() {
        readAloudQuestions.clear();
    }

    protected void clearPreClass() {
        preClassGroups.clear();
    }

    protected void clearLiterature() {
        literatureQuestions.clear();
    }

    /**
     * Clears before adding, so passing target itself as list leaves it empty. A null list throws.
     */
    private void copyQuestions(List<PreviewQuestionInfo> list, List<PreviewQuestionInfo> target) {
        target.clear();
        target.addAll(list);
    }

    private void groupQuestions(List<PreviewQuestionInfo> list, List<QuestionGroup> groups) {
        // Clearing first turns groupInto's merge into a full rebuild.
        groups.clear();
        groupInto(list, groups);
    }

    /**
     * Merges into the existing groups. Each question goes to the first group with an equal
     * sectionId, or to a new group appended at the end. Sections A, B, A give [A: q1, q3] and [B:
     * q2], and null section ids all share one group.
     */
    private void groupInto(List<PreviewQuestionInfo> list, List<QuestionGroup> groups) {
        for (PreviewQuestionInfo info : list) {
            QuestionGroup target = null;
            for (QuestionGroup group : groups) {
                if (TextUtils.equals(group.sectionId, info.sectionId)) {
                    target = group;
                    break;
                }
            }
            if (target == null) {
                target = new QuestionGroup();
                target.sectionId = info.sectionId;
                target.sectionName = info.sectionName;
                groups.add(target);
            }
            target.questions.add(info);
        }
    }

    /**
     * Replaces the first entry with the same id in place, so order is kept; otherwise appends.
     * Later duplicates of that id are left as they are.
     */
    private void updateQuestion(List<PreviewQuestionInfo> list, PreviewQuestionInfo info) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).questionId, info.questionId)) {
                list.set(i, info);
                return;
            }
        }
        list.add(info);
    }

    /**
     * Drops every entry whose id equals the given one. id must be non-null.
     */
    private void removeQuestion(List<PreviewQuestionInfo> list, String id) {
        Iterator<PreviewQuestionInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (id.equals(iterator.next().questionId)) {
                iterator.remove();
            }
        }
    }
}

/*
 * Keeps its own ordered sectionMap, separate from the inherited sections map, and fills it from
 * preview responses into sections that were registered beforehand. Preview sections whose key is
 * not already in the map are ignored. In fillFromObject, fillType 1 clears all lists and restarts
 * the running index, while other values append and keep counting from questionTotal3. Every copied
 * question gets the current filter strings, its index, its section name, the tip "kousuan" and
 * cache type 7. getQuestions later flattens the lists for the section ids asked for.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAutonomousPreview;
import com.cyvorio.rc.teacher.modules.beans.OnlineCalculationPreview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

//计算口算  信息缓存
public class AutonomousCaculateionPreviewCache extends PreviewCache {
    /**
     * The add, remove, query and reset overrides all work on this map. The inherited clearAll
     * empties only the base map, not this one.
     */
    public LinkedHashMap<String, MathPreviewSectionInfo> sectionMap = new LinkedHashMap<String, MathPreviewSectionInfo>();

    /**
     * Running total used for question numbering in this class; the inherited questionTotal is left
     * alone.
     */
    public int questionTotal3;

    /**
     * Does not touch mode or the inherited id sets, and leaves sceneName unset on the copied
     * questions.
     */
    @Override
    protected void fillFromPreview(OnlineCalculationPreview preview, int sceneType) {
        this.questionTotal3 = 0;
        Iterator<String> iterator = sectionMap.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            // Clearing first leaves registered sections that are absent from the preview with
            // empty lists, though their counts and titles remain.
            sectionMap.get(key).questions.clear();
        }
        iterator = preview.sections.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            if (sectionMap.containsKey(key)) {
                MathPreviewSectionInfo basicInfo = sectionMap.get(key);
                MathPreviewSectionInfo previewInfo = preview.sections.get(key);
                basicInfo.questionCount = previewInfo.questionCount;
                basicInfo.title = previewInfo.title;
                // Adds the count the preview reports, which may differ from the number of
                // questions copied.
                questionTotal3 += previewInfo.questionCount;
                basicInfo.questions.clear();
                Iterator<MultiQuestionInfo> questionIterator = previewInfo.questions.iterator();
                while (questionIterator.hasNext()) {
                    final MultiQuestionInfo question = questionIterator.next();
                    // Tags each question with its section name, so it stays identifiable after
                    // lists are merged.
                    question.extra = basicInfo.sectionName;
                    question.sourceType = getCacheType();
                    basicInfo.questions.add(question);
                }
            }
        }
    }

    @Override
    protected void fillFromObject(BaseObject object, int fillType, int sceneType) {
        // Objects of any other type leave the cache unchanged.
        if (!(object instanceof OnlineAutonomousPreview)) {
            return;
        }
        final OnlineAutonomousPreview preview = (OnlineAutonomousPreview) object;
        // fillType 1 is a full reload; every other value takes the append branch below.
        if (fillType == 1) {
            questionTotal3 = 0;
            Iterator<String> iterator = sectionMap.keySet().iterator();
            while (iterator.hasNext()) {
                //先清空数据
                final String key = iterator.next();
                sectionMap.get(key).questions.clear();
            }
            iterator = preview.sections.keySet().iterator();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                if (sectionMap.containsKey(key)) {
                    MathPreviewSectionInfo basicInfo = sectionMap.get(key);
                    MathPreviewSectionInfo previewInfo = preview.sections.get(key);
                    basicInfo.questionCount = previewInfo.questionCount;
                    basicInfo.title = previewInfo.title;
                    basicInfo.questions.clear();
                    for (int i = 0; i < previewInfo.questions.size(); i++) {
                        final MultiQuestionInfo question = previewInfo.questions.get(i);
                        question.sceneName = "zizhu";
                        question.sceneType = sceneType;
                        // The filter strings are null until setFilterParams runs while mode is 3,
                        // 7 or 8.
                        question.solution = chapterId;
                        question.difficulty2 = sectionId;
                        question.audioUrl = sortType;
                        question.addTimeText = knowledgeState;
                        // Index as text, offset by all earlier sections. Counts of 4 and 2 give
                        // "0" to "3", then "4" and "5". It relies on questionCount, so a reported
                        // count larger than the list leaves gaps.
                        question.imageUrl = (questionTotal3 + i) + "";
                        question.extra = basicInfo.sectionName;
                        question.tip = "kousuan";
                        question.sourceType = getCacheType();
                        basicInfo.questions.add(question);
                    }
                    // Updated only after the loop, so indexing within a section starts at the
                    // previous total.
                    questionTotal3 += previewInfo.questionCount;
                }
            }
        } else {
            // Appending keeps existing lists, titles and the running total. A total of 6 followed
            // by 3 more questions numbers them "6" to "8".
            Iterator<String> iterator = preview.sections.keySet().iterator();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                if (sectionMap.containsKey(key)) {
                    MathPreviewSectionInfo basicInfo = sectionMap.get(key);
                    MathPreviewSectionInfo previewInfo = preview.sections.get(key);
                    // The count is replaced by the newest reported value, not added to, even
                    // though questions accumulate.
                    basicInfo.questionCount = previewInfo.questionCount;
                    for (int i = 0; i < previewInfo.questions.size(); i++) {
                        final MultiQuestionInfo question = previewInfo.questions.get(i);
                        question.sceneName = "zizhu";
                        question.sceneType = sceneType;
                        question.solution = chapterId;
                        question.difficulty2 = sectionId;
                        question.audioUrl = sortType;
                        question.addTimeText = knowledgeState;
                        question.imageUrl = (questionTotal3 + i) + "";
                        question.extra = basicInfo.sectionName;
                        question.tip = "kousuan";
                        question.sourceType = getCacheType();
                        basicInfo.questions.add(question);
                    }
                    questionTotal3 += previewInfo.questionCount;
                }
            }
        }
    }

    @Override
    public void addSection(MathPreviewSectionInfo section) {
        // Re-adding an existing sectionId replaces the earlier section with its questions.
        sectionMap.put(section.sectionId, section);

    }

    @Override
    public void removeSection(String sectionId) {
        sectionMap.remove(sectionId);
    }

    @Override
    public ArrayList<MultiQuestionInfo> getQuestions(List<String> typeList) {
        ArrayList<MultiQuestionInfo> questions = new ArrayList<>();
        Iterator<String> iterator = typeList.iterator();
        while (iterator.hasNext()) {
            final String entry = iterator.next();
            if (sectionMap.containsKey(entry)) {
                MathPreviewSectionInfo section = sectionMap.get(entry);
                if (section != null && section.questions != null && section.questions.size() > 0) {
                    questions.addAll(section.questions);
                }
            }
        }
        return questions;
    }

    @Override
    public void resetSections() {
        questionTotal3 = 0;
        Iterator<String> iterator = sectionMap.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            MathPreviewSectionInfo section = sectionMap.get(key);
            section.questionCount = 0;
            section.questions.clear();
        }
    }

    @Override
    int getCacheType() {
        return 7;
    }
}

/*
 * Holds an English homework selection: basket entries, selected packages and preview sections.
 * getQuestionCount totals questions from all three. addPreviewSection skips a section whose
 * courseSectionId is already present, and removePreviewSection drops sections by that id.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EnHomeworkEntry {
    private List<BasketEntry> basket = new ArrayList<>();
    private CommonSectionInfo sectionInfo = new CommonSectionInfo();
    public Map<String, List<MultiQuestionInfo>> questionMap = new HashMap<>();
    private HashMap<String, OnlineCourseTree.Course.SelectionPackage> packageMap = new HashMap<>();
    private List<MultiQuestionInfo> questions = new ArrayList<>();
    private List<PreviewHomeworkQuestionInfo.PreviewSectionInfo> previewSections = new ArrayList<>();

    /**
     * Adds the size of each basket entry's question list, each package's rightCount and the size
     * of each preview section's question list. Example: entries with 3 and 0 questions, one
     * package with rightCount 5 and one preview section of 4 questions give 12. Preview sections
     * need a non-null questions list.
     */
    public int getQuestionCount() {
        int questionCount = 0;
        if (basket != null && !basket.isEmpty()) {
            for (int i = 0; i < basket.size(); i++) {
                BasketEntry basketEntry = basket.get(i);
                if (basketEntry.questions != null && basketEntry.questions.size() > 0) {
                    questionCount += basketEntry.questions.size();
                }
            }
        }

        for (String key : packageMap.keySet()) {
            OnlineCourseTree.Course.SelectionPackage aPackage = packageMap.get(key);
            questionCount += aPackage.rightCount;
        }

        if (previewSections.size() > 0) {
            for (PreviewHomeworkQuestionInfo.PreviewSectionInfo section : previewSections) {
                questionCount += section.questions.size();
            }
        }
        return questionCount;
    }

    /**
     * 添加环节信息，已有相同环节id时不重复添加
     */
    public void addPreviewSection(PreviewHomeworkQuestionInfo.PreviewSectionInfo sectionInfo) {
        boolean isHave = false;
        for (PreviewHomeworkQuestionInfo.PreviewSectionInfo s : previewSections) {
            // TextUtils.equals treats two null ids as equal, so only the first section with a null
            // courseSectionId is kept.
            if (TextUtils.equals(s.courseSectionId, sectionInfo.courseSectionId)) {
                isHave = true;
                break;
            }
        }
        if (!isHave) {
            previewSections.add(sectionInfo);
        }
    }

    /**
     * 移除指定环节id的环节信息
     *
     * @param sectionId ：环节id
     */
    public void removePreviewSection(String sectionId) {
        // The explicit iterator allows removal while looping, and every section with a matching id
        // is removed, not just the first.
        for (Iterator<PreviewHomeworkQuestionInfo.PreviewSectionInfo> iterator = previewSections.iterator(); iterator.hasNext(); ) {
            PreviewHomeworkQuestionInfo.PreviewSectionInfo info = iterator.next();
            if (TextUtils.equals(sectionId, info.courseSectionId)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the live list, so changes made by the caller alter this entry's preview sections and
     * its question count.
     */
    public List<PreviewHomeworkQuestionInfo.PreviewSectionInfo> getPreviewSections() {
        return previewSections;
    }

    public void clearPreviewSections() {
        previewSections.clear();
    }

}

/*
 * A mutable section record holding ids, name, title, a reported question count and a question
 * list. The list starts empty, so fill code can clear and append without null checks. The count
 * need not match the list size.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;

import java.util.ArrayList;

public class MathPreviewSectionInfo {
    public String sectionId;
    public String sectionName;
    public String baseSectionId;
    public String courseSectionId;
    public String title;

    public int questionCount;
    public ArrayList<MultiQuestionInfo> questions = new ArrayList<>();

    public MathPreviewSectionInfo() {
    }

    public MathPreviewSectionInfo(String sectionId, String sectionName) {
        this.sectionId = sectionId;
        this.sectionName = sectionName;
    }
}

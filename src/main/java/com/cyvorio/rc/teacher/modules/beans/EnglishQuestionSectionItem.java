package com.cyvorio.rc.teacher.modules.beans;

/**
 * Extends the base section item with one extra string, title4.
 */
public class EnglishQuestionSectionItem extends QuestionSectionItem {
    public String title4;
}

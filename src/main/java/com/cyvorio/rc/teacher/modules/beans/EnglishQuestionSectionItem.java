/*
 * Extends QuestionSectionItem with unit, model and fourth-level title strings and adds no logic.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;

public class EnglishQuestionSectionItem extends QuestionSectionItem {
    public String unitName;
    public String modelName;

    public String title4;
}

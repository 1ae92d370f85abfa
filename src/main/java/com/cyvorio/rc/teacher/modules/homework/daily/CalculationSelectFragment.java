/*
 * Reuses the intelligent selection screen unchanged except for the basket question type it
 * reports.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

/**
 * 口算选题：与智能选题相同的列表，题目记在作业篮的类型 1 下
 */
public class CalculationSelectFragment extends IntelligentSelectFragment {

    @Override
    protected int getQuestionType() {
        return 1;
    }
}

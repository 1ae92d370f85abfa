/*
 * Same screen as IntelligentSelectFragment; only the basket question type it passes differs.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.view.View;

/**
 * 校本题库选题：与智能选题相同的列表，题目记在作业篮的类型 6 下
 */
public class LocalSelectFragment extends IntelligentSelectFragment {

    @Override
    protected int getQuestionType() {
        return 6;
    }
}

/*
 * Holds one question of a section, with its text, correct answer and correct rate, all as strings.
 * Nothing here parses or checks them, and toString lists all five fields for logging.
 */
package com.cyvorio.rc.teacher.modules.database.bean;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;

/**
 * 题目对象
 */
@SuppressWarnings("unused")
public class QuestionItem extends BaseItem implements Serializable {

    public String questionId;// 题目id
    public String question;// 题目
    public String rightAnswer;// 正确答案
    public String rightRate;// 答对率
    public String sectionId;// 小节ID

    @Override
    public String toString() {
        return "QuestionItem [questionId=" + questionId + ", question="
                + question + ", rightAnswer=" + rightAnswer + ", rightRate="
                + rightRate + ", sectionId=" + sectionId + "]";
    }
}

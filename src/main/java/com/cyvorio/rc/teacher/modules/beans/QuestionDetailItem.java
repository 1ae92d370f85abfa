/*
 * One answer option of a question detail. The constructor copies name into label and isRight into
 * correct, so both field pairs start with the same values.
 */
package com.cyvorio.rc.teacher.modules.beans;

/**
 * 题目详情中的一个作答选项：选项名、选择该项的学生百分比、是否为正确答案
 */
public class QuestionDetailItem {
    public boolean correct;
    public String label;

    public String name;
    public int percent;
    public boolean isRight;

    public QuestionDetailItem(String name, int percent, boolean isRight) {
        this.name = name;
        this.label = name;
        this.percent = percent;
        this.isRight = isRight;
        this.correct = isRight;
    }
}

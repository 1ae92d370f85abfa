package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

/**
 * 数独题：只展示题干内容
 */
public class QuestionSudokuView extends QuestionDefaultView {
}

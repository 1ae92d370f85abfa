package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

/**
 * 句子填空题：题干中的空按填空题的方式展示和作答
 */
public class QuestionSentenceBlanksView extends QuestionBlanksView {
}

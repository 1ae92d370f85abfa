/*
 * Supplies question type numbers as int ids, so shared code compares a question's type against
 * these getters instead of fixed constants. Fourteen getters are abstract and must come from each
 * implementation, while the rest have defaults.
 */
package com.cyvorio.rc.commons.services;

/**
 * 题型编号服务（注册名 "com.cyvorio.questionType"）：各模块按自己的题型编号实现。
 * 短名 a() 到 n() 是前十四个编号按声明顺序的另一种叫法。
 */
public interface QuestionService {
    int getResultTypeHomeworkEn();

    int getBaseTheme();

    int getResultEn();

    int getDefaultType();

    int getResultEnExam();

    int getResultEnMatch();

    int getSelectRadio();

    int getResultWeightTypeMatch();

    int getSelectMulti();

    int getSelectJudge();

    int getSelectNotify();

    int getResultEnDictation();

    int getResultTypeDoWrongEn();

    int getResultTypeWrongVelEn();

    void releaseAll();

    /** 判断题的三个题型（与 KeyBoardFactory 里用判断键盘的 5、27、75 对应） */
    default int getJudgeType() { return getResultTypeHomeworkEn(); }

    /**
     * Like getJudgeType, this and getRightWrongType only forward to abstract getters, so an
     * implementation gets them without writing more and they follow getBaseTheme and getResultEn.
     */
    default int getTrueFalseType() { return getBaseTheme(); }

    default int getRightWrongType() { return getResultEn(); }

    /** 以下编号没有模块登记，返回 -1，不与任何题目相等 */
    default int getCurrentIndex() { return -1; }

    default int getLastIndex() { return -1; }

    default int getQuestionType() { return -1; }

    default int getEnglishQuestionType() { return -1; }

    default int getWordDictationType() { return -1; }

    default int getSentenceDictationType() { return -1; }
}

/*
 * Supplies fixed integer type codes for question and result kinds; each getter returns a constant,
 * and the class holds no state.
 */
package com.cyvorio.rc.commons.services;

/**
 * Fixed type codes. getResultTypeDoWrongEn and getResultTypeWrongVelEn share the values 1 and 2
 * with getSelectRadio and getSelectMulti.
 */
public class QuestionServiceImpl implements QuestionService {

    @Override
    public int getResultTypeHomeworkEn() {
        // Values are not derived from anything, so changing one changes the code that every caller
        // compares against, and both sides must agree.
        return 5;
    }

    @Override
    public int getBaseTheme() {
        return 27;
    }

    @Override
    public int getResultEn() {
        return 75;
    }

    @Override
    public int getDefaultType() {
        return 0;
    }

    @Override
    public int getResultEnExam() {
        return 15;
    }

    @Override
    public int getResultEnMatch() {
        return 8;
    }

    @Override
    public int getSelectRadio() {
        return 1;
    }

    @Override
    public int getResultWeightTypeMatch() {
        return 7;
    }

    @Override
    public int getSelectMulti() {
        return 2;
    }

    @Override
    public int getSelectJudge() {
        return 3;
    }

    @Override
    public int getSelectNotify() {
        return 4;
    }

    @Override
    public int getResultEnDictation() {
        return 6;
    }

    @Override
    public int getResultTypeDoWrongEn() {
        return 1;
    }

    @Override
    public int getResultTypeWrongVelEn() {
        return 2;
    }

    /**
     * Nothing to release, since no field or resource is held.
     */
    @Override
    public void releaseAll() {
    }
}

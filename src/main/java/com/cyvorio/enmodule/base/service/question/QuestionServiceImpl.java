/*
 * Supplies fixed integer codes for question selection kinds, result types and a theme through the
 * shared question service interface, with every getter returning a constant and no state kept. The
 * codes come from separate families that reuse values: getSelectRadio and getResultTypeDoWrongEn
 * both return 1, and getSelectMulti and getResultTypeWrongVelEn both return 2. A code is therefore
 * only meaningful next to the getter it came from.
 */
package com.cyvorio.enmodule.base.service.question;

import com.cyvorio.rc.commons.services.QuestionService;

public class QuestionServiceImpl implements QuestionService {



    public QuestionServiceImpl() {
    }

    @Override
    public int getResultTypeHomeworkEn() {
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
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void releaseAll() {


    }
}

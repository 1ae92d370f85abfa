package com.cyvorio.rc.commons.services;

/**
 * Each getter returns the number its name spells out. getExtraTypeOne and getExtraTypeTwo share
 * the values 1 and 2 with getTypeOne and getTypeTwo.
 */
public class QuestionServiceImpl implements QuestionService {

    @Override
    public int getTypeFive() {
        return 5;
    }

    @Override
    public int getTypeTwentySeven() {
        return 27;
    }

    @Override
    public int getTypeSeventyFive() {
        return 75;
    }

    @Override
    public int getTypeZero() {
        return 0;
    }

    @Override
    public int getTypeFifteen() {
        return 15;
    }

    @Override
    public int getTypeEight() {
        return 8;
    }

    @Override
    public int getTypeOne() {
        return 1;
    }

    @Override
    public int getTypeSeven() {
        return 7;
    }

    @Override
    public int getTypeTwo() {
        return 2;
    }

    @Override
    public int getTypeThree() {
        return 3;
    }

    @Override
    public int getTypeFour() {
        return 4;
    }

    @Override
    public int getTypeSix() {
        return 6;
    }

    @Override
    public int getExtraTypeOne() {
        return 1;
    }

    @Override
    public int getExtraTypeTwo() {
        return 2;
    }

    @Override
    public void releaseAll() {
    }
}

/*
 * Holds shared constants: a six-entry array of practice-type labels and several nested interfaces
 * that declare no members.
 */
package com.cyvorio.rc.teacher.modules.utils;

public interface Consts {

    interface Subject {
    }

    String[] practiceTypes = {"精选练习","拼音","字词练习","词汇","诗词练习","朗读背诵"};

    interface OtherType {

    }

    interface ErrorCode {

    }

    interface HomeSchool{

    }

    interface RedPoint {

    }

    interface ResearchCondition{

    }
}

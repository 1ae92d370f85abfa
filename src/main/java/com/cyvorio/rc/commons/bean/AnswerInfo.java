package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

/**
 * Serializable answer record; equals is overridden but hashCode is not, so hash-based collections
 * won't treat equal instances as one key.
 */
public class AnswerInfo implements Serializable {
    public int answerId;
    public String answerKey;
    public String answerNote;
    public String answerText;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            AnswerInfo aobj = (AnswerInfo) obj;
            // Equal only when both share the same positive answerId and a non-null, matching
            // answerKey, so an id of 0 or less never equals another instance.
            return answerId > 0 && answerId == aobj.answerId && answerKey != null && answerKey.equals(aobj.answerKey);
        }

    }
}

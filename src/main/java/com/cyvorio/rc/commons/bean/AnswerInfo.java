package com.cyvorio.rc.commons.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable answer record; equals is overridden but hashCode is not, so hash-based collections
 * won't treat equal instances as one key.
 */
public class AnswerInfo implements Serializable {
    public int answerId;
    public String answerKey;
    public String answerNote;
    public String answerText;

    public String questionId;
    /** 作答内容 */
    public String answer;
    public String content;
    public String value;
    public String choice;
    public String combine;
    /** 连线题的一对内容，用 | 分隔 */
    public String pairContent;
    public List<String> answers;
    public int id;
    public int blankId;
    public int sortIndex;
    /** 作答耗时（毫秒） */
    public long duration;
    public long costTime;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            AnswerInfo aobj = (AnswerInfo) obj;
            // Equal only when both share the same positive blankId and a non-null, matching
            // content, so an id of 0 or less never equals another instance.
            return blankId > 0 && blankId == aobj.blankId && content != null && content.equals(aobj.content);
        }

    }
}

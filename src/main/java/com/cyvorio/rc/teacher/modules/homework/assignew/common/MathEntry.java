package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class MathEntry implements Serializable {
    public String title;
    public String subject;
    public int sortOrder;
    public String remark;
    public int questionCount;
    public int difficulty;
    public String content;
    /**
     * LinkedHashMap keeps questions in insertion order, so iterating it gives them back in the
     * order they were put in.
     */
    public LinkedHashMap<String, MultiQuestionInfo> questionMap = new LinkedHashMap<>();
}

/*
 * Extends ClassItem with a class's stratified reading state: exam id, period range, level, status
 * flags and the class's exam item. StratifyReadClassList fills most of these from each classList
 * entry.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread.bean;

import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.io.Serializable;

public class StratifyReadClassInfo extends ClassItem implements Serializable {
    public String examId;
    public StratifyReadPeriodL periodL;
    public int scoreL;
    public int status;
    public int scoreLType;
    public boolean examScoreLNew;
    public StratifyReadExamInfo.ExamItemInfo examItemInfo;
    public String gradeId;
    public String level;
    public int examCount;
    /** 有新的能力详情时提示查看 */
    public boolean showDetailTip;
}

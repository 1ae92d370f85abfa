/*
 * Equality ignores useTime, completeState and results, so results of the same exam are
 * interchangeable in hash sets and list lookups. hashCode combines the same two fields; for
 * example, examId null with examType 2 hashes to 2.
 */
package com.cyvorio.mathmodule.base.bean;

import android.text.TextUtils;

import com.cyvorio.rc.commons.player.question.neves.beans.ResultBean;

import java.util.List;

/**
 * 一道 Neves 题的作答结果；同一份试卷（examId 与 examType 相同）只记一次
 */
public class NevesDataResult {
    public String examId;
    public int examType;
    public long useTime;
    /** 1 为做完，跳过时为 0 */
    public int completeState;
    public List<ResultBean> results;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NevesDataResult)) {
            return false;
        }
        NevesDataResult other = (NevesDataResult) o;
        return examType == other.examType && TextUtils.equals(examId, other.examId);
    }

    @Override
    public int hashCode() {
        return 31 * (examId == null ? 0 : examId.hashCode()) + examType;
    }
}

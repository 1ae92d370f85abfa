/*
 * Caches the math questions of one homework, grouped by question kind. Each group is an
 * insertion-ordered map from a string key to a question entry. Alongside the groups sit a set of
 * question ids and a total question count that callers set through addQuestionIds. clearAll
 * empties the question data but keeps the identifying fields. Two instances count as equal when
 * cacheType and cacheKey match, whatever questions they hold.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class MathGenericCacheBean {
    /**
     * LinkedHashMap keeps entries in insertion order, so iteration matches the order questions
     * were put in.
     */
    public LinkedHashMap<String, MultiQuestionInfo> kousuanQuestions = new LinkedHashMap<>();
    public LinkedHashMap<String, MultiQuestionInfo> jichuQuestions = new LinkedHashMap<>();
    public LinkedHashMap<String, MultiQuestionInfo> videoQuestions = new LinkedHashMap<>();
    public LinkedHashMap<String, MultiQuestionInfo> judgeQuestions = new LinkedHashMap<>();
    public LinkedHashMap<String, MultiQuestionInfo> fenbuQuestions = new LinkedHashMap<>();
    public int activityId;
    public String packageTime;
    public LinkedHashMap<String, MultiQuestionInfo> choiceQuestions = new LinkedHashMap<>();

    public String cacheKey = null;

    public String cacheTitle = null;

    public int cacheType = 0;

    public String subject;

    public int version;

    /**
     * Both constructors replace the null default with an empty set. Because the field is public,
     * code outside can still set it back to null.
     */
    public Set<String> questionIds = null;

    public LinkedHashMap<String, MultiQuestionInfo> singleQuestions = new LinkedHashMap<>(); // 单选题

    public LinkedHashMap<String, MultiQuestionInfo> multiQuestions = new LinkedHashMap<>();// 多选题

    public LinkedHashMap<String, MultiQuestionInfo> answerQuestions = new LinkedHashMap<>(); // 应用题

    public LinkedHashMap<String, MultiQuestionInfo> fillQuestions = new LinkedHashMap<>(); // 填空题

    public LinkedHashMap<String, MultiQuestionInfo> sortQuestions = new LinkedHashMap<>(); // 列式计算题

    public LinkedHashMap<String, MultiQuestionInfo> sideQuestions = new LinkedHashMap<>(); // 选做题

    public int questionCount = 0; // 所属作业所有的题目数量

    /**
     * cacheKey and cacheTitle stay null and cacheType stays 0, so all instances built this way are
     * equal to each other.
     */
    public MathGenericCacheBean() {
        questionIds = new HashSet<>(0);
        questionCount = 0;
    }

    public MathGenericCacheBean(int cacheType, String cacheKey, String cacheTitle) {
        this.cacheType = cacheType;
        this.cacheKey = cacheKey;
        this.cacheTitle = cacheTitle;
        questionIds = new HashSet<>(0);
        questionCount = 0;
    }

    /**
     * Ids are merged, with duplicates collapsing, but the count is overwritten rather than summed.
     * Adding [a,b] with count 10 and then [b,c] with 12 leaves 3 ids and a count of 12.
     */
    public void addQuestionIds(List<String> list, int count) {
        questionIds.addAll(list);
        questionCount = count;
    }

    public Set<String> getQuestionIds() {
        return questionIds;
    }

    /**
     * Empties every question map and the id set and zeroes the count. cacheKey, cacheTitle,
     * cacheType, subject, version, activityId and packageTime are kept.
     */
    public void clearAll() {
        if (questionIds != null) {
            questionIds.clear();
        }
        singleQuestions.clear();
        multiQuestions.clear();
        answerQuestions.clear();
        fillQuestions.clear();
        sideQuestions.clear();
        sortQuestions.clear();
        choiceQuestions.clear();
        judgeQuestions.clear();
        videoQuestions.clear();
        fenbuQuestions.clear();
        kousuanQuestions.clear();
        jichuQuestions.clear();
        questionCount = 0;
    }

    public int getQuestionIdCount() {
        return questionIds.size();
    }

    public int getQuestionCount() {
        return questionCount;
    }

    /**
     * Compares only cacheType and cacheKey. TextUtils.equals treats two null keys as equal. Beans
     * with the same type and key but different questions are equal, so hash-based collections hold
     * only one of them.
     */
    @Override
    public boolean equals(Object q) {
        if (this == q) {
            return true;
        }
        if (q == null || this.getClass() != q.getClass()) {
            return false;
        }
        MathGenericCacheBean nq = (MathGenericCacheBean) q;
        if (cacheType != nq.cacheType || !TextUtils.equals(cacheKey, nq.cacheKey)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null key hashes to 31 * cacheType, so a type-2 bean with no key gives
        // 62.
        return 31 * cacheType + (cacheKey == null ? 0 : cacheKey.hashCode());
    }
}

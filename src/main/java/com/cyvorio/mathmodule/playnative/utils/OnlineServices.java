/*
 * Builds the request URLs and POST parameters used by the playnative screens. Each URL starts with
 * a base host from the parent class, chosen with the shared online flag, followed by a path. List
 * and start URLs then add the common query string and &-joined parameters, while commit and submit
 * URLs carry only the host and path. Values are joined by plain string concatenation, so a null
 * argument appears as the text null.
 */
package com.cyvorio.mathmodule.playnative.utils;

import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

import java.util.ArrayList;

import org.json.JSONArray;

public class OnlineServices extends CommonOnlineServices {

    /**
     * Public and mutable. Every builder here reads it when choosing the host, so changing it
     * affects all URLs built afterwards.
     */
    public static boolean online = true;

    public static String getDuplicateConfirmUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/kclass/class/duplicate-confirm");
        sb.append(getCommonQueryString());
        return sb.toString();
    }

    /**
     * The pairs go in the order classId, otherStudentIds, masterStudentId, with studentId stored
     * under masterStudentId. The loading fragment passes otherStudentIds as a JSON array string
     * such as [5,9].
     */
    public static ArrayList<KeyValuePair> buildDuplicateParams(String classId, String studentId, String otherStudentIds) {
        ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
        params.add(new KeyValuePair("classId", classId));
        params.add(new KeyValuePair("otherStudentIds", otherStudentIds));
        params.add(new KeyValuePair("masterStudentId", studentId));
        return params;
    }

    public static String getHolidayQuestionListUrl(String homeworkId, String homeworkMode, int type) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/homework/holiday/question-list");
        sb.append(getCommonQueryString());
        sb.append("&homeworkId=" + homeworkId);
        sb.append("&homeworkMode=" + homeworkMode);
        sb.append("&type=" + type);
        return sb.toString();
    }

    public static String getMatchQuestionListUrl(String matchId) {
        StringBuffer sb = new StringBuffer();
        // The match, experience-point and experience-sudo URLs use getPhpOldUrl instead of
        // getPhpSharkUrl as their base.
        sb.append(getPhpOldUrl(online));
        sb.append("/teacher/susuan-match/get-question-list");
        sb.append(getCommonQueryString());
        sb.append("&matchId=" + matchId);
        return sb.toString();
    }

    public static String getOnceQuestionListUrl(String homeworkId, String homeworkMode) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/homework/once/question-list");
        sb.append(getCommonQueryString());
        sb.append("&homeworkID=" + homeworkId);
        sb.append("&homeworkMode=" + homeworkMode);
        return sb.toString();
    }

    /**
     * Unlike the list URLs, the commit and submit URLs stop after the path, with no common query
     * string.
     */
    public static String getSubmitMathHomeworkUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/homework/once/commit");
        return sb.toString();
    }

    /**
     * 获取错题本习题列表
     */
    public static String getCleanupQuestionListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/homework/cleanup/question-list");
        sb.append(getCommonQueryString());
        return sb.toString();
    }

    public static String getPutAnswerBatchUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/collection/homework/put-homework-answer-batch");
        return sb.toString();
    }

    /**
     * 错题本提交答案
     */
    public static String getCleanupCommitUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/homework/cleanup/commit");
        return sb.toString();
    }

    /**
     * 开始考试
     */
    public static String getExamStartUrl(String examId, boolean needQuestion) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/homework/exam/start");
        sb.append(getCommonQueryString());
        sb.append("&examId=" + examId);
        // The flag is inverted: needQuestion true sends notNeedPaper=0, and false sends
        // notNeedPaper=1, which is what the exam loading path asks for.
        sb.append("&notNeedPaper=" + (needQuestion ? 0 : 1));
        return sb.toString();
    }

    /**
     * 提交考试答案
     */
    public static String getExamSubmitUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/homework/exam/submit");
        return sb.toString();
    }

    /**
     * 获取考试剩余时间
     */
    public static String getExamTimeUrl(String examId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpSharkUrl(online));
        sb.append("/homework/exam/get-exam-time");
        sb.append(getCommonQueryString());
        sb.append("&examId=" + examId);
        return sb.toString();
    }

    public static String getExperiencePointUrl(String sectionId, int questionNum) {
        // The single section id is wrapped in a JSON array, so s1 is sent as sectionIds=["s1"].
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(sectionId);
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpOldUrl(online));
        sb.append("/teacher/match-new/experience-point");
        sb.append(getCommonQueryString());
        sb.append("&sectionIds=" + jsonArray.toString());
        sb.append("&questionNum=" + questionNum);
        return sb.toString();
    }

    public static String getExperienceSudoUrl(String assignQuestionTypes) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpOldUrl(online));
        sb.append("/teacher/match-new/experience-sudo");
        sb.append(getCommonQueryString());
        sb.append("&assignQuestionTypes=" + assignQuestionTypes);
        return sb.toString();
    }

    public static String getExtracurricularQuestionListUrl(String courseSectionId, String type) {
        StringBuffer sb = new StringBuffer();
        // This base comes from buildApiUrl with the php_old type and the current API environment
        // rather than from getPhpOldUrl, and subject is fixed to 0.
        sb.append(buildApiUrl(online, OnlineApiType.php_old, getApiEnv()));
        sb.append("/teacher/holiday/show-extracurricular-question-list");
        sb.append(getCommonQueryString());
        sb.append("&courseSectionId=" + courseSectionId);
        sb.append("&type=" + type);
        sb.append("&subject=0");
        return sb.toString();
    }
}

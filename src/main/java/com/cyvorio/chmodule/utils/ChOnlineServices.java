/*
 * Builds the request URLs for homework, exam, match, poetry, pinyin, light-course and punch calls.
 * Every method starts a StringBuffer with a base address, mostly getPhpSharkUrl(useHttps) and
 * otherwise getWebUrl or buildApiUrl, then appends a fixed path. Most then append
 * getCommonQueryString() and after it their own arguments as &name=value pairs, always in that
 * order; the rest return base plus path only. Arguments are concatenated as given, so a null
 * argument becomes the text null. buildClassStudentParams instead returns a list of key-value
 * pairs.
 */
package com.cyvorio.chmodule.utils;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

import java.util.ArrayList;

/**
 * 在线服务接口
 */

public class ChOnlineServices extends CommonOnlineServices {
    /**
     * 考试
     */
    public static String getExamTimeUrl(String examId) {
        // For examId 12 the result is the base, then /homework/exam/get-exam-time, then the common
        // query, then &examId=12.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/exam/get-exam-time");
        buffer.append(getCommonQueryString());
        buffer.append("&examId=" + examId);
        return buffer.toString();
    }

    public static String getReadingRedoAnswerBatchUrl() {
        // The path differs from the one in getPutHomeworkAnswerBatchUrl only by the redo- segment,
        // so the two are easy to swap by mistake.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/reading-homework/put-homework-redo-answer-batch");
        return buffer.toString();
    }

    public static String getCommitRedoAnswerUrl() {
        // This is the redo counterpart of the path in getCommitAnswerUrl and sits under /chinese
        // rather than /homework.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/chinese/homework/commit-redo-answer");
        return buffer.toString();
    }

    public static String getExamSubmitUrl() {
        // Exam submission takes no exam id in the URL, unlike getExamTimeUrl and getExamStartUrl.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/exam/submit");
        return buffer.toString();
    }

    public static String getPutExamAnswerUrl() {
        // The exam answer path sits under chinese-exam, while submit and start sit under the plain
        // exam path.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/chinese-exam/put-exam-answer");
        return buffer.toString();
    }

    public static String getCleanupCommitUrl() {
        // Pairs with getCleanupQuestionListUrl below on the same cleanup path, but without the
        // common query string.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/cleanup/commit");
        return buffer.toString();
    }

    public static String getMatchCommitUrl() {
        // Pairs with getMatchQuestionListUrl on the /chinese/match path, without the common query
        // string.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/chinese/match/commit");
        return buffer.toString();
    }

    public static String getUpdateCharacterListenUrl() {
        // Adds the common query string but no arguments of its own.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/collection/chinese-homework/update-character-listen");
        buffer.append(getCommonQueryString());
        return buffer.toString();
    }

    public static String getDuplicateConfirmUrl() {
        // Adds the common query string but no class or student values. Those are built separately
        // by buildClassStudentParams.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/kclass/class/duplicate-confirm");
        buffer.append(getCommonQueryString());
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> buildClassStudentParams(String classId, String masterStudentId,
                                                                  String otherStudentIds) {
        // The pairs are added in the order classId, otherStudentIds, masterStudentId, which
        // differs from the parameter order. Values go in as given, including null or empty
        // strings.
        ArrayList<KeyValuePair> postData = new ArrayList<KeyValuePair>();
        postData.add(new KeyValuePair("classId", classId));
        postData.add(new KeyValuePair("otherStudentIds", otherStudentIds));
        postData.add(new KeyValuePair("masterStudentId", masterStudentId));
        return postData;
    }

    public static String getSubmitMissionQuestionUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/chinese-homework/submit-mission-question");
        return buffer.toString();
    }

    public static String getPutHomeworkAnswerBatchUrl(){
        // This is the first-attempt form of the batch path used by getReadingRedoAnswerBatchUrl.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/reading-homework/put-homework-answer-batch");
        return buffer.toString();
    }

    public static String getCommitAnswerUrl(){
        // This is the first-attempt form of the path used by getCommitRedoAnswerUrl.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/chinese/homework/commit-answer");
        return buffer.toString();
    }

    public static String getHomeworkWithWrongQuestionsUrl(String homeworkId){
        // This is the only-wrong variant of getHomeworkWithQuestionUrl and takes the same single
        // homeworkId.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/reading-homework/get-homework-with-question-only-wrong");
        buffer.append(getCommonQueryString());
        buffer.append("&homeworkId="+homeworkId);
        return buffer.toString();
    }

    public static String getWrongQuestionListUrl(String homeworkId){
        // This is the only-wrong variant of getChineseHomeworkQuestionListUrl on the
        // /chinese/homework path.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/chinese/homework/get-question-list-only-wrong");
        buffer.append(getCommonQueryString());
        buffer.append("&homeworkId="+homeworkId);
        return buffer.toString();
    }

    /**
     * 难点练获取题目
     */
    public static String getCleanupQuestionListUrl() {
        // Takes no arguments, so only the common query string follows the path.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/cleanup/question-list");
        buffer.append(getCommonQueryString());
        return buffer.toString();
    }

    /**
     * 赛事作业id获取题目
     */
    public static String getMatchQuestionListUrl(String homeworkId, String homeworkMode) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/chinese/match/get-question-list");
        buffer.append(getCommonQueryString());
        buffer.append("&homeworkId="+homeworkId);
        // homeworkMode follows homeworkId; with 5 and 2 the tail is &homeworkId=5&homeworkMode=2.
        buffer.append("&homeworkMode="+ homeworkMode);
        return buffer.toString();
    }
    /**
     * 拼音赛事题目列表
     */
    public static String getPinyinMatchQuestionListUrl(String challengeId, String matchId, String classId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/collection/pinyin-match/question-list");
        buffer.append(getCommonQueryString());
        // The three values are appended in the parameter order: challengeId, then matchId, then
        // classId.
        buffer.append("&challengeId="+challengeId);
        buffer.append("&matchId="+matchId);
        buffer.append("&classId="+classId);
        return buffer.toString();
    }

    public static String getMissionQuestionListUrl(String homeworkId, String type){
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/chinese-homework/get-mission-question-list");
        buffer.append(getCommonQueryString());
        buffer.append("&homeworkId="+homeworkId);
        // type is appended after homeworkId exactly as passed.
        buffer.append("&type="+type);
        return buffer.toString();
    }

    public static String getHomeworkWithQuestionUrl(String homeworkId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/reading-homework/get-homework-with-question");
        buffer.append(getCommonQueryString());
        buffer.append("&homeworkId="+homeworkId);
        return buffer.toString();
    }

    public static String getChineseHomeworkQuestionListUrl(String homeworkId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/chinese/homework/get-question-list");
        buffer.append(getCommonQueryString());
        buffer.append("&homeworkId="+homeworkId);
        return buffer.toString();
    }

    public static String getGradedReadingHelpUrl(){
        StringBuffer buffer = new StringBuffer();
        // The web base is followed by a path with no leading slash and no common query string,
        // unlike the getPhpSharkUrl methods, whose paths start with a slash.
        buffer.append(getWebUrl(useHttps));
        buffer.append("teacher/page/what-is-graded-reading.html");
        return buffer.toString();
    }


    public static String getExamStudentResultUrl(String examId) {
        // The path sits under chinese-exam, while the exam time and start URLs use the plain exam
        // path.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/chinese-exam/exam-student-result");
        buffer.append(getCommonQueryString());
        buffer.append("&examId=" + examId);
        return buffer.toString();
    }

    public static String getUploadImgUrl() {
        // Adds the common query string but no arguments of its own.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/chinese-homework/upload-img");
        buffer.append(getCommonQueryString());
        return buffer.toString();
    }

    /**
     * 获得诗词大会挑战赛题目列表url
     * @param matchId 赛事id
     */
    public static String getPoetryMatchChallengeListUrl(String matchId) {
        StringBuffer buffer = new StringBuffer();
        // This differs from getPoetryConferenceChallengeListUrl only by poetry-match in the path.
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/collection/poetry-match/get-challenge-list");
        buffer.append(getCommonQueryString());
        buffer.append("&matchId=" + matchId);
        return buffer.toString();
    }

    /**
     * 获得诗词大会挑战列表url
     * @param matchId 赛事id
     */
    public static String getPoetryConferenceChallengeListUrl(String matchId) {
        StringBuffer buffer = new StringBuffer();
        // This differs from getPoetryMatchChallengeListUrl only by poetry-conference in the path.
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/collection/poetry-conference/get-challenge-list");
        buffer.append(getCommonQueryString());
        buffer.append("&matchId=" + matchId);
        return buffer.toString();
    }

    public static String getExamQuestionListUrl(String examId, boolean showQuestions) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/chinese-exam/get-question-list");
        buffer.append(getCommonQueryString());
        buffer.append("&examId=" + examId);
        // A true showQuestions is sent as 1 and false as 0.
        buffer.append("&showQuestions=" + (showQuestions ? 1 : 0));
        return buffer.toString();
    }

    public static String getExamStartUrl(String examId, boolean notNeedPager) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/homework/exam/start");
        buffer.append(getCommonQueryString());
        buffer.append("&examId=" + examId);
        buffer.append("&notNeedPaper=" + (notNeedPager ? 0 : 1));
        return buffer.toString();
    }

    public static String getPhpPathUrl(String path) {
        StringBuffer buffer = new StringBuffer();
        // path is inserted verbatim between the web base and the common query string, with nothing
        // added between them.
        buffer.append(getWebUrl(useHttps));
        buffer.append(path);
        buffer.append(getCommonQueryString());
        return buffer.toString();
    }

    public static String getMatchInfoUrl(String classId, String matchId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/chinese/match/get-match-info");
        buffer.append(getCommonQueryString());
        // matchId is appended before classId, the reverse of the parameter order.
        buffer.append("&matchId=" + matchId);
        buffer.append("&classId=" + classId);
        return buffer.toString();
    }

    public static String getCreateMatchHomeworkUrl(String matchId, String classId, String stations) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/chinese/match/create-match-homework");
        buffer.append(getCommonQueryString());
        buffer.append("&matchId=" + matchId);
        buffer.append("&classId=" + classId);
        // The stations value is only added when it is non-empty. It goes under the userName key.
        if(!TextUtils.isEmpty(stations)){
            buffer.append("&userName="+stations);
        }
        return buffer.toString();
    }

    public static String getStudentMatchStatsUrl(String matchId, String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/chinese/match/student-match-stats");
        buffer.append(getCommonQueryString());
        // matchId comes first and homeworkId second, both exactly as passed.
        buffer.append("&matchId=" + matchId);
        buffer.append("&homeworkId=" + homeworkId);
        return buffer.toString();
    }

    /**
     * 获得诗词挑战赛获得题目id的url
     * @param matchId 赛事id
     * @param challengeNo 闯关id
     */
    public static String getPoetryChallengeListUrl(String matchId, String challengeNo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/collection/poetry-conference/get-poetry-challenge-list");
        buffer.append(getCommonQueryString());
        buffer.append("&matchId=" + matchId);
        // challengeNo is appended after matchId; with matchId 3 and challengeNo 1 the tail is
        // &matchId=3&challengeNo=1.
        buffer.append("&challengeNo=" + challengeNo);
        return buffer.toString();
    }

    /**
     * 轻课获取题目列表
     */
    public static String getLightSectionQuestionListUrl(String courseId, String blockId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/light/section/get-question-list");
        buffer.append(getCommonQueryString());
        // courseId and blockId are appended in parameter order.
        buffer.append("&courseId=" + courseId);
        buffer.append("&blockId=" + blockId);
        return buffer.toString();
    }

    /**
     * 轻课提交
     */
    public static String getLightSectionSubmitUrl(){
        StringBuffer buffer = new StringBuffer();
        // Unlike most submit URLs here, this one includes the common query string.
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/light/section/submit-question");
        buffer.append(getCommonQueryString());
        return buffer.toString();
    }

    /**
     * 拼音赛事闯关列表
     */
    public static String getPinyinMatchChallengeListUrl(String matchId, String classId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/collection/pinyin-match/get-challege-list");
        buffer.append(getCommonQueryString());
        // Same two parameters in the same order as getPinyinMatchInfoUrl below; only the path
        // differs.
        buffer.append("&matchId=" + matchId);
        buffer.append("&classId=" + classId);
        return buffer.toString();
    }


    /**
     * 拼音赛事赛事信息
     */
    public static String getPinyinMatchInfoUrl(String matchId, String classId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/collection/pinyin-match/get-match-info");
        buffer.append(getCommonQueryString());
        // matchId precedes classId, matching getPinyinMatchChallengeListUrl.
        buffer.append("&matchId=" + matchId);
        buffer.append("&classId=" + classId);
        return buffer.toString();
    }

    /**
     * 拼音赛事创建赛事作业
     */
    public static String getPinyinCreateMatchHomeworkUrl() {
        StringBuffer buffer = new StringBuffer();
        // Adds the common query string but no match or class values.
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/collection/pinyin-match/create-match-homework");
        buffer.append(getCommonQueryString());
        return buffer.toString();
    }

    /**
     * 课外题目列表
     *
     * @param courseSectionId 课程id
     * @param type 课程类型
     */
    public static String getExtracurricularQuestionListUrl(String courseSectionId,String type) {
            StringBuffer buffer = new StringBuffer();
            // The base comes from buildApiUrl for the php_old API type and the current
            // getApiEnv(), not from getPhpSharkUrl.
            buffer.append(buildApiUrl(useHttps, OnlineApiType.php_old, getApiEnv()));
            buffer.append("/teacher/holiday/show-extracurricular-question-list");
            buffer.append(getCommonQueryString());
            buffer.append("&courseSectionId=" + courseSectionId);
            buffer.append("&type=" + type);
            // subject is always sent as 1, whatever the arguments.
            buffer.append("&subject=" + "1");
            return buffer.toString();
    }

    public static String getPunchQuestionListUrl(String blockId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        // blockId is the only argument appended after the common query string.
        buffer.append("/punch/chinese-punch-block/get-question-list");
        buffer.append(getCommonQueryString());
        buffer.append("&blockId=" + blockId);
        return buffer.toString();
    }

    public static String getPunchCommitAnswerUrl() {
        // Unlike the other commit-answer URLs, this punch commit URL includes the common query
        // string.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/punch/chinese-punch-block/commit-answer");
        buffer.append(getCommonQueryString());
        return buffer.toString();
    }
}

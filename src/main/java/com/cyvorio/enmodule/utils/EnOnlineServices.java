/*
 * Builds the request URLs, form parameter lists and answer JSON used by the English homework,
 * holiday, exam, English-match and mock-homework features. Every URL builder takes a base host
 * from getPhpSharkUrl, getPhpOldUrl or buildApiUrl, then appends an endpoint path. GET-style
 * builders follow the path with getCommonQueryString and then "&name=value" pairs, while the put,
 * commit, submit and mock builders append only the path. The base is chosen by the shared static
 * flag enabled, except in getWebApiUrl, which always passes true. buildAnswerObject turns one
 * answered question into the JSON object for a single answer. Every method is static and reads no
 * state besides enabled, so the methods can be called in any order.
 */
package com.cyvorio.enmodule.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.security.MD5Util;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EnOnlineServices extends CommonOnlineServices {

    /**
     * Passed as the first argument to getPhpSharkUrl, getPhpOldUrl or buildApiUrl by almost every
     * builder here. Changing it switches the base host for all of them at once.
     */
    public static boolean enabled = true;

    /**
     * 网页地址
     */
    public static String getWebApiUrl(String baseUrl) {
        // Passes true instead of enabled, so this base does not follow the flag. baseUrl is
        // appended unchanged right after the base, with no separator added.
        StringBuffer httpUrl = new StringBuffer().append(buildApiUrl(true, CommonOnlineServices.OnlineApiType.web, getApiEnv()));
        httpUrl.append(baseUrl);
        return httpUrl.toString();
    }

    public static String getEnglishMatchInfoUrl(String matchId, String classId) {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        // The common query string comes before the extra pairs because each of them starts with
        // '&'. Ids here, as in the other builders, are appended as given, with no URL encoding;
        // only userName in getCreateMatchHomeworkUrl is encoded.
        httpUrl.append("/homework/english-match/get-english-match-info")
                .append(CommonOnlineServices.getCommonQueryString())
                .append("&matchId=" + matchId)
                .append("&classId=" + classId);
        return httpUrl.toString();
    }

    /**
     * Builds the JSON for one answer. A spoken answer is parsed as a JSON object and its fields
     * are copied, and a missing answer gets placeholder values. Any other answer is stored as it
     * is, with type 0. For example, with answer {"audioUrl":"a.mp3","audioScore":80} and
     * questionInfo.score 0, the result holds answer "a.mp3" and score 80; with score 5 it holds
     * score 5. A JSONException is caught and printed, and the object built so far is returned.
     */
    public static JSONObject buildAnswerObject(QuestionInfo questionInfo, String questionId, String answer, long spendTime, boolean isSpoken) {
        JSONObject answerObj = new JSONObject();
        try {
            answerObj.put("questionId", questionId);
            // The same id is written under both key spellings, so either one can be read from the
            // result.
            answerObj.put("questionID", questionId);
            answerObj.put("isAdapt", questionInfo.isAdapt ? 1 : 0);

            if (isSpoken) {
                // Set before the branch so that an empty spoken answer also carries type 1; it is
                // put again later with the same value.
                answerObj.put("type", 1);

                answerObj.put("analysis", "");
                if (!TextUtils.isEmpty(answer)) {
                    // answer must be JSON object text. If parsing fails, control jumps to the
                    // catch, so only questionId, questionID, isAdapt, type and analysis are set;
                    // redoAnswerID and spendTime are then left out as well.
                    JSONObject itemAnswer = new JSONObject(answer);
                    answerObj.put("answer", itemAnswer.optString("audioUrl"));
                    String colorNote = itemAnswer.optString("colorNote");
                    // For any subject other than 2, colorNote is prefixed with the MD5 of
                    // shortQuestion with its line breaks stripped. If the answer has no colorNote,
                    // optString yields "" and only the hash remains.
                    if (questionInfo.subject != 2) {
                        colorNote = MD5Util.md5(QuestionInfo.stripLineBreaks(questionInfo.shortQuestion)) + colorNote;
                    }
                    answerObj.put("colorNote", colorNote);
                    answerObj.put("appraise", itemAnswer.optString("appraise"));
                    answerObj.put("answerStage", itemAnswer.optInt("answerStage"));
                    // A questionInfo.score of 0 means the score is taken from audioScore in the
                    // answer, and a missing audioScore gives 0. Any other score overrides the
                    // audio score.
                    if (questionInfo.score == 0) {
                        answerObj.put("score", itemAnswer.optInt("audioScore"));
                    } else {
                        answerObj.put("score", questionInfo.score);
                    }
                    answerObj.put("stepQuestionList", itemAnswer.optJSONArray("stepQuestionList"));
                    answerObj.put("type", 1);

                    // Added only when the key exists. The array is stored as its JSON text, not as
                    // a nested array.
                    if (itemAnswer.has("spellScore")) {
                        answerObj.put("spellScore", itemAnswer.optJSONArray("spellScore").toString());
                    }
                } else {
                    // An empty or null spoken answer produces empty strings and zeros, and no
                    // stepQuestionList key.
                    answerObj.put("answer", "");
                    answerObj.put("colorNote", "");
                    answerObj.put("appraise", "");
                    answerObj.put("answerStage", 0);
                    answerObj.put("score", 0);
                }
            } else {
                answerObj.put("type", 0);
                // The answer is stored as given. A null answer leaves no answer key, because
                // JSONObject.put with a null value removes the mapping.
                answerObj.put("answer", answer);
            }
            // A null redoAnswerId is sent as an empty string, so the key is always present once
            // this line is reached.
            answerObj.put("redoAnswerID", (questionInfo.redoAnswerId == null) ? "" : questionInfo.redoAnswerId);
            // spendTime is passed through unchanged, so its unit is whatever the caller uses.
            answerObj.put("spendTime", spendTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerObj;
    }

    public static String getConfirmNameUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/kclass/class/duplicate-confirm").append(getCommonQueryString());
        return sf.toString();
    }

    /**
     * Unlike buildQuestionIdsParams, this list does not start from getCommonKeyValuePairs. It
     * holds exactly three pairs, and studentIds goes under the otherStudentIds key.
     */
    public static ArrayList<KeyValuePair> buildClassStudentParams(String classID, String masterStudentId, String studentIds) {
        ArrayList<KeyValuePair> pairs = new ArrayList<>();
        pairs.add(new KeyValuePair("classId", classID));
        pairs.add(new KeyValuePair("otherStudentIds", studentIds));
        pairs.add(new KeyValuePair("masterStudentId", masterStudentId));
        return pairs;
    }

    public static String getHomeworkWithQuestionUrl(String homeworkId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/collection/homework/get-homework-with-question").append(getCommonQueryString()).append("&homeworkId=" + homeworkId);
        return sf.toString();
    }

    public static String getEnglishMatchQuestionUrl(String homeworkId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/collection/english-match/get-english-match-question").append(getCommonQueryString()).append("&homeworkId=" + homeworkId);
        return sf.toString();
    }

    public static String getChallengeActQuestionListUrl(int challengeType, String courseSectionId, String partnerStudentId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        // This builder sends courseSectionId under its own name, and partnerStudentId is appended
        // even when null or empty.
        sf.append("/homework/holiday/get-challenge-act-question-list").append(getCommonQueryString()).append("&challengeType=" + challengeType)
                .append("&courseSectionId=" + courseSectionId).append("&partnerStudentId=" + partnerStudentId);
        return sf.toString();
    }

    public static String getHolidayQuestionListOnlyWrongUrl(String courseSectionId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        // The courseSectionId argument is sent under the homeworkId key. The same holds for the
        // other holiday and English homework question-list builders below.
        sf.append("/english/holiday/get-question-list-only-wrong").append(getCommonQueryString()).append("&homeworkId=" + courseSectionId);
        return sf.toString();
    }
    public static String getHolidayQuestionListUrl(String courseSectionId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/english/holiday/get-question-list").append(getCommonQueryString()).append("&homeworkId=" + courseSectionId);
        return sf.toString();
    }

    public static String getEnglishHomeworkQuestionListUrl(String courseSectionId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/english/homework/get-question-list").append(getCommonQueryString()).append("&homeworkId=" + courseSectionId);
        return sf.toString();
    }

    public static String getEnglishHomeworkWrongQuestionListUrl(String courseSectionId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/english/homework/get-question-list-only-wrong").append(getCommonQueryString()).append("&homeworkId=" + courseSectionId);
        return sf.toString();
    }

    public static String getCleanupQuestionListUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/homework/cleanup/question-list").append(getCommonQueryString());
        return sf.toString();
    }

    public static String getHomeworkWithAnswerEnglishUrl(String homeworkId) {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/collection/homework/get-homework-with-answer-english").append(getCommonQueryString()).append("&homeworkId=" + homeworkId);
        return httpUrl.toString();
    }

    public static String getHomeworkCommitRankUrl(String homeworkId) {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/collection/homework/get-homework-with-commit-rank").append(getCommonQueryString()).append("&homeworkId=" + homeworkId);
        return httpUrl.toString();
    }

    public static String getHomeworkWordCardsUrl(String homeworkId) {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/collection/homework/get-homework-word-cards").append(getCommonQueryString()).append("&homeworkId=" + homeworkId);
        return httpUrl.toString();
    }

    public static String getPutHomeworkAnswerBatchUrl() {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        // Appends no common query string or parameters, like the other put, commit and submit
        // builders.
        httpUrl.append("/collection/homework/put-homework-answer-batch");
        return httpUrl.toString();
    }

    public static String getPutMatchAnswerBatchUrl() {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/collection/english-match/put-match-answer-batch");
        return httpUrl.toString();
    }

    public static String getHolidayCommitAnswerUrl() {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/homework/holiday/commit-answer");
        return httpUrl.toString();
    }

    public static String getPutHomeworkRedoAnswerBatchUrl() {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/collection/homework/put-homework-redo-answer-batch");
        return httpUrl.toString();
    }

    public static String getCleanupCommitUrl() {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/homework/cleanup/commit");
        return httpUrl.toString();
    }

    public static String getExamStartUrl(String examID, boolean needPaper) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        // The flag is inverted on the way out: needPaper true sends notNeedPaper=0, and false
        // sends notNeedPaper=1.
        sf.append("/homework/exam/start").append(getCommonQueryString()).append("&examId=" + examID).append("&notNeedPaper=" + (needPaper ? 0 : 1));
        return sf.toString();
    }

    public static String getExamSubmitUrl() {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/homework/exam/submit");
        return httpUrl.toString();
    }

    public static String getExamTimeUrl(String examId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/homework/exam/get-exam-time").append(getCommonQueryString()).append("&examId=" + examId);
        return sf.toString();
    }

    public static String getPutEnglishOcrHomeworkAnswerUrl() {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/collection/homework/put-english-ocr-homework-answer");
        return httpUrl.toString();
    }

    public static String getClassmateHomeworkWithAnswerUrl(String homeworkId, String studentId) {
        StringBuffer httpUrl = new StringBuffer().append(getPhpSharkUrl(enabled));
        httpUrl.append("/collection/homework/get-classmate-homework-with-answer-english").append(getCommonQueryString())
                .append("&homeworkId=" + homeworkId).append("&studentId=" + studentId);
        return httpUrl.toString();
    }

    public static String getMatchHomeworkCommitRankUrl(String homeworkId, String matchId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/homework/english-match/get-homework-with-commit-rank").append(getCommonQueryString())
                .append("&homeworkId=" + homeworkId).append("&matchId=" + matchId);
        return sf.toString();
    }

    public static String getMatchHomeworkResultByStudentUrl(String studentId, String matchId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/homework/english-match/homework-result-by-student").append(getCommonQueryString())
                .append("&studentId=" + studentId).append("&matchId=" + matchId);
        return sf.toString();
    }

    public static String getCreateMatchHomeworkUrlWithoutLevel(String matchId, String classId, String name) {
        // Passes a null levelId, so the levelId parameter is left out. name still follows the
        // usual empty check.
        return getCreateMatchHomeworkUrl(matchId, classId, null, name);
    }

    public static String getCreateMatchHomeworkUrl(String matchId, String classId, String levelId, String name) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/homework/english-match/create-match-homework").append(getCommonQueryString())
                .append("&matchId=" + matchId).append("&classId=" + classId);
        // Only null omits levelId; an empty string still adds "&levelId=".
        if (levelId != null) {
            sf.append("&levelId=" + levelId);
        }
        if (!TextUtils.isEmpty(name)) {
            // Uri.encode percent-encodes characters such as spaces, '&' and non-ASCII text, so the
            // name cannot split the query. The name is added only when it is non-empty.
            sf.append("&userName=" + Uri.encode(name));
        }
        return sf.toString();
    }

    public static String getStudentMatchStatsUrl(String matchId) {
        // A null homeworkId makes buildStudentMatchStatsUrl leave out the homeworkId parameter.
        return buildStudentMatchStatsUrl(matchId, null);
    }

    public static String buildStudentMatchStatsUrl(String matchId, String homeworkId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/homework/english-match/student-match-stats").append(getCommonQueryString())
                .append("&matchId=" + matchId);
        // Uses an emptiness check, so both null and "" leave out homeworkId.
        if (!TextUtils.isEmpty(homeworkId)) {
            sf.append("&homeworkId=" + homeworkId);
        }
        return sf.toString();
    }

    public static ArrayList<KeyValuePair> buildQuestionIdsParams(String questionIds, String homeworkScene, String wordsInfo) {
        // Starts from the common pairs and appends to them. questionIds and homeworkScene are
        // added even when null, while wordsInfo is added only when non-empty.
        ArrayList<KeyValuePair> keyValuePairList = CommonOnlineServices.getCommonKeyValuePairs();
        keyValuePairList.add(new KeyValuePair("questionIds", questionIds));
        keyValuePairList.add(new KeyValuePair("homeworkScene", homeworkScene));
        if (!TextUtils.isEmpty(wordsInfo)) {
            keyValuePairList.add(new KeyValuePair("wordsInfo", wordsInfo));
        }
        return keyValuePairList;
    }

    public static String getMockDailyHomeworkQuestionsUrl() {
        // The mock builders use the getPhpOldUrl base and append only the path, with no common
        // query string.
        StringBuffer sf = new StringBuffer().append(getPhpOldUrl(enabled));
        sf.append("/teacher/english-daily-homework/get-mock-homework-questions");
        return sf.toString();
    }

    public static String getMockDubbingHomeworkQuestionsUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpOldUrl(enabled));
        sf.append("/teacher/english-dubbing-homework/get-mock-homework-questions");
        return sf.toString();
    }

    public static String getMockCheckHomeworkQuestionsUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpOldUrl(enabled));
        sf.append("/teacher/english-check-homework/get-mock-homework-questions");
        return sf.toString();
    }

    public static String getMockMultipleRolesHomeworkQuestionsUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpOldUrl(enabled));
        sf.append("/teacher/english-multiple-roles-reading-homework/get-mock-homework-questions");
        return sf.toString();
    }

    public static String getMockWordHeroHomeworkQuestionsUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpOldUrl(enabled));
        sf.append("/teacher/english-word-hero-homework/get-mock-homework-questions");
        return sf.toString();
    }

    public static String getMockPreviewHomeworkQuestionsUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpOldUrl(enabled));
        sf.append("/teacher/preview-homework/get-mock-homework-questions");
        return sf.toString();
    }

    public static String getMockPhonicsHomeworkQuestionsUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpOldUrl(enabled));
        sf.append("/teacher/english-phonics-homework/get-mock-homework-questions");
        return sf.toString();
    }

    public static String getCreateMockMatchHomeworkUrl(String matchId, int grade, String levelId) {
        StringBuffer sf = new StringBuffer().append(getPhpOldUrl(enabled));
        // Unlike getCreateMatchHomeworkUrl, levelId is appended every time. String concatenation
        // turns a null levelId into the text null.
        sf.append("/teacher/english-match/create-mock-match-homework").append(CommonOnlineServices.getCommonQueryString())
                .append("&matchId=" + matchId)
                .append("&grade=" + grade)
                .append("&levelId=" + levelId);
        return sf.toString();
    }

    public static String getMockLevelsUrl(String matchId) {
        StringBuffer sf = new StringBuffer().append(getPhpOldUrl(enabled));
        sf.append("/teacher/english-match/get-mock-levels").append(CommonOnlineServices.getCommonQueryString()).append("&matchId=" + matchId);
        return sf.toString();
    }

    public static String getEnglishHolidayCommitAnswerUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/english/holiday/commit-answer");
        return sf.toString();
    }

    public static String getEnglishHolidayCommitRedoAnswerUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/english/holiday/commit-redo-answer");
        return sf.toString();
    }

    public static String getEnglishHolidayQuestionListUrl(String courseSectionId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        // Produces the same URL as getHolidayQuestionListUrl for the same argument.
        sf.append("/english/holiday/get-question-list").append(getCommonQueryString()).append("&homeworkId=" + courseSectionId);
        return sf.toString();
    }

    public static String getEnglishHolidayQuestionListOnlyWrongUrl(String courseSectionId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/english/holiday/get-question-list-only-wrong").append(getCommonQueryString()).append("&homeworkId=" + courseSectionId);
        return sf.toString();
    }

    public static String getUseHeadFrameUrl() {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/public-welfare/student/use-head-frame").append(getCommonQueryString());
        return sf.toString();
    }

    public static String getMatchLevelsUrl(String matchId) {
        StringBuffer sf = new StringBuffer().append(getPhpSharkUrl(enabled));
        sf.append("/english/match/get-match-levels").append(getCommonQueryString()).append("&matchId=" + matchId);
        return sf.toString();
    }

    public static String getExtracurricularQuestionListUrl(String courseSectionId,String type) {
        // Asks buildApiUrl directly for the php_old base of the current server environment. subject
        // is always sent as 2.
        StringBuffer sf = new StringBuffer().append(buildApiUrl(enabled, CommonOnlineServices.OnlineApiType.php_old, getApiEnv()));
        // type is appended as given, with no encoding or empty check.
        sf.append("/teacher/holiday/show-extracurricular-question-list").append(getCommonQueryString()).append("&courseSectionId=" + courseSectionId)
            .append("&type="+type).append("&subject=2") ;
        return sf.toString();
    }
}

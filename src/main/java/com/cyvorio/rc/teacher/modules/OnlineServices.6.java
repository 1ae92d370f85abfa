package com.cyvorio.rc.teacher.modules;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// Builders for the request URLs and parameter lists of the teacher-side features
// (chinese review, english, live, ocr and recommendation).
public class OnlineServices extends CommonOnlineServices {

	public static boolean enabled = true;

	private static int retryCount = 3;
	private static String apiHost = "";

	/**
	 * Returns a GET URL that carries the question payload in the query string itself. A long data
	 * value makes the whole URL grow by the same length.
	 */
	public static String addChineseQuestionUrl(String subject, String data) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/add-chinese-question?");
		buffer.append(getCommonParams(true));
		buffer.append("data="+data);
		buffer.append("&subject="+subject);
		return buffer.toString();
	}


	public static String getChineseReviewTypeListUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/get-chinese-review-type-list?");
		buffer.append(getCommonParams(true));
		return buffer.toString();
	}

	public static String getPlayfieldListUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/get-playfield-list?");
		buffer.append(getCommonParams(true));
		return buffer.toString();
	}

	/**
	 * courseSectionIds is passed through as one string, so any joining of several ids into that
	 * string happens before this call.
	 */
	public static String getChineseReviewUnitPackageListUrl(String courseSectionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/sct-question-chs/get-chinese-review-unit-package-list?");
		buffer.append(getCommonParams(true));
		buffer.append("&courseSectionIds="+courseSectionIds);
		return buffer.toString();
	}

	/**
	 * termType and volume are ints, so a default of 0 is sent as "0" and never left out.
	 */
	public static String getChineseReviewTermPackageListUrl(String jiaoCaiId, int termType, int volume) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/sct-question-chs/get-chinese-review-term-package-list?");
		buffer.append(getCommonParams(true));
		buffer.append("&jiaoCaiId="+jiaoCaiId);
		buffer.append("&termType="+termType);
		buffer.append("&volume="+volume);
		return buffer.toString();
	}

	public static String getPackageQuestionsForChineseReviewUrl(String packageId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/get-package-questions-for-chinese-review?");
		buffer.append(getCommonParams(true));
		buffer.append("packageId="+packageId);
		return buffer.toString();
	}

	/**
	 * Only the path is built here, with no query string and no common parameters. Any request
	 * parameters have to be supplied separately.
	 */
	public static String reviewChinesePackQuestionListUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/review-chinese-packquestion-list");
		return buffer.toString();
	}

	public static String reviewChineseSctPackQuestionListUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/sct-question-chs/review-chinese-packquestion-list");
		return buffer.toString();
	}

	/**
	 * The four values are appended in a fixed order: courseSectionId, packageId, questionIds,
	 * subject. The subject comes last even though it is the first argument.
	 */
	public static String addPackageQuestionForChineseReviewUrl(String subject, String courseSectionId, String packageId, String questionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/add-package-question-for-chinese-review?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionId="+courseSectionId);
		buffer.append("&packageId="+packageId);
		buffer.append("&questionIds="+questionIds);
		buffer.append("&subject="+subject);
		return buffer.toString();
	}

	public static String getEnglishRoleReadingSectionMoreUrl(String courseSectionInfo) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-multiple-roles-reading-homework/get-section-more?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionInfo="+courseSectionInfo);
		return buffer.toString();
	}

	public static String getQuestionPackResultByStudentUrl(String homeworkId, String studentId, String questionPackId, String roles) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-homework-statistics/question-pack-result-by-student-for-daily-homework?");
		buffer.append(getCommonParams(true));
		buffer.append("homeworkId="+homeworkId);
		buffer.append("&studentId=" + studentId);
		buffer.append("&questionPackId=" + questionPackId);
		buffer.append("&roles=" + roles);
		return buffer.toString();
	}

	/**
	 * Only the bare endpoint is returned, with no "?" and no common parameters.
	 */
	public static String getWordcardFeedbackUrl() {
		return getBaseUrl() + "teacher/tiku-new/wordcard-feedback";
	}

	public static String getWordcardFeedbackTypeUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/get-wordcard-feedback-type?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	public static String getMatchJoinListUrl(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-match/match-join-list?");
		buffer.append(getCommonParams(false));
		return buffer.toString();

	}

	public static String getMatchClassListUrl(String matchId){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-match/match-class-list?");
		buffer.append(getCommonParams(true));
		buffer.append("matchId="+matchId);
		return buffer.toString();
	}

	/**
	 * Only the path is returned. buildMatchClassParams produces the matchId and classIds pairs
	 * that go with this join endpoint.
	 */
	public static String classJoinMatchUrl(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-match/class-join-match");
		return buffer.toString();
	}

	public static String getHomeworkPreviewUrl(String homeworkId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/homework-new/homework-preview?");
		buffer.append(getCommonParams(true));
		buffer.append("homeworkId=" + homeworkId);
		return buffer.toString();
	}

	public static String getOcrNoticeUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/homework-new/ocr-get-notice?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	/**
	 * Every argument is always appended, so an empty removeQuestionIds or questionIds is still
	 * sent as an empty value rather than left out.
	 */
	public static String chooseQuestionsByPackUrl(String courseSectionId, String classIds, int difficulty, int type, int questionNum, String removeQuestionIds, int category, String questionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("homework/daily-homework/choose-questions-by-pack?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionId=" + courseSectionId);
		buffer.append("&classIds="+classIds);
		buffer.append("&difficulty="+difficulty);
		buffer.append("&type="+type);
		buffer.append("&questionNum="+questionNum);
		buffer.append("&removeQuestionIds="+removeQuestionIds);
		buffer.append("&category="+category);
		buffer.append("&questionIds="+questionIds);
		return buffer.toString();
	}

	public static String getChooseQuestionsConfigUrl(String courseSectionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/choose-questions-config?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds=" + courseSectionIds);
		return buffer.toString();
	}

	public static String previewExercisesQuestionsUrl(String courseSectionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/math-local-homework/preview-questions-exercises?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds=" + courseSectionIds);
		return buffer.toString();
	}

	/**
	 * lastRelateId and lastRelateRecommendId are always sent, even for the first page. A null
	 * cursor goes out as the text "null".
	 */
	public static String getVideoPackageListUrl(String courseSectionIds,String lastRelateId,String lastRelateRecommendId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/get-video-package-list?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds="+courseSectionIds);
		buffer.append("&lastRelateId="+lastRelateId);
		buffer.append("&lastRelateRecommendId="+lastRelateRecommendId);
		return buffer.toString();
	}
	/**
	 * The jc, fb and ks pack-list builders differ only in their path. They take the same classIds
	 * and courseSectionIds pair in the same order.
	 */
	public static String chooseJcPackListUrl(String classIds, String courseSectionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("homework/daily-homework/choose-jc-pack-list?");
		buffer.append(getCommonParams(true));
		buffer.append("&classIds=" + classIds);
		buffer.append("&courseSectionIds=" + courseSectionIds);
		return buffer.toString();
	}
	public static String chooseFbPackListUrl(String classIds, String courseSectionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("homework/daily-homework/choose-fb-pack-list?");
		buffer.append(getCommonParams(true));
		buffer.append("&classIds=" + classIds);
		buffer.append("&courseSectionIds=" + courseSectionIds);
		return buffer.toString();
	}

	public static String chooseKsPackListUrl(String classIds, String courseSectionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("homework/daily-homework/choose-ks-pack-list?");
		buffer.append(getCommonParams(true));
		buffer.append("&classIds=" + classIds);
		buffer.append("&courseSectionIds=" + courseSectionIds);
		return buffer.toString();
	}

	public static String getVideoQuestionListUrl(int questionPackId,String classIds, String courseSectionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/get-video-question-list?");
		buffer.append(getCommonParams(true));
		buffer.append("questionPackId="+questionPackId);
		buffer.append("&classIds=" + classIds);
		buffer.append("&courseSectionIds=" + courseSectionIds);
		return buffer.toString();
	}

	public static String chooseKsQuestionsUrl(String classIds,String courseSectionIds,String removeQuestionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/choose-ks-questions?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds="+courseSectionIds);
		buffer.append("&classIds=" + classIds);
		buffer.append("&removeQuestionIds=" + removeQuestionIds);
		return buffer.toString();
	}

	/**
	 * All seven filters are always appended, including sort and pageNo. The caller therefore has
	 * to pass meaningful ints for each of them; none is optional.
	 */
	public static String chooseKsQuestionsBySelfUrl(String classIds, String courseSectionIds, int type, int difficultGrade, int isAssigned,
                                                    int sort, int pageNo) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/choose-ks-questions-by-self?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds="+courseSectionIds);
		buffer.append("&classIds=" + classIds);
		buffer.append("&type=" + type);
		buffer.append("&difficultGrade=" + difficultGrade);
		buffer.append("&isAssigned=" + isAssigned);
		buffer.append("&sort=" + sort);
		buffer.append("&pageNo=" + pageNo);
		return buffer.toString();
	}

	public static String chooseFbQuestionsUrl(String classIds,String courseSectionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/choose-fb-questions?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds="+courseSectionIds);
		buffer.append("&classIds=" + classIds);
		return buffer.toString();
	}

	/**
	 * This builder has the same parameter set and order as chooseKsQuestionsBySelfUrl and
	 * chooseJcQuestionsBySelfUrl, but a different path.
	 */
	public static String chooseFbQuestionsBySelfUrl(String classIds, String courseSectionIds, int type, int difficultGrade, int isAssigned, int sort, int pageNo) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/choose-fb-questions-by-self?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds="+courseSectionIds);
		buffer.append("&classIds=" + classIds);
		buffer.append("&type=" + type);
		buffer.append("&difficultGrade=" + difficultGrade);
		buffer.append("&isAssigned=" + isAssigned);
		buffer.append("&sort=" + sort);
		buffer.append("&pageNo=" + pageNo);
		return buffer.toString();
	}

	public static String chooseJcQuestionsBySelfUrl(String classIds, String courseSectionIds, int type, int difficultGrade, int isAssigned, int sort, int pageNo) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/choose-jc-questions-by-self?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds="+courseSectionIds);
		buffer.append("&classIds=" + classIds);
		buffer.append("&type=" + type);
		buffer.append("&difficultGrade=" + difficultGrade);
		buffer.append("&isAssigned=" + isAssigned);
		buffer.append("&sort=" + sort);
		buffer.append("&pageNo=" + pageNo);
		return buffer.toString();
	}

	/**
	 * count and removeQuestionIds are always appended. To fetch without excluding anything, pass
	 * an empty string.
	 */
	public static String chooseJcQuestionsByAiUrl(String classIds,String courseSectionIds,int category,int difficulty,int count,String removeQuestionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/choose-jc-questions-by-ai?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds="+courseSectionIds);
		buffer.append("&classIds=" + classIds);
		buffer.append("&category=" + category);
		buffer.append("&difficulty=" + difficulty);
		buffer.append("&count=" + count);
		buffer.append("&removeQuestionIds=" + removeQuestionIds);
		return buffer.toString();
	}

	public static String chooseJcQuestionsByLocalUrl(String classIds,String  courseSectionIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/choose-jc-questions-by-local?");
		buffer.append(getCommonParams(true));
		buffer.append("courseSectionIds="+courseSectionIds);
		buffer.append("&classIds=" + classIds);
		return buffer.toString();
	}

	/**
	 * Unlike the other builders, this one does not start from getBaseUrl. It uses a fixed static
	 * page address and only adds the common params and homeworkId.
	 */
	public static String getStaticHomeworkPageUrl(String homeworkId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("https://pages.example/ss/html/20180514174049_5457.html?");
		buffer.append(getCommonParams(true));
		buffer.append("homeworkId=" + homeworkId);
		return buffer.toString();
	}

	/**
	 * 固定介绍课堂教学界面(web)
	 */
	public static String getClassroomTeachUrl() {
		// This page is built on buildWebBaseUrl and has no query string.
		return buildWebBaseUrl() + "staticWeb-teacher/classroom-teach.html";
	}

	public static String getEyeProtectionUrl() {
		return buildWebBaseUrl() + "teacher/static-web/eye-protection.html";
	}

	public static String getChineseMatchJoinListUrl(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-match/match-join-list?");
		buffer.append(getCommonParams(false));
		return buffer.toString();

	}

	public static String getChineseMatchClassListUrl(String matchId){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-match/match-class-list?");
		buffer.append(getCommonParams(true));
		buffer.append("matchId="+matchId);
		return buffer.toString();
	}

	public static String classJoinChineseMatchUrl(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-match/class-join-match");
		return buffer.toString();
	}

	/**
	 * The result starts from buildCommonParams, so the common pairs come first and matchId and
	 * classIds follow in that order.
	 */
	public static ArrayList<KeyValuePair> buildMatchClassParams(String matchId, String classIds) {
		ArrayList<KeyValuePair> params = buildCommonParams();
		params.add(new KeyValuePair("matchId", matchId));
		params.add(new KeyValuePair("classIds", classIds));
		return params;
	}

	/**
	 * questionList goes into the query string as a single value.
	 */
	public static String getSuholidayHomeworkPreviewUrl(String questionList) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/homework-new/suholiday-homework-preview?");
		buffer.append(getCommonParams(true));
		buffer.append("questionList=" + questionList);
		return buffer.toString();
	}

	/**
	 * The trailing + "" changes nothing, because the int is already turned into text by the
	 * concatenation before it.
	 */
	public static String getReadingPoetryPackageUrl(int questionId, int tag) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/get-reading-poetry-package?");
		buffer.append(getCommonParams(true));
		buffer.append("questionId="+questionId + "");
		buffer.append("&tag="+tag + "");
		return buffer.toString();
	}

	/**
	 * category and difficulty are always sent as 1 here. Only dataType and dataList vary with the
	 * call.
	 */
	public static String transferTikuDataUrl(int dataType, String dataList) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/transfer-tiku-data?");
		buffer.append(getCommonParams(true));
		buffer.append("dataList="+dataList);
		buffer.append("&dataType=" + dataType);
		buffer.append("&category=" + 1);
		buffer.append("&difficulty=" + 1);
		return buffer.toString();
	}


	/**
	 * Only the path is returned. buildHomeworkIdParams supplies the homeworkId pair for a request
	 * like this one.
	 */
	public static String sendAssignHomeworkCoinUrl() {
		return getBaseUrl() + "teacher/homework-new/send-assign-homework-coin";
	}

	public static ArrayList<KeyValuePair> buildHomeworkIdParams(String homeworkId) {
		ArrayList<KeyValuePair> params = buildCommonParams();
		params.add(new KeyValuePair("homeworkId", homeworkId));
		return params;
	}

	public static String getOcrLearningAnalysisUrl(String partView, String homeworkId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/homework-new/ocr-learning-analysis?");
		buffer.append(getCommonParams(true));
		buffer.append("partView=" + partView);
		buffer.append("&homeworkId=" + homeworkId);
		return buffer.toString();
	}

	/**
	 * If homeworkIds is null, no homeworkIds parameter is added at all. An empty list is sent as
	 * []. For ids "a" and "b" the value becomes ["a","b"], in the JSON array text form produced by
	 * org.json.
	 */
	public static String getAssignHomeworkCoinInfoUrl(List<String> homeworkIds) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/homework-new/get-assign-homework-coin-info?");
		buffer.append(getCommonParams(true));
		if (homeworkIds != null) {
			JSONArray jsonArray = new JSONArray();
			// Elements are added in list order, and a duplicate id appears twice in the array.
			for (int i = 0; i < homeworkIds.size(); i++) {
				jsonArray.put(homeworkIds.get(i));
			}
			buffer.append("homeworkIds=" + jsonArray.toString());
		}
		return buffer.toString();
	}

	public static String getCharacterExerciseSectionsUrl(String jiaoCaiId, int volume) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/section-chs/get-character-exercise-sections?");
		buffer.append(getCommonParams(true));
		buffer.append("jiaoCaiId=" + jiaoCaiId);
		buffer.append("&volume=" + volume);
		return buffer.toString();
	}

	public static String getEnglishPhonicsSectionMoreUrl(String courseSectionId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-phonics-homework/get-section-more?");
		buffer.append(getCommonParams(true));
		buffer.append("&courseSectionId=" + courseSectionId);
		return buffer.toString();
	}

	/**
	 * tabType is appended before sectionIds, which is the reverse of the argument order.
	 */
	public static String previewTabQuestionsUrl(String sectionIds, int tabType) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/sct-question-chs/preview-tab-questions?");
		buffer.append(getCommonParams(true));
		buffer.append("&tabType=" + tabType);
		buffer.append("&sectionIds=" + sectionIds);
		return buffer.toString();
	}

	public static String assignHomeworkByTypeUrl() {
		return getBaseUrl() + "teacher/chinese-homework/assign-homework-by-type";
	}

	public static String getHomeworkDetailByTypeUrl(String homeworkId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-homework/get-homework-detail-by-type?");
		buffer.append(getCommonParams(false));
		buffer.append("&homeworkId=" + homeworkId);
		return buffer.toString();
	}

	public static String getChinesePoetryQuestionUrl(String gradeId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/get-chinese-poetry-question-new?");
		buffer.append(getCommonParams(false));
		buffer.append("&gradeId=" + gradeId);
		return buffer.toString();
	}

	public static String previewChinesePoetryQuestionListUrl(String questionId, String courseSectionId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/tiku-new/preview-chinese-poetry-question-list?");
		buffer.append(getCommonParams(false));
		buffer.append("&questionId=" + questionId);
		buffer.append("&courseSectionId=" + courseSectionId);
		return buffer.toString();
	}

	public static String getQuestionlistPreviewUrl(String courseSectionId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-homework/questionlist-preview?");
		buffer.append(getCommonParams(false));
		buffer.append("&courseSectionId=" + courseSectionId);
		return buffer.toString();
	}


	public static String getHomeworkSubmitResultUrl2(String homeworkId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-homework/homework-submit-result?");
		buffer.append(getCommonParams(false));
		buffer.append("&homeworkId=" + homeworkId);
		return buffer.toString();
	}

	public static String getHomeworkResultByStudentUrl(String studentId, String homeworkId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-homework/homework-result-by-student?");
		buffer.append(getCommonParams(false));
		buffer.append("&homeworkId=" + homeworkId);
		buffer.append("&studentId=" + studentId);
		return buffer.toString();
	}

	/**
	 * The returned string ends in "?" and carries no parameters, so anything appended afterwards
	 * goes straight after the question mark.
	 */
	public static String getSpecialSubjectListUrl() {
		return getBaseUrl() + "teacher/chinese-homework/get-special-subject-list?";
	}

	/**
	 * pageSize is fixed at 20 for this list. lastCourseSectionId serves as the paging cursor next
	 * to courseSectionIds.
	 */
	public static ArrayList<KeyValuePair> buildCourseSectionParams2(String courseSectionIds, String lastCourseSectionId) {
		ArrayList<KeyValuePair> params = buildCommonParams();
		params.add(new KeyValuePair("courseSectionIds", courseSectionIds));
		params.add(new KeyValuePair("lastCourseSectionId", lastCourseSectionId));
		params.add(new KeyValuePair("pageSize", "20"));
		return params;
	}

	public static String getRangeTypeListUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-homework/get-range-type-list?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	public static String getHomeworkQuestionResultByStudentUrl2(String homeworkId, String studentId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-homework/homework-question-result-by-student?");
		buffer.append(getCommonParams(false));
		buffer.append("&homeworkId=" + homeworkId);
		buffer.append("&studentId=" + studentId);
		return buffer.toString();
	}

	public static String getHomeworkQuestionResultByQuestionUrl(String homeworkId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-homework/homework-question-result-by-question?");
		buffer.append(getCommonParams(true));
		buffer.append("homeworkId=" + homeworkId);
		return buffer.toString();
	}

	public static String getHomeworkPreviewLinkUrl(String homeworkId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/chinese-homework/homework-preview?");
		buffer.append(getCommonParams(true));
		buffer.append("homeworkId=" + homeworkId);
		return buffer.toString();
	}

	public static String getOcrGroupListUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/ocr/group-list?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	public static String addHomeworkGroupUrl() {
		return getBaseUrl() + "teacher/ocr/add-homework-group";
	}

	public static ArrayList<KeyValuePair> buildGroupNameParam(String groupName) {
		ArrayList<KeyValuePair> params = buildCommonParams();
		params.add(new KeyValuePair("name", groupName));
		return params;
	}

	public static String deleteGroupUrl() {
		return getBaseUrl() + "teacher/ocr/delete-group";
	}

	/**
	 * The "" + concatenation means the pair always holds a String, and a null groupId becomes the
	 * text "null".
	 */
	public static ArrayList<KeyValuePair> buildGroupIdParam(String groupId) {
		ArrayList<KeyValuePair> params = buildCommonParams();
		params.add(new KeyValuePair("groupId", "" + groupId));
		return params;
	}

	public static String updateGroupNameUrl() {
		return getBaseUrl() + "teacher/ocr/update-group-name";
	}

	/**
	 * This pair list uses the key groupName, while buildGroupNameParam uses the key name for the
	 * same kind of value.
	 */
	public static ArrayList<KeyValuePair> buildGroupNameParams(String groupId, String name) {
		ArrayList<KeyValuePair> params = buildCommonParams();
		params.add(new KeyValuePair("groupId", groupId));
		params.add(new KeyValuePair("groupName", name));
		return params;
	}

	/**
	 * questionCount is taken as a String and passed through without any change.
	 */
	public static String recommendHomeworkUrl(String homeworkId, String questionCount) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/ocr/recommend-homework?");
		buffer.append(getCommonParams(false));
		buffer.append("&homeworkId=" + homeworkId);
		buffer.append("&questionCount=" + questionCount);
		return buffer.toString();
	}

	public static String getMasterKnowReportUrl(String homeworkId, int knowId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/ocr/master-know-report?");
		buffer.append(getCommonParams(false));
		buffer.append("&homeworkId=" + homeworkId);
		buffer.append("&knowId=" + knowId);
		return buffer.toString();
	}

	public static String getKnowReportStudentUrl(int studentId, String homeworkId, int knowId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/ocr/know-report-student?");
		buffer.append(getCommonParams(false));
		buffer.append("&studentId=" + studentId);
		buffer.append("&homeworkId=" + homeworkId);
		buffer.append("&knowId=" + knowId);
		return buffer.toString();
	}

	public static String getKnowReportQuestionUrl(int questionId, String homeworkId, int knowId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/ocr/know-report-question?");
		buffer.append(getCommonParams(false));
		buffer.append("&questionId=" + questionId);
		buffer.append("&homeworkId=" + homeworkId);
		buffer.append("&knowId=" + knowId);
		return buffer.toString();
	}

	public static String getSharePageConfigUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/ocr/share-page-config?");
		buffer.append(getCommonParams(true));
		return buffer.toString();
	}

	public static String getShareCoinUrl() {
		return getBaseUrl() + "teacher/ocr/share-get-coin";
	}

	/**
	 * Returns the common parameters only, with nothing added. It gives callers a fresh list they
	 * can extend.
	 */
	public static ArrayList<KeyValuePair> buildBaseParams() {
		ArrayList<KeyValuePair> params = buildCommonParams();
		return params;
	}

	/**
	 * The recommendation, live and notice builders start from getFileServerBaseUrl rather than
	 * getBaseUrl, so they follow a different host setting.
	 */
	public static String getRecommendCoursewareUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("/education/courseware/recommend?");
		buffer.append(getCommonParams(true));
		return buffer.toString();
	}

	public static String getLiveCourseListUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/live-course/course-list?");
		buffer.append(getCommonParams(true));
		return buffer.toString();
	}

	public static String getVoiceRemindUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("teacher/notice/voice-remind?");
		buffer.append(getCommonParams(true));
		return buffer.toString();
	}

	/**
	 * The noticeId and userId pairs are added after the common pairs.
	 */
	public static ArrayList<KeyValuePair> buildNoticeParams(String noticeId, String userId) {
		ArrayList<KeyValuePair> params = buildCommonParams();
		params.add(new KeyValuePair("noticeId", noticeId));
		params.add(new KeyValuePair("userId", userId));
		return params;
	}

	public static String getUnreadNoticeListUrl(String noticeId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("teacher/notice/unread-list?");
		buffer.append(getCommonParams(true));
		buffer.append("&noticeId=" + noticeId);
		return buffer.toString();
	}

	/**
	 * The page size is fixed at 20. page is sent exactly as given, so the numbering base has to
	 * match what the server expects.
	 */
	public static String getLiveQuestionListUrl(String liveId, int page) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/question/list?");
		buffer.append(getCommonParams(false));
		buffer.append("&liveId=");
		buffer.append(liveId);
		buffer.append("&page=");
		buffer.append("" + page);
		buffer.append("&pageSize=");
		buffer.append("" + 20);
		return buffer.toString();
	}

	public static String setGoodQuestionStatusUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/question/set-good-status?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	/**
	 * direction is always present and is either "up" or "down". liveId is always appended, even
	 * when it is empty.
	 */
	public static String getLiveHistoryListUrl(String liveId,String messageId,int pageSize,boolean isUp) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/live-course/get-history-list?");
		buffer.append(getCommonParams(false));
		if (isUp){
			buffer.append("&direction=");
			buffer.append("up");
		} else {
			buffer.append("&direction=");
			buffer.append("down");
		}
		buffer.append("&liveId=");
		buffer.append(liveId);
		// TextUtils.isEmpty covers both null and "", so either of them leaves messageId out, which
		// requests the list without a message cursor.
		if (!TextUtils.isEmpty(messageId)){
			buffer.append("&messageId=");
			buffer.append(messageId);
		}
		// A pageSize of 0 or a negative value leaves the parameter out, so the size is left to the
		// server. For example, 15 sends pageSize=15.
		if (pageSize > 0){
			buffer.append("&pageSize=");
			buffer.append(""+pageSize);
		}
		return buffer.toString();
	}

	public static String uploadLiveCourseUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/live-course/upload?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	public static String getCoursingDetailUrl(String liveId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/live-course/get-coursing-detail?");
		buffer.append(getCommonParams(false));
		buffer.append("&liveId=");
		buffer.append(liveId);
		return buffer.toString();
	}

	public static String rewardLiveCoinUrl(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/coin/reward?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	public static String endLiveUrl(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/live-course/end-live?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	/**
	 * liveId is appended unconditionally. A null liveId is sent as the text "null".
	 */
	public static String getMyCoinUrl(String liveId){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("/live/coin/my-coin?");
		buffer.append(getCommonParams(false));
		buffer.append("&liveId=");
		buffer.append(liveId);
		return buffer.toString();
	}

	public static String getLearningDiagnosisResultUrl( String taskId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/homework-new/learning-diagnosis-result?");
		buffer.append(getCommonParams(false));
		buffer.append("&taskId="+taskId);
		return buffer.toString();
	}

	public static String getRecommendHomePageUrl(String classId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/recommend/recommend-home-page?");
		buffer.append(getCommonParams(false));
		buffer.append("&classId="+classId);
		return buffer.toString();
	}

	/**
	 * lastRankId is an int and is always sent, so a first request still has to pass a value, for
	 * example 0.
	 */
	public static String refreshRecommendHomeworkListUrl(String classId, int lastRankId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/recommend/refresh-recommend-homework-list?");
		buffer.append(getCommonParams(false));
		buffer.append("&classId="+classId);
		buffer.append("&lastRankId="+  lastRankId + "");
		return buffer.toString();
	}

	public static String getEnglishCheckHomeworkTypesUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-check-homework/get-types?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	public static String getEnglishCheckUnitListUrl(String jiaoCaiId, int volume) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-check-homework/get-unit-list?");
		buffer.append(getCommonParams(false));
		buffer.append("&jiaoCaiId=" + jiaoCaiId);
		buffer.append("&volume=" + volume);
		return buffer.toString();
	}

	public static String getEnglishCheckTermPaperListUrl(String jiaoCaiId, int volume, int type) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-check-homework/get-term-paper-list?");
		buffer.append(getCommonParams(false));
		buffer.append("&jiaoCaiId=" + jiaoCaiId);
		buffer.append("&volume=" + volume);
		buffer.append("&type=" + type);
		return buffer.toString();
	}

	/**
	 * type, jiaoCaiId and volume are always sent. courseSectionId and paperId are each added only
	 * when non-empty, so one method can serve both the unit-based and the paper-based preview.
	 */
	public static String previewEnglishCheckQuestionsUrl(int type, String jiaoCaiId, int volume, String courseSectionId, String paperId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/english-check-homework/preview-questions?");
		buffer.append(getCommonParams(false));
		buffer.append("&type=" + type);
		buffer.append("&jiaoCaiId=" + jiaoCaiId);
		buffer.append("&volume=" + volume);
		// A null or empty courseSectionId is left out entirely rather than sent as an empty value.
		if (!TextUtils.isEmpty(courseSectionId)) {
			buffer.append("&courseSectionId=" + courseSectionId);
		}
		if (!TextUtils.isEmpty(paperId)) {
			buffer.append("&paperId=" + paperId);
		}
		return buffer.toString();
	}

	public static String silenceLiveUrl(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/live-course/silence?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}

	public static String revokeLiveMessageUrl(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFileServerBaseUrl());
		buffer.append("live/live-course/revoke-message?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}
	public static String getReadingExamClassListUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/reading-exam/class-list?");
		buffer.append(getCommonParams(false));
		return buffer.toString();
	}
	/**
	 * pageSize is fixed at 30 for article lists. maxId is always appended and acts as the paging
	 * cursor.
	 */
	public static String getReadingArticleListByItemUrl(String classId,String examId,String maxId,String min,String max,String itemId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getBaseUrl());
		buffer.append("teacher/reading-homework/article-list-by-item?");
		buffer.append(getCommonParams(false));
		buffer.append("&classId="+classId);
		buffer.append("&examId="+examId);
		buffer.append("&maxId="+maxId);
		buffer.append("&pageSize="+30);
		// min and max are sent only as a pair. If either one is null or empty, both are left out,
		// so the range filter cannot be half applied.
		if(!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max) ){
			buffer.append("&min="+min);
			buffer.append("&max="+max);
		}
		// An empty or null itemId leaves the article list unfiltered by item.
		if(!TextUtils.isEmpty(itemId)){
			buffer.append("&itemId="+itemId);
		}
		return buffer.toString();
	}
}

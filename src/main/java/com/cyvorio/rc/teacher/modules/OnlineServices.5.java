package com.cyvorio.rc.teacher.modules;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 各种服务器数据的访问
 */
public class OnlineServices extends CommonOnlineServices {
public static boolean enabled = true;
private static int defaultType = 3;
private static String primaryValue = "";
private static String secondaryValue = "";
private static int storedType;

/**
 * 英语中文作业结果
 * 
 * @param homeworkId
 * @param studentId
 * @return
 */
public static String buildChineseEnglishQuestionResultUrl(String homeworkId,
		String studentId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/homework-new/homework-question-result-by-student-on-chinese-english?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * 中文阅读作业结果
 * 
 * @param homeworkId
 * @param studentId
 * @return
 */
public static String buildReadingQuestionResultUrl(String homeworkId,
		String studentId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/reading-homework/reading-question-result-by-student?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * 班级阅读作业结果
 * 
 * @param homeworkId
 * @param studentId
 * @return
 */
public static String buildClassReadingQuestionResultUrl(String homeworkId,
		String studentId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/reading-homework/class-reading-question-result-by-student?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

public static String buildNewReadingQuestionResultUrl(String homeworkId,
		String studentId){
	
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/homework-new/reading-question-result-by-student?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);

	return sb.toString();
}

/**
 * @param studentId
 * @param homeworkId
 * @return 获得学生作业结果
 */
public static String buildHomeworkResultUrl(String studentId,
		String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/homework-new/homework-result-by-student?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * 获取ocr批改作业在线批改详情
 */
public static String buildOcrHomeworkResultUrl(String studentId, String homeworkId){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/homework-new/ocr-homework-result-student?");
    sb.append(getCommonParams(true));
    sb.append("homeworkId=").append(homeworkId);
    sb.append("&studentId=").append(studentId);
    return sb.toString();
}

/**
 * @param studentId
 * @param homeworkId
 * @return 理科真人
 */
public static String buildScienceHomeworkResultUrl(String studentId,
		String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/homework-new/homework-result-by-student-science?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * @param studentId
 * @param homeworkId
 * @return 获得学生作业结果
 */
public static String buildChineseEnglishHomeworkResultUrl(String studentId,
		String homeworkId){
	
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/homework-new/homework-result-by-student-on-chinese-english?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * @param studentId
 * @param homeworkId
 * @return 获得听写学生作业结果
 */
public static String buildDictationHomeworkResultUrl(String studentId,
		String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/chinese-homework/dictation-homework-result-by-student?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * @param studentId
 * @param homeworkId
 * @return 获得学生作业结果
 */
public static String buildReadingResultUrl(String studentId, String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/homework-new/reading-result-by-student?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * @param studentId
 * @param homeworkId
 * @return 获得学生作业结果
 */
public static String buildClassReadingResultUrl(String studentId,
		String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/reading-homework/class-reading-result-by-student?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * @param studentId
 * @param homeworkId
 * @return 获得学生作业结果
 */
public static String buildReadingHomeworkResultUrl(String studentId,
		String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/reading-homework/reading-result-by-student?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * @param type
 * @return 任务二次弹窗详情
 */
public static String buildTaskPopWindowDetailUrl(String type){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/task/pop-window-detail-on-task-second?");
	sb.append(getCommonParams(true));
	sb.append("type=").append(type);
	return sb.toString();
}

/**
 * @return 我的奖品
 */
public static String buildMyPrizeUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/act/my-prize?");
	sb.append(getCommonParams(true));
	return sb.toString();
}

/**
 * @param prizeRecordId
 * @return 奖品详情
 */
public static String buildPrizeDetailUrl(int prizeRecordId){
	StringBuffer sb = new StringBuffer();
	// This URL uses the web base URL rather than getBaseUrl, and it carries no common parameters.
	sb.append(buildWebBaseUrl());
	sb.append("t-task-system/dist/production/detail.html?");
	try {
		String curUserId = Utils.getCurrentUserId();
		// With no current user id the token parameter is left out entirely, and the query then
		// starts directly with the prize record id.
		if (!TextUtils.isEmpty(curUserId)) {
			// UTF-8 support is required of every Java platform, so this catch is not expected to
			// run; the token is percent-encoded so that reserved characters in the user id cannot
			// split the query.
			curUserId = URLEncoder.encode(curUserId, "UTF-8");
			sb.append("token=");
			sb.append(curUserId);
		}
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	// The leading "&" assumes something came before it in the query; that holds only when the
	// token was appended above.
	sb.append("&prizeRecordId=").append(prizeRecordId);
	return sb.toString();
}

/**
 * 记录用户所属非义务教育段或期末考应试教育段
 * @param selection 1非义务教育  2期末考应试教育段
 * @return
 */
public static String buildRecordTeacherSelectionUrl(int selection){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/task/record-teacher-selection?");
	sb.append(getCommonParams(true));
	sb.append("selection=").append(selection);
	return sb.toString();
}

/**
 * 验证用户班级下的跨学科
 * @param schoolId
 * @param userName
 * @return
 */
public static String buildCheckCrossSubjectUrl(String schoolId,String userName){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/class/check-cross-subject?");
	sb.append(getCommonParams(true));
	sb.append("schoolId=").append(schoolId);
	// The userName parameter is only added when it is non-empty; schoolId is always sent, even
	// when null.
	if(!TextUtils.isEmpty(userName)){
		sb.append("&userName=").append(userName);
	}
	return sb.toString();
}

/**
 * 获取作业类型列表
 * 
 * @return
 */
public static String buildHomeworkTypeListUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/get-homework-type-list?");
	sb.append(getCommonParams(false));
	return sb.toString();
}

public static String buildHomeworkTypeListNewUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/get-homework-type-list-new?");
	sb.append(getCommonParams(false));
	return sb.toString();
}

/**
 * 收藏作业类型
 * 
 * @return
 */
public static String buildUpdateFavoriteHomeworkTypeUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	// This URL has no query string; the POST body from createNewIdsParams carries the common
	// parameters and newIds.
	sb.append("teacher/tiku-new/update-my-favorite-homework-type");
	
	return sb.toString();
}

/**
 * 创建收藏作业类型参数
 * 
 * @param newIds
 * @return
 */
public static ArrayList<KeyValuePair> createNewIdsParams(String newIds){
	// buildCommonParams supplies the shared fields; the endpoint-specific keys are appended after
	// them.
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("newIds", newIds));
	return postParams;
}

public static String buildSentenceExerciseUrl(String jiaoCaiId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/sentence-exercise?");
	sb.append(getCommonParams(true));
	sb.append("jiaoCaiId=");
	sb.append(jiaoCaiId);
	return sb.toString();
}

/**
 * 文学常识
 * 
 * @return
 */
public static String buildLiteratureCommonSenseUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/literature-common-sense?");
	sb.append(getCommonParams(true));
	return sb.toString();
}

public static String buildCityVersionUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("html5/xueqing/city-version?");
	sb.append(getCommonParams(false));
	return sb.toString();
}



public static String buildTicketLoginUrl(String ticket) {
	StringBuffer sb = new StringBuffer();
	// Unlike most builders, the ticket goes first, followed by "&", and the shared query from
	// buildCommonQuery is appended after it.
	sb.append(getBaseUrl() + "teacher/user-new/ticket-login?");
	sb.append("ticket=" + ticket + "&");
	// Both flags are false here, unlike the getCommonParams calls used elsewhere in this class.
	sb.append(buildCommonQuery(false, false));
	return sb.toString();
}

/**
 * app练习册反馈ocr批改故障
 * 
 * @param taskId
 * @param imgId
 * @param jsonArray
 * @return
 */
public static String buildOcrFaultFeedbackUrl(int taskId, int imgId, JSONArray jsonArray){
	StringBuffer sBuffer = new StringBuffer();
	sBuffer.append(getBaseUrl());
	sBuffer.append("piccorrect/piccorrect/feedback-to-ocrfault?");
	sBuffer.append(getCommonParams(true));
	sBuffer.append("taskId=").append(taskId);
	sBuffer.append("&imgId=").append(imgId);
	try {
		// The JSON array is percent-encoded because its brackets, commas and quotes would
		// otherwise break the query string. A null array throws a NullPointerException here before
		// the encode call.
		sBuffer.append("&data=").append(URLEncoder.encode(jsonArray.toString(), "UTF-8"));
	} catch (UnsupportedEncodingException e) {
	}
	return sBuffer.toString();
}

/**
 * 作业批改ocr反馈
 *
 * @param taskId
 * @param imgId
 * @param jsonArray
 * @return
 */
public static String buildHomeworkOcrFeedbackUrl(String taskId, int imgId, JSONArray jsonArray){
    StringBuffer sBuffer = new StringBuffer();
    sBuffer.append(getBaseUrl());
    sBuffer.append("/ocr/homework-feedback?");
    sBuffer.append(getCommonParams(true));
    // The parameter is named taskId in the signature but is sent to the server as homeworkId.
    sBuffer.append("homeworkId=").append(taskId);
    sBuffer.append("&imgId=").append(imgId);
    try {
        // Same encoding as the task OCR feedback URL; the task id is sent under the name
        // homeworkId for this endpoint.
        sBuffer.append("&data=").append(URLEncoder.encode(jsonArray.toString(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
    }
    return sBuffer.toString();
}

public static String buildTaskOcrResultUrl(int taskId,int imgId){
	StringBuffer sBuffer = new StringBuffer();
	sBuffer.append(getBaseUrl());
	sBuffer.append("piccorrect/piccorrect/get-task-ocrresult?");
	sBuffer.append(getCommonParams(true));
	sBuffer.append("taskId=").append(taskId);
	sBuffer.append("&imgId=").append(imgId);
	return sBuffer.toString();
}

/**
 * Same endpoint as buildTaskOcrResultUrl, but the imgId parameter is left out.
 */
public static String buildTaskOcrResultOnlyUrl(int taskId){
	StringBuffer sBuffer = new StringBuffer();
	sBuffer.append(getBaseUrl());
	sBuffer.append("piccorrect/piccorrect/get-task-ocrresult?");
	sBuffer.append(getCommonParams(true));
	sBuffer.append("taskId=").append(taskId);
	return sBuffer.toString();
}

public static String buildUploadQuestionPicUrl(String imgUrl, int taskId,int imgCnt){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("piccorrect/piccorrect/upload-question-pic?");
	sb.append(getCommonParams(true));
	// imgUrl is appended as is, without URL encoding, unlike the JSON data in the feedback URLs.
	sb.append("imgUrl=").append(imgUrl);
	sb.append("&taskId=").append(taskId);
	sb.append("&imgCnt=").append(imgCnt);
	return sb.toString();
}

public static String buildPicCorrectHistoryUrl(int pageNo, int pageSize) {
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("piccorrect/piccorrect/historys?");
	sb.append(getCommonParams(true));
	sb.append("pageNo=").append(pageNo);
	sb.append("&pageSize=").append(pageSize);
	return sb.toString();
}

/**
 * POST endpoint with no query string; the request body is expected to come from a params builder
 * such as createTaskIdParams.
 */
public static String buildDeleteHistoryUrl() {
	return getBaseUrl() + "piccorrect/piccorrect/del-history";
}

public static String buildDeleteAllHistoryUrl() {
	return getBaseUrl() + "piccorrect/piccorrect/del-all-historys";
}

public static ArrayList<KeyValuePair> createTaskIdParams(String taskId){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("taskId", taskId));
	return postParams;
}

public static String buildModifyCertificateUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	// POST endpoint; the body comes from createBdCodeParams.
	sb.append("teacher/user-new/modify-certificate-for-bd");
	return sb.toString();
}

public static ArrayList<KeyValuePair> createBdCodeParams(String bdCode){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("bdCode", bdCode));
	// kbparam is always sent with the fixed value shown here, whatever bdCode is.
	postParams.add(new KeyValuePair("kbparam", "KBPARAM_PLACEHOLDER"));
	return postParams;
}

/**
 * 作业通告
 * @param homeworkId 作业ID
 */
public static String buildHomeworkNoticeUrl(String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/homework-new/get-homework-notice?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	return sb.toString();
}

/**
 * 比赛题单
 */
public static String buildMatchNoticeUrl(String matchId, String classIds){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/susuan-match/match-notice?");
	sb.append(getCommonParams(true));
	sb.append("matchId=").append(matchId);
	sb.append("&classIds=").append(classIds);
	return sb.toString();
}

public static String buildUpdateHomeworkNoticeCommentUrl(){
	return getBaseUrl() + "teacher/homework-new/update-homeworknotice-comment";
}

public static ArrayList<KeyValuePair> createHomeworkCommentParams(String homeworkId, String comment){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("homeworkId", homeworkId));
	postParams.add(new KeyValuePair("comment", comment));
	return postParams;
}

/**
 * 获取不满意题目列表
 * 
 * @return
 */
public static String buildUnsatisfyQuestionsListUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/get-questions-unsatisfy-list?");
	sb.append(getCommonParams(true));
	return sb.toString();
}

public static String buildUnsatisfyQuestionsListByTypeUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/get-questions-unsatisfy-list?");
	sb.append(getCommonParams(false));
	// The type is fixed at "2" here; the sibling builder without "ByType" sends no type parameter
	// at all.
	sb.append("&type=").append("2");
	return sb.toString();
}

public static String buildPostUnsatisfyQuestionsUrl() {
	return getBaseUrl() + "teacher/tiku-new/post-questions-unsatisfy-list";
}

public static ArrayList<KeyValuePair> createQuestionFilterParams(String teacherId,
																 String jiaocaiId,
																 String section,
																 String classGrade,
																 String type,
																 String level,
																 String order){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("teacherId", teacherId));
	// The key is spelled jiaoCaiId even though the argument is jiaocaiId.
	postParams.add(new KeyValuePair("jiaoCaiId", jiaocaiId));
	postParams.add(new KeyValuePair("section", section));
	// classGrade is sent under the key "grade".
	postParams.add(new KeyValuePair("grade", classGrade));
	postParams.add(new KeyValuePair("category", type));
	postParams.add(new KeyValuePair("difficulty", level));
	// The names differ between the arguments and the server keys: the type argument is sent as
	// "category", level as "difficulty", and order is sent under the key "type".
	postParams.add(new KeyValuePair("type", order));
	return postParams;
}

/**
 * 获取假期作业配置
 * 
 * @param subject
 * @return
 */
public static String buildHolidayHomeworkConfigUrl(String subject){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/homework-new/holiday-homework-config?");
	sb.append(getCommonParams(false));
	// After getCommonParams(false), callers in this class add their own "&" before the next key.
	// After getCommonParams(true), they start the next key with no separator.
	sb.append("&subject=").append(subject);
	return sb.toString();

}

/**
 * 获取数算课题单
 */
public static String buildPackageQuestionsUrl(String packageId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/get-package-questions?");
	sb.append(getCommonParams(true));
	sb.append("packageId=").append(packageId);
	return sb.toString();
}

/**
 * 根据老师ID，获取该老师所代课的参赛班级
 * 
 * @return
 */
public static String buildMatchJoinListUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/susuan-match/match-join-list?");
	sb.append(getCommonParams(false));
	return sb.toString();
}

/**
 * 联系方式验证
 * 
 * @param strinfo 字符串，需要被验证的联系方式
 * @return
 */
public static String buildCheckIllegalInfoUrl(String strinfo){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/user-new/check-illegal-info?");
	sb.append(getCommonParams(true));
	// strinfo is appended without encoding, so characters such as "&" or "#" in it would alter the
	// query.
	sb.append("strinfo=").append(strinfo);
	return sb.toString();
}

/**
 * 
 * @param matchId
 * @return
 */
public static String buildMatchClassListUrl(String matchId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/susuan-match/match-class-list?");
	sb.append(getCommonParams(true));
	sb.append("matchId=").append(matchId);
	return sb.toString();
}

public static String buildClassJoinMatchUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	// POST endpoint; the body is expected from createMatchClassParams.
	sb.append("teacher/susuan-match/class-join-match");
	return sb.toString();
}

public static ArrayList<KeyValuePair> createMatchClassParams(String matchId, String classIds){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("matchId", matchId));
	postParams.add(new KeyValuePair("classIds", classIds));
	return postParams;
}

public static String buildConfirmQrCodeLoginUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	// POST endpoint; the body is expected from createQrHomeworkParams.
	sb.append("teacher/pc/confirm-qr-code-login");
	return sb.toString();
}

public static ArrayList<KeyValuePair> createQrHomeworkParams(String uuid, String homeworkId){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("uuid", uuid));
	// String concatenation turns a null homeworkId into the text "null" rather than dropping the
	// pair.
	postParams.add(new KeyValuePair("homeworkId", "" + homeworkId));
	return postParams;
}

public static String buildScanQrCodeUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	// POST endpoint with no query string.
	sb.append("teacher/pc/scan-qr-code");
	return sb.toString();
}

public static ArrayList<KeyValuePair> createQrUuidParams(String uuid, String bind, String deviceName,
		String deviceType, String versionType, String versionName, String homeworkList){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("uuid", uuid));
	return postParams;
}

public static String buildCancelQrCodeLoginUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	// POST endpoint; the body is expected from createUuidOnlyParams.
	sb.append("teacher/pc/cancel-qr-code-login");
	return sb.toString();
}

public static ArrayList<KeyValuePair> createUuidOnlyParams(String uuid){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("uuid", uuid));
	return postParams;
}

public static String buildInvitePopUrl() {
	// POST endpoint; the body is expected from createTypeParams.
	return getBaseUrl() + "teacher/task/invite-pop";
}

public static ArrayList<KeyValuePair> createTypeParams(String type) {
	ArrayList<KeyValuePair> params = buildCommonParams();
	params.add(new KeyValuePair("type", type));
	return params;
}

public static String buildAppliedQuestionStatsUrl(String homeworkId,String questionId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/homework-new/applied-question-stats?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&questionId=").append(questionId);
	return sb.toString();
}

/**
 * 获取某个班级所有分组
 * @param classId
 * @return
 */
public static String buildGroupListUrl(String classId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/group/group-list?");
	sb.append(getCommonParams(true));
	sb.append("&classId="+classId);
	return sb.toString();
}

/**
 * 删除分组
 * @return
 */
public static String buildDeleteGroupUrl() {
	// POST endpoint; the body is expected from createGroupIdsParams.
	return getBaseUrl().concat("teacher/group/delete-group");
}

public static ArrayList<KeyValuePair> createGroupIdsParams(String groupIds){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("groupIds", groupIds));
	return postParams;
}

/**
 * 新建分组
 * @return
 */
public static String buildCreateGroupUrl(){
	// POST endpoint; the body is expected from createCreateGroupParams.
	return getBaseUrl().concat("teacher/group/create-group");
}

public static ArrayList<KeyValuePair> createCreateGroupParams(String classId,String groupName,String studentIds){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("classId", classId));
	postParams.add(new KeyValuePair("groupName", groupName));
	postParams.add(new KeyValuePair("studentIds", studentIds));
	return postParams;
}

/**
 * 更新分组
 * @return
 */
public static String buildUpdateGroupUrl(){
	// POST endpoint; the body is expected from createUpdateGroupParams.
	return getBaseUrl().concat("teacher/group/update-group");
}

/**
 * @param groupId	必填
 * @param groupName	不改可传空字符
 * @param studentIds	移除时用，不移除或不添加传空字符
 * @return
 */
public static ArrayList<KeyValuePair> createUpdateGroupParams(String groupId,String groupName,String studentIds){
	ArrayList<KeyValuePair> postParams = buildCommonParams();
	postParams.add(new KeyValuePair("groupId", groupId));
	// An empty or null groupName leaves the key out entirely, so the server keeps the current
	// name, as the doc above describes.
	if (!TextUtils.isEmpty(groupName)) {
		postParams.add(new KeyValuePair("groupName", groupName));
	}
	// An empty or null studentIds leaves the key out entirely, so membership is not changed.
	if (!TextUtils.isEmpty(studentIds)) {
		postParams.add(new KeyValuePair("studentIds", studentIds));
	}
	return postParams;
}

/**
 * 加强练习章节详情
 */
public static String buildStrongTrainingSectionMoreUrl(String courseSectionInfo){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-strong-training-homework/get-section-more?");
	sb.append(getCommonParams(true));
	sb.append("courseSectionInfo=").append(courseSectionInfo);
	return sb.toString();
}

/**
 * 获取配音秀
 */
public static String buildDubbingSectionMoreUrl(String courseSectionInfo){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-dubbing-homework/get-section-more?");
	sb.append(getCommonParams(true));
	sb.append("courseSectionInfo=").append(courseSectionInfo);
	return sb.toString();
}

/**
 * 获取故事详情
 */
public static String buildAlbumDetailUrl(int packageId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-dubbing-homework/get-album-detail?");
	sb.append(getCommonParams(true));
	sb.append("packageId=").append(packageId);
	return sb.toString();
}

/**
 * 获取作业完成情况
 */
public static String buildDailyHomeworkSubmitResultUrl(String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-homework-statistics/homework-submit-result-for-daily-homework?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	return sb.toString();
}

/**
 * 获取学生比赛答题结果
 */
public static String buildEnglishMatchResultUrl(String matchId,String studentId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-match/homework-result-by-student?");
	sb.append(getCommonParams(true));
	sb.append("matchId=").append(matchId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * 获取单个学生作业作答结果
 */
public static String buildDailyHomeworkResultByStudentUrl(String homeworkId,String studentId){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/english-homework-statistics/homework-result-by-student-for-daily-homework?");
    sb.append(getCommonParams(true));
    sb.append("homeworkId=").append(homeworkId);
    sb.append("&studentId=").append(studentId);
    return sb.toString();
}

/**
 * 对学生进行置顶、取消置顶操作
 */
public static String buildStickTopStudentHomeworkUrl(String homeworkId,String studentId,String operateType){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/english-homework-statistics/stick-top-student-homework?");
    sb.append(getCommonParams(true));
    sb.append("homeworkId=").append(homeworkId);
    sb.append("&studentId=").append(studentId);
    sb.append("&operateType=").append(operateType);
    return sb.toString();
}

/**
 * 获取英语听写学生天天练作业批改课题单，包括查询常规课程课题单与非课程课题单。
 */
public static String buildReviewPackageListUrl(String classId,String jiaocaiId,String courseSectionIds){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/review-package-list?");
	sb.append(getCommonParams(true));
	sb.append("classId=" + classId);
	sb.append("&jiaocaiId=" + jiaocaiId);
	sb.append("&courseSectionIds=" + courseSectionIds);
	return sb.toString();
}

public static String buildReviewHomeworkPackageListUrl(String classId,String jiaocaiId,String courseSectionIds){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("/homework/review-homework/get-package-list?");
	sb.append(getCommonParams(true));
	sb.append("classId=" + classId);
	sb.append("&jiaocaiId=" + jiaocaiId);
	sb.append("&courseSectionIds=" + courseSectionIds);
	return sb.toString();
}

/**
 * 获取数学天天练作业批改课题单, 包括查询新课程课题单与非课程课体单
 */
public static String buildMathReviewPackageListUrl(String classId,String jiaocaiId,String volume,String type){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/math-check-homework/review-package-list?");
	sb.append(getCommonParams(true));
	sb.append("classId=" + classId);
	sb.append("&jiaocaiId=" + jiaocaiId);
	sb.append("&volume=" + volume);
	sb.append("&type=" + type);
	return sb.toString();
}

/**
 * 获取作业完成情况
 */
public static String buildDailyHomeworkSubmitStatsUrl(String homeworkId){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    // Same endpoint and parameters as buildDailyHomeworkSubmitResultUrl.
    sb.append("teacher/english-homework-statistics/homework-submit-result-for-daily-homework?"); 
    sb.append(getCommonParams(true));
    sb.append("homeworkId=").append(homeworkId);
    return sb.toString();
}

/**
 * @param homeworkId
 * @return 获取ocr批改作业完成情况
 */
public static String buildOcrHomeworkSubmitResultUrl(String homeworkId){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/homework-new/ocr-homework-submit-result?");
    sb.append(getCommonParams(true));
    sb.append("homeworkId=").append(homeworkId);
    return sb.toString();
}

/**
 * 获取单词对应的检索到的卡片信息
 *
 * @param words
 * @return
 */
public static String buildWordCardsUrl(String words){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/get-word-cards?");
	sb.append(getCommonParams(true));
	// words is appended without encoding.
	sb.append("words=").append(words);
	return sb.toString();
}

/**
 * 获取加强练习课题单
 *
 * @param packageId
 * @param isEssence
 * @param courseSectionId
 * @return
 */
public static String buildStrongTrainingPackageQuestionsUrl(String packageId, int isEssence, String courseSectionId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-strong-training-homework/get-package-questions?");
	sb.append(getCommonParams(true));
	sb.append("packageId=").append(packageId);
	// isEssence is sent as its decimal text, for example 1 becomes "1".
	sb.append("&isEssence=").append(String.valueOf(isEssence));
	sb.append("&courseSectionId=").append(courseSectionId);
	return sb.toString();
}

/**
 * 获取单个学生作业作答结果
 *
 * @param studentId
 * @param homeworkId
 * @return
 */
public static String buildDailyHomeworkStudentResultUrl(String studentId,String homeworkId){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/english-homework-statistics/homework-result-by-student-for-daily-homework?");
    sb.append(getCommonParams(true));
    sb.append("homeworkId=").append(homeworkId);
    sb.append("&studentId=").append(studentId);
    return sb.toString();
}

/**
 * 获取ocr批改作业单个学生的作业作答结果
 *
 * @param studentId
 * @param homeworkId
 * @return
 */
public static String buildOcrHomeworkStudentResultUrl(String studentId, String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-homework-statistics/homework-result-by-student-for-ocr-homework?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * 获取ocr批改作业单个学生的作业作答结果
 *
 * @param studentId
 * @param homeworkId
 * @return
 */
public static String buildOcrHomeworkNewStudentResultUrl(String studentId, String homeworkId){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-homework-statistics/homework-result-by-student-for-ocr-homework-new?");
	sb.append(getCommonParams(true));
	sb.append("homeworkId=").append(homeworkId);
	sb.append("&studentId=").append(studentId);
	return sb.toString();
}

/**
 * 获取单个题目的作答统计结果
 *
 * @param homeworkId
 * @param studentId
 * @return
 */
public static String buildDailyQuestionResultByStudentUrl(String homeworkId,String studentId){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/english-homework-statistics/question-result-by-student-for-daily-homework?");
    sb.append(getCommonParams(true));
    sb.append("homeworkId=").append(homeworkId);
    sb.append("&studentId=").append(studentId);
    return sb.toString();
}

/**
 * 获取课题单列表
 * 
 * @param questionIds	课题单信息，用","分隔，示例：jiaocaiId0_section0_type0,jiaocaiId1_section1_type1
 * @param isEssence	是否是精华课题单, 0为假1为真
 * @return
 */
public static String buildPackageQuestionListUrl(String questionIds,int isEssence) {
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/package-question-list?");
	sb.append(getCommonParams(true));
	sb.append("questionIds=").append(questionIds);
	// isEssence (0 or 1, per the doc above) is sent under the key "type".
	sb.append("&type=").append(isEssence);
	return sb.toString();
}

/**
 * 获取每道题目的作答统计结果
 *
 * @param homeworkId
 * @return
 */
public static String buildDailyQuestionResultUrl(String homeworkId){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/english-homework-statistics/question-result-by-question-for-daily-homework?");
    sb.append(getCommonParams(true));
    sb.append("homeworkId=").append(homeworkId);
    return sb.toString();
}

/**
 * 获取视频资料
 * @param questionId 试题ID
 * @return
 */
public static String buildDubbingVideoDetailUrl(String questionId){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/english-dubbing-homework/get-video-detail?");
    sb.append(getCommonParams(true));
    sb.append("questionId=").append(questionId);
    return sb.toString();
}

/**
 * 获取视频反馈类型
 * @return
 */
public static String buildVideoFeedbackTypesUrl(){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/english-dubbing-homework/get-video-feedback-types?");
    sb.append(getCommonParams(true));
    return sb.toString();
}

/**
 * 视频反馈
 * @param type
 * @param questionId
 * @param courseSectionId
 * @param homeworkId
 * @param detail
 * @return
 */
public static String buildVideoFeedbackUrl(String type,String questionId,String courseSectionId,String homeworkId,String detail){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/english-dubbing-homework/video-feedback?");
    sb.append(getCommonParams(true));
    sb.append("type=").append(type);
    sb.append("&questionId=").append(questionId);
    sb.append("&courseSectionId=").append(courseSectionId);
    sb.append("&homeworkId=").append(homeworkId);
    // detail is appended without encoding.
    sb.append("&detail=").append(detail);
    return sb.toString();
}

/**
 * 配音秀作业预览
 * @param homeworkId
 * @return
 */
public static String buildPreviewDubbingHomeworkUrl(String homeworkId){
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseUrl());
    sb.append("teacher/preview-homework/preview-dubbing-homework?");
    sb.append(getCommonParams(true));
    sb.append("homeworkId=").append(homeworkId);
    return sb.toString();
}

/**
 * 选题组卷-获取自选课题单
 *
 * @param courseSectionId
 * @param questionPackId
 * @param questionType
 * @param minQuestionId
 * @return
 */
public static String buildFreeSelectQuestionsUrl(String courseSectionId,String questionPackId,String questionType,String minQuestionId) {
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-strong-training-homework/free-select-questions-paging?");
	sb.append(getCommonParams(true));
	sb.append("courseSectionId=").append(courseSectionId);
	sb.append("&questionPackId=").append(questionPackId);
	sb.append("&questionType=").append(questionType);
	// minQuestionId is used for paging; it is sent as given, including null as "null".
	sb.append("&minQuestionId=").append(minQuestionId);
	return sb.toString();
}

/**
 * 选题组卷-选中试题预览
 *
 * @param courseSectionId
 * @return
 */
public static String buildPreviewQuestionsUrl(String courseSectionId,String questionsInfo) {
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/english-strong-training-homework/preview-questions?");
	sb.append(getCommonParams(true));
	sb.append("courseSectionId=").append(courseSectionId);
	sb.append("&questionsInfo=").append(questionsInfo);
	return sb.toString();
}

/**
 * 选题组卷-获取智能推荐
 *
 * @param courseSectionIds
 * @return
 */
public static String buildPaperProduceUrl(String courseSectionIds,String classId,int num,int sort) {
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/paper-produce?");
	sb.append(getCommonParams(true));
	sb.append("courseSectionIds=").append(courseSectionIds);
	sb.append("&classId=").append(classId);
	// num and sort are sent as decimal integers without range checks.
	sb.append("&num=").append(num);
	sb.append("&sort=").append(sort);
	return sb.toString();
}

/**
 * 获取语文基础电子练习册题目
 * 
 * @param categoryId	语文基础题目分类，1：基础常识、2：词语专练、3：文言文、4：句子专练、5：积累实战
 * @param courseSectionId	课程小节id，选定教辅后传null
 * @return
 */
public static String buildChooseChineseBasisQuestionsUrl(String categoryId,String courseSectionId) {
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/choose-questions-for-chinese-basis?");
	sb.append(getCommonParams(true));
	sb.append("&courseSectionId="+courseSectionId);
	sb.append("&categoryId="+categoryId);
	return sb.toString();
}

/**
 * 获取语文电子练习册语文基础详情
 * 
 * @param courseSectionIds 语文基础课程小节id，为空时返回选定教辅副册的小节数据，此时课程小节id字段返回0
 * @return
 */
public static String buildChineseBasisSectionDetailUrl(String courseSectionIds) {
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/get-section-detail-chinese-basis?");
	sb.append(getCommonParams(true));
	// When courseSectionIds is empty, the doc says the server falls back to the selected book's
	// sections. Note that a null value is sent as the text "null".
	sb.append("courseSectionIds="+courseSectionIds);
	return sb.toString();
}

/**
 * 获取语文基础副册列表
 * 
 * @param jiaoCaiId 教辅ID，传输选中或推荐的教辅id
 * @param volume 学期，与初中保持一致,上册：1 下册：2
 * @param type 区分码，由于枚举变动，编码为原来的+1:基础:2 阅读:3作文:4文言文:5
 * @return
 */
public static String buildChineseSectionListUrl(String jiaoCaiId,int volume,int type) {
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/get-section-list-chinese?");
	sb.append(getCommonParams(true));
	sb.append("jiaoCaiId="+jiaoCaiId);
	// volume is 1 for the first volume and 2 for the second; type uses the shifted codes listed in
	// the doc above (2 to 5).
	sb.append("&volume="+volume);
	sb.append("&type="+type);
	return sb.toString();
}

/**
 * 获取语文电子练习册阅读详情
 * 
 * @param courseSectionIds 语文阅读课程小节id，为空时返回选定教辅副册的小节数据，此时课程小节id字段返回0
 * @return
 */
public static String buildChineseReadingSectionDetailUrl(String courseSectionIds) {
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	sb.append("teacher/tiku-new/get-section-detail-chinese-reading?");
	sb.append(getCommonParams(true));
	// Same empty-id fallback as the basis section detail URL.
	sb.append("courseSectionIds="+courseSectionIds);
	return sb.toString();
}

/**
 * 预览语文基础课题单
 * 
 * @return
 */
public static String buildPreviewChineseBasisUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	// POST endpoint with no query string; the common parameters are not added here.
	sb.append("teacher/tiku-new/preview-chinese-basis");
	return sb.toString();
}

/**
 * 替换语文题目
 * 
 * @return
 */
public static String buildReplaceChineseQuestionUrl(){
	StringBuffer sb = new StringBuffer();
	sb.append(getBaseUrl());
	// POST endpoint with no query string; the common parameters are not added here.
	sb.append("teacher/tiku-new/replace-question-chinese");
	return sb.toString();
}

}

package com.cyvorio.rc.teacher.modules;
import android.util.Log;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.security.Base64;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMNoticeMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.AESUtils;
import com.cyvorio.rc.teacher.modules.utils.RSAUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineServices extends CommonOnlineServices {
    public static boolean enabled = true;

    private static int retryCount = 3;

    private static String apiHost = "";

    private static String accessToken = "";

    private static int lastErrorCode;

    /**
     * 获取单个班级成绩列表的地址
     *
     * @param examId  examId
     * @param classId 班级id
     * @return
     */
    public static String getExamClassResultUrl(String examId, String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/reading-exam/exam-class-result");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&examId=").append(examId);
        sb.append("&classId=").append(classId);
        return sb.toString();
    }

    /**
     * 获取学生考试结果
     *
     * @param examId    examId
     * @param studentId 学生id
     * @return
     */
    public static String getExamStudentResultUrl(String examId, String studentId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/reading-exam/exam-student-result");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&examId=").append(examId);
        sb.append("&studentId=").append(studentId);
        return sb.toString();
    }

    /**
     * 批改阅读文章的地址
     *
     * @param questionId texts/get 接口返回的questionId
     * @return
     */
    public static String getArticlePreviewUrl(String questionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("/teacher/reading-homework/article-preview");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&questionId=").append(questionId);
        return sb.toString();
    }

    /**
     * 获取阅读理解评估结果的地址
     *
     * @return
     */
    public static String getReadingAbilityUrl() {
        StringBuffer sb = new StringBuffer();
        // This page is served from the web base, not the API base used by the other reading-exam
        // URLs.
        sb.append(buildWebBaseUrl());
        sb.append("teacher/page/reading-ability-evaluation.html");
        sb.append("?");
        sb.append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 布置考试
     *
     * @return
     */
    public static String getAssignExamUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/reading-exam/assign-exam");
        sb.append("?");
        sb.append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 布置考试参数
     *
     * @param classId      班级id
     * @param grade        年级
     * @param isAssignExam 是否检测
     * @return
     */
    public static ArrayList<KeyValuePair> buildAssignExamParams(String classId, String grade,
                                                                int isAssignExam) {
        // Unlike the other param builders, this list does not start from the common params; it
        // holds only the three assign-exam fields.
        ArrayList<KeyValuePair> list = new ArrayList<KeyValuePair>();
        list.add(new KeyValuePair("classId", classId));
        list.add(new KeyValuePair("grade", grade));
        // The flag goes as its decimal string, for example 1 becomes "1".
        list.add(new KeyValuePair("isAssignExam", String.valueOf(isAssignExam)));
        return list;
    }

    /**
     * 什么是分级阅读-web
     *
     * @return
     */
    public static String getGradedReadingUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(buildWebBaseUrl()).append("teacher/page/what-is-graded-reading.html");
        // This page carries only the app version, with no common params and no user info.
        sb.append("?version=" + VersionUtils.getVersionName(BaseApp.getAppContext()));
        return sb.toString();
    }

    /**
     * 获取对应教材的url
     *
     * @param type  语文-CHS，数学 MATH
     * @return
     */
    public static String getJiaocaiByTypeUrl(String type) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/section-chs/get-jiaocai-by-type");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&type=").append(type);
        return sb.toString();
    }

    /**
     * 根据教材id和年级和type获取单元列表的url
     *
     * @param type      语文-CHS，数学 MATH
     * @param jiaoCaiId 教材id
     * @param volume    年级
     * @return
     */
    public static String getSectionsByTypeUrl(String type, String jiaoCaiId, int volume) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/section-chs/get-sections-by-type");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&type=").append(type);
        sb.append("&jiaoCaiId=").append(jiaoCaiId);
        sb.append("&volume=").append(volume);
        return sb.toString();
    }

    /**
     * 获取应用埋点Code的接口地址
     *
     * @return
     */
    public static String getApplyBdCodeUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/user-new/apply-bd-code");
        sb.append("?");
        sb.append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 获取全部公告列表
     *
     * @return
     */
    public static String getAllNoticeListUrl(String noticeId) {

        StringBuffer sb = new StringBuffer();
        // Notice endpoints are built on the file server base rather than the API base.
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/notice/all-notice-list");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        return sb.toString();
    }

    /**
     * 获取公告列表
     *
     * @param minId 最小的noticeid
     * @return
     */
    public static String getNoticeListUrl(String minId) {

        // minId marks the paging point for the notice list.
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/notice/notice-list");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&minId=").append(minId);
        return sb.toString();
    }

    /**
     * 删除问卷
     *
     * @return
     */
    public static String getDelSurveyUrl() {
        StringBuffer sb = new StringBuffer();
        // Survey deletion shares the file server base with the notice endpoints.
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/survey/del-survey");
        sb.append("?");
        sb.append(getCommonParams(false));
        return sb.toString();
    }

    public static ArrayList<KeyValuePair> buildNoticeParams(String noticeId) {

        // The common params list is extended in place and returned, so noticeId follows the shared
        // fields.
        ArrayList<KeyValuePair> pairs = buildCommonParams();
        pairs.add(new KeyValuePair("noticeId", noticeId));
        return pairs;
    }

    /**
     * @param noticeId
     * @param type
     * @param userId
     */
    public static String getRemindUrl(String noticeId, int type, String userId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/notice/remind");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        sb.append("&type=").append(type);
        sb.append("&userId=").append(userId);
        return sb.toString();
    }

    public static String getVoiceCodeUrl(String mobile, String actionType) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("common/sms/send-voice-code");
        // Common query built with the first flag true; the next key follows it directly without a
        // leading "&".
        sb.append("?").append(buildCommonQuery(true, false));
        sb.append("mobile=").append(mobile).append("&");
        sb.append("actionType=").append(actionType).append("&");
        // The user type is fixed to teacher for every voice-code request from this app.
        sb.append("userType=").append("teacher");
        return sb.toString();
    }

    public static String getHomeworkUrgeUrl() {
        // No query string is added; the parameters are posted separately, for example from
        // buildHomeworkStudentParams.
        return new StringBuilder().append(getBaseUrl()).append("teacher/homework-new/homework-urge").toString();
    }

    public static ArrayList<KeyValuePair> buildHomeworkStudentParams(String homeworkId, String studentId) {
        ArrayList<KeyValuePair> pairs = buildCommonParams();
        pairs.add(new KeyValuePair("homeworkId", homeworkId));
        pairs.add(new KeyValuePair("studentId", studentId));
        return pairs;
    }

    public static String getUploadSettingUrl() {
        StringBuffer sb = new StringBuffer();
        // The upload-setting host is chosen by retryCount. The static value of 3 selects the first
        // host, 2 selects the second, and any other value selects the third. Changing retryCount
        // anywhere therefore redirects this request.
        if (retryCount == 3) {
            sb.append("https://secureapi.example/");
        } else if (retryCount == 2) {
            sb.append("https://testsecureapi.example/");
        } else {
            sb.append("https://betasecurity.example/");
        }
        // The trailing "?" comes before the common params, so the common params begin right after
        // it without a separator.
        sb.append("common/ufile/setting?");
        sb.append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * Wraps the current user in a hybrid-encrypted JSON body with three fields. "key" holds the
     * AES key and IV, RSA-encrypted with the public key and then Base64-encoded. "data" holds the
     * AES-encrypted payload, Base64-encoded. "signature" holds the AES-encrypted MD5 sign, also
     * Base64-encoded. Any exception on the way is printed and the method returns null, so callers
     * must handle a null body.
     */
    public static String buildEncryptedBody(byte[] aesKey, byte[] aesIv) {
        String data = null;
        String aesParams = null;
        String sign = null;
        List<String> attrs = null;
        String aesKeyStr = null;
        String aesIvStr = null;

        try {
            // The order of attrs fixes the order of the signed text, so "token" must stay ahead of
            // "userSource" unless the server changes to match.
            attrs = new ArrayList<String>();
            attrs.add("token");
            attrs.add("userSource");

            JSONObject o = new JSONObject();
            // The "token" field carries the current user id rather than an access token.
            o.put("token", Utils.getCurrentUserId());
            o.put("userSource", "susuan");

            RSAPublicKey rsaPublicKey = (RSAPublicKey) RSAUtils.getPublicKey();

            JSONObject aesParamObj = new JSONObject();
            // The key and IV travel inside the JSON as UTF-8 strings, so the caller's key and IV
            // bytes must decode cleanly as UTF-8. Bytes that do not decode would reach the server
            // altered and would no longer match the key used for "data" and "signature".
            aesKeyStr = new String(aesKey, "utf-8");
            aesIvStr = new String(aesIv, "utf-8");
            aesParamObj.put("key", aesKeyStr);
            aesParamObj.put("iv", aesIvStr);
            aesParams = aesParamObj.toString();

            // Only the RSA-wrapped copy of the key and IV leaves the device; the server needs the
            // matching private key to recover them before it can read "data".
            aesParams = Base64.encode(RSAUtils.encrypt(aesParams.getBytes("utf-8"), rsaPublicKey));

            // The payload is encrypted with the same key and IV that were wrapped above, so the
            // wrapped parameters and the ciphertext must always come from one call.
            data = Base64.encode(AESUtils.encrypt(aesKey, aesIv, o.toString()));

            // The sign covers the fields named in attrs, in attrs order, and uses the AES key
            // string as its trailing secret. A field added to o but not to attrs is sent but left
            // out of the signature.
            String signText = signParams(attrs, o, new String(aesKey, "utf-8"));
            sign = Base64.encode(AESUtils.encrypt(aesKey, aesIv, signText.toString()));

            JSONObject base = new JSONObject();
            base.put("key", aesParams);
            base.put("data", data);
            base.put("signature", sign);

            return base.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 增加签名认证
     *
     * @return 参数字符串
     */
    public static String signParams(List<String> attrs, JSONObject params,
                                    String key) {
        // Builds the text to sign: each name followed by its value, in list order, then the key,
        // all hashed with MD5. For example, attrs [token, userSource] with values "42" and
        // "susuan" and key "k" hash "token42userSourcesusuank". A name missing from params adds
        // only the name, because optString yields an empty value. Reordering attrs changes the
        // hash.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < attrs.size(); i++) {
            sb.append(attrs.get(i));
            sb.append(params.optString(attrs.get(i)));
        }
        // The key goes last, after all name and value pairs; moving it changes every signature.
        sb.append(key);

        return MD5Util.md5(sb.toString());
    }

    /**
     * 通知详情地址
     * @param noticeId
     * @return
     */
    public static String getNormalNoticeDetailUrl(String noticeId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/normal-notice/detail-second");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        return sb.toString();
    }

    /**
     * 口算详情地址
     * @param noticeId
     * @return
     */
    public static String getOralInfoUrl(String noticeId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/oral/oral-info-second");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        return sb.toString();
    }

    /**
     * 调查详情地址
     * @param noticeId
     * @return
     */
    public static String getSurveyDetailUrl(String noticeId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/survey/survey-detail-second");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        return sb.toString();
    }

    public static String getInviteBindUrl(String noticeId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/notice/invite-bind");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        return sb.toString();
    }

    /**
     * 阅读理解考试历史
     * @return
     */
    public static String getExamListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/reading-exam/exam-list");
        sb.append("?");
        sb.append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 匹配学校 /teacher/task/match-school
     * @return
     */
    public static String getMatchSchoolUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/task/match-school");
        sb.append("?");
        sb.append(getCommonParams(false));
        return sb.toString();
    }

    public static String getCitySchoolVersionUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/task/city-school-version");
        sb.append("?");
        sb.append(getCommonParams(false));
        return sb.toString();
    }
    
    /**
     * Name and address are appended without URL encoding, so the values go into the query as
     * given.
     */
    public static String getSaveMatchSchoolUrl(String orgId, String orgName,String address) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/task/save-match-school");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&orgId=").append(orgId);
        sb.append("&orgName=").append(orgName);
        sb.append("&address=").append(address);
        return sb.toString();
    }
    public static String getSchoolListUrl(String cityCode, String areaCode) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/task/get-school-list");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&cityCode=").append(cityCode);
        sb.append("&areaCode=").append(areaCode);
        return sb.toString();
    }
    
    /**
     * getRecommendHomeworkListUrl
     * @param classId
     * @param pageNum
     */
    public static String getRecommendHomeworkListUrl(String classId,String jiaoCai,String sectionId,int pageNum,int scene) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/recommend/recommend-homework-list-new");
        // Common params built with true; the next key follows without a leading "&", as in every
        // builder here that passes true and then appends a bare key.
        sb.append("?").append(getCommonParams(true));
        sb.append("classId=").append(classId);
        sb.append("&jiaoCaiId=").append(jiaoCai);
        sb.append("&sectionId=").append(sectionId);
        sb.append("&pageNum=").append(pageNum);
        sb.append("&scene=").append(scene);
        return sb.toString();
    }
    
    /**
     * getClassAnalysisListUrl
     */
    public static String getClassAnalysisListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/recommend/get-class-analysis-list");
        sb.append("?").append(getCommonParams(false));
        return sb.toString();
    }
    
    /**
     * 获取所有的单元题号
     * @param jiaoCaiId
     * @param volume
     * @param classId
     * @return
     */
    public static String getSectionListForRecommendUrl(String jiaoCaiId,int volume,String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/recommend/get-section-list-for-recommend");
        // Common params built with true; "jiaoCaiId=" follows without a leading "&".
        sb.append("?").append(getCommonParams(true));
        sb.append("jiaoCaiId=").append(jiaoCaiId);
        sb.append("&volume=").append(volume);
        sb.append("&classId=").append(classId);
        return sb.toString();
    }
    
    /**
     * 获取口算类型url
     * @return
     */
    public static String getMathCheckTypesUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/math-check-homework/get-types");
        sb.append("?").append(getCommonParams(true));
        return sb.toString();
    }
    
    public static String getPreviewQuestionsUrl(String type,String jiaoCaiId,String volume) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/math-check-homework/preview-questions");
        sb.append("?").append(getCommonParams(true));
        sb.append("type=" + type);
        sb.append("&jiaoCaiId=" + jiaoCaiId);
        sb.append("&volume=" + volume);
        return sb.toString();
    }
    
    /**
     * 获取分析结果url
     * @param classId
     * @param sectionId：判断 单一版本，则 sectionId 为空。
     * @return
     */
    public static String getAnalysisResultUrl(String classId,String sectionId){
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/recommend/get-analysis-result");
        sb.append("?").append(getCommonParams(false));
        sb.append("&classId=").append(classId);
        sb.append("&sectionId=").append(sectionId);
        return sb.toString();
    }
    
    /**
     * 获取子类型的列表
     * @return
     */
    public static String getSubtypeListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/math-local-homework/get-homework-subtype-list-for-sujiao");
        sb.append("?").append(getCommonParams(true));
        return sb.toString();
    }
    
    /**
     * 按类型获取作业列表
     * @param type
     * @param jiaoCaiId
     * @param volume
     * @return
     */
    public static String getPreviewQuestionsTestUrl(int type,String jiaoCaiId,int volume) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/math-local-homework/preview-questions-test");
        sb.append("?").append(getCommonParams(true));
        sb.append("&type=").append(type);
        sb.append("&jiaoCaiId=").append(jiaoCaiId);
        sb.append("&volume=").append(volume);
        return sb.toString();
    }
    
    /**
     * 判断选科
     * @return
     */
    public static String getChoseSubjectUrl(String multiSubject,String isFirstTime) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/multi-subject/chose-subject");
        sb.append("?").append(getCommonParams(false));
        // The query key is "multi-subject" with a hyphen, not camel case like the other keys.
        sb.append("&multi-subject=").append(multiSubject);
        sb.append("&isFirstTime=").append(isFirstTime);
        return  sb.toString();
    }
    /**
     * 学校列表搜索学校
     * @return
     */
    public static String getMatchSchoolSearchUrl(String cityId,String keyWords) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/app/get-match-school");
        sb.append("?").append(getCommonParams(true));
        sb.append("&cityId=").append(cityId);
        sb.append("&keyWords=").append(keyWords);
        return  sb.toString();
    }
    /**
     * 领取任务奖励
     * taskId  任务id"),
     * uniqueId: 唯一标识(可以多次领取)"
     * classId (可选) 班级id"
     * @return
     */
    public static String getRewardUrl(int taskId,String uniqueId,String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/grow-up/get-reward");
        sb.append("?").append(getCommonParams(true));
        sb.append("&taskId=").append(taskId);
        sb.append("&uniqueId=").append(uniqueId);
        sb.append("&classId=").append(classId);
        return  sb.toString();
    }
    /**
     * 错题
     * @return
     */
    public static String getWrongQuestionListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/math-weekly-report/get-wrong-question-list");
        sb.append("?").append(getCommonParams(true));
        return  sb.toString();
    }

    public static String getChineseReviewWrongUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/chinese-weekly-report/review-wrong-questions");
        sb.append("?").append(getCommonParams(true));
        return  sb.toString();
    }

    public static String getEnglishReviewWrongUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/english-xueqing/review-wrong-questions");
        sb.append("?").append(getCommonParams(true));
        return  sb.toString();
    }

    public static String getPointTypesUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/match-new/get-point-types");
        sb.append("?").append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * The point-match endpoint has no query; its fields come from buildPointMatchParams.
     */
    public static String getCreatePointMatchUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/match-new/create-point-match");
        return sb.toString();
    }

    /**
     * Starts from the common params and adds the match fields. Times go as decimal strings of the
     * given longs.
     */
    public static ArrayList<KeyValuePair> buildPointMatchParams(String matchName,
                                                                int matchTime, List<ClassItem> classList,
                                                                List<String> sectionList, long startTime,
                                                                int questionNum, String rankStatus, long finishTime) {
        ArrayList<KeyValuePair> list = buildCommonParams();
        list.add(new KeyValuePair("matchName", matchName));
        list.add(new KeyValuePair("matchTime", String.valueOf(matchTime)));

        // An empty class list leaves "classIds" out of the request entirely rather than sending
        // "[]". A null list throws NullPointerException, so callers must pass a list.
        if (!classList.isEmpty()) {
            JSONArray ja = new JSONArray();
            for (ClassItem classItem : classList) {
                ja.put(classItem.classId);
            }
            // The class ids are sent as one JSON array string, for example ["c1","c2"], not as
            // repeated parameters.
            list.add(new KeyValuePair("classIds", ja.toString()));
        }

        // Like classIds, an empty section list omits "courseSectionIds", and a null list throws
        // NullPointerException.
        if (!sectionList.isEmpty()) {
            JSONArray ja = new JSONArray();
            for (String id : sectionList) {
                ja.put(id);
            }
            list.add(new KeyValuePair("courseSectionIds", ja.toString()));
        }

        list.add(new KeyValuePair("startTime", String.valueOf(startTime)));
        list.add(new KeyValuePair("questionNum", questionNum + ""));
        list.add(new KeyValuePair("rankStatus", rankStatus));
        list.add(new KeyValuePair("finishTime", String.valueOf(finishTime)));
        return list;
    }

    public static String getHomeworkSubmitResultUrl(String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/match-new/homework-submit-result");
        sb.append("?").append(getCommonParams(true));
        sb.append("homeworkId=").append(homeworkId);
        return sb.toString();
    }

    public static String getHomeworkResultByStudentUrl2(String studentId, String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/match-new/homework-result-by-student");
        sb.append("?").append(getCommonParams(true));
        // homeworkId is appended before studentId, the reverse of the parameter order.
        sb.append("homeworkId=").append(homeworkId).append("&studentId=").append(studentId);
        return sb.toString();
    }

    public static String getHomeworkQuestionResultUrl2(String homeworkId, String studentId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/match-new/homework-question-result-by-student");
        sb.append("?").append(getCommonParams(true));
        sb.append("homeworkId=").append(homeworkId).append("&studentId=").append(studentId);
        return sb.toString();
    }

    public static String getMatchNoticeUrl(String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/match-new/get-match-notice");
        sb.append("?").append(getCommonParams(true));
        sb.append("homeworkId=").append(homeworkId);
        return sb.toString();
    }

    public static String getCreateSudoMatchUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/match-new/create-sudo-match");
        return sb.toString();
    }

    public static String getPopMidtermUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/task/pop-midterm");
        sb.append("?").append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * Starts from the common params and adds the match fields, with "hasPractice" last.
     */
    public static ArrayList<KeyValuePair> buildSudoMatchParams(String assignQuestionTypes,
                                                               String matchName, int matchTime,
                                                               List<ClassItem> classList, String hasPractice,
                                                               long startTime, String rankStatus, long finishTime) {
        ArrayList<KeyValuePair> list = buildCommonParams();
        list.add(new KeyValuePair("assignQuestionTypes", assignQuestionTypes));
        list.add(new KeyValuePair("matchName", matchName));
        list.add(new KeyValuePair("matchTime", String.valueOf(matchTime)));

        // An empty class list omits "classIds", and a null list throws NullPointerException.
        if (!classList.isEmpty()) {
            JSONArray ja = new JSONArray();
            for (ClassItem classItem : classList) {
                ja.put(classItem.classId);
            }
            list.add(new KeyValuePair("classIds", ja.toString()));
        }
        list.add(new KeyValuePair("startTime", String.valueOf(startTime)));
        list.add(new KeyValuePair("questionNum", String.valueOf(startTime)));
        list.add(new KeyValuePair("rankStatus", rankStatus));
        list.add(new KeyValuePair("finishTime", String.valueOf(finishTime)));
        list.add(new KeyValuePair("hasPractice", hasPractice));
        return list;
    }

    /**
     * 用户隐私 服务条款
     */
    public static String getServiceProtocolUrl(){
        StringBuffer url = new StringBuffer();
        url.append(buildWebBaseUrl());
        url.append("protocol/service-protocol-teacher.html");
        return url.toString();
    }
    /**
     * 用户隐私 隐私协议
     */
    public static String getPrivacyProtocolUrl(){
        StringBuffer url = new StringBuffer();
        url.append(buildWebBaseUrl());
        url.append("protocol/privacy-protocol-teacher.html");
        return url.toString();
    }
    /**
     *用户同意隐私协议接口地址
     */
    public static String getAgreePrivacyUrl(String mobile){
        // No common params are added here; only the mobile number and a fixed source identify the
        // request.
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/user-new/agree-privacy-new");
        sb.append("?");
        sb.append("mobile=").append(mobile).append("&");
        sb.append("source=").append("androidRCTeacher");
        return  sb.toString();
    }

    /**
     *查询协议状态接口地址
     */
    public static String getCheckPrivacyUrl(String mobile){
        // Like the agree call, this sends only mobile and source, without common params.
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/user-new/check-privacy-state");
        sb.append("?");
        sb.append("mobile=").append(mobile).append("&");
        sb.append("source=").append("androidRCTeacher");
        return  sb.toString();
    }
    /**
     * 验证码快速登录
     * @return
     */
    public static String getQuickLoginUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/user-new/quick-login");
        return sb.toString();
    }
    /**
     * 验证码快速注册
     * @return
     */
    public static String getQuickRegisterUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/user-new/quick-register");
        return sb.toString();
    }
    /**
     * 构建快速登录参数
     *
     * @return
     */
    public static ArrayList<KeyValuePair> buildLoginParams(String mobile,String password) {
        ArrayList<KeyValuePair> pairs = buildCommonParams();
        // The mobile number is sent under the "secretMobile" name, not "mobile".
        pairs.add(new KeyValuePair("secretMobile", mobile));
        pairs.add(new KeyValuePair("password", password));
        return pairs;
    }

    /**
     * 课外拓展
     * @return
     */
    public static String getExtracurricularListUrl(String type,String classIds,String subject) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/holiday/show-extracurricular-list");
        sb.append("?").append(getCommonParams(true));
        sb.append("&type=").append(type);
        sb.append("&classIds=").append(classIds);
        sb.append("&subject=").append(subject);
        return  sb.toString();
    }

    public static String getExtracurricularQuestionListUrl(String type, String courseSectionId,String subject) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/holiday/show-extracurricular-question-list");
        sb.append("?").append(getCommonParams(true));
        sb.append("&type=").append(type);
        sb.append("&courseSectionId=").append(courseSectionId);
        sb.append("&subject=").append(subject);
        return  sb.toString();
    }

    public static String getAssignExtracurricularUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/holiday/assign-extracurricular");
        sb.append("?").append(getCommonParams(true));
        return  sb.toString();
    }

    /**
     * 题目回顾详情
     * @return
     */
    public static String getReviewQuestionListUrl(List<String> sectionQuestionIdList) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("homework/review-homework/review-question-list?");
        sb.append(getCommonParams(true));
        // A null list leaves sectionQuestionIds out of the URL. An empty list still sends it as
        // "[]".
        if (sectionQuestionIdList != null) {
            sb.append("sectionQuestionIds=");
            JSONArray ja = new JSONArray();
            for (int i = 0; i < sectionQuestionIdList.size(); i++) {
                ja.put(sectionQuestionIdList.get(i));
            }
            // The JSON array is appended unencoded, so its brackets and quotes reach the URL as
            // they are.
            sb.append(ja.toString());
        }
        return sb.toString();
    }

    /**
     * 课程列表
     * @return
     */
    public static String getBrowseQuestionListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("homework/daily-homework/browse-question-list?");
        sb.append(getCommonParams(true));
        return sb.toString();
    }

    /**
     * 教师制作课外拓展分享给家长的h5链接
     * @return
     */
    public static String getTeacherShareParentUrl(String groupId,String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/holiday/teacher-share-parent?");
        sb.append(getCommonParams(true));
        sb.append("groupId="+groupId);
        sb.append("&classId="+classId);
        return  sb.toString();
    }

    /**
     * 问题详情
     * @param noticeId
     * @return
     */
    public static String getQuestionDetailUrl(String noticeId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/question/detail");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        return sb.toString();
    }

    /**
     * 文本回答列表
     * @param noticeId
     * @param questionId
     * @return
     */
    public static String getTextAnswerUrl(String noticeId,String questionId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/question/text-answer");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        sb.append("&questionId=").append(questionId);
        return sb.toString();
    }

    /**
     * 选择题回答列表
     * @param noticeId
     * @param itemId
     * @return
     */
    public static String getChoiceAnswerUrl(String noticeId,String itemId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/question/choice-answer");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        sb.append("&itemId=").append(itemId);
        return sb.toString();
    }

    /**
     * 获取环信的登陆状态h5接口地址
     * @return
     */
    public static String getRestStatusUrl(String easemobUsername){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        // Common query string from the base class; the username follows with "&".
        sb.append("/xuser/info/rest-status").append(getCommonQueryString());
        sb.append("&easemobUsername=" + easemobUsername);
        return sb.toString();
    }

    /**
     * 构建群组id参数
     *
     * @return
     */
    public static ArrayList<KeyValuePair> buildGroupIdsParams(String groupIds) {
        // The group ids are passed as one string exactly as given by the caller.
        ArrayList<KeyValuePair> pairs = buildCommonParams();
        pairs.add(new KeyValuePair("groupIds", groupIds));
        return pairs;
    }

    /**
     * The group-info endpoint takes no query; group ids are posted via buildGroupIdsParams.
     */
    public static String getGroupInfoUrl(){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/im-group/group-info");
        return sb.toString();
    }


    /**
     * 构建群里发消息参数
     *
     * @return
     */
    public static ArrayList<KeyValuePair> buildGroupMessageParams( String toParentUserId, IMMessage msg) {
        ArrayList<KeyValuePair> pairs = buildCommonParams();
        //群id
        pairs.add(new KeyValuePair("groupId", toParentUserId));
        pairs.add(new KeyValuePair("toParentUserId", toParentUserId));
        //消息id
        pairs.add(new KeyValuePair("messageId",msg.getMessageId()));
        // These defaults are what the server receives for any field the switch below does not set.
        String message = "";
        String type = "";
        String commonId = "0";

        // Text, voice and image messages send their content in "message" with type "0", "1" or
        // "2". Homework and family-school notices send an empty message and take type and commonId
        // from the message itself. Web messages send type "9" with an empty message. Any other
        // message type falls through with an empty message, an empty type and commonId "0".
        switch (msg.getMessageType()) {
            case "message_type_txt":
                message = ((IMTxtMessage) msg).getText();
                type = "0";
                break;
            case "message_type_voice":
                message = ((IMVoiceMessage) msg).getVoiceUrl();
                type = "1";
                break;
            case "message_type_image":
                message = ((IMImageMessage) msg).getImageUrl();
                type = "2";
                break;
            case "message_type_homework":
                // The cast relies on the message type string matching its class; a mismatched pair
                // throws ClassCastException here.
                type = ((IMHomeworkMessage)msg).getType();
                commonId = ((IMHomeworkMessage)msg).getCommonId();
                break;
            case "message_type_familySchool":
                type = ((IMNoticeMessage)msg).getType();
                commonId = ((IMNoticeMessage)msg).getCommonId();
                break;
            case "message_type_web":
                type = String.valueOf(9);
                break;

        }

        pairs.add(new KeyValuePair("message", message));
        pairs.add(new KeyValuePair("type", type));
        pairs.add(new KeyValuePair("commonId",commonId));
        return pairs;
    }

    public static String getSendMessageUrl(boolean isGroup){
        StringBuilder sb = new StringBuilder();
        sb.append(getFileServerBaseUrl());
        // The flag picks between the group endpoint and the one-to-one endpoint; both take the
        // params built by buildGroupMessageParams.
        sb.append("teacher/im-group/").append(isGroup?"send-message":"send-private-message");
        return sb.toString();
    }
    /**
     * 构建禁止某个群组发言
     *
     * @return
     */
    public static ArrayList<KeyValuePair> buildForbidTalkParams(String groupId, boolean forbidTalk) {
        ArrayList<KeyValuePair> pairs = buildCommonParams();
        pairs.add(new KeyValuePair("groupId", groupId));
        // The server receives "1" to forbid talking and "0" to allow it.
        pairs.add(new KeyValuePair("status", forbidTalk ? "1" : "0"));
        return pairs;
    }
    public static String getForbidTalkUrl(){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/im-group/forbid-talk");
        return sb.toString();
    }

    /**
     * 构建群组消息id参数
     *
     * @return
     */
    public static ArrayList<KeyValuePair> buildMessageIdsParams(String groupId,String messageIds){
        ArrayList<KeyValuePair> pairs = buildCommonParams();
        pairs.add(new KeyValuePair("groupId",groupId));
        // The message ids are passed as one string exactly as given by the caller.
        pairs.add(new KeyValuePair("messageIds",messageIds));
        return pairs;
    }

    public static String getUnreadCountUrl(){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/im-group/get-message-unread-count");
        return sb.toString();
    }

    public static String getMessagePersonListUrl(String groupId,String messageId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("/teacher/im-group/get-message-person-list").append(getCommonQueryString());
        sb.append("&groupId="+groupId);
        sb.append("&messageId="+messageId);
        return sb.toString();
    }

    public static ArrayList<KeyValuePair> buildRemindParams(String groupId, String messageId, int remindType){
        ArrayList<KeyValuePair> list = buildCommonParams();
        list.add(new KeyValuePair("groupId",groupId));
        list.add(new KeyValuePair("messageId",messageId));
        // The remind type is sent as its decimal string.
        list.add(new KeyValuePair("remindType",remindType+""));
        return list;
    }

    public static String getRemindUserUrl(){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/im-group/remind-user");
        return sb.toString();
    }

    public static String getGroupInitUrl(){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/im-group/init").append(getCommonQueryString());
        return sb.toString();
    }

    public static String getHomeworkMessageInfoUrl(){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/im-group/get-homework-message-info").append(getCommonQueryString());
        return sb.toString();
    }

    /**
     * minId marks the paging point; the caller supplies it as a string.
     */
    public static String getClockInListUrl(String minId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/im-group/clock-in-list").append(getCommonQueryString());
        sb.append("&minId="+minId);
        return sb.toString();
    }

    public static String getClassStatisticsUrl(String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/ai-class/class-statistics-info");
        sb.append("?").append(getCommonParams(true));
        sb.append("homeworkId=").append(homeworkId);
        return sb.toString();
    }

    /**
     * Endpoint only; no common params are attached to this URL.
     */
    public static String getMockNodeListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/ai-class/get-mock-node-list");
        return sb.toString();
    }

    public static String getAIHelpHtmlUrl2(boolean goBack) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildWebBaseUrl() + "teacher_platform/pages/ai.html?");

        // The flag goes to the page as 1 or 0, not as true or false.
        sb.append("goBack=" + (goBack ? 1 : 0)).append("&");

        // A page opened with goBack reports intro source 3; otherwise it reports 2.
        int introSource = goBack ? 3 : 2;
        sb.append("introSource=" + introSource).append("&");
        sb.append(OnlineServices.getCommonParams(false));
        Log.e("Marlow","OnlineServices getAIHelpHtmlUrl() :  _  "+OnlineServices.getCommonParams(true));
        return sb.toString();
    }

    public static String getClassConditionUrl(String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/ai-class/class-condition-info");
        sb.append("?").append(getCommonParams(true));
        sb.append("&homeworkId=").append(homeworkId);
        return sb.toString();
    }

    public static String getStudentStatisticsUrl(String studentId, String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/ai-class/student-statistics-info");
        sb.append("?").append(getCommonParams(true));
        sb.append("&studentId=").append(studentId);
        sb.append("&homeworkId=").append(homeworkId);
        return sb.toString();
    }

    public static String getMatchResultExportUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        sb.append("teacher/match-new/new-match-result-export");
        sb.append("?").append(getCommonParams(true));
        return sb.toString();
    }
}

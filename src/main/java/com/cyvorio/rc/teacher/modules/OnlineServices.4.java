package com.cyvorio.rc.teacher.modules;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OnlineServices extends CommonOnlineServices {

    public static boolean enabled = true;
    private static int retryCount = 3;

    private static String apiHost = "";

    /**
     * 活动列表
     */
    public static String getActivityListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/activity/get-activity-list?").append(getCommonParams(true));
        return sb.toString();
    }

    /***
     * 活动详情
     */
    public static String getActivityDetailUrl(String activityId, int type) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/activity/get-activity-detail?").append(getCommonParams(true))
                .append("&activityId=").append(activityId)
                .append("&type=").append(type);
        return sb.toString();
    }

    /**
     * 获取参与列表
     */
    public static String getJoinListUrl(String activityId, int page) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/activity/get-join-list?").append(getCommonParams(true))
                .append("&activityId=").append(activityId)
                .append("&page=").append(page);
        return sb.toString();
    }

    /**
     * 获取礼包奖励
     */
    public static String getPkgRewardUrl() {
        return getBaseUrl() + "teacher/activity/get-pkg-reward";
    }

    /**
     * The POST form starts from buildCommonParams, and the request-specific fields are added after
     * it.
     */
    public static ArrayList<KeyValuePair> buildPkgRewardParams(int pkgId) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("pkgId", "" + pkgId));
        return postData;
    }

    public static String getPrizeRecordUrl() {
        return getBaseUrl() + "teacher/activity/get-prize-record";
    }

    public static ArrayList<KeyValuePair> buildPrizeRecordParams(int activityPrizeId) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("activityPrizeId", "" + activityPrizeId));
        return postData;
    }

    public static String getExpAllUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("teacher/activity/get-exp-all?")
                .append(getCommonParams(false));
        return sb.toString();
    }

    public static String getExpListUrl(int page, int pageSize) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("teacher/activity/get-exp-list?")
                .append(getCommonParams(true))
                .append("&page=")
                .append(page)
                .append("&pageSize=")
                .append(pageSize);
        return sb.toString();
    }

    public static String getShareXueqingReportLogUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("teacher/activity/share-xueqing-report-log?")
                .append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 获取备注名列表
     */
    public static String getRemarkNameListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("teacher/user-new/remark-name-list?")
                .append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 编辑备注名字
     */
    public static String getEditRemarkNameUrl() {
        return getBaseUrl() + "teacher/user-new/edit-remark-name";
    }

    /**
     * studentId and remarkName are added even when null or empty; nothing is filtered.
     */
    public static ArrayList<KeyValuePair> buildEditRemarkNameParams(String
                                                                            studentId, String remarkName) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("studentId", studentId));
        postData.add(new KeyValuePair("remarkName", remarkName));
        return postData;
    }

    /**
     * 备注名字
     */
    public static String getRemarkNameUrl() {
        return getBaseUrl() + "teacher/user-new/remark-name";
    }

    /**
     * This builder keys the remark by userId, while buildEditRemarkNameParams keys it by
     * studentId.
     */
    public static ArrayList<KeyValuePair> buildRemarkNameParams(String userId, String remarkName) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("userId", userId));
        postData.add(new KeyValuePair("remarkName", remarkName));
        return postData;
    }

    /**
     * 题目反馈
     */
    public static String getQuestionFeedbackUrl() {
        return getBaseUrl() + "teacher/tiku-new/question-feedback";
    }

    public static ArrayList<KeyValuePair> buildQuestionFeedbackParams(String questionId, String type,
                                                                      String detail, String
                                                                              courseSectionId, String homeworkId) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("questionId", questionId));
        postData.add(new KeyValuePair("type", type));
        postData.add(new KeyValuePair("detail", detail));
        // courseSectionId and homeworkId are optional. Null or empty values are left out of the
        // form rather than sent as empty fields.
        if (!TextUtils.isEmpty(courseSectionId)) {
            postData.add(new KeyValuePair("courseSectionId", courseSectionId));
        }

        if (!TextUtils.isEmpty(homeworkId)) {
            postData.add(new KeyValuePair("homeworkId", homeworkId));
        }
        return postData;
    }

    public static String getHomeworkTrunkUrl(String id) {
        StringBuffer sb = new StringBuffer();
        // The token is appended exactly as Utils.getToken returns it, unlike appendCommonParams,
        // which URL-encodes it first.
        sb.append(getAssetBaseUrl(true, true)).
                append("HomeworkTrunk.html?questionId=")
                .append(id)
                .append("&token=")
                .append(Utils.getToken());
        return sb.toString();
    }

    /**
     * 试卷接口
     */
    public static String getPaperListUrl(String subject) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("teacher/exam/get-paper-list?")
                .append(getCommonParams(true))
                .append("subject=").append(subject);
        return sb.toString();
    }

    public static String getPaperDetailUrl(String paperId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("teacher/exam/get-paper-detail?")
                .append(getCommonParams(true))
                .append("paperId=")
                .append(paperId);
        return sb.toString();
    }

    public static String getCreateExamUrl() {
        return getBaseUrl() + "teacher/exam/create-exam";
    }

    /**
     * paperId is always sent; only classIds is conditional.
     */
    public static ArrayList<KeyValuePair> buildExamPaperParams(String paperId, List<String> cids) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("paperId", paperId));
        // classIds is sent as a JSON array string, for example ["c1","c2"]. It is left out
        // entirely when the list is null or empty, rather than sent as "[]".
        if (cids != null && !cids.isEmpty()) {
            JSONArray array = new JSONArray();
            for (String cid : cids) {
                array.put(cid);
            }
            postData.add(new KeyValuePair("classIds", array.toString()));
        }
        return postData;
    }

    public static String getExamDetailUrl(String examId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/exam/get-exam-detail?").append(getCommonParams(true))
                .append("examId=").append(examId);
        return sb.toString();
    }

    public static String getExamStatsUrl(String examId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/exam/get-exam-stats?").append(getCommonParams(true))
                .append("examId=").append(examId);
        return sb.toString();
    }

    /**
     * 老师端帮助中心首页
     */
    public static String getHelpIndexUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/app/help-index?").append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 获取班级数量
     */
    public static String getClassCountUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/get-class-count?").append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 搜索老师
     */
    public static String getSearchTeacherUrl(String query) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/user-new/search-teacher?").append(getCommonParams(true))
                .append("query=").append(query);
        return sb.toString();
    }

    /**
     * 移交班级
     */
    public static String getTransferClassUrl() {
        return getBaseUrl() + "teacher/class/transfer-class";
    }

    /**
     * 邀请老师joinClass
     */
    public static String getInviteClassUrl() {
        return getBaseUrl() + "teacher/class/invite-class";
    }

    /**
     * The same form is used for both the transfer-class and invite-class endpoints.
     */
    public static ArrayList<KeyValuePair> buildClassTeacherParams(String classId, String teacherId,
                                                                  String subject) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("classId", classId));
        postData.add(new KeyValuePair("teacherId", teacherId));
        postData.add(new KeyValuePair("subject", subject));
        return postData;
    }

    /**
     * 按年级获取班级列表
     */

    public static String getClassListByGradeUrl(String data) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("teacher/class/get-list-by-grade-class?")
                .append(getCommonParams(true))
                .append("data=").append(data);

        return sb.toString();
    }

    /**
     * 加入班级
     */
    public static String getJoinClassUrl() {
        return getBaseUrl() + "teacher/class/join-class";
    }

    public static ArrayList<KeyValuePair> buildClassIdParams2(String classId) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("classId", classId));
        return postData;
    }


    /**
     * 搜索班级
     */
    public static String getSearchClassUrl(String clssCode) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/search?").append(getCommonParams(true))
                .append("classCode=" + clssCode);
        return sb.toString();
    }

    /**
     * 学校班级列表
     */
    public static String getSchoolClassUrl(int grade) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/get-school-class?").append(getCommonParams(true))
                .append("grade=" + grade);
        return sb.toString();
    }

    /**
     * 获取消息列表
     */
    public static String getMsgListUrl(String id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/msg/list?").append(getCommonParams(true)).append
                ("minApplyId=").append(id);
        return sb.toString();
    }

    /**
     * 获取班级老师
     */
    public static String getClassTeacherUrl(String id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/class-teacher?").append(getCommonParams(true)).append
                ("classId=").append(id);
        return sb.toString();
    }

    /**
     * 审核加入班级
     */
    public static String getCheckedJoinClassUrl() {
        return getBaseUrl() + "teacher/class/checked-join-class";
    }

    /**
     * applyId and status are passed through as given. The allowed status values are decided by the
     * server.
     */
    public static ArrayList<KeyValuePair> buildApplyStatusParams(String applyId, String status) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("applyId", applyId));
        postData.add(new KeyValuePair("status", status));
        return postData;
    }

    /**
     * 审核老师加入班级
     */
    public static String getCheckedTeacherJoinClassUrl() {
        return getBaseUrl() + "teacher/class/checked-teacher-join-class";
    }

    public static ArrayList<KeyValuePair> buildTeacherApplyStatusParams(String applyId, String status) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("applyId", applyId));
        postData.add(new KeyValuePair("status", status));
        return postData;
    }

    /**
     * 提醒老师
     */
    public static String getRemindTeacherUrl() {
        return getBaseUrl() + "teacher/class/remind-teacher";
    }

    public static ArrayList<KeyValuePair> buildApplyIdParams(String applyId) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("applyId", applyId));
        return postData;
    }

    /**
     * 老师注册
     */
    public static String getRegisterCompleteUrl() {
        return getBaseUrl() + "teacher/user-new/register-complete";
    }

    /**
     * All five fields are always sent, including empty ones.
     */
    public static ArrayList<KeyValuePair> buildRegisterParams(String subject,
                                                              String userName, String schoolId,
                                                              String bdCode, String wechatId) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("subject", subject));
        postData.add(new KeyValuePair("userName", userName));
        postData.add(new KeyValuePair("schoolId", schoolId));
        postData.add(new KeyValuePair("bdCode", bdCode));
        postData.add(new KeyValuePair("wechatId", wechatId));
        return postData;
    }

    /**
     * 获取作业题目
     */
    public static String getHomeworkQuestionUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/tiku-new/homework-question");
        return sb.toString();
    }

    /**
     * 自然拼读-预览题目
     */
    public static String getPhonicsPreviewQuestionsUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/english-phonics-homework/preview-questions");
        return sb.toString();
    }

    /**
     * 单词英雄-预览题目
     */
    public static String getWordHeroPreviewQuestionsUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/english-word-hero-homework/preview-questions");
        return sb.toString();
    }

    /**
     * 听写-预览题目
     */
    public static String getDictationPreviewQuestionsUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/english-dictation-homework/preview-questions");
        return sb.toString();
    }

    /**
     * 获取推荐的作业列表
     */
    public static String getRecommendHomeworkListUrl(String classId, String id) {
        // The textbook id goes out as "jiaocaiId" here, but as "jiaoCaiId" in the all-recommend
        // request below.
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/tiku-new/recommend-homework-list?")
                .append(getCommonParams(true))
                .append("classId=").append(classId)
                .append("&jiaocaiId=").append(id);
        return sb.toString();
    }

    /**
     * 获取全部推荐的作业列表
     */
    public static String getAllRecommendHomeworkListUrl(String classId, String id, String sectionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/recommend/all-recommend-homework-list?")
                .append(getCommonParams(true))
                .append("classId=").append(classId)
                .append("&jiaoCaiId=").append(id)
                .append("&sectionId=").append(sectionId);

        return sb.toString();
    }

    /**
     * 获取推荐的作业详情
     */
    public static String getRecommendHomeworkDetailUrl(RecommendHomeworkItem item) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/tiku-new/recommend-homework-detail?")
                .append(getCommonParams(true))
                .append("courseSection2=").append(item.courseSection2)
                .append("&courseSection3=").append(item.courseSection3)
                .append("&categoryNumber=").append(item.categoryNumber)
                .append("&difficulty=").append(item.difficulty)
                .append("&questionCount=").append(item.questionCount)
                .append("&cityId=").append(item.cityId)   //城市ID
                .append("&packageType=").append(item.packageType)  //题包类型
                .append("&packageId=").append(item.packageId)  //题包ID
                .append("&classId=").append(item.classId);  //班级ID
        return sb.toString();
    }

    /**
     * 获取推荐的作业详情（按tab类型）
     */
    public static String getRecommendPackageDetailUrl(RecommendHomeworkItem item, int tabType) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/recommend/recommend-homework-detail?")
                .append(getCommonParams(true))
                .append("courseSection2=").append(item.courseSection2)
                .append("&courseSection3=").append(item.courseSection3)
                .append("&style=").append(item.style)
                .append("&difficulty=").append(item.difficulty)
                .append("&questionCount=").append(item.questionCount)
                .append("&packageId=").append(item.packageId)  //题包ID
                .append("&classId=").append(item.classId)  //班级ID
                .append("&tabType=").append(tabType);  //tab类型
        return sb.toString();
    }

    /**
     * sectionOther and subject are added unchanged after the common fields.
     */
    public static ArrayList<KeyValuePair> buildSectionParams(String subject,
                                                             String sectionOther) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("sectionOther", sectionOther));
        postData.add(new KeyValuePair("subject", subject));
        return postData;
    }

    public static ArrayList<KeyValuePair> buildCourseSectionParams(String subject,
                                                                   String courseSectionId) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("courseSectionId", courseSectionId));
        postData.add(new KeyValuePair("subject", subject));
        return postData;
    }

    public static ArrayList<KeyValuePair> buildQuestionsInfoParams(String subject,
                                                                   String questionsInfo) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("questionsInfo", questionsInfo));
        postData.add(new KeyValuePair("subject", subject));
        return postData;
    }

    /**
     * 替换题目
     */
    public static String getReplaceQuestionUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/tiku-new/replace-question");
        return sb.toString();
    }

    /**
     * 获取向上筛选词包
     */
    public static String getUpLevelQuestionsUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/preview-homework/up-level-questions");
        return sb.toString();
    }

    /**
     * 获取向下筛选词包
     */
    public static String getDownLevelQuestionsUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/preview-homework/down-level-questions");
        return sb.toString();
    }

    /**
     * 获取同等级词包
     */
    public static String getReplaceSameLevelQuestionsUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/preview-homework/replace-same-level-questions");
        return sb.toString();
    }

    public static ArrayList<KeyValuePair> buildSameLevelParams(String subject, String dataOther) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        // act is always the fixed value "Same" for this request.
        postData.add(new KeyValuePair("act", "Same"));
        postData.add(new KeyValuePair("dataOther", dataOther));
        postData.add(new KeyValuePair("subject", subject));
        return postData;
    }

    /**
     * replaceData is sent as a single opaque string.
     */
    public static ArrayList<KeyValuePair> buildReplaceDataParams(String replaceData) {
        ArrayList<KeyValuePair> postData = buildCommonParams();
        postData.add(new KeyValuePair("replaceData", replaceData));
        return postData;
    }

    public static String getHomeworkQuestionResultUrl(String homeId, String questionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-question-result?").append(getCommonParams(true))
                .append("homeworkId=").append(homeId)
                .append("&questionId=").append(questionId);
        return sb.toString();
    }

    public static String getExamAnswerCommitDistributeUrl(String examid, String questionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/exam/exam-answer-commit-distribute?").append(getCommonParams(true))
                .append("examId=").append(examid)
                .append("&questionId=").append(questionId);
        return sb.toString();
    }

    /**
     * 添加题目接口
     */
    public static String getAddQuestionUrl(String subject, String ids) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/tiku-new/add-question?")
                .append(getCommonParams(true))
                .append("data=").append(ids)
                .append("&subject=").append(subject);

        return sb.toString();
    }

    /**
     * 添加题包接口
     */
    public static String getAddPackageQuestionUrl(String subject, String ids, String packageId, String questionIds) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/tiku-new/add-package-question?")
                .append(getCommonParams(true))
                .append("courseSectionId=").append(ids).append("&packageId=").append(packageId)
                .append("&questionIds=").append(questionIds)
                .append("&subject=").append(subject);

        return sb.toString();
    }

    /**
     * 获取作业明细列表数据
     */
    public static String getHomeworkDetailUrl(String homeId, String homeworkCategory, String subject) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-detail?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(homeId)
                .append("&category=").append(homeworkCategory)
                .append("&subject=").append(subject);
        return sb.toString();
    }

    /**
     * 作业预览
     */
    public static String getHomeworkPreviewUrl(String homeworkId, int homeworkType, String subject,
                                               String category) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-preview?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(homeworkId)
                .append("&category=").append(category)
                .append("&type=").append(homeworkType == 1 ? "exam" : "homework")
                .append("&subject=").append(subject);
        return sb.toString();
    }

    /**
     * 自然拼读-获取未布置作业列表
     */
    public static String getPhonicsUnpublishedPreviewUrl(String packageIds, int homeworkType, String subject,
                                               String category) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl()).append("teacher/english-phonics-homework/preview-unpublished-questions?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(packageIds)
                .append("&category=").append(category)
                .append("&type=").append(homeworkType == 1 ? "exam" : "homework")
                .append("&subject=").append(subject);
        return sb.toString();
    }

    /**
     * 测评-获取未布置作业列表
     */
    public static String getCheckUnpublishedHomeworkUrl(String packageIds, int homeworkType, String subject,
                                               String category) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl()).append("teacher/english-check-homework/preview-unpublished-homework?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(packageIds)
                .append("&category=").append(category)
                .append("&type=").append(homeworkType == 1 ? "exam" : "homework")
                .append("&subject=").append(subject);
        return sb.toString();
    }

    /**
     * The query starts directly with homeworkId, and the common parameters are appended after its
     * value.
     */
    public static String getOcrHomeworkPreviewUrl(String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("teacher/homework-new/ocr-homework-preview?")
                .append("homeworkId=")
                .append(homeworkId)
                .append(getCommonParams(false));
        return sb.toString();
    }

    // 为目标URL补充token及来源、版本、网络等公共参数
    public static String appendCommonParams(String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return "";
        }
        // A URL without a query gets a bare "?" so the split below always finds one. Example:
        // "a/b" becomes "a/b?", giving leftUrl "a/b?" and empty rightParams.
        if (!targetUrl.contains("?")) {
            targetUrl += "?";
        }

        LogUtil.log("zhangsan", " url:" + targetUrl);

        // index points just past the first "?". leftUrl keeps everything up to and including it,
        // and rightParams is the caller's original query. Example: "a/b?x=1&y=2" gives leftUrl
        // "a/b?" and rightParams "x=1&y=2".
        int index = targetUrl.indexOf("?") + 1;
        String leftUrl = targetUrl.substring(0, index);
        String rightParams = "";
        // The "?" is always present at this point, so index is at most the length and the
        // substring cannot throw. A URL ending in "?" yields an empty rightParams.
        if (index <= targetUrl.length()) {
            rightParams = targetUrl.substring(index, targetUrl.length());
        }

        LogUtil.log("zhangsan", " leftUrl:" + leftUrl);

        StringBuilder sbTotal = new StringBuilder();
        sbTotal.append(leftUrl);
        String token = Utils.getToken();

        LogUtil.log("zhangsan", " token:" + leftUrl);
        // The token is percent-encoded so characters like "+" or "=" survive as one query value.
        // If UTF-8 were unsupported, the raw token would be used unchanged.
        try {
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This is a plain substring test on the caller's query. Any existing parameter whose name
        // or value contains "token" stops a second token from being added.
        if (!rightParams.contains("token")) {
            sbTotal.append("token=").append(token);
        }
        // The common parameters are placed before the caller's own parameters. The caller's values
        // come last, so they appear after these fixed ones in the final URL.
        sbTotal.append("&source=").append("androidRCTeacher");
        sbTotal.append("&sourcetype=").append("teacher");
        sbTotal.append("&version=").append(String.valueOf(VersionUtils.getVersionCode(App.getAppContext())));
        // The network value is "2" on Wi-Fi and "1" otherwise.
        sbTotal.append("&network=").append(NetworkHelpers.isWifi(App.getAppContext()) ? "2" : "1");

        // As with token, any occurrence of "from" in the caller's query keeps its value, and the
        // default "new-task" is not added.
        if (!rightParams.contains("from")) {
            sbTotal.append("&from=").append("new-task");
        }
        // The caller's original query is re-attached last with a separating "&". Example:
        // "a/b?x=1" ends as
        // "a/b?token=T&source=androidRCTeacher&sourcetype=teacher&version=V&network=N&from=new-task&x=1".
        if (!TextUtils.isEmpty(rightParams)) {
            sbTotal.append("&").append(rightParams);
        }
        return sbTotal.toString();//拼装带来的最终URL
    }


    /**
     * The Style argument is sent under the key "type".
     */
    public static String getPackageListUrl(String jiaocaiId, String classId, String sectionId, int Style) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/package-list?").append(getCommonParams(true))
                .append("classId=").append(classId).append("&jiaocaiId=").append(jiaocaiId)
                .append("&sectionId=").append(sectionId).append("&type=").append(Style);

        return sb.toString();
    }

    public static String getReviewQuestionUrl(List<String> joinId) {

        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/tiku-new/review-question?");
        sb.append(getCommonParams(true));
        // A null list leaves out sectionQuestionIds, but an empty list still sends "[]". The ids
        // are sent as a JSON array string.
        if (joinId != null) {
            sb.append("sectionQuestionIds=");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < joinId.size(); i++) {
                jsonArray.put(joinId.get(i));
            }
            sb.append(jsonArray.toString());
        }
        return sb.toString();
    }

    //假期作业预览
    public static String getHolidayHomeworkPreviewUrl(String ksQuestionList, String jcQuestionList, String fbQuestionList, String spQuestionList) {

        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/holiday-homework-preview?")
                .append(getCommonParams(true))
                .append("ksQuestionList=" + ksQuestionList)
                .append("&jcQuestionList=" + jcQuestionList)
                .append("&fbQuestionList=" + fbQuestionList)
                .append("&spQuestionList=" + spQuestionList);
        return sb.toString();
    }

    //假期作业预览（包）
    public static String getSuholidayPackagePreviewUrl(String packageList) {
        // The package list and the question list share one endpoint and differ only by the
        // packageId versus questionId key.
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/suholiday-homework-preview?").append(getCommonParams(true))
                .append("&packageId=" + packageList);
        return sb.toString();
    }

    //假期作业预览（题目）
    public static String getSuholidayQuestionPreviewUrl(String questionList) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/suholiday-homework-preview?").append(getCommonParams(true))
                .append("&questionId=" + questionList);
        return sb.toString();
    }

    /**
     * paperType is sent under the key "type".
     */
    public static String getReviewSectionListUrl(long classId, int jiaocaiId, int paperType) {

        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/review-section-list?").append(getCommonParams(true))
                .append("classId=").append(classId)
                .append("&jiaocaiId=").append(jiaocaiId)
                .append("&type=").append(paperType);
        return sb.toString();
    }

    //题型
    public static String getReviewTypeListUrl(String subject) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/review-type-list?").append(getCommonParams(false));
        // The subject argument is sent under the key "type". It is only added when it is
        // non-empty.
        if (!TextUtils.isEmpty(subject)) {
            sb.append("&").append("type=").append(subject);
        }
        return sb.toString();
    }

    public static String getChoiceQuestionUrl(String strId, String questionId, int isExame) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("html5/homework/choice-question?")
                .append(getCommonParams(true))
                .append(isExame == 1 ? "examId=" : "homeworkId=").append(strId)
                .append("&questionId=").append(questionId)
                .append("&type=").append(isExame == 1 ? "exam" : "homework");
        return sb.toString();
    }

    public static String getFillinQuestionUrl(String strId, String questionId, int isExame) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("html5/homework/fillin-question?")
                .append(getCommonParams(true))
                .append(isExame == 1 ? "examId=" : "homeworkId=").append(strId)
                .append("&questionId=").append(questionId)
                .append("&type=").append(isExame == 1 ? "exam" : "homework");

        return sb.toString();
    }

    public static String getFillinDetailUrl(String strId, String queid, int isExame) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("html5/homework/fillin-detail?")
                .append(getCommonParams(true))
                .append(isExame == 1 ? "examId=" : "homeworkId=").append(strId)
                .append("&questionId=").append(queid)
                .append("&type=").append(isExame == 1 ? "exam" : "homework");

        return sb.toString();
    }

    public static String getChoiceDetailUrl(String strId, String questionId, int isExame) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("html5/homework/choice-detail?")
                .append(getCommonParams(true))
                .append(isExame == 1 ? "examId=" : "homeworkId=").append(strId)
                .append("&questionId=").append(questionId)
                .append("&type=").append(isExame == 1 ? "exam" : "homework");
        return sb.toString();
    }

    public static String getHomeworkDetailHtmlUrl(String strId, int isExame, String subject) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("html5/homework/homework-detail?")
                .append(getCommonParams(true))
                .append(isExame == 1 ? "examId=" : "homeworkId=").append(strId)
                .append("&type=").append(isExame == 1 ? "exam" : "homework")
                .append("&subject=").append(subject);

        return sb.toString();
    }

    public static String getHomeworkResultByQuestionUrl(String homeworkid) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-result-by-question?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(homeworkid);
        return sb.toString();
    }

    //比赛报告

    public static String getMatchHomeworkResultByQuestionUrl(String homeworkid) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/match-new/homework-result-by-question?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(homeworkid);
        return sb.toString();
    }

    //理化试卷报告
    public static String getScienceHomeworkResultByQuestionUrl(String homeworkid) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("teacher/homework-new/homework-result-by-question-science?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(homeworkid);
        return sb.toString();
    }

    public static String getReadingResultByQuestionUrl(String homeworkid) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/reading-result-by-question?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(homeworkid);
        return sb.toString();
    }

    public static String getReadingHomeworkResultByQuestionUrl(String homeworkid) {

        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/reading-homework/reading-result-by-question?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(homeworkid);
        return sb.toString();
    }

    public static String getExamResultByQuestionsUrl(String examId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/exam/exam-result-by-questions?")
                .append(getCommonParams(true))
                .append("examId=").append(examId);
        return sb.toString();
    }

    public static String getChineseEnglishResultByQuestionUrl(String homeworkid) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-question-result-by-question-on-chinese-english?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(homeworkid);
        return sb.toString();
    }


    /**
     * questionId is sent under the plural key questionIds, so a caller may pass a joined list.
     */
    public static String getWeakQuestionListUrl(String strId, String questionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-weak-questionlist?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(strId)
                .append("&questionIds=").append(questionId);

        return sb.toString();
    }

    public static String getHomeworkResultUrl(String strId, String studentId, int isExame) {
        StringBuffer sb = new StringBuffer();
        // The student report page follows the same exam/homework switch on isExame == 1 for both
        // the id key and the type value.
        sb.append(getBaseUrl()).append("html5/homework/homework-result?")
                .append(getCommonParams(true))
                .append(isExame == 1 ? "examId=" : "homeworkId=").append(strId)
                .append("&studentId=").append(studentId)
                .append("&type=").append(isExame == 1 ? "exam" : "homework");
        return sb.toString();
    }

    public static String getExamResultByStudentUrl(String examId, String studentId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/exam/exam-result-by-student?")
                .append(getCommonParams(true))
                .append("examId=").append(examId)
                .append("&studentId=").append(studentId);
        return sb.toString();
    }

    public static String getHomeworkQuestionResultByStudentUrl(String strId, String studentId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-question-result-by-student?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(strId)
                .append("&studentId=").append(studentId);

        return sb.toString();
    }

    //理化试卷学生报告
    public static String getScienceHomeworkQuestionResultByStudentUrl(String strId, String studentId) {

        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-question-result-by-student-science?")
                .append(getCommonParams(true))
                .append("homeworkId=").append(strId)
                .append("&studentId=").append(studentId);

        return sb.toString();
    }


}

package com.cyvorio.rc.teacher.modules;

import android.os.Build;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.DeviceHelper;
import com.cyvorio.rc.teacher.modules.utils.FriendAppAnalyzeHelper;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 网络请求地址统一管理类
 */

public class OnlineServices extends CommonOnlineServices {

    /**
     * Public, mutable and static, so any caller can change it for the whole process. No method
     * shown here reads it.
     */
    public static boolean enabled = true;
    private static int retryCount = 3;

    private static String apiHost = "";
    private static String accessToken = "";
    private static int lastErrorCode;

    /**
     * Builds the POST form for assigning homework with an extra feature payload. The form starts
     * from buildCommonParams, and the homework keys are appended after it. Unlike
     * buildHomeworkParams, this version always sends questionIds and also sends featureParams.
     */
    public static ArrayList<KeyValuePair> buildHomeworkParamsWithFeature(String subject, List<String> classIds,
                                                                         List<String> questionIds, String homeworkName,
                                                                         long pubTime, long endTime, int coinCount, String rankStatus,
                                                                         boolean isPublic, String notice, String groupIds, String extra, String questionType) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("pubTime", "" + pubTime));
        params.add(new KeyValuePair("endTime", "" + endTime));
        // coinCount is sent only for public homework. For non-public homework the key is left out
        // entirely rather than sent as 0.
        if (isPublic) {
            params.add(new KeyValuePair("coinCount", "" + coinCount));
        }
        // If the question list is null or empty, questionIds is still sent, as an empty string, so
        // the key is always present. For example, ["q1","q2"] is sent as the JSON text
        // ["q1","q2"].
        if (questionIds != null && !questionIds.isEmpty()) {
            JSONArray questionsArr = new JSONArray();
            for (String questionId : questionIds) {
                questionsArr.put(questionId);
            }
            params.add(new KeyValuePair("questionIds", questionsArr.toString()));
        } else {
            params.add(new KeyValuePair("questionIds", ""));
        }
        // A null class list leaves classIds out. An empty list is not treated as null and is sent
        // as the JSON text [].
        if (classIds != null) {
            JSONArray classArr = new JSONArray();
            for (int i = 0; i < classIds.size(); i++) {
                classArr.put(classIds.get(i));
            }
            params.add(new KeyValuePair("classIds", classArr.toString()));
        }
        // classGroupIds is passed through as a ready-made string, not a list. It is sent only when
        // it is neither null nor empty.
        if (!TextUtils.isEmpty(groupIds)) {
            params.add(new KeyValuePair("classGroupIds", groupIds));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        params.add(new KeyValuePair("homeworkName", homeworkName));
        params.add(new KeyValuePair("subject", subject));
        // extra is sent unchanged under featureParams, including when it is null.
        params.add(new KeyValuePair("featureParams", extra));

        params.add(new KeyValuePair("questionType", questionType));

        return params;
    }

    /**
     * Builds the same form as buildHomeworkParamsWithFeature, except that it sends no
     * featureParams. It also differs on questions: a null or empty question list leaves
     * questionIds out here instead of sending it empty.
     */
    public static ArrayList<KeyValuePair> buildHomeworkParams(String subject,
                                                              List<String> classIds,
                                                              List<String> questionIds,
                                                              String homeworkName,
                                                              long pubTime,
                                                              long endTime,
                                                              int coinCount,
                                                              String rankStatus,
                                                              boolean isPublic,
                                                              String notice,
                                                              String groupIds,
                                                              String questionType) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("pubTime", "" + pubTime));
        params.add(new KeyValuePair("endTime", "" + endTime));
        if (isPublic) {
            params.add(new KeyValuePair("coinCount", "" + coinCount));
        }
        // Unlike the feature variant, there is no else branch. With no questions, the questionIds
        // key is omitted.
        if (questionIds != null && !questionIds.isEmpty()) {
            JSONArray questionsArr = new JSONArray();
            for (String questionId : questionIds) {
                questionsArr.put(questionId);
            }
            params.add(new KeyValuePair("questionIds", questionsArr.toString()));
        }
        if (classIds != null) {
            JSONArray classArr = new JSONArray();
            for (int i = 0; i < classIds.size(); i++) {
                classArr.put(classIds.get(i));
            }
            params.add(new KeyValuePair("classIds", classArr.toString()));
        }
        if (!TextUtils.isEmpty(groupIds)) {
            params.add(new KeyValuePair("classGroupIds", groupIds));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        params.add(new KeyValuePair("homeworkName", homeworkName));
        params.add(new KeyValuePair("subject", subject));

        params.add(new KeyValuePair("questionType", questionType));
        return params;
    }

    public static String holidayAssignUrl() {
        return getBaseUrl() + "teacher/homework-new/assign-holiday";
    }

    public static String summerHolidayAssignUrl() {
        return getBaseUrl() + "teacher/homework-new/assign-summerholiday";
    }

    /**
     * Holiday assignment form. The class id string goes under the singular key classId, and
     * holidayBookId goes under the key personal.
     */
    public static ArrayList<KeyValuePair> buildHolidayAssignParams(String subject, String classIds,
                                                                   String assignQuestions,
                                                                   int holidayBookId,
                                                                   long startTime, long endTime, int assignedLiveLesson) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classIds));
        params.add(new KeyValuePair("homeworkList", assignQuestions));
        params.add(new KeyValuePair("personal", "" + holidayBookId));
        params.add(new KeyValuePair("startTime", "" + startTime));
        params.add(new KeyValuePair("endTime", "" + endTime));
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("assignedLiveLesson", "" + assignedLiveLesson));
        return params;
    }

    /**
     * Returns the same address as summerHolidayAssignUrl.
     */
    public static String summerHolidayAssignPath() {
        return getBaseUrl() + "teacher/homework-new/assign-summerholiday";
    }

    /**
     * Summer form. Unlike the holiday form, the class string goes under classIds and there is no
     * personal key. The order of the arguments also differs from the order of the keys.
     */
    public static ArrayList<KeyValuePair> buildSummerHolidayAssignParams(String subject,
                                                                         String classIds,
                                                                         long startTime,
                                                                         String assignQuestions,
                                                                         long endTime,
                                                                         int assignedLiveLesson) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classIds", classIds));
        params.add(new KeyValuePair("startTime", "" + startTime));
        params.add(new KeyValuePair("homeworkList", assignQuestions));
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("endTime", "" + endTime));
        params.add(new KeyValuePair("assignedLiveLesson", "" + assignedLiveLesson));
        return params;
    }

    // Teacher app版本更新
    public static String versionUrl() {
        StringBuffer sb = new StringBuffer();
        // Whatever getCommonParams returns is placed straight after the '?', and nothing follows
        // it.
        sb.append(getBaseUrl()).append("teacher/app/version?").append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 转让班级管理权限接口
     *
     * @return
     */
    public static String transferClassManageUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/transfer-class-manage?").append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 取消班级管理权限接口
     *
     * @return
     */
    public static String removeClassTeacherUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/remove-class-teacher?").append(getCommonParams(false));
        return sb.toString();
    }

    /**
     * 申请转让
     *
     * @return
     */
    public static String transferClassUrl() {
        StringBuffer sb = new StringBuffer();
        // There is no query string here. The common fields travel in the form, for example
        // buildTransferClassParams.
        sb.append(getBaseUrl()).append("teacher/class/transfer-class");
        return sb.toString();
    }

    public static ArrayList<KeyValuePair> buildTransferClassParams(String classId, String toTeacherId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        params.add(new KeyValuePair("toTeacherId", toTeacherId));
        return params;
    }

    /**
     * 取消申请
     *
     * @return
     */
    public static String cancelTransferClassUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/cancel-transfer-class");
        return sb.toString();
    }

    public static ArrayList<KeyValuePair> buildClassIdParams(String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    /**
     * 同意转让
     *
     * @return
     */
    public static String acceptClassUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/accept-class");
        return sb.toString();
    }

    /**
     * Produces exactly the same list as buildClassIdParams.
     */
    public static ArrayList<KeyValuePair> buildClassIdOnlyParams(String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    /**
     * 拒绝转让
     *
     * @return
     */
    public static String refuseClassUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/refuse-class");
        return sb.toString();
    }

    public static ArrayList<KeyValuePair> buildRefuseClassParams(String classId, String reason) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        params.add(new KeyValuePair("reason", reason));
        return params;
    }

    public static String configUrl() {
        StringBuffer sb = new StringBuffer();
        // competeApp is appended right after getCommonParams(true) with no separator of its own.
        // It therefore relies on the text that call returns.
        sb.append(getBaseUrl()).append("teacher/app/config?").append(getCommonParams(true)).append("competeApp=").append(FriendAppAnalyzeHelper.a().b());
        return sb.toString();
    }

    public static String checkPositionUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/user-new/check-position?").append(getCommonParams(true));
        return sb.toString();
    }

    public static ArrayList<KeyValuePair> buildNoticeIdParams(String noticeId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("noticeId", noticeId));
        return params;
    }

    public static String delTransferNoticeUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/app/del-transfer-notice");
        return sb.toString();
    }

    public static String modifyCertificateUrl() {
        return getBaseUrl() + "teacher/user-new/modify-certificate";
    }

    public static ArrayList<KeyValuePair> buildCertificateParams(String inviteCode, String img) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("certificateImg", img));
        // inviteCode is optional, and an empty or null code is not sent. certificateImg is always
        // sent.
        if (!TextUtils.isEmpty(inviteCode)) {
            params.add(new KeyValuePair("inviteCode", inviteCode));
        }
        return params;
    }

    // 获取七牛Token
    public static String qiniuTokenUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/user-new/get-qiniu-token?").append(getCommonParams(false));
        return sb.toString();
    }

    // 获取老师扩展信息
    public static String teacherExtUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/user-new/get-teacher-ext?").append(getCommonParams(false));
        return sb.toString();
    }

    //获取微信助手信息
    public static String wechatAssistInfoUrl() {
        StringBuffer sb = new StringBuffer();
        // This is the only URL here that uses buildCommonQuery instead of getCommonParams.
        sb.append(getBaseUrl()).append("teacher/user-new/get-wechat-assist-info?").append(buildCommonQuery(false, true));
        return sb.toString();
    }

    public static String userInfoUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/user-new/info?").append(getCommonParams(false));
        return sb.toString();
    }

    // 班级更新
    public static String classUpdateUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/class-update");
        return sb.toString();
    }

    public static ArrayList<KeyValuePair> buildClassUpdateParams(String classList) {
        ArrayList<KeyValuePair> parmas = buildCommonParams();
        parmas.add(new KeyValuePair("update", classList));
        return parmas;
    }

    // 获取班级属性
    public static String classPropUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/class/get-class-prop?").append(getCommonParams(false));
        return sb.toString();
    }

    // 添加设备
    public static String addDeviceUrl(String bPushChannelId) {
        StringBuffer sb = new StringBuffer();
        // pushType and bPushUserId both carry the fixed text GeTui. Only the channel id comes from
        // the caller.
        sb.append(getBaseUrl()).append("teacher/user-new/add-device?").append(getCommonParams(true))
                .append("pushType=").append("GeTui")
                .append("&bPushChannelId=").append(bPushChannelId)
                .append("&bPushUserId=").append("GeTui");
        return sb.toString();
    }

    // 注销退出登录时推出设备信息
    public static String logoutUrl(String bPushChannelId) {
        StringBuffer sb = new StringBuffer();
        // Uses the same device fields as addDeviceUrl, so the server can match the device being
        // removed.
        sb.append(getBaseUrl()).append("teacher/user-new/logout?").append(getCommonParams(true))
                .append("pushType=").append("GeTui")
                .append("&bPushChannelId=").append(bPushChannelId)
                .append("&bPushUserId=").append("GeTui");
        return sb.toString();
    }

    // 获取作业组列表
    public static String homeworkGroupListUrl(String subject, String minGroupId) {
        StringBuffer sb = new StringBuffer();
        // The paging cursor minGroupId comes first, with no '&' before it. It relies on the text
        // getCommonParams(true) ends with.
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-group-list?").append(getCommonParams(true))
                .append("minGroupId=").append(minGroupId)
                .append("&subject=").append(subject);
        return sb.toString();
    }

    // 获取作业组内的作业列表
    public static String homeworkListInGroupUrl(String classId, String groupId, String minHomeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/homework-list-in-group?").append(getCommonParams(true))
                .append("classId=").append(classId)
                .append("&").append("groupId=").append(groupId)
                .append("&").append("minHomeworkId=").append(minHomeworkId);
        return sb.toString();
    }

    public static String createHomeworkGroupUrl() {
        return getBaseUrl() + "teacher/homework-new/create-homework-group";
    }

    public static ArrayList<KeyValuePair> buildHomeworkGroupParams(String subject, String groupName) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("groupName", groupName));
        params.add(new KeyValuePair("subject", subject));
        return params;
    }

    //获取未发布作业列表
    public static String unpublishedHomeworkListUrl(String maxHomeworkId, long maxPubTime) {
        StringBuffer sb = new StringBuffer();
        // Paging for this list uses two cursors together: the last homework id and its publish
        // time.
        sb.append(getBaseUrl()).append("teacher/homework-new/unpublished-homework-list?").append(getCommonParams(true))
                .append("maxHomeworkId=").append(maxHomeworkId)
                .append("&").append("maxPubTime=").append(maxPubTime);
        return sb.toString();
    }

    public static String deleteHomeworkGroupClassUrl() {
        return getBaseUrl() + "teacher/homework-new/delete-homework-group-class";
    }

    public static ArrayList<KeyValuePair> buildDeleteGroupClassParams(String groupId, String classId) {
        ArrayList<KeyValuePair> map = buildCommonParams();
        map.add(new KeyValuePair("groupId", groupId));
        map.add(new KeyValuePair("classId", classId));
        return map;
    }

    public static String deleteHomeworkGroupUrl() {
        return getBaseUrl() + "teacher/homework-new/delete-homework-group";
    }

    public static ArrayList<KeyValuePair> buildGroupIdParams(String groupId) {
        ArrayList<KeyValuePair> map = buildCommonParams();
        map.add(new KeyValuePair("groupId", groupId));
        return map;
    }

    // 创建比赛
    public static String createOnlineMatchUrl() {
        return getBaseUrl() + "teacher/match-new/create-online-match-v1";
    }

    /**
     * classList and miniList must not be null, because isEmpty is called on them directly. An
     * empty list leaves its key out.
     */
    public static ArrayList<KeyValuePair> buildCreateMatchParams(String matchName,
                                                                 int matchTime,
                                                                 List<ClassItem> classList,
                                                                 List<String> miniList,
                                                                 long startTime,
                                                                 String scoreBoard,
                                                                 long endTime) {
        ArrayList<KeyValuePair> parmas = buildCommonParams();
        parmas.add(new KeyValuePair("matchName", matchName));
        parmas.add(new KeyValuePair("matchTime", "" + matchTime));
        if (!classList.isEmpty()) {
            JSONArray classArr = new JSONArray();
            for (ClassItem classItem : classList) {
                // Only field b of each ClassItem is sent.
                classArr.put(classItem.b);
            }
            parmas.add(new KeyValuePair("classIds", classArr.toString()));
        }
        if (!miniList.isEmpty()) {
            JSONArray miniArr = new JSONArray();
            for (String mini : miniList) {
                miniArr.put(mini);
            }
            parmas.add(new KeyValuePair("questionIds", miniArr.toString()));
        }
        parmas.add(new KeyValuePair("startTime", "" + startTime));
        // scoreBoard is sent under rankStatus, and endTime is sent under finishTime.
        parmas.add(new KeyValuePair("rankStatus", scoreBoard));
        parmas.add(new KeyValuePair("finishTime", "" + endTime));
        return parmas;
    }

    // 重新创建
    public static String copyOnlineMatchUrl() {
        return getBaseUrl() + "teacher/match-new/copy-online-match-v1";
    }

    /**
     * Copies a match by homeworkId. Unlike buildCreateMatchParams, it sends no questionIds.
     */
    public static ArrayList<KeyValuePair> buildCopyMatchParams(String homeworkId,
                                                               String matchName,
                                                               int matchTime,
                                                               List<ClassItem> classList,
                                                               long startTime,
                                                               String scoreBoard,
                                                               long endTime) {
        ArrayList<KeyValuePair> parmas = buildCommonParams();
        parmas.add(new KeyValuePair("homeworkId", homeworkId));
        parmas.add(new KeyValuePair("matchName", matchName));
        parmas.add(new KeyValuePair("matchTime", "" + matchTime));
        if (!classList.isEmpty()) {
            JSONArray classArr = new JSONArray();
            for (ClassItem classItem : classList) {
                classArr.put(classItem.b);
            }
            parmas.add(new KeyValuePair("classIds", classArr.toString()));
        }
        parmas.add(new KeyValuePair("startTime", "" + startTime));
        parmas.add(new KeyValuePair("rankStatus", scoreBoard));
        parmas.add(new KeyValuePair("finishTime", "" + endTime));
        return parmas;
    }

    // 比赛结果
    public static String matchResultUrl(String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/match-new/match-result?").append(getCommonParams(true))
                .append("homeworkId=").append(homeworkId);
        return sb.toString();
    }

    /**
     * Base form for every POST builder here. Each builder appends its own keys after these. The
     * list is newly built on each call, so callers may add to it freely.
     */
    public static ArrayList<KeyValuePair> buildCommonParams() {
        ArrayList<KeyValuePair> param = new ArrayList<>();
        param.add(new KeyValuePair("source", "androidRCTeacher"));
        param.add(new KeyValuePair("token", Utils.c()));
        param.add(new KeyValuePair("channel", Utils.d()));
        // version is the numeric value from VersionUtils.b, and appVersion is the string from
        // VersionUtils.a. Both describe the installed app.
        param.add(new KeyValuePair("version", String.valueOf(VersionUtils.b(App.a()))));
        param.add(new KeyValuePair("appVersion", VersionUtils.a(App.a())));
        param.add(new KeyValuePair("platform", "Android"));
        param.add(new KeyValuePair("appName", "RCTeacher"));
        param.add(new KeyValuePair("apiVersion", "3"));

        //设备信息
        param.add(new KeyValuePair("deviceId", DeviceHelper.a()));
        // This is the OS release string and the device model as Android reports them.
        param.add(new KeyValuePair("deviceVersion", Build.VERSION.RELEASE));
        param.add(new KeyValuePair("deviceType", Build.MODEL));
        return param;
    }

    public static String addVoiceCommentsUrl() {
        return getBaseUrl() + "teacher/homework-new/add-voice-comments";
    }

    public static ArrayList<KeyValuePair> buildVoiceCommentParams(String studentId, String homeworkId,
                                                                  String filePath, int time) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("studentId", studentId));
        params.add(new KeyValuePair("homeworkId", homeworkId));
        params.add(new KeyValuePair("url", filePath));
        // The duration int is sent as decimal text, for example 15 becomes "15".
        params.add(new KeyValuePair("duration", String.valueOf(time)));
        return params;
    }

    /**
     * @param class_id 班级id
     * @param min_id   分页参数
     * @return
     */
    public static String fragmentListUrl(String class_id, String min_id) {
        StringBuffer buffer = new StringBuffer();
        // class_id is appended with no leading '&'. The other fragment URLs below prefix their
        // first key with '&'.
        buffer.append(getBaseUrl()).append("teacher/fragment-new/get-list?").append(getCommonParams(true));
        buffer.append("class_id=" + class_id);
        buffer.append("&min_id=" + min_id);

        return buffer.toString();
    }

    /**
     * @param fragment_id 瞬间id
     * @param min_id      分页id
     * @return
     */
    public static String commentListUrl(String fragment_id, long min_id) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/fragment-new/get-comment-list?").append(getCommonParams(true));
        buffer.append("&fragment_id=" + fragment_id);
        buffer.append("&min_id=" + min_id);

        return buffer.toString();
    }

    public static String modifyLikeUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/fragment-new/modify-like");
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> buildModifyStatusParams(String fragment_id, String status) {
        ArrayList<KeyValuePair> parmas = buildCommonParams();
        parmas.add(new KeyValuePair("fragment_id", fragment_id));
        parmas.add(new KeyValuePair("status", status));
        return parmas;
    }

    public static String delFragmentUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/fragment-new/del-fragment");
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> buildFragmentIdParams(String fragment_id) {
        ArrayList<KeyValuePair> parmas = buildCommonParams();
        parmas.add(new KeyValuePair("fragment_id", fragment_id));
        return parmas;
    }

    /**
     * @param fragment_id 瞬间id
     * @return
     */
    public static String fragmentDetailUrl(long fragment_id) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/fragment-new/get-fragment-detail?").append(getCommonParams(true));
        // fragment_id is a long here, while the other fragment builders take it as a string.
        buffer.append("&fragment_id=" + fragment_id);
        return buffer.toString();
    }

    /**
     * 获取班级内的学生列表
     * @param classID
     * @return
     */
    public static String classStudentListUrl(String classID, int classType) {
        StringBuffer sb = new StringBuffer();
        // Values are appended as given, without URL encoding. An id containing '&' or '#' would
        // change the query.
        sb.append(getBaseUrl()).append("teacher/member/get-class-student?").append(getCommonParams(true)).append("&class_id=" + classID).append("&classType=" + classType);
        return sb.toString();
    }

    /**
     * 获取学成详情统计数据
     * @param studentId
     * @return
     */
    public static String studentDetailUrl(String studentId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/member/get-student-detail?").append(getCommonParams(true));
        buffer.append("&userId=" + studentId);
        return buffer.toString();
    }

    /**
     * 获取老师详情
     * @param classID
     * @return
     */
    public static String teacherDetailUrl(String classID) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/member/get-teacher-detail?").append(getCommonParams(true));
        buffer.append("&userId=" + classID);
        return buffer.toString();
    }

    /**
     * 获取老师积分评分标签（奖励/惩罚）
     * @param type
     * @return
     */
    public static String teacherTagsUrl(String type) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/member/get-teacher-tags?").append(getCommonParams(true));
        buffer.append("&type=").append(type);
        return buffer.toString();
    }

    /**
     * 创建老师积分评分标签
     * @param tagName
     * @param tagIcon
     * @param tagScore
     * @param tagType
     * @return
     */
    public static String createTeacherTagUrl(String tagName, String tagIcon, String tagScore, int tagType) {
        // Tag name and icon are placed into the query without encoding. Text containing '&', '#'
        // or spaces therefore changes the resulting URL.
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/member/create-teacher-tag?").append(getCommonParams(true));
        sb.append("&name=").append(tagName);
        sb.append("&icon=").append(tagIcon);
        sb.append("&score=" + tagScore);
        sb.append("&type=" + tagType);
        return sb.toString();
    }

    /**
     * 编辑老师积分评分标签
     * @param tagName
     * @param tagIcon
     * @param tagScore
     * @param tagId
     * @return
     */
    public static String modifyTeacherTagUrl(String tagName, String tagIcon, String tagScore, String tagId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/member/modify-teacher-tag?").append(getCommonParams(true));
        // If anything in the appends throws, this returns null instead of a URL. Callers have to
        // allow for a null result.
        try {
            sb.append("&tag_id=").append(tagId);
            sb.append("&tag_name=").append(tagName);
            sb.append("&tag_icon=").append(tagIcon);
            sb.append("&tag_score=").append(tagScore);
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    /**
     * 删除老师标签
     * @param tagId
     * @return
     */
    public static String delTeacherTagUrl(String tagId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/member/del-teacher-tag?").append(getCommonParams(true));
        try {
            sb.append("&tag_id=").append(tagId);
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    public static String tagIconsUrl(int type) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/member/get-tag-icons?").append(getCommonParams(true));
        try {
            sb.append("&tagType=").append(type);
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    /**
     * student_ids is a single caller-built string, passed through unchanged.
     */
    public static String resetStudentScoreUrl(String classId, String studentIds) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/member/reset-student-score?").append(getCommonParams(true));
        try {
            sb.append("&class_id=").append(classId);
            sb.append("&student_ids=").append(studentIds);
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    public static String rateStudentUrl(String classId, String studentIds, String tagId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/member/rate-student?").append(getCommonParams(true));
        try {
            sb.append("&class_id=").append(classId);
            sb.append("&student_ids=").append(studentIds);
            sb.append("&tag_id=").append(tagId);
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    /**
     * min_id is the paging cursor, and time_range is passed through unchanged.
     */
    public static String studentBehaviourRecordUrl(String classId, String studentId, String minId, String timeRange) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/member/get-student-behaviour-record?").append(getCommonParams(true));
        try {
            sb.append("&class_id=").append(classId);
            sb.append("&student_id=").append(studentId);
            sb.append("&min_id=").append(minId);
            sb.append("&time_range=").append(timeRange);
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    public static String classBehaviourRecordUrl(String classId, String minId, String timeRange) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/member/get-class-behaviour-record?").append(getCommonParams(true));
        try {
            sb.append("&class_id=").append(classId);
            sb.append("&min_id=").append(minId);
            sb.append("&time_range=").append(timeRange);
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    /**
     * 获取班级公告列表
     * @param class_id
     * @return
     */
    public static String noticeListUrl(String class_id) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/fragment-new/get-notice-list?").append(getCommonParams(true));
        buffer.append("&class_id=" + class_id);
        return buffer.toString();
    }

    /**
     * @param fragment_id 瞬间id
     * @param min_id      分页id
     * @return
     */
    public static String likeListUrl(long fragment_id, String min_id) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/fragment-new/get-like-list?").append(getCommonParams(true));
        buffer.append("&fragment_id=" + fragment_id);
        buffer.append("&min_id=" + min_id);
        return buffer.toString();
    }

    // 新建瞬间
    public static String createFragmentUrl() {
        return getBaseUrl() + "teacher/fragment-new/create-fragment";
    }

    public static ArrayList<KeyValuePair> buildCreateFragmentParams(String classId,
                                                                    String images,
                                                                    int imageWidth,
                                                                    int imageHeight,
                                                                    String content,
                                                                    String video,
                                                                    String videoPicture,
                                                                    int videoDuration) {
        ArrayList<KeyValuePair> parmas = buildCommonParams();
        parmas.add(new KeyValuePair("class_id", classId));
        parmas.add(new KeyValuePair("picture", images));
        parmas.add(new KeyValuePair("picture_width", String.valueOf(imageWidth)));
        parmas.add(new KeyValuePair("picture_height", String.valueOf(imageHeight)));
        parmas.add(new KeyValuePair("content", content));
        parmas.add(new KeyValuePair("video", video));
        parmas.add(new KeyValuePair("video_picture", videoPicture));
        parmas.add(new KeyValuePair("video_time_length", videoDuration + ""));
        return parmas;
    }

    // 新建评论/点评
    public static String createCommentUrl() {
        return getBaseUrl() + "teacher/fragment-new/create-comment";
    }

    public static ArrayList<KeyValuePair> buildCreateCommentParams(String fragment_id, int reply_id,
                                                                   String message) {
        ArrayList<KeyValuePair> parmas = buildCommonParams();
        parmas.add(new KeyValuePair("fragment_id", fragment_id));
        parmas.add(new KeyValuePair("reply_id", String.valueOf(reply_id)));
        parmas.add(new KeyValuePair("message", message));
        return parmas;
    }

    // 删除评论
    public static String delCommentUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/fragment-new/del-comment");
        return sb.toString();
    }

    public static ArrayList<KeyValuePair> buildReplyIdParams(String replyId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("reply_id", replyId));
        return params;
    }

    /**
     * 邀请学生加入班级的页面地址
     * @return
     */
    public static String inviteStudentUrl(String classCode, String sharePlatform) {
        // The base page address comes from preferences. A '#' in it marks a fragment, and the
        // query must be inserted before that fragment. For example, "page#/inv" becomes
        // "page?token=...&inviteType=1#/inv". Only the text between the first and second '#' is
        // kept after the new query.
        String url = PreferencesController.e("InviteStudentH5Url");
        if (url.contains("#")) {
            String[] urls = url.split("#");
            // inviteType 1 marks a student invitation. inviteParentUrl uses 2.
            url = urls[0] + "?token=" + Utils.c() + "&classCode=" + classCode + "&sharePlatform=" + sharePlatform + "&teacherId=" + Utils.b().c + "&inviteType=1#" + urls[1];
        } else {
            url = url + "?token=" + Utils.c() + "&classCode=" + classCode + "&sharePlatform=" + sharePlatform + "&teacherId=" + Utils.b().c + "&inviteType=1";
        }
        return url;
    }

    /**
     * 邀请家长加入班级的页面地址
     * @return
     */
    public static String inviteParentUrl(String classCode, String sharePlatform) {
        // Same layout as inviteStudentUrl, but it reads InviteParentH5Url and sends inviteType=2.
        String url = PreferencesController.e("InviteParentH5Url");
        if (url.contains("#")) {
            String[] urls = url.split("#");
            url = urls[0] + "?token=" + Utils.c() + "&classCode=" + classCode + "&sharePlatform=" + sharePlatform + "&teacherId=" + Utils.b().c + "&inviteType=2#" + urls[1];
        } else {
            url = url + "?token=" + Utils.c() + "&classCode=" + classCode + "&sharePlatform=" + sharePlatform + "&teacherId=" + Utils.b().c + "&inviteType=2";
        }
        return url;
    }

    /**
     * 邀请老师的页面地址
     * @return
     */
    public static String inviteTeacherUrl(String classCode, String sharePlatform) {
        // The parameters start with '&', not '?', so the stored address is expected to already
        // carry a query. classCode is sent under the key username. There is no fragment handling
        // here.
        String url = PreferencesController.e("InviteTeacherH5Url");
        String params = "&token=" + Utils.c() + "&username=" + classCode;
        url += params;
        return url;
    }

    public static String delStudentTagUrl() {
        return OnlineServices.getBaseUrl() + "teacher/member/del-student-tag";
    }

    /**
     * The int tag id is sent as decimal text under studentTagId.
     */
    public static ArrayList<KeyValuePair> buildStudentTagParams(int tagId) {
        ArrayList<KeyValuePair> list = OnlineServices.buildCommonParams();
        list.add(new KeyValuePair("studentTagId", tagId + ""));
        return list;
    }
}

package com.cyvorio.rc.teacher.modules;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.modules.beans.DuplicateNameItem;
import com.cyvorio.rc.teacher.modules.utils.DeviceHelper;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import java.util.ArrayList;

import org.json.JSONArray;

// Builds the URLs and request parameters of the teacher app's online APIs: environment
// switching, the base and web URL builders, the common query parameters, and the account,
// class and homework endpoints.
public class OnlineServices extends CommonOnlineServices {

    /** 短信验证码发送次数 */
    private static int lastErrorCode;

    public static boolean enabled = true;

    /** 接口环境选择 */
    private static int retryCount = 3;
    private static String apiHost = "";
    private static String accessToken = "";

    public static void setApiHost(String secKey) {
        apiHost = secKey;
    }

    public static void setWebHost(String strUrls) {
        accessToken = strUrls;
    }

    public static String getUmengService() {
        return apiHost;
    }

    public static String getSecurityService() {
        return accessToken;
    }

    /**
     * A url counts as online only if it starts with the api base of the current environment. A
     * null or empty url is never online.
     */
    public static boolean isOnlineUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(getBaseUrl());
    }

    /**
     * Whatever the argument, retryCount is reset to 3 and persisted under "debug_online_mode"
     * before the switch. So getEnvironment returns 3 after any call, and only the host fields and
     * the api env follow the argument.
     */
    public static void switchEnvironment(int environment) {
        // the stored mode is always the online one; only the hosts and the api env follow the argument
        retryCount = 3;
        AppPreferences.setIntValue("debug_online_mode", retryCount);
        OnlineApiEnv apiEnv = OnlineApiEnv.mode_debug;
        switch (environment) {
            // Case 0 changes only the api env, so the hosts from an earlier call stay in place. An
            // argument outside 0 to 4 leaves the hosts unchanged and sets mode_debug.
            case 0:
                apiEnv = OnlineApiEnv.mode_develop;
                break;
            case 1:
                accessToken = "staging-site.example:7004/";
                apiHost = "staging-service.example:9005/";
                apiEnv = OnlineApiEnv.mode_debug;
                break;
            case 2:
                accessToken = "preview-site.example:7002/";
                apiHost = "preview-service.example:9048/";
                apiEnv = OnlineApiEnv.mode_preview;
                break;
            // Case 3 sets only the web host; apiHost keeps its previous value.
            case 3:
                accessToken = "site.example/";
                apiEnv = OnlineApiEnv.mode_online;
                break;
            case 4:
                accessToken = "staging-site.example:7007/";
                apiHost = "staging-service.example:9007/";
                apiEnv = OnlineApiEnv.mode_debug;
                break;
        }
        setApiEnv(apiEnv);
    }

    public static int getEnvironment() {
        return retryCount;
    }

    public static String getBaseUrl() {
        return buildAssetBaseUrl(false, false);
    }

    /**
     * Switches on the stored environment. Value 0 yields an offline api url and 1 to 3 an online
     * one, built by buildApiUrl; 4 and 5 return hosts built here; any other value returns the
     * fixed service host, whatever web and dist are.
     */
    static String buildAssetBaseUrl(boolean web, boolean dist) {
        StringBuffer baseUrl = new StringBuffer();
        boolean isOnline = false;
        // Only cases 0 to 3 fall through to the code after the switch; every other branch returns
        // from inside it.
        switch (retryCount) {
            case 0:
                isOnline = false;
                break;
            case 1:
            case 2:
            case 3:
                isOnline = true;
                break;
            case 4:
                baseUrl.append("https://");
                if (web) {
                    baseUrl.append("staging-site.example:7007/");
                    if (dist) {
                        baseUrl.append("teacherService/dist/production/homework/");
                    } else {
                        baseUrl.append("reconstructProject/assets/act/");
                    }
                } else {
                    baseUrl.append("staging-service.example:9007/");
                }
                return baseUrl.toString();
            case 5:
                baseUrl.append("https://");
                if (web) {
                    baseUrl.append(accessToken);
                    if (dist) {
                        baseUrl.append("teacherService/dist/production/homework/");
                    } else {
                        baseUrl.append("reconstructProject/assets/act/");
                    }
                } else {
                    baseUrl.append(apiHost);
                }
                return baseUrl.toString();
            default:
                baseUrl.append("https://");
                baseUrl.append("service.example/");
                return baseUrl.toString();
        }
        if (!web) {
            // The non-web path passes the enabled flag, not isOnline, so environments 0 to 3 all
            // resolve the php_old url through the same online flag.
            return buildApiUrl(enabled, OnlineApiType.php_old, getApiEnv());
        } else {
            // The web path uses isOnline, so environment 0 gets the offline web host and 1 to 3
            // the online one, each for the current api env.
            baseUrl.append(buildApiUrl(isOnline, OnlineApiType.web, getApiEnv()));
            if (dist) {
                baseUrl.append("teacherService/dist/production/homework/");
            } else {
                baseUrl.append("reconstructProject/assets/act/");
            }
        }
        return baseUrl.toString();
    }

    /**
     * The web host depends on the stored environment. Any value outside 1 to 5 falls back to the
     * same host as environment 3.
     */
    static String buildWebBaseUrl() {
        StringBuffer baseUrl = new StringBuffer();
        baseUrl.append("https://");
        switch (retryCount) {
            case 1:
                baseUrl.append("staging-site.example:7003/");
                break;
            case 2:
                baseUrl.append("preview-site.example:7001/");
                break;
            case 3:
                baseUrl.append("site.example/");
                break;
            case 4:
                baseUrl.append("staging-site.example:7007/");
                break;
            case 5:
                baseUrl.append(accessToken);
                break;
            default:
                baseUrl.append("site.example/");
                break;
        }
        return baseUrl.toString();
    }

    /**
     * The scheme is joined straight to the first entry of the per-env string array resource, so
     * every entry must begin with "://". Only mode_develop uses plain http.
     */
    public static String getFileServerBaseUrl() {
        StringBuffer fileServerUrl = new StringBuffer();
        String urlString = null;
        switch (getApiEnv()) {
            case mode_online:
                urlString = "fs_online";
                break;
            case mode_preview:
                urlString = "fs_preview";
                break;
            case mode_debug:
                urlString = "fs_debug";
                break;
            case mode_develop:
                urlString = "fs_develop";
                break;
            default:
                urlString = "fs_online";
                break;
        }
        int arrId = ResourceUtils.getArrayId(BaseApp.getAppContext(), urlString);
        // Throws if the array resource is missing or empty, because urls[0] is read with no check.
        String[] urls = BaseApp.getAppContext().getResources().getStringArray(arrId);
        if (getApiEnv() != OnlineApiEnv.mode_develop) {
            fileServerUrl.append("https");
        } else {
            fileServerUrl.append("http");
        }
        fileServerUrl.append(urls[0]);
        return fileServerUrl.toString();
    }

    public static String buildSharkUrl(String method, KeyValuePair... args) {
        StringBuffer result = new StringBuffer();
        // The shark api env comes from the stored environment code through OnlineApiEnv.fromCode,
        // not from getApiEnv.
        result.append(buildApiUrl(enabled, OnlineApiType.php_shark, OnlineApiEnv.fromCode(retryCount)));
        result.append(method);
        // The common query string is added right after the method name. Each extra arg is then
        // appended as "&key=value" with no encoding, so keys and values must already be safe for a
        // url.
        result.append(getCommonQueryString());

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                result.append("&" + args[i].getKey() + "=" + args[i].getValue());
            }
        }
        return result.toString();
    }

    public static String getCommonParams(boolean isFirst) {
        return buildCommonQuery(isFirst, true);
    }

    /**
     * Builds the shared query with fixed keys in a fixed order. Values come from the device and
     * app and are not url-encoded.
     */
    public static String buildCommonQuery(boolean isFirst, boolean isAddToken) {
        StringBuilder param = new StringBuilder();
        param.append("source=");
        param.append("androidRCTeacher");
        param.append("&channel=");
        param.append(Utils.getChannelName());
        param.append("&version=");
        param.append(String.valueOf(VersionUtils.getVersionCode(App.getAppContext())));
        param.append("&appVersion=");
        param.append(VersionUtils.getVersionName(App.getAppContext()));
        param.append("&platform=");
        param.append("Android");
        param.append("&appName=");
        param.append("RCTeacher");
        param.append("&apiVersion=");
        param.append("3");
        param.append("&deviceId=");
        param.append(DeviceHelper.getDeviceId());

        param.append("&deviceVersion=" + Build.VERSION.RELEASE);
        param.append("&deviceType=" + Build.MODEL);


        // The token value is the current user id. When isAddToken is false the key is left out
        // completely.
        if (isAddToken) {
            String token = Utils.getCurrentUserId();
            param.append("&");
            param.append("token=");
            param.append(token);
        }

        // With isFirst true the query ends in "&", so callers can append "name=value" straight
        // after it. Callers passing false either add no more parameters or begin their own with
        // "&".
        if (isFirst) {
            param.append("&");
        }
        return param.toString();
    }

    /**
     * 给url追加token,并在缺少时追加source、version和teacherID
     */
    public static String appendCommonParams2(String url) {
        // A null or empty url is returned as is, with nothing appended.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                if (url.contains("=")) {
                    url += "&token=" + Utils.getCurrentUserId();
                } else {
                    url += "token=" + Utils.getCurrentUserId();
                }
            } else {
                url += "?token=" + Utils.getCurrentUserId();
            }

            // These checks are plain substring tests. For example, "appVersion=" already contains
            // "version=", so a url that has only appVersion gets no version parameter.
            if (!url.contains("source=")) {
                url += "&source=androidRCTeacher";
            }
            if (!url.contains("version=")) {
                url += "&version=" + String.valueOf(VersionUtils.getVersionCode(App.getAppContext()));
            }
            if (!url.contains("teacherID=")) {
                // Reads the userId field of the current user, so this needs a logged-in user
                // whenever teacherID is not already in the url.
                url += "&teacherID=" + Utils.getCurrentUser().userId;
            }
        }
        return url;
    }

    public static String getLoginUrl() {
        return getBaseUrl() + "teacher/user-new/login";
    }

    /**
     * Each of these param builders starts from buildCommonParams and appends its own keys. Values
     * pass through unchanged, so a null stays null.
     */
    public static ArrayList<KeyValuePair> loginParams(String mobile, String password, String npssUserId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("mobile", mobile));
        params.add(new KeyValuePair("password", password));
        params.add(new KeyValuePair("npssUserId", npssUserId));
        return params;
    }

    public static String getCodeLoginUrl(String mobile, String code, String npssUserId) {
        StringBuffer buffer = new StringBuffer();
        // buildCommonQuery(true, false) leaves out the token, because the user is not logged in
        // yet, and ends in "&" so "mobile=" can follow directly.
        buffer.append(getBaseUrl()).append("teacher/user-new/code-login?")
                .append(buildCommonQuery(true, false)).append("mobile=").append(mobile)
                .append("&code=").append(code).append("&npssUserId=").append(npssUserId);
        return buffer.toString();
    }

    public static String checkMobileUrl(String mobile) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/user-new/check-mobile?")
                .append(buildCommonQuery(true, false)).append("mobile=").append(mobile);
        return buffer.toString();
    }


    /**
     * Each call sends the current counter value as sendCnt and then increments it. The counter is
     * static, is shared with forgetPwdSendCodeUrl, starts at 0 and is never reset here.
     */
    public static String sendCodeUrl(String key, String mobile) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("common/sms/sendcode?")
                .append(buildCommonQuery(true, false)).append("mobile=").append(mobile)
                .append("&").append("actionType=").append(key).append("&").append("userType=")
                .append("teacher").append("&").append("sendCnt=").append(lastErrorCode++);
        return buffer.toString();
    }

    public static String getRegisterUrl() {
        return getBaseUrl() + "teacher/user-new/register";
    }

    public static ArrayList<KeyValuePair> registerParams(String mobile, String password,
            String code, String npssUserId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("mobile", mobile));
        params.add(new KeyValuePair("password", password));
        params.add(new KeyValuePair("code", code));
        params.add(new KeyValuePair("npssUserId", npssUserId));
        return params;
    }

    public static String getDeleteUserUrl() {
        return getBaseUrl() + "teacher/user-new/delete-user";
    }

    public static ArrayList<KeyValuePair> codeParams(String code) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("code", code));
        return params;
    }


    /**
     * Shares the sendCnt counter with sendCodeUrl, so the counts of both flows run together.
     */
    public static String forgetPwdSendCodeUrl(String mobile) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("common/sms/sendcode?")
                .append(buildCommonQuery(true, false)).append("mobile=").append(mobile)
                .append("&").append("actionType=").append("forgetpwd").append("&")
                .append("userType=").append("teacher").append("&").append("sendCnt=")
                .append(lastErrorCode++);
        return buffer.toString();
    }

    public static String verifyCodeUrl(String mobile, String code) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("common/sms/verifycode?")
                .append(buildCommonQuery(true, false)).append("mobile=").append(mobile)
                .append("&").append("actionType=").append("forgetpwd").append("&")
                .append("userType=").append("teacher").append("&").append("code=").append(code);
        return buffer.toString();
    }


    public static String getForgetPasswordUrl() {
        return getBaseUrl() + "teacher/user-new/forget-password";
    }

    public static ArrayList<KeyValuePair> resetPasswordParams(String mobile, String code,
            String newPassword) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("mobile", mobile));
        params.add(new KeyValuePair("newPassword", newPassword));
        params.add(new KeyValuePair("code", code));
        return params;
    }


    public static String citySchoolUrl(String cityId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/app/get-city-school?")
                .append(getCommonParams(true)).append("cityId=").append(cityId);
        return buffer.toString();
    }


    public static String getModifyPasswordUrl() {
        return getBaseUrl() + "teacher/user-new/modify-password";
    }

    public static ArrayList<KeyValuePair> modifyPasswordParams(String password, String newPassword) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("password", password));
        params.add(new KeyValuePair("newPassword", newPassword));
        return params;
    }

    public static String getModifyBaseUrl() {
        return getBaseUrl() + "teacher/user-new/modify-base";
    }

    public static String getModifySchoolOnceUrl() {
        return getBaseUrl() + "teacher/user-new/modify-school-once";
    }

    public static ArrayList<KeyValuePair> schoolParams(@NonNull String schoolId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("schoolId", schoolId));
        return params;
    }

    public static ArrayList<KeyValuePair> modifyUserInfoParams(String headPhoto, String sex,
            String userName) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("headPhoto", headPhoto));
        params.add(new KeyValuePair("sex", sex));
        params.add(new KeyValuePair("userName", userName));
        return params;
    }


    public static String getFeedbackUrl() {
        return getBaseUrl() + "teacher/user-new/feedback";
    }

    public static ArrayList<KeyValuePair> messageParams(String message) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("message", message));
        return params;
    }


    public static String getCreateClassUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/create-class");
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> dataAndForceParams(String data, String force) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("data", data));
        params.add(new KeyValuePair("force", force));
        return params;
    }

    public static String showAssignHolidayUrl(String subject) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/holiday/show-assign-holiday?")
                .append(getCommonParams(true)).append("subject=").append(subject);
        return buffer.toString();
    }

    public static String showAssignExtracurricularUrl(String subject) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/holiday/show-assign-extracurricular?")
                .append(getCommonParams(true)).append("subject=").append(subject);
        return buffer.toString();
    }

    public static String setClassGradeUrl(String classId, String grade) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/set-class-grade?")
                .append(getCommonParams(true)).append("classId=").append(classId).append("&grade=")
                .append(grade);
        return buffer.toString();
    }

    public static String getMyClassUrl() {
        // An empty filterType still sends "filterType=" with no value.
        return myClassUrl("");
    }

    public static String myClassUrl(String filterType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/my-class?").append(getCommonParams(true))
                .append("filterType=").append(filterType);
        return buffer.toString();
    }


    /**
     * The int argument goes into "type" and the string into "subject".
     */
    public static String homeworkCoinUrl(String iswith, int subject) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/homework-new/get-homework-coin?")
                .append(getCommonParams(true)).append("type=").append(subject).append("&subject=")
                .append(iswith);
        return buffer.toString();
    }

    /**
     * Uses getCommonParams(false) because no parameter follows the common query.
     */
    public static String getClassHeadPhotoListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/get-class-head-photo-list?")
                .append(getCommonParams(false));
        return buffer.toString();
    }


    /**
     * Delegates with nulls for the fields that are not changing. The null pairs are still added to
     * the list.
     */
    public static ArrayList<KeyValuePair> modifyClassNameParams(String classId, String className) {
        return modifyClassParams(classId, className, null, null);
    }

    public static ArrayList<KeyValuePair> modifyClassHeadPhotoParams(String classId,
            String headPhoto) {
        return modifyClassParams(classId, null, headPhoto, null);
    }

    public static String classTeacherUrl(String classId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/get-class-teacher?")
                .append(getCommonParams(true)).append("classId=").append(classId);
        return buffer.toString();
    }

    public static String getModifyJoinPolicyUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/modify-join-policy");
        return buffer.toString();
    }


    public static ArrayList<KeyValuePair> joinPolicyParams(String classId, String policy) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("policy", policy));
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    public static String getCompleteClassUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/complete-class");
        return buffer.toString();
    }

    public static String getModifyClassUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/modify-class");
        return buffer.toString();
    }

    /**
     * All four keys are always added, even when their values are null.
     */
    public static ArrayList<KeyValuePair> modifyClassParams(String classId, String className,
            String headPhoto, String jiaoCaiId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        params.add(new KeyValuePair("headPhoto", headPhoto));
        params.add(new KeyValuePair("className", className));
        params.add(new KeyValuePair("jiaoCaiId", jiaoCaiId));
        return params;
    }

    public static String getExitClassUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/exit-class-teacher");
        return buffer.toString();
    }

    public static String getDeleteClassUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/delete-class");
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> classIdParams(String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    /**
     * jiaocaiId is accepted but does not appear in the url.
     */
    public static String homeworkStatisticsUrl(String classId, int timeRange, int jiaocaiId,
            int type) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/homework-new/statistics?")
                .append(getCommonParams(true)).append("classId=").append(classId)
                .append("&timeRange=").append(timeRange)
                .append("&type=").append(type);
        return buffer.toString();
    }

    /**
     * 学情教材
     */
    public static String learningSituationMaterialsUrl(String classId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl())
                .append("teacher/homework-new/learning-situation-teaching-materials?")
                .append(getCommonParams(true)).append("classId=").append(classId);
        return buffer.toString();
    }

    /**
     * 学情统计
     */
    public static String learningSituationStatisticsUrl(String classId, String jiaocaiId,
            int type) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl())
                .append("teacher/homework-new/learning-situation-statistics?")
                .append(getCommonParams(true)).append("classId=").append(classId)
                .append("&jiaoCaiId=").append(jiaocaiId)
                .append("&type=").append(type);
        return buffer.toString();
    }

    /**
     * 知识点学情报告
     */
    public static String sectionDetailUrl(String classId, String sectionIds) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl())
                .append("teacher/homework-new/learning-situation-section-detail?")
                .append(getCommonParams(true)).append("classId=").append(classId)
                .append("&sectionIds=").append(sectionIds);
        return buffer.toString();
    }

    public static String getResetStudentPasswordUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/reset-student-password");
        return buffer.toString();
    }


    public static ArrayList<KeyValuePair> classStudentParams(String classId, String studentId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        params.add(new KeyValuePair("studentId", studentId));
        return params;
    }

    public static String getRemoveStudentUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/remove-student");
        return buffer.toString();
    }

    public static String getDuplicateNoticeUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/class/duplicate-notice");
        return buffer.toString();
    }


    public static ArrayList<KeyValuePair> removeStudentParams(String studentId, String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        params.add(new KeyValuePair("studentId", studentId));
        return params;
    }

    /**
     * studentIds is one flat array holding the student ids of all items
     */
    public static ArrayList<KeyValuePair> duplicateNoticeParams(
            ArrayList<DuplicateNameItem> studentIdsList, String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        if (studentIdsList != null && !studentIdsList.isEmpty()) {
            JSONArray paramArray = new JSONArray();
            for (DuplicateNameItem item : studentIdsList) {
                // item.studentIds must not be null, and neither may any id in it: each one is
                // unboxed with intValue.
                for (Integer id : item.studentIds) {
                    paramArray.put(id.intValue());
                }
            }
            params.add(new KeyValuePair("studentIds", paramArray.toString()));
        }
        return params;
    }

    /**
     * Uses the web asset base with dist on, so the page resolves under the production homework
     * path of the current environment.
     */
    public static String studentRateUrl(String classId, String studentId) {
        StringBuffer rateUrl = new StringBuffer();
        rateUrl.append(buildAssetBaseUrl(true, true)).append("StudentRate.html?");
        rateUrl.append("ClassID=").append(classId).append("&StudentID=").append(studentId);
        rateUrl.append("&token=").append(Utils.getCurrentUserId());
        return rateUrl.toString();
    }


    /**
     * The minReport parameter carries minMatchId, so both keys always send the same value.
     */
    public static String homeworkListUrl(String minHomeworkId, String minGroupClassId,
                                         String minExamId, String minMatchId, String minReportId, String minEnglishReportId,String minChineseReportId, String isFirst) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/homework-new/homework-list?")
                .append(getCommonParams(true)).append("minHomeworkId=").append(minHomeworkId)
                .append("&").append("minGroupClassId=").append(minGroupClassId).append("&")
                .append("minExamId=").append(minExamId).append("&minMatchId=").append(minMatchId)
                .append("&minReport=").append(minMatchId).append("&minReportId=")
                .append(minReportId).append("&minEnglishReportId=").append(minEnglishReportId)
                .append("&minChineseReportId=").append(minChineseReportId)
                .append("&isFirst=" + isFirst);

        return buffer.toString();
    }


    public static String getBannerListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/homework-new/banner-list?")
                .append(getCommonParams(false));
        return buffer.toString();
    }


    public static String getDeleteHomeworkUrl() {
        return getBaseUrl() + "teacher/homework-new/delete-homework";
    }


    public static ArrayList<KeyValuePair> homeworkIdParams(String homeworkId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("homeworkId", homeworkId));
        return params;
    }


    public static String getDeleteExamUrl() {
        return getBaseUrl() + "teacher/exam/delete-exam";
    }

    public static ArrayList<KeyValuePair> examIdParams(String examId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("examId", examId));
        return params;
    }

    public static String getDeleteChineseReportUrl() {
        return getBaseUrl() + "teacher/chinese-weekly-report/delete-report";
    }
    public static String getDeleteMathReportUrl() {
        return getBaseUrl() + "teacher/math-weekly-report/delete-report";
    }

    public static String getDeleteEnglishReportUrl() {
        return getBaseUrl() + "teacher/english-xueqing/delete-report";
    }

    public static ArrayList<KeyValuePair> reportIdParams(String reportId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("reportId", reportId));
        return params;
    }

    public static String homeworkRankUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/homework-new/homework-rank?")
                .append(getCommonParams(true)).append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }


    public static String homeworkSubmitResultUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/homework-new/homework-submit-result?")
                .append(getCommonParams(true)).append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    /**
     * 个人自由朗读结果
     */
    public static String personalReadingResultUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl())
                .append("teacher/reading-homework/personal-reading-homework-result?")
                .append(getCommonParams(true)).append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }


    /**
     * 班级自由朗读结果
     */
    public static String classReadingResultUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl())
                .append("teacher/reading-homework/class-reading-homework-result?")
                .append(getCommonParams(true)).append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    /**
     * ocrHomework
     */
    public static String ocrHomeworkResultUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl())
                .append("teacher/english-homework-statistics/homework-submit-result-for-ocr-homework?")
                .append(getCommonParams(true)).append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    /**
     * 科学作业提交结果
     */
    public static String scienceSubmitResultUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl())
                .append("teacher/homework-new/homework-submit-result-science?")
                .append(getCommonParams(true)).append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    /**
     * 语文和英语作业提交结果
     */
    public static String chineseEnglishSubmitResultUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl())
                .append("teacher/homework-new/homework-submit-result-on-chinese-english?")
                .append(getCommonParams(true)).append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    /**
     * 语文听写作业详情
     */
    public static String dictationDetailUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl())
                .append("teacher/chinese-homework/get-dictation-homework-detail-by-type?")
                .append(getCommonParams(true)).append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    /**
     * 获取单个人的作业结果详情
     */
    public static String homeworkResultUrl(String homeworkId, String studentId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/homework-new/homework-result?")
                .append(getCommonParams(true)).append("homeworkId=").append(homeworkId)
                .append("&studentId=").append(studentId);
        return buffer.toString();
    }

    /**
     * File-server urls are built on getFileServerBaseUrl, so they follow the api env rather than
     * the stored environment.
     */
    public static String getTextbookVersionUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getFileServerBaseUrl())
                .append("/education/textbook/version?")
                .append(getCommonParams(false));
        return buffer.toString();
    }

    /**
     * The common query ends without "&" here, so pageIndex adds its own separator.
     */
    public static String coursewareSavedUrl(int pageIndex) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getFileServerBaseUrl())
                .append("/education/courseware/saved?")
                .append(getCommonParams(false)).append("&pageIndex=")
                .append(pageIndex);
        return buffer.toString();
    }

    /**
     * A value of -1 means no filter, and that key is left out of the url. pageIndex is always
     * sent.
     */
    public static String coursewareListUrl(int subjectId, int gradeId, int volumeId,
            int textbookVersionId, int unitId, int pageIndex) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getFileServerBaseUrl());
        buffer.append("/education/courseware/lists?");
        buffer.append(getCommonParams(false));
        buffer.append("&pageIndex=");
        buffer.append(pageIndex);

        if (subjectId != -1) {
            buffer.append("&subjectId=");
            buffer.append(subjectId);
        }

        if (gradeId != -1) {
            buffer.append("&gradeId=");
            buffer.append(gradeId);
        }

        if (volumeId != -1) {
            buffer.append("&volumeId=");
            buffer.append(volumeId);
        }

        if (textbookVersionId != -1) {
            buffer.append("&textbookVersionId=");
            buffer.append(textbookVersionId);
        }

        if (unitId != -1) {
            buffer.append("&unitId=");
            buffer.append(unitId);
        }

        return buffer.toString();
    }
}

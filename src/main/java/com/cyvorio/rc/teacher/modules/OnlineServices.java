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
import java.util.List;
import org.json.JSONObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.FriendAppAnalyzeHelper;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.util.Log;
import com.solsabex.framework.security.Base64;
import com.solsabex.framework.security.MD5Util;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMNoticeMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.rc.teacher.modules.utils.AESUtils;
import com.cyvorio.rc.teacher.modules.utils.RSAUtils;
import java.security.interfaces.RSAPublicKey;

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
        AppPreferences.setValue("debug_online_mode", retryCount);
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


    /**
     * Any id equal to -1 is left out of the query, and pageIndex is always sent. For example,
     * subjectId=2 with every other id at -1 and pageIndex=1 yields "...&pageIndex=1&subjectId=2".
     */
    public static String GET_MICROCOURSE_LIST(int textbookVersionId, int subjectId, int gradeId, int volumeId, int unitId, int unitCourseId, int pageIndex){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/microcourse/lists?").append(getCommonParams(false));
        httpUrl.append("&pageIndex=").append(pageIndex);
        if (textbookVersionId != -1) {
            httpUrl.append("&textbookVersionId=").append(textbookVersionId);
        }
        if (subjectId != -1) {
            httpUrl.append("&subjectId=").append(subjectId);
        }
        if (gradeId != -1) {
            httpUrl.append("&gradeId=").append(gradeId);
        }
        if (volumeId != -1) {
            httpUrl.append("&volumeId=").append(volumeId);
        }
        if (unitId != -1) {
            httpUrl.append("&unitId=").append(unitId);
        }
        if (unitCourseId != -1) {
            httpUrl.append("&unitCourseId=").append(unitCourseId);
        }
        return httpUrl.toString();
    }

    /**
     * Same -1 omission rule as the microcourse list. Parameters are appended in this method's own
     * argument order, which differs from GET_MICROCOURSE_LIST.
     */
    public static String GET_EXTENDRESOURCE_LIST(int subjectId, int gradeId, int volumeId, int textbookVersionId, int unitId, int pageIndex){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/extend-resource/lists?").append(getCommonParams(false));
        httpUrl.append("&pageIndex=").append(pageIndex);
        if (subjectId != -1) {
            httpUrl.append("&subjectId=").append(subjectId);
        }
        if (gradeId != -1) {
            httpUrl.append("&gradeId=").append(gradeId);
        }
        if (volumeId != -1) {
            httpUrl.append("&volumeId=").append(volumeId);
        }
        if (textbookVersionId != -1) {
            httpUrl.append("&textbookVersionId=").append(textbookVersionId);
        }
        if (unitId != -1) {
            httpUrl.append("&unitId=").append(unitId);
        }
        return httpUrl.toString();
    }

    public static String GET_MICROCOURSE_TEXTBOOK(int subjectId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/microcourse/textbook?").append(getCommonParams(false));
        httpUrl.append("&subjectId=").append(subjectId);
        return httpUrl.toString();
    }

    /**
     * Every id is sent as given, even -1. The -1 omission rule applies only to the two list
     * builders.
     */
    public static String GET_MICROCOURSE_UNITCOURSE(int textbookVersionId, int gradeId, int subjectId, int volumeId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/microcourse/unit-course-v2?").append(getCommonParams(false));
        httpUrl.append("&textbookVersionId=").append(textbookVersionId).append("&gradeId=").append(gradeId)
                .append("&subjectId=").append(subjectId).append("&volumeId=").append(volumeId);
        return httpUrl.toString();
    }

    public static String GET_COURSEWARE_TEXTBOOK(int subjectId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/courseware/textbook?").append(getCommonParams(false));
        httpUrl.append("&subjectId=").append(subjectId);
        return httpUrl.toString();
    }

    public static String GET_TEXTBOOK_UNIT(int textbookVersionId, int gradeId, int subjectId, int volumeId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/textbook/unit?").append(getCommonParams(false));
        httpUrl.append("&textbookVersionId=").append(textbookVersionId).append("&gradeId=").append(gradeId)
                .append("&subjectId=").append(subjectId).append("&volumeId=").append(volumeId);
        return httpUrl.toString();
    }

    public static String GET_EXTENDRESOURCE_TEXTBOOK(int subjectId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/extend-resource/textbook?").append(getCommonParams(false));
        httpUrl.append("&subjectId=").append(subjectId);
        return httpUrl.toString();
    }

    public static String GET_EXTENDRESOURCE_UNIT(int textbookVersionId, int gradeId, int subjectId, int volumeId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/extend-resource/unit?").append(getCommonParams(false));
        httpUrl.append("&textbookVersionId=").append(textbookVersionId).append("&gradeId=").append(gradeId)
                .append("&subjectId=").append(subjectId).append("&volumeId=").append(volumeId);
        return httpUrl.toString();
    }

    public static String DELETE_COURSEWARE(){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/courseware/delete?").append(getCommonParams(false));
        return httpUrl.toString();
    }

    public static String SET_TEXTBOOK_VERSION(){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/textbook/set-version?").append(getCommonParams(false));
        return httpUrl.toString();
    }

    public static String GET_TIKU_JIAOCAI() {
        return new StringBuffer().append(getBaseUrl()).append("teacher/tiku-new/get-jiaocai?").append(getCommonParams(false)).toString();
    }

    public static String GET_AI_CLASS_JIAOCAI() {
        return new StringBuffer().append(getBaseUrl()).append("teacher/ai-class/get-jiaocai?").append(getCommonParams(false)).toString();
    }

    public static String GET_AI_CLASS_SECTION(String jiaoCaiId,int volume) {
        StringBuffer httpUrl = new StringBuffer();
        // With getCommonParams(true) the next parameter is appended with no leading '&'. These
        // URLs depend on that call ending the query with its own separator, while the
        // getCommonParams(false) builders prefix every extra parameter with '&'.
        httpUrl.append(getBaseUrl()).append("teacher/ai-class/get-section?").append(getCommonParams(true)).append("jiaoCaiId=").append(jiaoCaiId).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    public static String GET_AI_CLASS_SECTION_NODE_LIST() {
        return new StringBuffer().append(getBaseUrl()).append("teacher/ai-class/get-section-node-list").toString();
    }

    public static String GET_HOMEWORK_INFO(String homeworkId) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/ai-class/unpublished-homework-info?").append(getCommonParams(true));
        httpUrl.append("homeworkId=").append(homeworkId);
        return httpUrl.toString();
    }

    /**
     * 假期计划总览
     *
     * @param jiaocai     教材版本
     * @param classIds    班级id列表
     * @param homeworkNum 作业量（每次作业）
     * @param personal    智能难度
     * @param startDate   开始日期
     * @param subject     科目
     * @param endDate     结束日期
     * @return
     */
    public static String GET_HOLIDAY_HOMEWORK_OVERVIEW(String jiaocai, String classIds, int homeworkNum, int personal, long startDate, String subject, long endDate) {
        // The two dates are sent as the long values passed in, without formatting.
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/holiday/holiday-homework-overview?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai)
                .append("&classIds=").append(classIds)
                .append("&homeworkNum=").append(homeworkNum)
                .append("&personal=").append(personal)
                .append("&startDate=").append(startDate)
                .append("&subject=").append(subject)
                .append("&endDate=").append(endDate)
                .append("&interesting=").append("0");
        return httpUrl.toString();
    }

    /**
     * 假期计划——推荐任务
     * @param jiaocai     教材版本
     * @param classIds    班级id列表
     * @param subject     科目
     * @return
     */
    public static String GET_HOLIDAY_RECOMMEND(String jiaocai, String classIds, String subject) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("/teacher/homework-new/holiday-homework-overview-recommend?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai)
                .append("&").append("classIds=").append(classIds)
                .append("&").append("subject=").append(subject);
        return httpUrl.toString();
    }

    /**
     * 假期计划——布置假期作业，推荐内容
     * @param jiaocai     教材版本
     * @param classIds    班级id列表
     * @param subject     科目
     * @return
     */
    public static String GET_MANUAL_ASSIGN_HOLIDAY_RECOMMEND(String jiaocai, String classIds, String subject) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("/teacher/homework-new/assign-holiday-recommend?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai)
                .append("&").append("classIds=").append(classIds)
                .append("&").append("subject=").append(subject);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION(String jiaocai) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai);
        return httpUrl.toString();
    }
    public static String GET_TIKU_SECTION_NEW(String jiaocai, int volume) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-new?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }
    /**
     * 数学苏教版教材
     * @param jiaocai
     * @param volume
     * @return
     */
    public static String GET_SUJIAO_MATH_SECTION(String jiaocai,int volume){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl())
                .append("teacher/math-local-homework/get-section-list-for-sujiao?")
                .append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION_SCIENCE(String jiaocai, int volume) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-science?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    /**
     * Uses the same endpoint as GET_TIKU_SECTION. The only difference is the added volume
     * parameter.
     */
    public static String GET_TIKU_SECTION_BY_VOLUME(String jiaocai, int volume) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    /**
     * 英语听写章节列表
     * @param jiaocai
     * @param volume
     * @return
     */
    public static String GET_ENGLISH_DICTATION_SECTION_MORE(String jiaocai, int volume){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl())
                .append("teacher/english-dictation-homework/get-section-more?")
                .append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    /**
     * 复习章节列表
     * @param jiaocai
     * @param volume
     * @return
     */
    public static String GET_TIKU_SECTION_REVIEW(String jiaocai, int volume) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-review?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION_QUESTION_COUNT(String jiaocai) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-question-count?").append(getCommonParams(true));
        // The argument named jiaocai is sent as courseSectionIds, not as jiaoCaiId.
        httpUrl.append("courseSectionIds=").append(jiaocai);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION_QUESTION_COUNT_SCIENCE(String jiaocai) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-question-count-science?").append(getCommonParams(true));
        httpUrl.append("courseSectionIds=").append(jiaocai);
        return httpUrl.toString();
    }

    public static String GET_HOMEWORK_QUESTION_READING(String jiaocai) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/homework-question-reading?").append(getCommonParams(true));
        httpUrl.append("courseSectionIds=").append(jiaocai);
        return httpUrl.toString();
    }

    public static String GET_READING_PACKAGE(String questionId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-reading-package?").append(getCommonParams(true));
        httpUrl.append("questionId=").append(questionId);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION_MORE(String courseSectionId, String subject) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-more?").append(getCommonParams(true));
        httpUrl.append("courseSectionId=").append(courseSectionId).append("&subject=").append(subject);
        return httpUrl.toString();
    }
    public static String GET_TIKU_SECTION_MORE_BY_INFO(String courseSectionInfo, String subject) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-more?").append(getCommonParams(true));
        httpUrl.append("courseSectionInfo=").append(courseSectionInfo).append("&subject=").append(subject);
        return httpUrl.toString();
    }

    /**
     * 英语单词作业获取授课内容
     * @param courseSectionInfo
     * @param subject
     * @return
     */
    public static String GET_ENGLISH_WORD_HERO_SECTION_MORE(String courseSectionInfo, String subject){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl())
                .append("teacher/english-word-hero-homework/get-section-more?")
                .append(getCommonParams(true));
        httpUrl.append("courseSectionInfo=").append(courseSectionInfo).append("&subject=").append(subject);
        return httpUrl.toString();
    }

    /**
     * 预习作业授课内容章节列表
     * @param courseSectionId
     * @param subject
     * @return
     */
    public static String GET_PREVIEW_HOMEWORK_SECTION_MORE(String courseSectionId, String subject){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl())
                .append("teacher/preview-homework/get-section-more?")
                .append(getCommonParams(true));
        httpUrl.append("courseSectionId=").append(courseSectionId)
                .append("&subject=").append(subject);
        return httpUrl.toString();
    }

    public static String GET_HOMEWORK_QUESTION(String subject, JSONArray section) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/homework-question?").append(getCommonParams(true));
        // The JSON text is appended as-is, without URL encoding, so brackets, quotes and commas go
        // straight into the query string.
        httpUrl.append("section=")
                .append(section.toString()).append("&subject=")
                .append(subject);
        return httpUrl.toString();
    }

    public static String GET_PREVIEW_QUESTIONS() {
        StringBuffer httpUrl = new StringBuffer();
        // No common parameters are added to this URL. The toString() result on this line is
        // discarded, and the buffer is converted again on the return line.
        httpUrl.append(getBaseUrl()).append("teacher/preview-homework/preview-questions?").toString();
        return httpUrl.toString();
    }

    /**
     * Returns the common parameters plus section and subject, added in that order. The section
     * string is passed through unchanged.
     */
    public static ArrayList<KeyValuePair> buildSectionParams2(String subject, String section) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("section", section));
        params.add(new KeyValuePair("subject", subject));
        return params;
    }

    public static String GET_TOPIC_QUESTIONS(String subject, JSONArray section) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-topic-questions?").append(getCommonParams(true));
        httpUrl.append("section=")
                .append(section.toString()).append("&subject=")
                .append(subject);
        return httpUrl.toString();
    }


    public static String GET_HOMEWORK_QUESTION_NEW(int dataType, String category, String difficulty, JSONObject courseSectionList) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/homework-question-new?").append(getCommonParams(true));
        // The JSONObject's toString() is placed raw into the query. It is not escaped, just as in
        // the other JSON-carrying URLs.
        httpUrl.append("courseSectionList=")
                .append(courseSectionList.toString())
                .append("&dataType=").append(dataType)
                .append("&category=").append(category)
                .append("&difficulty=").append(difficulty);
        return httpUrl.toString();
    }

    public static String GET_HOMEWORK_QUESTION_NEW_SCIENCE(int dataType, String category, String difficulty, JSONObject courseSectionList) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/homework-question-science?").append(getCommonParams(true));
        httpUrl.append("courseSectionList=")
                .append(courseSectionList.toString())
                .append("&dataType=").append(dataType)
                .append("&category=").append(category)
                .append("&difficulty=").append(difficulty);
        return httpUrl.toString();
    }

    public static String REPLACE_QUESTION(String subject, String act, JSONArray filterQuestions) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/replace-question?").append(getCommonParams(true));
        // data is appended last, after act and subject, and holds the raw JSON array text.
        httpUrl.append("act=").append(act).append("&subject=").append(subject).append("&data=")
                .append(filterQuestions.toString());
        return httpUrl.toString();
    }
    public static String REPLACE_QUESTION_NEW(String subject, String act, JSONArray filterQuestions,int dataType,String dataTime) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/replace-question-new?").append(getCommonParams(true));
        httpUrl.append("act=").append(act).append("&subject=").append(subject);
        // dataType is sent only together with a non-null dataTime. On its own, dataType never
        // reaches the server.
        if(dataTime!=null){
            httpUrl.append("&dataTime=").append(dataTime).append("&dataType=").append(dataType);
        }
        httpUrl.append("&data=").append(filterQuestions.toString());
        return httpUrl.toString();
    }
    public static String REPLACE_QUESTION_NEW(String subject, String act, JSONArray filterQuestions,int dataType,String dataTime,String classIds) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/replace-question-new?").append(getCommonParams(true));
        httpUrl.append("act=").append(act).append("&subject=").append(subject);
        if(dataTime!=null){
            httpUrl.append("&dataTime=").append(dataTime).append("&dataType=").append(dataType);
        }
        // classIds is always appended, even when null. Java string appending turns a null into the
        // text "null".
        httpUrl.append("&classIds=").append(classIds).append("&data=").append(filterQuestions.toString());
        return httpUrl.toString();

    }
    public static String OCR_ASSIGN_HOMEWORK() {
        return getBaseUrl() + "teacher/homework-new/ocr-assign-homework";
    }

    /**
     * Builds POST fields for OCR_ASSIGN_HOMEWORK. beginTime is sent under the key pubTime.
     */
    public static ArrayList<KeyValuePair> buildOcrAssignParams(String subject,
                                                               List<String> classIds,
                                                               long beginTime,
                                                               long endTime,
                                                               String homeworkContent,
                                                               String rankStatus,
                                                               boolean hasCoin,
                                                               int coinCount,
                                                               int ocrGroupId,
                                                               String pages,
                                                               String imgs) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        // String.valueOf turns a null homeworkContent into the text "null" rather than leaving the
        // key out.
        params.add(new KeyValuePair("homeworkContent", String.valueOf(homeworkContent)));
        params.add(new KeyValuePair("rankStatus", rankStatus));
        params.add(new KeyValuePair("ocrGroupId", ocrGroupId+""));
        params.add(new KeyValuePair("pages", pages));
        params.add(new KeyValuePair("imgs", imgs));
        // coinCount is added only when hasCoin is true. Otherwise the key is absent, not zero.
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        // A null or empty classIds list omits the key. Otherwise it is sent as a JSON array of
        // strings, for example ["7","9"].
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        return params;
    }

    public static String ASSIGN_HOMEWORK() {
        return getBaseUrl() + "teacher/homework-new/assign-homework";
    }

    /**
     * Builds POST fields for ASSIGN_HOMEWORK. voiceQuestions is accepted but not read here.
     * Optional string fields are skipped when null or empty.
     */
    public static ArrayList<KeyValuePair> buildAssignHomeworkParams(String subject,
                                                                    List<String> questions,
                                                                    List<String> voiceQuestions,
                                                                    List<String> classIds,
                                                                    String independentIds,
                                                                    long beginTime,
                                                                    long endTime,
                                                                    String groupId,
                                                                    boolean hasCoin,
                                                                    int coinCount,
                                                                    String rankStatus,
                                                                    String homeworkName,
                                                                    int dataType,
                                                                    String dataTime,
                                                                    String classGroupIds,
                                                                    String html5Status,
                                                                    int isPreviewHomework,
                                                                    String jiaocai,
                                                                    String grade,
                                                                    String activityType,
                                                                    String seasonNo,
                                                                    String gradeNo) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("groupId", groupId));
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        // dataType travels only with a non-null dataTime, matching REPLACE_QUESTION_NEW.
        if(dataTime!=null){
            params.add(new KeyValuePair("dataTime", dataTime));
            params.add(new KeyValuePair("dataType", dataType+""));
        }
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        // A null or empty question list omits questionIds entirely.
        if (questions != null && !questions.isEmpty()) {
            JSONArray jsonArrayQuestions = new JSONArray();
            for (String q : questions) {
                jsonArrayQuestions.put(q);
            }
            params.add(new KeyValuePair("questionIds", jsonArrayQuestions.toString()));
        }
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        // The whole independentIds string becomes one element of a one-item JSON array. For
        // example, "12" is sent as ["12"]. A null or empty string omits the key.
        if (!TextUtils.isEmpty(independentIds)) {
            JSONArray jsonArrayVoiceQuestions = new JSONArray();
            jsonArrayVoiceQuestions.put(independentIds);
            params.add(new KeyValuePair("independentSectionIds", jsonArrayVoiceQuestions.toString()));
        }
        // rankStatus is always added, even when null.
        params.add(new KeyValuePair("rankStatus", rankStatus));
        if (!TextUtils.isEmpty(homeworkName)) {
            params.add(new KeyValuePair("homeworkName", homeworkName));
        }
        if (!TextUtils.isEmpty(classGroupIds)) {
            params.add(new KeyValuePair("classGroupIds", classGroupIds));
        }
        if (!TextUtils.isEmpty(html5Status)) {
            params.add(new KeyValuePair("html5Status", html5Status));
        }
        // isPreviewHomework is always sent, as its decimal text, for example "0".
        params.add(new KeyValuePair("isPreviewHomework", String.valueOf(isPreviewHomework)));
        if (!TextUtils.isEmpty(jiaocai)) {
            params.add(new KeyValuePair("jiaocai", jiaocai));
        }
        if (!TextUtils.isEmpty(grade)) {
            params.add(new KeyValuePair("grade", grade));
        }
        if(!TextUtils.isEmpty(activityType)){
            params.add(new KeyValuePair("activityType", activityType));
        }
        // seasonNo and gradeNo are gated on activityType, not on their own values. A null seasonNo
        // with a non-empty activityType is still added.
        if(!TextUtils.isEmpty(activityType)){
            params.add(new KeyValuePair("seasonNo", seasonNo));
        }
        if(!TextUtils.isEmpty(activityType)){
            params.add(new KeyValuePair("gradeNo", gradeNo));
        }

        return params;
    }

    /**
     * 指定课程节点布置作业
     *
     * @param subject
     * @param nodeIds
     * @param classIds
     * @param beginTime
     * @param endTime
     * @param hasCoin
     * @param coinCount
     * @param rankStatus
     * @param homeworkName
     * @return
     */
    public static ArrayList<KeyValuePair> buildAssignNodeParams(String subject,
                                                                String nodeIds,
                                                                List<String> classIds,
                                                                long beginTime,
                                                                long endTime,
                                                                boolean hasCoin,
                                                                int coinCount,
                                                                String rankStatus,
                                                                String homeworkName) {
        // beginTime is sent under the key pubTime. nodeIds and rankStatus are always added, while
        // homeworkName is added only when non-empty.
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        params.add(new KeyValuePair("nodeIds", nodeIds));
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        if (!TextUtils.isEmpty(homeworkName)) {
            params.add(new KeyValuePair("homeworkName", homeworkName));
        }
        return params;
    }


    /**
     * Builds on buildAssignHomeworkParams and then appends wordsInfo. The key order therefore puts
     * wordsInfo last.
     */
    public static ArrayList<KeyValuePair> buildAssignWordsParams(String subject,
                                                                 List<String> questions,
                                                                 List<String> voiceQuestions,
                                                                 List<String> classIds,
                                                                 String independentIds,
                                                                 long beginTime,
                                                                 long endTime,
                                                                 String groupId,
                                                                 boolean hasCoin,
                                                                 int coinCount,
                                                                 String rankStatus,
                                                                 String homeworkName,
                                                                 int dataType,
                                                                 String dataTime,
                                                                 String classGroupIds,
                                                                 String html5Status,
                                                                 int isPreviewHomework,
                                                                 String jiaocai,
                                                                 String grade,
                                                                 String wordsInfo) {
        // Passes empty strings for activityType, seasonNo and gradeNo. All three of those
        // parameters are added only when activityType is non-empty, so word homework never carries
        // them. Only wordsInfo is appended afterwards, and only when it is non-empty.
        ArrayList<KeyValuePair> params = buildAssignHomeworkParams(subject, questions, voiceQuestions, classIds, independentIds, beginTime, endTime,
                groupId, hasCoin, coinCount, rankStatus, homeworkName, dataType, dataTime, classGroupIds, html5Status, isPreviewHomework,
                jiaocai, grade, "", "", "");
        if (!TextUtils.isEmpty(wordsInfo)) {
            params.add(new KeyValuePair("wordsInfo", wordsInfo));
        }
        return params;

    }

    public static String HOMEWORK_COPY() {
        return getBaseUrl() + "teacher/homework-new/copy-homework";
    }

    public static String ASSIGN_HOMEWORK_AI_CLASS_NEW() {
        return getBaseUrl() + "teacher/ai-class/assign-ai-homework";
    }

    /**
     * Edit parameters lead with homeworkId. Class ids follow the same rule as assignment: a null
     * or empty list omits the key.
     */
    public static ArrayList<KeyValuePair> buildEditHomeworkParams(String homeworkId,
                                                                  String subject,
                                                                  String groupId,
                                                                  List<String> classIds,
                                                                  long beginTime,
                                                                  long endTime,
                                                                  boolean hasCoin,
                                                                  int coinCount,
                                                                  String rankStatus,
                                                                  String homeworkName,
                                                                  String classGroupIds
    ) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("homeworkId", homeworkId));
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("groupId", groupId));
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        if (!TextUtils.isEmpty(homeworkName)) {
            params.add(new KeyValuePair("homeworkName", homeworkName));
        }
        if (!TextUtils.isEmpty(classGroupIds)) {
            params.add(new KeyValuePair("classGroupIds", classGroupIds));
        }
        return params;
    }

    public static String ASSIGN_HOMEWORK_REVIEW_NEW() {
        return getBaseUrl() + "teacher/homework-new/assign-homework-review-new";
    }

    /**
     * homeworkName and types are always added here, even when null or empty. subject is added
     * after them, not first.
     */
    public static ArrayList<KeyValuePair> buildAssignReviewParams(String subject,
                                                                  List<String> classIds,
                                                                  List<String> questions,
                                                                  String homeworkName,
                                                                  long beginTime,
                                                                  long endTime,
                                                                  int coinCount,
                                                                  String rankStatus,
                                                                  boolean hasCoin,
                                                                  String types,
                                                                  String classGroupIds) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        if (questions != null && !questions.isEmpty()) {
            JSONArray jsonArrayQuestions = new JSONArray();
            for (String q : questions) {
                jsonArrayQuestions.put(q);
            }
            params.add(new KeyValuePair("questionIds", jsonArrayQuestions.toString()));
        }
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        params.add(new KeyValuePair("homeworkName", homeworkName));
        params.add(new KeyValuePair("types", types));
        params.add(new KeyValuePair("subject", subject));
        if (!TextUtils.isEmpty(classGroupIds)) {
            params.add(new KeyValuePair("classGroupIds", classGroupIds));
        }
        return params;
    }

    // types 以 JSON 数组提交，classIds 为空列表时也会提交
    public static ArrayList<KeyValuePair> buildAssignReviewIndexedParams(String subject,
                                                                         List<String> classIds,
                                                                         List<String> questions,
                                                                         String homeworkName,
                                                                         long beginTime,
                                                                         long endTime,
                                                                         int coinCount,
                                                                         String rankStatus,
                                                                         boolean hasCoin,
                                                                         String types,
                                                                         String classGroupIds) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        if (questions != null && !questions.isEmpty()) {
            JSONArray jsonArrayQuestions = new JSONArray();
            for (String q : questions) {
                jsonArrayQuestions.put(q);
            }
            params.add(new KeyValuePair("questionIds", jsonArrayQuestions.toString()));
        }
        // Unlike the other builders, a non-null empty list is still sent, as classIds=[]. Only a
        // null list leaves the key out.
        if (classIds != null) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (int i = 0; i < classIds.size(); i++) {
                jsonArrayClassIds.put(classIds.get(i));
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        // classGroupIds is placed before rankStatus in this builder. It is still skipped when null
        // or empty.
        if (!TextUtils.isEmpty(classGroupIds)) {
            params.add(new KeyValuePair("classGroupIds", classGroupIds));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        params.add(new KeyValuePair("homeworkName", homeworkName));
        // types is wrapped as a single array element and not split. For example, "a,b" is sent as
        // ["a,b"], not ["a","b"]. buildAssignReviewParams sends the same value as a bare string.
        JSONArray jsonArrayTypes = new JSONArray();
        jsonArrayTypes.put(types);
        params.add(new KeyValuePair("types", jsonArrayTypes.toString()));
        params.add(new KeyValuePair("subject", subject));
        return params;
    }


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
        sb.append(getBaseUrl()).append("teacher/app/config?").append(getCommonParams(true)).append("competeApp=").append(FriendAppAnalyzeHelper.getInstance().getInstalledAppFlags());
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
                // Only the classId of each ClassItem is sent.
                classArr.put(classItem.classId);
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
                classArr.put(classItem.classId);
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
        param.add(new KeyValuePair("token", Utils.getCurrentUserId()));
        param.add(new KeyValuePair("channel", Utils.getChannelName()));
        // version is the numeric value from VersionUtils.getVersionCode, and appVersion is the string from
        // VersionUtils.getVersionName. Both describe the installed app.
        param.add(new KeyValuePair("version", String.valueOf(VersionUtils.getVersionCode(App.getAppContext()))));
        param.add(new KeyValuePair("appVersion", VersionUtils.getVersionName(App.getAppContext())));
        param.add(new KeyValuePair("platform", "Android"));
        param.add(new KeyValuePair("appName", "RCTeacher"));
        param.add(new KeyValuePair("apiVersion", "3"));

        //设备信息
        param.add(new KeyValuePair("deviceId", DeviceHelper.getDeviceId()));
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
     * @param page     页码, 从1起
     * @return
     */
    public static String noticeListUrl(String class_id, int page) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl()).append("teacher/fragment-new/get-notice-list?").append(getCommonParams(true));
        buffer.append("&class_id=" + class_id);
        buffer.append("&page=" + page);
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
        String url = PreferencesController.getString("InviteStudentH5Url");
        if (url.contains("#")) {
            String[] urls = url.split("#");
            // inviteType 1 marks a student invitation. inviteParentUrl uses 2.
            url = urls[0] + "?token=" + Utils.getCurrentUserId() + "&classCode=" + classCode + "&sharePlatform=" + sharePlatform + "&teacherId=" + Utils.getCurrentUser().userId + "&inviteType=1#" + urls[1];
        } else {
            url = url + "?token=" + Utils.getCurrentUserId() + "&classCode=" + classCode + "&sharePlatform=" + sharePlatform + "&teacherId=" + Utils.getCurrentUser().userId + "&inviteType=1";
        }
        return url;
    }

    /**
     * 邀请家长加入班级的页面地址
     * @return
     */
    public static String inviteParentUrl(String classCode, String sharePlatform) {
        // Same layout as inviteStudentUrl, but it reads InviteParentH5Url and sends inviteType=2.
        String url = PreferencesController.getString("InviteParentH5Url");
        if (url.contains("#")) {
            String[] urls = url.split("#");
            url = urls[0] + "?token=" + Utils.getCurrentUserId() + "&classCode=" + classCode + "&sharePlatform=" + sharePlatform + "&teacherId=" + Utils.getCurrentUser().userId + "&inviteType=2#" + urls[1];
        } else {
            url = url + "?token=" + Utils.getCurrentUserId() + "&classCode=" + classCode + "&sharePlatform=" + sharePlatform + "&teacherId=" + Utils.getCurrentUser().userId + "&inviteType=2";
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
        String url = PreferencesController.getString("InviteTeacherH5Url");
        String params = "&token=" + Utils.getCurrentUserId() + "&username=" + classCode;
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
        sb.append(buildAssetBaseUrl(true, true)).
                append("HomeworkTrunk.html?questionId=")
                .append(id)
                .append("&token=")
                .append(Utils.getCurrentUserId());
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

        LogUtil.d("zhangsan", " url:" + targetUrl);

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

        LogUtil.d("zhangsan", " leftUrl:" + leftUrl);

        StringBuilder sbTotal = new StringBuilder();
        sbTotal.append(leftUrl);
        String token = Utils.getCurrentUserId();

        LogUtil.d("zhangsan", " token:" + leftUrl);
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
        sbTotal.append("&network=").append(NetworkHelpers.isWifiConnected(App.getAppContext()) ? "2" : "1");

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
	sb.append("homework/review-homework/get-package-list?");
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
		buffer.append("live/coin/my-coin?");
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
        sb.append("teacher/reading-homework/article-preview");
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

            RSAPublicKey rsaPublicKey = (RSAPublicKey) RSAUtils.loadPublicKey();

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

    /**
     * 调查中简答题的回答列表地址
     */
    public static String getShortQuestionDetailUrl(String noticeId, String questionId){
        StringBuffer sb = new StringBuffer();
        sb.append(getFileServerBaseUrl());
        sb.append("teacher/survey/short-question-detail");
        sb.append("?");
        sb.append(getCommonParams(false));
        sb.append("&noticeId=").append(noticeId);
        sb.append("&questionId=").append(questionId);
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
                                                               long startTime, String rankStatus, long finishTime, int questionNum) {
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
        list.add(new KeyValuePair("questionNum", String.valueOf(questionNum)));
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
                type = ((IMHomeworkMessage)msg).getMessageTypeCode();
                commonId = ((IMHomeworkMessage)msg).getContentText();
                break;
            case "message_type_familySchool":
                type = ((IMNoticeMessage)msg).getMessageType2();
                commonId = ((IMNoticeMessage)msg).getNoticeId();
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

    // 以下为调用方使用的其他名称和接口

    public static String buildActivityNoticeUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/activity-notice?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> buildOpenPrizeParams(int activityPrizeId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("activityPrizeId", String.valueOf(activityPrizeId)));
        return params;
    }

    public static ArrayList<KeyValuePair> buildUsuallyAssignParams(String selectedTypes) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("selectedTypes", selectedTypes));
        return params;
    }

    public static String buildUsuallyAssignUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/usually-assign?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getAIAnalysisPreviewUrl(String selectedIdsJson, String sectionIdsJson, int counts, int counts2, int counts3, int counts4, int intValue) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/aianalysis-preview?");
        buffer.append(getCommonParams(true));
        buffer.append("selectedIdsJson=").append(selectedIdsJson);
        buffer.append("&sectionIdsJson=").append(sectionIdsJson);
        buffer.append("&counts=").append(counts);
        buffer.append("&counts2=").append(counts2);
        buffer.append("&counts3=").append(counts3);
        buffer.append("&counts4=").append(counts4);
        buffer.append("&intValue=").append(intValue);
        return buffer.toString();
    }

    public static String getAIStructurePreviewUrl(String selectedIdsJson, String sectionIdsJson, int counts, int counts2, int counts3, int counts4, int intValue) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/aistructure-preview?");
        buffer.append(getCommonParams(true));
        buffer.append("selectedIdsJson=").append(selectedIdsJson);
        buffer.append("&sectionIdsJson=").append(sectionIdsJson);
        buffer.append("&counts=").append(counts);
        buffer.append("&counts2=").append(counts2);
        buffer.append("&counts3=").append(counts3);
        buffer.append("&counts4=").append(counts4);
        buffer.append("&intValue=").append(intValue);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getAcceptTransferParams(String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    public static String getAcceptTransferUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/accept-transfer?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getAddTagUrl(String tagName, String imageUrl, String tagPoint, int tagType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/add-tag?");
        buffer.append(getCommonParams(true));
        buffer.append("tagName=").append(tagName);
        buffer.append("&imageUrl=").append(imageUrl);
        buffer.append("&tagPoint=").append(tagPoint);
        buffer.append("&tagType=").append(tagType);
        return buffer.toString();
    }

    public static String getAiAnalysisUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/ai-analysis?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getApplyNewMatchParams(String matchId, String classIds) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("matchId", matchId));
        params.add(new KeyValuePair("classIds", classIds));
        return params;
    }

    public static String getApplyNewMatchUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/apply-new-match?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getAssignPaperParams(String paperId, List<String> selectedClasses) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("paperId", paperId));
        params.add(new KeyValuePair("selectedClasses", new JSONArray(selectedClasses).toString()));
        return params;
    }

    public static String getAssignPaperUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/assign-paper?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getAutonomousPreviewUrl(String selectedIdsJson, String sectionIdsJson, int counts, int counts2, int counts3, int counts4, int intValue) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/autonomous-preview?");
        buffer.append(getCommonParams(true));
        buffer.append("selectedIdsJson=").append(selectedIdsJson);
        buffer.append("&sectionIdsJson=").append(sectionIdsJson);
        buffer.append("&counts=").append(counts);
        buffer.append("&counts2=").append(counts2);
        buffer.append("&counts3=").append(counts3);
        buffer.append("&counts4=").append(counts4);
        buffer.append("&intValue=").append(intValue);
        return buffer.toString();
    }

    public static String getAwaitQuestionsUrl(String homeworkId, int mathHomeworkType, String subjectType, String selectedType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/await-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&mathHomeworkType=").append(mathHomeworkType);
        buffer.append("&subjectType=").append(subjectType);
        buffer.append("&selectedType=").append(selectedType);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getBasketQuestionsParams(String bookId, String submitData) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("bookId", bookId));
        params.add(new KeyValuePair("submitData", submitData));
        return params;
    }

    public static String getBasketQuestionsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/basket-questions?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getBookInfoUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/book-info?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getBookListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/book-list?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getBookListUrl(String studyModeName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/book-list?");
        buffer.append(getCommonParams(true));
        buffer.append("studyModeName=").append(studyModeName);
        return buffer.toString();
    }

    public static String getCampaignDetailUrl(String activityId, int type) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/campaign-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("activityId=").append(activityId);
        buffer.append("&type=").append(type);
        return buffer.toString();
    }

    public static String getCampaignStandardsUrl(String activityId, String nextPageCursor) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/campaign-standards?");
        buffer.append(getCommonParams(true));
        buffer.append("activityId=").append(activityId);
        buffer.append("&nextPageCursor=").append(nextPageCursor);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getCancelTransferClassParams(String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    public static ArrayList<KeyValuePair> getCancelTransferParams(String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    /**
     * 作业拍照批改结果中改判一处(坐标 j)
     */
    public static String buildReplaceQuestionUrl(String homeworkId, int imgId, JSONArray j) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/ocr-homework/change-check-result?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&imgId=").append(imgId);
        buffer.append("&j=").append(j);
        return buffer.toString();
    }

    public static String getChangeCheckResultUrl(int storageType, int recordId, JSONArray j) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/change-check-result?");
        buffer.append(getCommonParams(true));
        buffer.append("storageType=").append(storageType);
        buffer.append("&recordId=").append(recordId);
        buffer.append("&j=").append(j);
        return buffer.toString();
    }

    public static String getCheckHistoryUrl(int pageNo, int pageSize) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/check-history?");
        buffer.append(getCommonParams(true));
        buffer.append("pageNo=").append(pageNo);
        buffer.append("&pageSize=").append(pageSize);
        return buffer.toString();
    }

    public static String getChinesePackageQuestionsUrl(String obj, String obj2) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/chinese-package-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("obj=").append(obj);
        buffer.append("&obj2=").append(obj2);
        return buffer.toString();
    }

    public static String getClassListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/class-list?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getClassReportUrl(String classId, String lastId, String dateType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/class-report?");
        buffer.append(getCommonParams(true));
        buffer.append("classId=").append(classId);
        buffer.append("&lastId=").append(lastId);
        buffer.append("&dateType=").append(dateType);
        return buffer.toString();
    }

    public static String getCourseGradeInfoUrl(int subjectId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/course-grade-info?");
        buffer.append(getCommonParams(true));
        buffer.append("subjectId=").append(subjectId);
        return buffer.toString();
    }

    public static String getCourseLessonUrl(int editionId, int classId, int subjectId, int volumeId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/course-lesson?");
        buffer.append(getCommonParams(true));
        buffer.append("editionId=").append(editionId);
        buffer.append("&classId=").append(classId);
        buffer.append("&subjectId=").append(subjectId);
        buffer.append("&volumeId=").append(volumeId);
        return buffer.toString();
    }

    public static String getCreateSudokuMatchUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/create-sudoku-match?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getDefaultExamSectionsUrl(String bookId, int volume) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/default-exam-sections?");
        buffer.append(getCommonParams(true));
        buffer.append("bookId=").append(bookId);
        buffer.append("&volume=").append(volume);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getDeleteAllOcrRecordsParams() {
        ArrayList<KeyValuePair> params = buildCommonParams();
        return params;
    }

    public static String getDeleteAllOcrRecordsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-all-ocr-records?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getDeleteDynamicParams(String dynamicId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("dynamicId", dynamicId));
        return params;
    }

    public static String getDeleteDynamicUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-dynamic?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getDeleteExamParams(String examId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("examId", examId));
        return params;
    }

    public static ArrayList<KeyValuePair> getDeleteGatherHomeworkParams(String groupId, String gatherId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("groupId", groupId));
        params.add(new KeyValuePair("gatherId", gatherId));
        return params;
    }

    public static ArrayList<KeyValuePair> getDeleteGatherParams(String gatherId, String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("gatherId", gatherId));
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    public static String getDeleteGatherUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-gather?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getDeleteHomeworkParams(String homeworkId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("homeworkId", homeworkId));
        return params;
    }

    public static String getDeleteLearningReportUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-learning-report?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getDeleteNoticeUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-notice?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getDeleteOcrRecordsParams(String buildSelectedIdsJson) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("buildSelectedIdsJson", buildSelectedIdsJson));
        return params;
    }

    public static String getDeleteOcrRecordsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-ocr-records?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getDeletePrizeReportUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-prize-report?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getDeleteReportParams(String weeklyReportId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("weeklyReportId", weeklyReportId));
        return params;
    }

    public static ArrayList<KeyValuePair> getDeleteStudentParams(String builder, String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("builder", builder));
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    public static String getDeleteStudentUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-student?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getDeleteTagUrl(String tagId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-tag?");
        buffer.append(getCommonParams(true));
        buffer.append("tagId=").append(tagId);
        return buffer.toString();
    }

    public static String getDeleteWeeklyReportUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/delete-weekly-report?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getDialogDetailsUrl(String key) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/dialog-details?");
        buffer.append(getCommonParams(true));
        buffer.append("key=").append(key);
        return buffer.toString();
    }

    public static String getDialogEventUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/dialog-event?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getEnglishDictationPaperDetailUrl(String homeworkId, String studentId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/english-dictation-paper-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&studentId=").append(studentId);
        return buffer.toString();
    }

    public static String getEnglishOfflineDictationDetailUrl(String homeworkId, String studentId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/english-offline-dictation-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&studentId=").append(studentId);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getDictationParams(String bookId, String phonicsId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("bookId", bookId));
        params.add(new KeyValuePair("phonicsId", phonicsId));
        return params;
    }

    public static String getDictationSubmitInfoUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/dictation-submit-info?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getDuplicateDeleteParams(String stringBuilder, String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("stringBuilder", stringBuilder));
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    public static String getDuplicateDeleteUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/duplicate-delete?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getDynamicDetailUrl(long dynamicId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/dynamic-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("dynamicId=").append(dynamicId);
        return buffer.toString();
    }

    public static String getDynamicsReplyListUrl(String dynamicId, long replyId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/dynamics-reply-list?");
        buffer.append(getCommonParams(true));
        buffer.append("dynamicId=").append(dynamicId);
        buffer.append("&replyId=").append(replyId);
        return buffer.toString();
    }

    public static String getEditTagUrl(String tagName, String imageUrl, String tagPoint, String tagId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/edit-tag?");
        buffer.append(getCommonParams(true));
        buffer.append("tagName=").append(tagName);
        buffer.append("&imageUrl=").append(imageUrl);
        buffer.append("&tagPoint=").append(tagPoint);
        buffer.append("&tagId=").append(tagId);
        return buffer.toString();
    }

    public static String getEnCardFeedbackTypesUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/en-card-feedback-types?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getEnCourseQuestionsUrl(String arg0, int arg1, String arg2, String arg3) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/en-course-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("arg0=").append(arg0);
        buffer.append("&arg1=").append(arg1);
        buffer.append("&arg2=").append(arg2);
        buffer.append("&arg3=").append(arg3);
        return buffer.toString();
    }

    public static String getEnDubbingFeedbackCommitUrl(String selectedTypes, String questionId, String courseSectionId, String homeworkId, String desc) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/en-dubbing-feedback-commit?");
        buffer.append(getCommonParams(true));
        buffer.append("selectedTypes=").append(selectedTypes);
        buffer.append("&questionId=").append(questionId);
        buffer.append("&courseSectionId=").append(courseSectionId);
        buffer.append("&homeworkId=").append(homeworkId);
        buffer.append("&desc=").append(desc);
        return buffer.toString();
    }

    public static String getEnExamQuestionDetailUrl(String homeworkId, String questionId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/en-exam-question-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&questionId=").append(questionId);
        return buffer.toString();
    }

    public static String getEnPaperTestQuestionUrl(int paperTestType, String bookId, int volume, String courseSectionId, String paperId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/en-paper-test-question?");
        buffer.append(getCommonParams(true));
        buffer.append("paperTestType=").append(paperTestType);
        buffer.append("&bookId=").append(bookId);
        buffer.append("&volume=").append(volume);
        buffer.append("&courseSectionId=").append(courseSectionId);
        buffer.append("&paperId=").append(paperId);
        return buffer.toString();
    }

    public static String getEnPreviewUrl(String id) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/en-preview?");
        buffer.append(getCommonParams(true));
        buffer.append("id=").append(id);
        return buffer.toString();
    }

    public static String getEnRoleStudentDetailsUrl(String homeWorkId, String studentId, String questionPackageId, String roles) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/en-role-student-details?");
        buffer.append(getCommonParams(true));
        buffer.append("homeWorkId=").append(homeWorkId);
        buffer.append("&studentId=").append(studentId);
        buffer.append("&questionPackageId=").append(questionPackageId);
        buffer.append("&roles=").append(roles);
        return buffer.toString();
    }

    public static String getEngQuestionDetailUrl(String homeworkId, String questionId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/eng-question-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&questionId=").append(questionId);
        return buffer.toString();
    }

    public static String getEnglishQuestionsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/english-questions?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getErrorOverviewQuestionUrl(int objects, String objects2, int objects3) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/error-overview-question?");
        buffer.append(getCommonParams(true));
        buffer.append("objects=").append(objects);
        buffer.append("&objects2=").append(objects2);
        buffer.append("&objects3=").append(objects3);
        return buffer.toString();
    }

    public static String getErrorOverviewStudentUrl(int items, String items2, int items3) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/error-overview-student?");
        buffer.append(getCommonParams(true));
        buffer.append("items=").append(items);
        buffer.append("&items2=").append(items2);
        buffer.append("&items3=").append(items3);
        return buffer.toString();
    }

    public static String getErrorOverviewUrl(String items, int items2) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/error-overview?");
        buffer.append(getCommonParams(true));
        buffer.append("items=").append(items);
        buffer.append("&items2=").append(items2);
        return buffer.toString();
    }

    public static String getExamSectionsUrl(String bookId, int volume, int selectType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/exam-sections?");
        buffer.append(getCommonParams(true));
        buffer.append("bookId=").append(bookId);
        buffer.append("&volume=").append(volume);
        buffer.append("&selectType=").append(selectType);
        return buffer.toString();
    }

    public static String getExaminationDetailUrl(String examId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/examination-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("examId=").append(examId);
        return buffer.toString();
    }

    public static String getExerciseSubmitInfoUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/exercise-submit-info?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    public static String getExplainQuestionUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/explain-question?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    public static String getFamilyInfoUrl(String userId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/family-info?");
        buffer.append(getCommonParams(true));
        buffer.append("userId=").append(userId);
        return buffer.toString();
    }

    public static String getFeedbackSubjectUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/feedback-subject?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getFinalReviewUrl(String packageId, String gradeId, String volume) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/final-review?");
        buffer.append(getCommonParams(true));
        buffer.append("packageId=").append(packageId);
        buffer.append("&gradeId=").append(gradeId);
        buffer.append("&volume=").append(volume);
        return buffer.toString();
    }

    public static String getGatherHomeworkListUrl(String gatherId, String groupId, String lastID) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/gather-homework-list?");
        buffer.append(getCommonParams(true));
        buffer.append("gatherId=").append(gatherId);
        buffer.append("&groupId=").append(groupId);
        buffer.append("&lastID=").append(lastID);
        return buffer.toString();
    }

    public static String getHolidayPreviewUrl(String bookId, String showStartDatePicker, int questionCount, int value, long holidayStartDate, String value2, long holidayEndDate) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/holiday-preview?");
        buffer.append(getCommonParams(true));
        buffer.append("bookId=").append(bookId);
        buffer.append("&showStartDatePicker=").append(showStartDatePicker);
        buffer.append("&questionCount=").append(questionCount);
        buffer.append("&value=").append(value);
        buffer.append("&holidayStartDate=").append(holidayStartDate);
        buffer.append("&value2=").append(value2);
        buffer.append("&holidayEndDate=").append(holidayEndDate);
        return buffer.toString();
    }

    public static String getHomeworkAnalyzeByTypeUrl(String homeworkId, String selectedType, String subjectType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/homework-analyze-by-type?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&selectedType=").append(selectedType);
        buffer.append("&subjectType=").append(subjectType);
        return buffer.toString();
    }

    public static String getHomeworkAnalyzeUrl(String homeworkId, int mathHomeworkType, String subjectType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/homework-analyze?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&mathHomeworkType=").append(mathHomeworkType);
        buffer.append("&subjectType=").append(subjectType);
        return buffer.toString();
    }

    public static String getHomeworkBookUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/homework-book?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getHomeworkRemarkParams(String homeworkId, String remarkEdit) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("homeworkId", homeworkId));
        params.add(new KeyValuePair("remarkEdit", remarkEdit));
        return params;
    }

    public static String getHomeworkRemarkUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/homework-remark?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getHomeworkReportUrl(String reportId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/homework-report?");
        buffer.append(getCommonParams(true));
        buffer.append("reportId=").append(reportId);
        return buffer.toString();
    }

    /**
     * 当前环境的网页主机，不带协议头
     */
    public static String getHost() {
        return buildWebBaseUrl().substring("https://".length());
    }

    public static ArrayList<KeyValuePair> getIMChatGroupInfoParams(String toUserId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("toUserId", toUserId));
        return params;
    }

    public static String getIMChatUserInfoUrl(String toUserId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/imchat-user-info?");
        buffer.append(getCommonParams(true));
        buffer.append("toUserId=").append(toUserId);
        return buffer.toString();
    }

    public static String getImproveQuestionsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/improve-questions?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getLessionListUrl(int editionId, int classId, int subjectId, int volumeId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/lession-list?");
        buffer.append(getCommonParams(true));
        buffer.append("editionId=").append(editionId);
        buffer.append("&classId=").append(classId);
        buffer.append("&subjectId=").append(subjectId);
        buffer.append("&volumeId=").append(volumeId);
        return buffer.toString();
    }

    public static String getLevelListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/level-list?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getLocalWebUrl(String path) {
        return buildWebBaseUrl() + path;
    }

    public static String getMathExamStudentDetailUrl(String examId, String studentId, int value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/math-exam-student-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("examId=").append(examId);
        buffer.append("&studentId=").append(studentId);
        buffer.append("&value=").append(value);
        return buffer.toString();
    }

    public static String getMathPackageQuestionsUrl(String packageKey, JSONArray array) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/math-package-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("packageKey=").append(packageKey);
        buffer.append("&array=").append(array);
        return buffer.toString();
    }

    public static String getMathQuestionsUrl(String packageKey, JSONArray array) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/math-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("packageKey=").append(packageKey);
        buffer.append("&array=").append(array);
        return buffer.toString();
    }

    public static String getMemberReportUrl(String classId, String selectId, String lastId, String dateType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/member-report?");
        buffer.append(getCommonParams(true));
        buffer.append("classId=").append(classId);
        buffer.append("&selectId=").append(selectId);
        buffer.append("&lastId=").append(lastId);
        buffer.append("&dateType=").append(dateType);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getMessageReadResultParams(String targetId, String messageIds) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("targetId", targetId));
        params.add(new KeyValuePair("messageIds", messageIds));
        return params;
    }

    public static String getMessageReadResultUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/message-read-result?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getModifySchoolParams(String schoolId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("schoolId", schoolId));
        return params;
    }

    public static String getModifyUserInfoUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/modify-user-info?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getMoreQuestionsParams(String bookId, String essentialQuestionArray) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("bookId", bookId));
        params.add(new KeyValuePair("essentialQuestionArray", essentialQuestionArray));
        return params;
    }

    public static String getMoreQuestionsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/more-questions?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getMultiClassBookUrl(String classId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/multi-class-book?");
        buffer.append(getCommonParams(true));
        buffer.append("classId=").append(classId);
        return buffer.toString();
    }

    public static String getNationalPostSchoolUrl(String selectedSchoolId, String selectedSchoolName, String selectedArea) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/national-post-school?");
        buffer.append(getCommonParams(true));
        buffer.append("selectedSchoolId=").append(selectedSchoolId);
        buffer.append("&selectedSchoolName=").append(selectedSchoolName);
        buffer.append("&selectedArea=").append(selectedArea);
        return buffer.toString();
    }

    public static String getNewMatchDetailUrl(String matchId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/new-match-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("matchId=").append(matchId);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getNoticeStudentParams(ArrayList<DuplicateNameItem> duplicateNameItems, String classId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        JSONArray items = new JSONArray();
        for (DuplicateNameItem item : duplicateNameItems) {
            try {
                items.put(new JSONObject().put("studentId", item.studentId).put("username", item.name).put("mobile", item.mobile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.add(new KeyValuePair("duplicateNameItems", items.toString()));
        params.add(new KeyValuePair("classId", classId));
        return params;
    }

    public static String getNoticeStudentUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/notice-student?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getOcrClassListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/ocr-class-list?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getOcrPreviewUrl(String homeworkId, String questionCount) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/ocr-preview?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&questionCount=").append(questionCount);
        return buffer.toString();
    }

    public static String getOcrRecordListUrl(int pageNo, int value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/ocr-record-list?");
        buffer.append(getCommonParams(true));
        buffer.append("pageNo=").append(pageNo);
        buffer.append("&value=").append(value);
        return buffer.toString();
    }

    public static String getOfflineOralHomeworkDetailUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/offline-oral-homework-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    public static String getOnlineBookInfoUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/online-book-info?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getOnlineBookListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/online-book-list?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getOnlineBooksUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/online-books?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getOptionDetailUrl(String noticeId, String optionId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/option-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("noticeId=").append(noticeId);
        buffer.append("&optionId=").append(optionId);
        return buffer.toString();
    }

    public static String getPackageBasketQuestionsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/package-basket-questions?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getPackageBasketQuestionsV2Url() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/package-basket-questions-v2?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getPackageQuestionsUrl(ArrayList<String> packageIds) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/package-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("packageIds=").append(new JSONArray(packageIds));
        return buffer.toString();
    }

    public static String getPackageQuestionsUrl(String subjectType, String sectionId, List<String> questionId, List<String> questionId2) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/package-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("subjectType=").append(subjectType);
        buffer.append("&sectionId=").append(sectionId);
        buffer.append("&questionId=").append(new JSONArray(questionId));
        buffer.append("&questionId2=").append(new JSONArray(questionId2));
        return buffer.toString();
    }

    public static String getPaperOralSubmitInfoUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/paper-oral-submit-info?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    public static String getPaperTestSectionsUrl(String bookId, int volume) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/paper-test-sections?");
        buffer.append(getCommonParams(true));
        buffer.append("bookId=").append(bookId);
        buffer.append("&volume=").append(volume);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getPhonicsParams(String phonicsId, String array) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("phonicsId", phonicsId));
        params.add(new KeyValuePair("array", array));
        return params;
    }

    public static String getPhotoCheckResultUrl(int storageType, int recordId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/photo-check-result?");
        buffer.append(getCommonParams(true));
        buffer.append("storageType=").append(storageType);
        buffer.append("&recordId=").append(recordId);
        return buffer.toString();
    }

    public static String getPoemReadSectionListUrl(String grade) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/poem-read-section-list?");
        buffer.append(getCommonParams(true));
        buffer.append("grade=").append(grade);
        return buffer.toString();
    }

    public static String getPoemSubmitInfoUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/poem-submit-info?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    public static String getPointSectionsUrl(String bookId, int volume) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/point-sections?");
        buffer.append(getCommonParams(true));
        buffer.append("bookId=").append(bookId);
        buffer.append("&volume=").append(volume);
        return buffer.toString();
    }

    public static String getPracticePackageListUrl(String packetId, String subjectId, String unitId, int mode) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/practice-package-list?");
        buffer.append(getCommonParams(true));
        buffer.append("packetId=").append(packetId);
        buffer.append("&subjectId=").append(subjectId);
        buffer.append("&unitId=").append(unitId);
        buffer.append("&mode=").append(mode);
        return buffer.toString();
    }

    public static String getPracticeUnitListUrl(int classId, int bookId, int practiceType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/practice-unit-list?");
        buffer.append(getCommonParams(true));
        buffer.append("classId=").append(classId);
        buffer.append("&bookId=").append(bookId);
        buffer.append("&practiceType=").append(practiceType);
        return buffer.toString();
    }

    public static String getPreviewCourseTreeUrl(String sectionId, String subjectType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/preview-course-tree?");
        buffer.append(getCommonParams(true));
        buffer.append("sectionId=").append(sectionId);
        buffer.append("&subjectType=").append(subjectType);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getPreviewQuestionParams(String subjectType, String course) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("subjectType", subjectType));
        params.add(new KeyValuePair("course", course));
        return params;
    }

    public static String getPrimaryBasketQuestionsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/primary-basket-questions?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getPrimaryMoreQuestionsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/primary-more-questions?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getProfileMenuUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/profile-menu?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    /**
     * 动态发布即创建班级圈：图片地址放在images，视频放在video和videoPicture，
     * 另带内容类型和附加信息
     */
    public static ArrayList<KeyValuePair> getPublishDynamicParams(String classId, String images, String content, int contentType,
                                                                  String extraInfo, String video, String videoPicture, String videoDuration) {
        int duration = TextUtils.isEmpty(videoDuration) ? 0 : Integer.parseInt(videoDuration);
        ArrayList<KeyValuePair> params = buildCreateFragmentParams(classId, images, 0, 0, content, video, videoPicture, duration);
        params.add(new KeyValuePair("contentType", String.valueOf(contentType)));
        params.add(new KeyValuePair("extraInfo", extraInfo));
        return params;
    }

    public static ArrayList<KeyValuePair> getReceiveCoinParams(String homeworkId) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("homeworkId", homeworkId));
        return params;
    }

    public static String getReceiveCoinUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/receive-coin?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getReduceQuestionsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/reduce-questions?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getRefreshHomeworkUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/refresh-homework?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getRefuseTransferParams(String classId, String reason) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("classId", classId));
        params.add(new KeyValuePair("reason", reason));
        return params;
    }

    public static String getRefuseTransferUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/refuse-transfer?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getReuseAssignUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/reuse-assign?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getReuseHomeworkUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/reuse-homework?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getReuseMatchUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/reuse-match?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getReuseSpecialAssignUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/reuse-special-assign?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getReviewCoursesUrl(String selectedIdsJson, String sectionIdsJson) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/review-courses?");
        buffer.append(getCommonParams(true));
        buffer.append("selectedIdsJson=").append(selectedIdsJson);
        buffer.append("&sectionIdsJson=").append(sectionIdsJson);
        return buffer.toString();
    }

    public static String getReviewExamUnitUrl(int classId, int bookId, int value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/review-exam-unit?");
        buffer.append(getCommonParams(true));
        buffer.append("classId=").append(classId);
        buffer.append("&bookId=").append(bookId);
        buffer.append("&value=").append(value);
        return buffer.toString();
    }

    public static String getReviewGradesUrl(String selectedIdsJson, String sectionIdsJson) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/review-grades?");
        buffer.append(getCommonParams(true));
        buffer.append("selectedIdsJson=").append(selectedIdsJson);
        buffer.append("&sectionIdsJson=").append(sectionIdsJson);
        return buffer.toString();
    }

    public static String getReviewPackageDetailUrl(String questionIds, int packageType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/review-package-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("questionIds=").append(questionIds);
        buffer.append("&packageType=").append(packageType);
        return buffer.toString();
    }

    public static String getReviewQuestionsUrl(String subjectType, String sectionId, List<String> questionId, List<String> questionId2) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/review-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("subjectType=").append(subjectType);
        buffer.append("&sectionId=").append(sectionId);
        buffer.append("&questionId=").append(new JSONArray(questionId));
        buffer.append("&questionId2=").append(new JSONArray(questionId2));
        return buffer.toString();
    }

    public static String getSectionDetailUrl(int sectionId, int value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/section-detail?");
        buffer.append(getCommonParams(true));
        buffer.append("sectionId=").append(sectionId);
        buffer.append("&value=").append(value);
        return buffer.toString();
    }

    public static String getSectionQuestionsRefreshUrl(int from, String packageKey, String volume, JSONObject jsonObject) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/section-questions-refresh?");
        buffer.append(getCommonParams(true));
        buffer.append("from=").append(from);
        buffer.append("&packageKey=").append(packageKey);
        buffer.append("&volume=").append(volume);
        buffer.append("&jsonObject=").append(jsonObject);
        return buffer.toString();
    }

    public static String getSectionQuestionsUrl(int from, String packageKey, String gradeId, JSONObject jsonObject) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/section-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("from=").append(from);
        buffer.append("&packageKey=").append(packageKey);
        buffer.append("&gradeId=").append(gradeId);
        buffer.append("&jsonObject=").append(jsonObject);
        return buffer.toString();
    }

    public static String getSectionsWithTermUrl(String bookId, int volume, String term) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/sections-with-term?");
        buffer.append(getCommonParams(true));
        buffer.append("bookId=").append(bookId);
        buffer.append("&volume=").append(volume);
        buffer.append("&term=").append(term);
        return buffer.toString();
    }

    public static String getSelectLessionUrl(int editionId, int classId, int subjectId, int gradeId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/select-lession?");
        buffer.append(getCommonParams(true));
        buffer.append("editionId=").append(editionId);
        buffer.append("&classId=").append(classId);
        buffer.append("&subjectId=").append(subjectId);
        buffer.append("&gradeId=").append(gradeId);
        return buffer.toString();
    }

    public static String getSelectionPackageInfoUrl(String obj) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/selection-package-info?");
        buffer.append(getCommonParams(true));
        buffer.append("obj=").append(obj);
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> getSelectionPackageQuestionsParams(String subjectType, String jsonArray) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("subjectType", subjectType));
        params.add(new KeyValuePair("jsonArray", jsonArray));
        return params;
    }

    public static String getSelectionPackageQuestionsUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/selection-package-questions?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getShareUrl(String shareCode, String value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/share?");
        buffer.append(getCommonParams(true));
        buffer.append("shareCode=").append(shareCode);
        buffer.append("&value=").append(value);
        return buffer.toString();
    }

    public static String getShuffledSectionsUrl(String term, String bookId, int volume) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/shuffled-sections?");
        buffer.append(getCommonParams(true));
        buffer.append("term=").append(term);
        buffer.append("&bookId=").append(bookId);
        buffer.append("&volume=").append(volume);
        return buffer.toString();
    }

    public static String getSingleClassHolidayAssignUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/single-class-holiday-assign?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getSourceAssignUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/source-assign?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getStudentAbilityUrl(String classId, String studentId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/student-ability?");
        buffer.append(getCommonParams(true));
        buffer.append("classId=").append(classId);
        buffer.append("&studentId=").append(studentId);
        return buffer.toString();
    }

    public static String getStudentEnglishReadingUrl(String homeworkId, String studentId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/student-english-reading?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&studentId=").append(studentId);
        return buffer.toString();
    }

    public static String getStudentMultiReadingUrl(String homeworkId, String studentId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/student-multi-reading?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        buffer.append("&studentId=").append(studentId);
        return buffer.toString();
    }

    public static String getSubjectClassListUrl(String value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/subject-class-list?");
        buffer.append(getCommonParams(true));
        buffer.append("value=").append(value);
        return buffer.toString();
    }

    public static String getSubjectSubmitInfoUrl(String homeworkId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/subject-submit-info?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkId=").append(homeworkId);
        return buffer.toString();
    }

    public static String getSummerHolidayShareReportUrl(String groupId, String classId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/summer-holiday-share-report?");
        buffer.append(getCommonParams(true));
        buffer.append("groupId=").append(groupId);
        buffer.append("&classId=").append(classId);
        return buffer.toString();
    }

    public static String getSyncSectionsUrl(String bookId, int volume) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/sync-sections?");
        buffer.append(getCommonParams(true));
        buffer.append("bookId=").append(bookId);
        buffer.append("&volume=").append(volume);
        return buffer.toString();
    }

    public static String getTerminalCoursePreviewUrl(String sectionIdsJson) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/terminal-course-preview?");
        buffer.append(getCommonParams(true));
        buffer.append("sectionIdsJson=").append(sectionIdsJson);
        return buffer.toString();
    }

    public static String getTopicSectionsUrl(String bookId, int volume) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/topic-sections?");
        buffer.append(getCommonParams(true));
        buffer.append("bookId=").append(bookId);
        buffer.append("&volume=").append(volume);
        return buffer.toString();
    }

    public static String getTransferManagerUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/transfer-manager?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static String getTypeBookListUrl(String homeworkType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/type-book-list?");
        buffer.append(getCommonParams(true));
        buffer.append("homeworkType=").append(homeworkType);
        return buffer.toString();
    }

    public static String getUpdatePointUrl(int taskId, int recordId, JSONArray pointArray) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/update-point?");
        buffer.append(getCommonParams(true));
        buffer.append("taskId=").append(taskId);
        buffer.append("&recordId=").append(recordId);
        buffer.append("&pointArray=").append(pointArray);
        return buffer.toString();
    }

    public static String getUploadImageUrl(String qrId, int value, int value2) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/upload-image?");
        buffer.append(getCommonParams(true));
        buffer.append("qrId=").append(qrId);
        buffer.append("&value=").append(value);
        buffer.append("&value2=").append(value2);
        return buffer.toString();
    }

    public static String getVideoCourseListUrl(int classId, int subjectId, int unitId, int microClassId, int gradeId, int editionId, int pageIndex) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/video-course-list?");
        buffer.append(getCommonParams(true));
        buffer.append("classId=").append(classId);
        buffer.append("&subjectId=").append(subjectId);
        buffer.append("&unitId=").append(unitId);
        buffer.append("&microClassId=").append(microClassId);
        buffer.append("&gradeId=").append(gradeId);
        buffer.append("&editionId=").append(editionId);
        buffer.append("&pageIndex=").append(pageIndex);
        return buffer.toString();
    }

    public static String getVideoCourseSecondInfoUrl(int subjectId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/video-course-second-info?");
        buffer.append(getCommonParams(true));
        buffer.append("subjectId=").append(subjectId);
        return buffer.toString();
    }

    public static String getVideoCourseSecondUrl(int subjectId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/video-course-second?");
        buffer.append(getCommonParams(true));
        buffer.append("subjectId=").append(subjectId);
        return buffer.toString();
    }

    public static String getVideoPackageQuestionsUrl(String packageId, String questionIdsParam, String sectionIdsParam) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/video-package-questions?");
        buffer.append(getCommonParams(true));
        buffer.append("packageId=").append(packageId);
        buffer.append("&questionIdsParam=").append(questionIdsParam);
        buffer.append("&sectionIdsParam=").append(sectionIdsParam);
        return buffer.toString();
    }

    public static String getVideoPracticeListUrl(String title, String sessionKey, String sessionToken) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/video-practice-list?");
        buffer.append(getCommonParams(true));
        buffer.append("title=").append(title);
        buffer.append("&sessionKey=").append(sessionKey);
        buffer.append("&sessionToken=").append(sessionToken);
        return buffer.toString();
    }

    public static String getVolumeSectionsUrl(String bookId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/volume-sections?");
        buffer.append(getCommonParams(true));
        buffer.append("bookId=").append(bookId);
        return buffer.toString();
    }

    public static String getWeekRepeatAssignUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getBaseUrl());
        buffer.append("teacher/week-repeat-assign?");
        buffer.append(getCommonParams(false));
        return buffer.toString();
    }

    public static ArrayList<KeyValuePair> makePostDialogEvent(String id) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("id", id));
        return params;
    }

    //假期数学作业题目
    public static String getHolidayMathUrl(String packageId, String sectionId, String gradeId, String dayId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/holiday-math-questions?").append(getCommonParams(true))
                .append("packageId=" + packageId)
                .append("&sectionId=" + sectionId)
                .append("&gradeId=" + gradeId)
                .append("&dayId=" + dayId);
        return sb.toString();
    }

    //假期英语作业题目
    public static String getHolidayEnUrl(String packageId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/holiday-english-questions?").append(getCommonParams(true))
                .append("packageId=" + packageId);
        return sb.toString();
    }

    //假期语文作业题目
    public static String getHolidayChUrl(String packageId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/holiday-chinese-questions?").append(getCommonParams(true))
                .append("packageId=" + packageId);
        return sb.toString();
    }

    //数学作业篮预览（题目id以post提交）
    public static String getPreviewQuestionsUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/math-preview-questions?").append(getCommonParams(false));
        return sb.toString();
    }

    //口算预览
    public static String getCalculationPreviewUrl(String selectedIdsJson, String skipPages, String recommendJson) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/calculation-preview?").append(getCommonParams(true))
                .append("selectedIdsJson=" + selectedIdsJson)
                .append("&skipPages=" + skipPages)
                .append("&recommendJson=" + recommendJson);
        return sb.toString();
    }

    //题目预览
    public static String getQuestionsPreviewUrl(String selectedIdsJson, String sectionIdsJson, int count1, int count2, int count3, String recommendJson) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/homework-new/questions-preview?").append(getCommonParams(true))
                .append("selectedIdsJson=" + selectedIdsJson)
                .append("&sectionIdsJson=" + sectionIdsJson)
                .append("&count1=" + count1)
                .append("&count2=" + count2)
                .append("&count3=" + count3)
                .append("&recommendJson=" + recommendJson);
        return sb.toString();
    }

    //班级阅读能力
    public static String getClassAbilityUrl(String classId, String examId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl()).append("teacher/read-ability/class-ability?").append(getCommonParams(true))
                .append("classId=" + classId)
                .append("&examId=" + examId);
        return sb.toString();
    }
}

/*
 * Builds the listening feature's API URLs and the device and user parameters that go with
 * requests. getApiBaseUrl maps the shared API environment to its listening counterpart and asks
 * the inherited buildApiUrl for a base. Every URL builder then appends an endpoint path, the
 * inherited common query string and its own parameters. The static enabled flag is read on each
 * build, so changing it affects every URL built afterwards. The two parameter methods read
 * services from the application context and collect much the same device fields, one into a JSON
 * object and one into a key-value list.
 */
package com.cyvorio.bukelistening.utils;

import android.os.Build;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.commons.services.SecurityService;
import com.cyvorio.rc.commons.services.UmengService;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.mob.tools.utils.DeviceHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线服务类接口
 */
public class OnlineServices extends CommonOnlineServices {
    /**
     * Every URL builder below passes this to buildApiUrl; it is mutable and shared by all callers.
     */
    public static boolean enabled = true;

    /**
     * Each known environment maps to its listening equivalent, and any other value falls back to
     * the online one. The argument, not the static field, is forwarded, so a caller can build a
     * base for a different setting.
     */
    public static String getApiBaseUrl(boolean enabled) {
        OnlineApiEnv env;
        switch (getApiEnv()) {
            case mode_online:
                env = OnlineApiEnv.mode_buke_listening_online;
                break;
            case mode_develop:
                env = OnlineApiEnv.mode_buke_listening_develop;
                break;
            case mode_preview:
                env = OnlineApiEnv.mode_buke_listening_preview;
                break;
            case mode_debug:
                env = OnlineApiEnv.mode_buke_listening_debug;
                break;
            default:
                env = OnlineApiEnv.mode_buke_listening_online;
                break;
        }
        // The php_shark API type is fixed for every listening URL.
        return buildApiUrl(enabled, OnlineApiType.php_shark, env);
    }

    /**
     * 获取友盟发送服务器信息
     */
    public static JSONObject getUmengService() throws JSONException {
        UmengService umengService = (UmengService) BaseApp.getAppContext().getSystemService("service_umeng");
        SecurityService security = (SecurityService) BaseApp.getAppContext().getSystemService("com.cyvorio.security");

        // source, version and channel are put outside the try, so a JSONException from them
        // reaches the caller.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("source", CommonOnlineServices.getAppSource());
        jsonObject.put("version", VersionUtils.getVersionCode(BaseApp.getAppContext()));
        jsonObject.put("channel", security.getChannel(BaseApp.getAppContext()));

        // Any failure here is swallowed and the object keeps only the fields added so far. For
        // example, a failing deviceId also drops umid, the device fields and the token.
        try {
            jsonObject.put("deviceId", DeviceHelper.getInstance(BaseApp.getAppContext()).k());
            jsonObject.put("umid", umengService.getUmid(BaseApp.getAppContext()));
            jsonObject.put("deviceVersion", Build.VERSION.RELEASE);
            // Spaces in the model name become underscores, so 'AB 12' becomes 'AB_12'.
            jsonObject.put("deviceType", Build.MODEL.replace(" ", "_"));
            // A null user info throws here and is caught, which leaves the token out.
            jsonObject.put("token", BaseApp.getUserInfo().token);

        } catch (Exception e) {
        }

        // The object is returned even when the try fails.
        return jsonObject;
    }

    /**
     * 安全服务需要的公共参数
     */
    public static ArrayList<KeyValuePair> getSecurityService() {
        // Unlike getUmengService, nothing here is wrapped in a try, so any failure while reading a
        // service or a device field reaches the caller.
        UmengService umengService = (UmengService) BaseApp.getAppContext().getSystemService("service_umeng");
        SecurityService security = (SecurityService) BaseApp.getAppContext().getSystemService("com.cyvorio.security");

        ArrayList<KeyValuePair> infoList = new ArrayList<KeyValuePair>();
        infoList.add(new KeyValuePair("source", CommonOnlineServices.getAppSource()));
        // appVersion carries the version name, while version below carries the version code as a
        // string.
        infoList.add(new KeyValuePair("appVersion", VersionUtils.getVersionName(BaseApp.getAppContext())));
        infoList.add(new KeyValuePair("platform", "Android"));
        infoList.add(new KeyValuePair("appName", "RCStudent"));
        infoList.add(new KeyValuePair("deviceId", DeviceHelper.getInstance(BaseApp.getAppContext()).k()));
        infoList.add(new KeyValuePair("umid", umengService.getUmid(BaseApp.getAppContext())));
        infoList.add(new KeyValuePair("deviceVersion", Build.VERSION.RELEASE));
        // Spaces are removed rather than replaced, so 'AB 12' becomes 'AB12'.
        infoList.add(new KeyValuePair("deviceType", Build.MODEL.replaceAll(" ", "")));
        infoList.add(new KeyValuePair("channel", security.getChannel(BaseApp.getAppContext())));
        infoList.add(new KeyValuePair("version", String.valueOf(VersionUtils.getVersionCode(BaseApp.getAppContext()))));

        // The token is added only when user info exists and its token is non-empty, so calls
        // without a user carry no token entry.
        String token = BaseApp.getUserInfo() != null ? BaseApp.getUserInfo().token : null;
        if (!TextUtils.isEmpty(token)) {
            infoList.add(new KeyValuePair("token", token));
        }

        return infoList;
    }

    /**
     * 获取节目单详情
     *
     * @param sectionId
     * @return
     */
    public static String getPlayInfoUrl(String sectionId) {
        // Each builder keeps this order: base, path, common query string, then its own parameters
        // joined with '&'. Values are concatenated as given, without URL encoding, and a null id
        // appears as the text null.
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/play/get-play-info");
        url.append(getCommonQueryString());
        url.append("&sectionId=" + sectionId);
        return url.toString();
    }

    /**
     * 获取完整节目单
     *
     * @param sectionId
     * @return
     */
    public static String getSectionListUrl(String sectionId) {
        // Same sectionId form as getPlayInfoUrl, on the section-list path.
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/play/get-section-list");
        url.append(getCommonQueryString());
        url.append("&sectionId=" + sectionId);
        return url.toString();
    }

    /**
     * 获取课程详情
     *
     * @param courseId
     * @return
     */
    public static String getCourseDetailUrl(String courseId) {
        // Identifies the course by courseId rather than by sectionId.
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/listen/get-course-detail");
        url.append(getCommonQueryString());
        url.append("&courseId=" + courseId);
        return url.toString();
    }

    /**
     * 开始播放
     *
     * @param sectionId
     * @return
     */
    public static String beginPlayUrl(String sectionId) {
        // Takes the same sectionId form as the play-info builders and differs from them only in
        // its path.
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/play/begin-play");
        url.append(getCommonQueryString());
        url.append("&sectionId=" + sectionId);
        return url.toString();
    }

    /**
     * 结束播放
     *
     * @param sectionId
     * @return
     */
    public static String finishPlayUrl(String sectionId) {
        // Counterpart of beginPlayUrl, on the finish-play path.
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/play/finish-play");
        url.append(getCommonQueryString());
        url.append("&sectionId=" + sectionId);
        return url.toString();
    }

    //====================================  user begin =====================================

    /**
     * 获取分享用户
     *
     * @param sectionId
     * @return
     */
    public static String getShareUserUrl(String sectionId) {
        // From here the paths sit under /user, and the share and collection builders each take a
        // sectionId.
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/share/get-share-user");
        url.append(getCommonQueryString());
        url.append("&sectionId=" + sectionId);
        return url.toString();
    }

    /**
     * 设置分享
     *
     * @param sectionId
     * @return
     */
    public static String setShareUrl(String sectionId) {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/share/set-share");
        url.append(getCommonQueryString());
        url.append("&sectionId=" + sectionId);
        return url.toString();
    }

    /**
     * 设置收藏
     *
     * @param sectionId
     * @return
     */
    public static String setCollectionUrl(String sectionId) {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/collection/set-collection");
        url.append(getCommonQueryString());
        url.append("&sectionId=" + sectionId);
        return url.toString();
    }

    /**
     * 删除某个收藏
     *
     * @param sectionId
     * @return
     */
    public static String cancelCollectionUrl(String sectionId) {
        // Carries the section to cancel; cancelCollectionBaseUrl builds the same path with no id.
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/collection/cancel-collection");
        url.append(getCommonQueryString());
        url.append("&sectionId=" + sectionId);
        return url.toString();
    }


    /**
     * 获取订阅列表
     *
     * @return
     */
    public static String getMySubscribeUrl(int page) {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/subscribe/my-subscribe");
        url.append(getCommonQueryString());
        // The page is appended as an int, so there is no null case; its range is not checked.
        url.append("&page=");
        url.append(page);
        return url.toString();
    }

    /**
     * 我的消息
     *
     * @return
     */
    public static String getMyMessageUrl(String messageId) {

        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/message/my-message");
        url.append(getCommonQueryString());
        // messageId is optional: null or empty leaves the parameter out, and any other value is
        // appended.
        if (!TextUtils.isEmpty(messageId)) {
            url.append("&messageId=");
            url.append(messageId);
        }

        return url.toString();
    }

    /**
     * 获取我的收听记录
     *
     * @param userId
     * @return
     */
    public static String getMyListenRecordUrl(String userId) {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/history/my-listen-record");
        url.append(getCommonQueryString());
        // Same optional rule as getMyMessageUrl, applied to userId.
        if (!TextUtils.isEmpty(userId)) {
            url.append("&userId=");
            url.append(userId);
        }
        return url.toString();
    }

    /**
     * 获取我的收藏列表
     *
     * @param collectionId
     * @return
     */
    public static String getMyCollectionUrl(String collectionId) {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/collection/my-collection");
        url.append(getCommonQueryString());
        // Same optional rule, applied to collectionId.
        if (!TextUtils.isEmpty(collectionId)) {
            url.append("&collectionId=");
            url.append(collectionId);
        }
        return url.toString();
    }

    /**
     * 取消收藏（不带参数）
     *
     * @return
     */
    public static String cancelCollectionBaseUrl() {
        // Same path as cancelCollectionUrl, but it ends after the common query string.
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/collection/cancel-collection");
        url.append(getCommonQueryString());
        return url.toString();
    }

    //====================================  user end =====================================


    //====================================  listen begin =====================================

    /**
     * 班级排行榜
     */
    public static String getClassRankUrl() {
        // The rank, prize, main-page and people-listen builders add nothing beyond the common
        // query string.
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/listen/get-class-rank");
        url.append(getCommonQueryString());
        return url.toString();
    }


    /**
     * 全国排行榜
     */
    public static String getCountryRankUrl() {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/listen/get-country-rank");
        url.append(getCommonQueryString());
        return url.toString();
    }

    /**
     * 设置奖励
     *
     * @return
     */
    public static String setPrizeUrl() {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/prize/set-prize");
        url.append(getCommonQueryString());
        return url.toString();
    }

    /**
     * 跨科听主页
     *
     * @return
     */
    public static String getMainPageUrl() {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/main/get-main-page");
        url.append(getCommonQueryString());
        return url.toString();
    }

    /**
     * 电台列表
     *
     * @return
     */
    public static String getRadioListUrl(String sectionId, String pageSize) {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/main/radio-list");
        url.append(getCommonQueryString());
        // Both values are always appended, even when null, unlike the optional ids in the user
        // group.
        url.append("&sectionId=" + sectionId);
        url.append("&pageSize=" + pageSize);

        return url.toString();
    }

    /**
     * 大家都在听
     *
     * @return
     */
    public static String getPeopleListenUrl() {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/main/people-listen");
        url.append(getCommonQueryString());
        return url.toString();
    }

    /**
     * 分类下的课程
     *
     * @param categoryId
     * @return
     */
    public static String getCategoryCourseUrl(String categoryId) {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/main/get-category-course");
        url.append(getCommonQueryString());
        // categoryId is appended without any check.
        url.append("&categoryId=" + categoryId);
        return url.toString();
    }

    /**
     * 列表听历史
     *
     * @param pageSize
     * @return
     */
    public static String getListenHistoryUrl(String historyId, String pageSize) {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/user/history/my-listen-history");
        url.append(getCommonQueryString());
        // historyId and pageSize are always present in the URL; a null historyId is sent as the
        // text null.
        url.append("&historyId=" + historyId);
        url.append("&pageSize=" + pageSize);
        return url.toString();
    }

    /**
     * 产品详情
     *
     * @param courseId
     * @return
     */
    public static String getProductDetailUrl(String courseId) {
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl(enabled));
        url.append("/listen/listen/get-product-detail");
        url.append(getCommonQueryString());
        // Uses courseId like getCourseDetailUrl, but on the product-detail path.
        url.append("&courseId=" + courseId);
        return url.toString();
    }

    //====================================  listen end =====================================


}

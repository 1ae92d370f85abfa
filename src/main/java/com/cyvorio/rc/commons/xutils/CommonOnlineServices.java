/*
 * Builds server URLs and the shared request parameters for the app. A process-wide current
 * OnlineApiEnv picks an array of server locations, OnlineApiType picks index 0 to 3 in that array,
 * and buildApiUrl puts the scheme in front. Endpoint helpers then add paths and common parameters.
 * Those parameters (source, version, channel, device fields and user token) come in several
 * shapes: a JSON object, a "?"-led query, an "&"-led query with an encoded token, a key-value
 * list, and appendCommonParams for an existing URL. UmengService and SecurityService are fetched
 * lazily from the app context and cached in static fields.
 */
package com.cyvorio.rc.commons.xutils;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import com.solsabex.framework.app.activity.bean.BasicUserInfo;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.commons.services.SecurityService;
import com.cyvorio.rc.commons.services.UmengService;
import com.mob.tools.utils.DeviceHelper;
import com.umeng.commonsdk.UMConfigure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonOnlineServices {

    /**
     * In buildApiUrl each constant picks one fixed index of the server array, from 0 for php_shark
     * to 3 for web. isAppServerUrl checks all of them.
     */
    public static enum OnlineApiType {
        php_shark,
        php_old,
        php_pay,
        web
    }

    /**
     * Each constant carries a distinct int code, so fromCode matches at most one constant.
     */
    public static enum OnlineApiEnv {
        mode_online(3), // 线上
        mode_preview(2), // 预览
        mode_debug(1),  // 测试
        mode_develop(0), //开发
        mode_tk_preview(6),
        mode_tk_debug(5),
        mode_custom(4), // 自定义
        mode_buke_listening_debug(7),
        mode_buke_listening_preview(8),
        mode_buke_listening_online(9),
        mode_buke_listening_develop(10),
        mode_en_qingke_online(11),
        mode_en_qingke_preview(12),
        mode_en_qingke_debug(13),
        mode_en_qingke_develop(14);

        int code;

        OnlineApiEnv(int modeCode) {
            this.code = modeCode;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear search over values(). An unknown code such as 99 falls back to mode_online
         * instead of failing.
         */
        public static OnlineApiEnv fromCode(int modeCode) {
            OnlineApiEnv enums[] = OnlineApiEnv.values();
            for (OnlineApiEnv env : enums) {
                if (modeCode == env.getCode()) {
                    return env;
                }
            }
            return mode_online;
        }
    }

    /**
     * Scheme choice used by the endpoint helpers below. It is public and mutable, so a change
     * applies to every later call.
     */
    public static boolean useHttps = true;

    /**
     * Shared across the process: setApiEnv changes every URL built afterwards, while URLs built
     * earlier keep their old host.
     */
    private static OnlineApiEnv currentApiEnv = OnlineApiEnv.mode_online;

    private static String appSource = "androidRCStudent";

    protected static UmengService umengService;
    protected static SecurityService securityService;

    public static void setApiEnv(OnlineApiEnv env) {
        currentApiEnv = env;
    }

    public static OnlineApiEnv getApiEnv() {
        return currentApiEnv;
    }

    public static void setAppSource(String source) {
        appSource = source;
    }

    public static String getAppSource() {
        return appSource;
    }

    /**
     * Each array entry holds the URL without its scheme, since only "http" or "https" is put in
     * front of it.
     */
    public static String buildApiUrl(boolean useHttps,
                                     OnlineApiType type,
                                     OnlineApiEnv env) {
        String[] serverLocations = getServerAddresses(env);
        String serverLocation = "";
        switch (type) {

            case php_shark:
                serverLocation = serverLocations[0];
                break;

            case php_old:
                serverLocation = serverLocations[1];
                break;

            case php_pay:
                serverLocation = serverLocations[2];
                break;

            case web:
                serverLocation = serverLocations[3];
                break;

            default:
                serverLocation = serverLocations[0];
                break;

        }
        // mode_develop always gets plain http even when https is asked for; every other env
        // follows useHttps.
        if (useHttps && env != OnlineApiEnv.mode_develop) {
            return "https" + serverLocation;
        }
        return "http" + serverLocation;
    }

    /**
     * For mode_custom the four locations come from preferences in OnlineApiType order, and any
     * unset entry is null. Every other env reads a string array resource looked up by name.
     */
    private static String[] getServerAddresses(OnlineApiEnv env) {
        int resId = 0;
        switch (env) {
            case mode_online:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "online");
                break;

            case mode_preview:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "preview");
                break;

            case mode_debug:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "debug");
                break;

            case mode_develop:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "develop");
                break;

            case mode_tk_preview:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "tk_preview");
                break;

            case mode_tk_debug:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "tk_debug");
                break;

            case mode_buke_listening_debug:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "buke_listening_debug");
                break;
            case mode_buke_listening_preview:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "buke_listening_preview");
                break;
            case mode_buke_listening_online:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "buke_listening_online");
                break;
            case mode_buke_listening_develop:
                // mode_buke_listening_develop reads the same "develop" array as mode_develop.
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "develop");
                break;

            case mode_en_qingke_online:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "en_qingke_online");
                break;
            case mode_en_qingke_preview:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "en_qingke_preview");
                break;
            case mode_en_qingke_debug:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "en_qingke_debug");
                break;
            case mode_en_qingke_develop:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "en_qingke_develop");
                break;

            case mode_custom:
                String[] cusServerAddress = {
                        AppPreferences.getString("user_http_location_shark", null),
                        AppPreferences.getString("user_http_location_server_new", null),
                        AppPreferences.getString("user_http_location_pay", null),
                        AppPreferences.getString("user_http_location_fe", null)
                };
                return cusServerAddress;

            default:
                resId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "online");
                break;
        }
        // The array must hold at least four entries, since buildApiUrl indexes up to 3.
        return BaseApp.getAppContext().getResources().getStringArray(resId);
    }

    /**
     * 地址的主机是否为当前环境下本应用的服务器之一；只有这些地址可以带上token
     */
    public static boolean isAppServerUrl(String url) {
        // Hosts are compared case-insensitively with the host of each API type in the current env,
        // always built with https; the scheme and path of url do not matter. A url without a host,
        // such as a relative path, returns false.
        String host = Uri.parse(url).getHost();
        for (OnlineApiType type : OnlineApiType.values()) {
            if (host != null && host.equalsIgnoreCase(Uri.parse(buildApiUrl(true, type, getApiEnv())).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 生成访问web的api url
     */
    public static String getWebUrl(boolean useHttps) {
        return buildApiUrl(useHttps, OnlineApiType.web, getApiEnv());
    }

    /**
     * 生成访问php shark api的contextURL
     */
    public static String getPhpSharkUrl(boolean useHttps) {
        return buildApiUrl(useHttps, OnlineApiType.php_shark, getApiEnv());
    }

    /**
     * 生成访问老版本php api的contextURL
     */
    public static String getPhpOldUrl(boolean useHttps) {
        return buildApiUrl(useHttps, OnlineApiType.php_old, getApiEnv());
    }

    /**
     * 添加token及公共参数
     */
    public static String appendCommonParams(String url, NameValuePair... params) {
        StringBuffer buf = new StringBuffer();
        buf.append(url);
        // UTF-8 is always supported by Java, so the catch only satisfies the checked exception.
        try {
            BasicUserInfo userInfo = BaseApp.getUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
                if (!url.contains("?")) {
                    buf.append("?token=" + URLEncoder.encode(userInfo.token, "UTF-8"));
                } else {
                    buf.append("&token=" + URLEncoder.encode(userInfo.token, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // These parameters start with "?" when the URL has no query yet; otherwise with "&".
        buf.append(buf.indexOf("?") < 0 ? "?source=" : "&source=");
        buf.append(appSource);
        buf.append("&umid=" + UMConfigure.getUMIDString(BaseApp.getAppContext()));
        buf.append("&channel=" + getSecurityService().getChannel(BaseApp.getAppContext()));
        buf.append("&version=" + VersionUtils.getVersionCode(BaseApp.getAppContext()));
        buf.append("&productId=6");
        // Extra pairs are added as given, without URL encoding, after productId; a null varargs
        // array adds nothing. Example: url "/a" with token t and pair (k, v) gives
        // "/a?token=t&source=...&k=v".
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                buf.append("&" + params[i].getName() + "=" + params[i].getValue());
            }
        }
        return buf.toString();
    }

    /**
     * 生成应用程序公用的json params</br>
     * <ul>
     * <li>source</li>
     * <li>version</li>
     * <li>channel</li>
     * <li>deviceId</li>
     * <li>umid</li>
     * <li>deviceVersion</li>
     * <li>deviceType</li>
     * <li>token</li>
     * </ul>
     */
    public static JSONObject buildCommonJsonParams() throws JSONException {
        // source, version and channel are put outside the try, so a JSONException there reaches
        // the caller. Failures in the device, umid and token fields are swallowed, and the object
        // is returned with whatever was already added.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("source", appSource);
        jsonObject.put("version", VersionUtils.getVersionCode(BaseApp.getAppContext()));
        jsonObject.put("channel", getSecurityService().getChannel(BaseApp.getAppContext()));
        try {
            jsonObject.put("deviceId", DeviceHelper.getInstance(BaseApp.getAppContext()).k());
            jsonObject.put("umid", getUmengService().getUmid(BaseApp.getAppContext()));
            jsonObject.put("deviceVersion", android.os.Build.VERSION.RELEASE);
            // Spaces in the model name become underscores here, while the query-string builders
            // below drop them.
            jsonObject.put("deviceType", android.os.Build.MODEL.replace(" ", "_"));
            BasicUserInfo userInfo = BaseApp.getUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
                jsonObject.put("token", BaseApp.getUserInfo().token);
            }
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * 生成应用程序公用的url请求参数的查询串
     * </br>
     * 注意查询串，以?而不是&为开始
     */
    public static String getCommonQueryString() {
        // The token is appended raw here; getEncodedCommonQueryString is the variant that
        // URL-encodes it.
        StringBuilder sb = new StringBuilder();
        sb.append("?source=");
        sb.append(appSource);
        sb.append("&version=");
        sb.append(String.valueOf(VersionUtils.getVersionCode(BaseApp.getAppContext())));
        BasicUserInfo user = BaseApp.getUserInfo();
        if (user != null && !TextUtils.isEmpty(user.token)) {
            sb.append("&token=");
            sb.append(user.token);
        }
        sb.append("&appVersion=").append(VersionUtils.getVersionName(BaseApp.getAppContext()))
                .append("&platform=Android").append("&appName=RCStudent")
                .append("&channel=").append(getSecurityService().getChannel(BaseApp.getAppContext()))
                .append("&deviceId=" + DeviceHelper.getInstance(BaseApp.getAppContext()).k())
                .append("&umid=" + getUmengService().getUmid(BaseApp.getAppContext()))
                .append("&deviceVersion=" + android.os.Build.VERSION.RELEASE)
                .append("&deviceType=" + android.os.Build.MODEL.replaceAll(" ", ""));
        return sb.toString();
    }

    /**
     * 生成应用程序公用的url请求参数的查询串</br>
     * 注意查询串，以&而不是?为开始
     */
    public static String getEncodedCommonQueryString() {
        // Starts with "&", so the result must follow a URL that already has a query.
        StringBuilder sb = new StringBuilder();
        sb.append("&source=");
        sb.append(appSource);
        sb.append("&version=");
        sb.append(String.valueOf(VersionUtils.getVersionCode(BaseApp.getAppContext())));
        // No token is added when no user info is set.
        BasicUserInfo userInfo = BaseApp.getUserInfo();
        String token = userInfo != null ? userInfo.token : null;
        if (!TextUtils.isEmpty(token)) {
            try {
                sb.append("&token=");
                sb.append(java.net.URLEncoder.encode(token, "utf-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        sb.append("&appVersion=").append(VersionUtils.getVersionName(BaseApp.getAppContext()))
                .append("&platform=Android").append("&appName=RCStudent")
                .append("&channel=").append(getSecurityService().getChannel(BaseApp.getAppContext()))
                .append("&deviceId=" + DeviceHelper.getInstance(BaseApp.getAppContext()).k())
                .append("&umid=" + getUmengService().getUmid(BaseApp.getAppContext()))
                .append("&deviceVersion=" + android.os.Build.VERSION.RELEASE)
                .append("&deviceType=" + android.os.Build.MODEL.replaceAll(" ", ""));
        return sb.toString();
    }

    /**
     * 生成应用程序公用的请求参数</br>
     * 包括：
     * <ul>
     * <li>source</li>
     * <li>appVersion</li>
     * <li>platform</li>
     * <li>appName</li>
     * <li>channel</li>
     * <li>deviceId</li>
     * <li>umid</li>
     * <li>deviceVersion</li>
     * <li>deviceType</li>
     * <li>version</li>
     * <li>token 如果不为空</li>
     * </ul>
     */
    public static ArrayList<KeyValuePair> getCommonKeyValuePairs() {
        // Unlike the other builders, the token here comes from Utils.getCurrentUserId, and umid
        // comes from UMConfigure directly rather than from UmengService.
        ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
        pairs.add(new KeyValuePair("source", getAppSource()));
        pairs.add(new KeyValuePair("appVersion", VersionUtils.getVersionName(BaseApp.getAppContext())));
        pairs.add(new KeyValuePair("platform", "Android"));
        pairs.add(new KeyValuePair("appName", "RCStudent"));
        pairs.add(new KeyValuePair("deviceId", DeviceHelper.getInstance(BaseApp.getAppContext()).k()));
        pairs.add(new KeyValuePair("umid", UMConfigure.getUMIDString(BaseApp.getAppContext())));
        pairs.add(new KeyValuePair("deviceVersion", android.os.Build.VERSION.RELEASE));
        pairs.add(new KeyValuePair("deviceType", android.os.Build.MODEL.replaceAll(" ", "")));
        pairs.add(new KeyValuePair("channel", getSecurityService().getChannel(BaseApp.getAppContext())));
        pairs.add(new KeyValuePair("version", String.valueOf(VersionUtils.getVersionCode(BaseApp.getAppContext()))));
        String token = Utils.getCurrentUserId();
        if (!TextUtils.isEmpty(token)) {
            pairs.add(new KeyValuePair("token", token));
        }
        return pairs;
    }

    public static String getNoviceGiftPacksUrl(int isStudyFlag) {
        StringBuffer urlBuffer = new StringBuffer();
        // The common query begins with "?", so the path must not carry its own query, and
        // isStudyCardUser follows as "&isStudyCardUser=" plus the flag.
        urlBuffer.append(getPhpSharkUrl(useHttps)).append("/hurdle/section/get-novice-gift-packs");
        urlBuffer.append(getCommonQueryString());
        urlBuffer.append("&isStudyCardUser=" + isStudyFlag);
        return urlBuffer.toString();
    }

    public static String getPowerCardUseUrl() {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(getPhpSharkUrl(useHttps)).append("/prop/power/card-use");
        return urlBuffer.toString();
    }

    public static ArrayList<KeyValuePair> getUsePowerCardParams() {

        // If buildCommonJsonParams throws, object stays null and "data" is an empty string. If a
        // later put throws, the partly filled object is still sent.
        JSONObject object = null;
        try {
            object = buildCommonJsonParams();
            object.put("transaction", "useOnePowerCard");
            // Puts the token whenever user info exists, even when it is empty, a case
            // buildCommonJsonParams skips.
            if (BaseApp.getUserInfo() != null) {
                object.put("token", BaseApp.getUserInfo().token);
            }

        } catch (Exception e) {

        }
        ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
        pairs.add(new KeyValuePair("data", object != null ? object.toString() : ""));

        return pairs;
    }


    @SuppressLint("WrongConstant")
    private static UmengService getUmengService() {
        // Looked up once from the app context's system services under a custom name, then reused
        // by every later call.
        if (umengService == null) {
            umengService = (UmengService) BaseApp.getAppContext().getSystemService("service_umeng");
        }
        return umengService;
    }


    @SuppressLint("WrongConstant")
    private static SecurityService getSecurityService() {
        if (securityService == null) {
            securityService = (SecurityService) BaseApp.getAppContext().getSystemService("com.cyvorio.security");
        }
        return securityService;
    }


    public static String getPowerUpdateUrl() {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(getPhpSharkUrl(useHttps)).append("/user/profile/power-update");
        return urlBuffer.toString();
    }

    /**
     * 获取检查更新url
     */
    /**
     * 在线参数
     */
    public static String getOnlineConfigUrl() {
        // The common query string starts with "?" right after the path.
        return getPhpSharkUrl(useHttps) + "/common/config/get" + getCommonQueryString();
    }

    /**
     * The JSON text follows data= without URL encoding. If building it fails, the URL ends at
     * "data=" with nothing after it. force is 1 when forceUpdate is true and 0 otherwise.
     */
    public static String getCheckUpdateUrl(boolean forceUpdate) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPhpSharkUrl(useHttps));
        buffer.append("/common/version/check-update?data=");
        try {
            JSONObject commonObject = buildCommonJsonParams();
            commonObject.put("force", forceUpdate ? 1 : 0);
            buffer.append(commonObject.toString());
        } catch (Exception e) {

        }
        return buffer.toString();
    }

    /**
     * 获取会员促销弹窗url
     */
    public static String getMemberSalePopWindowUrl(String productId) {
        StringBuffer buf = new StringBuffer();
        // productId is added after the common query without encoding.
        buf.append(getPhpSharkUrl(useHttps))
                .append("/student/member/member-sale-pop-window")
                .append(getCommonQueryString())
                .append("&productId="+ productId);
        return buf.toString();
    }

    /**
     * 支付下单url
     */
    public static String getCreatePayOrderUrl() {
        return getPhpSharkUrl(useHttps) + "/payment/create-order" + getCommonQueryString();
    }
}

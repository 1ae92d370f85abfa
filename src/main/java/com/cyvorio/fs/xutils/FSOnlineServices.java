/*
 * Builds request URLs and a JSON parameter block for the app's backend. buildUrl takes a base
 * address from buildApiUrl2, which selects an entry from a per-environment string-array resource
 * and prepends the scheme, then appends the path, the shared query string from getUmengService,
 * and the caller's extra pairs. getSecurityService carries the same client fields as a JSON
 * object. useHttps2 is shared mutable state that switches buildUrl between https and http.
 */
package com.cyvorio.fs.xutils;

import android.os.Build;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.mob.tools.utils.DeviceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FSOnlineServices extends CommonOnlineServices {

    /**
     * Read by buildUrl on every call, so changing it affects all URLs built afterward.
     */
    public static boolean useHttps2 = true;
    public static String studentAppName = "androidRCStudent";
    public static String teacherAppName = "androidRCTeacher";

    /**
     * php_old, php_pay and web map to array slots 1 to 3, and every other type, including
     * php_shark, uses slot 0. Only the literal http or https is prepended, so each array entry
     * must hold the rest of the URL. The develop environment always gets http.
     */
    public static String buildApiUrl2(boolean useHttps, OnlineApiType type, OnlineApiEnv env) {
        int index = 0;
        String[] serverAddresses = getServerAddresses(env);
        switch (type) {
            case php_old:
                index = 1;
                break;
            case php_pay:
                index = 2;
                break;
            case web:
                index = 3;
                break;
        }
        String host = serverAddresses[index];
        if (useHttps && env != OnlineApiEnv.mode_develop) {
            return "https" + host;
        } else {
            return "http" + host;
        }
    }

    /**
     * The array resource is looked up by name for each environment, and unknown environments fall
     * back to fs_online.
     */
    private static String[] getServerAddresses(OnlineApiEnv env) {
        int listId = 0;
        switch (env) {
            case mode_preview:
                listId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "fs_preview");
                break;
            case mode_online:
                listId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "fs_online");
                break;
            case mode_debug:
                listId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "fs_debug");
                break;
            case mode_develop:
                listId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "fs_develop");
                break;
            default:
                listId = ResourceUtils.getArrayId(BaseApp.getAppContext(), "fs_online");
                break;
        }
        return BaseApp.getAppContext().getResources().getStringArray(listId);
    }

    /**
     * With subUrl "/a" and one pair k=v, the result is base +
     * "/a?source=...&platform=Android...&k=v". Keys and values are appended as given, and a null
     * params array adds nothing.
     */
    public static String buildUrl(String subUrl, KeyValuePair... params) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildApiUrl2(useHttps2, OnlineApiType.php_shark, getApiEnv()));
        sb.append(subUrl);
        sb.append(getUmengService());

        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                sb.append("&" + params[i].getKey() + "=" + params[i].getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Always starts with "?", so subUrl must not already contain a query string. The token is
     * added only when it is non-empty, and spaces are removed from the device model.
     */
    public static String getUmengService() {
        StringBuilder sb = new StringBuilder();
        sb.append("?source=" + getAppSource());
        sb.append("&version=" + VersionUtils.getVersionCode(BaseApp.getAppContext()));
        String token = FSUtils.getDeviceInfo();
        if (!TextUtils.isEmpty(token)) {
            sb.append("&token=" + token);
        }
        sb.append("&appVersion=" + VersionUtils.getVersionName(BaseApp.getAppContext()));
        sb.append("&platform=Android");
        sb.append("&appName=" + getAppSource());
        sb.append("&channel=" + FSUtils.getChannel());
        sb.append("&deviceId=" + DeviceHelper.getInstance(BaseApp.getAppContext()).k());
        sb.append("&deviceVersion=" + android.os.Build.VERSION.RELEASE);
        sb.append("&deviceType=" + android.os.Build.MODEL.replaceAll(" ", ""));
        return sb.toString();
    }

    /**
     * Unlike the query string, this replaces spaces in the model with underscores and always puts
     * the token, even when it is empty. An exception in the inner block keeps the fields already
     * put and returns the partial object.
     */
    public static JSONObject getSecurityService() throws JSONException {
        JSONObject sobj = new JSONObject();
        sobj.put("source", getAppSource());
        sobj.put("version", VersionUtils.getVersionCode(BaseApp.getAppContext()));
        sobj.put("channel", FSUtils.getChannel());
        try {
            sobj.put("platform", "Android");
            sobj.put("appName", getAppSource());
            sobj.put("apiVersion", "3");
            sobj.put("deviceId", DeviceHelper.getInstance(BaseApp.getAppContext()).k());
            sobj.put("deviceVersion", Build.VERSION.RELEASE);
            sobj.put("deviceType", Build.MODEL.replace(" ", "_"));
            sobj.put("token", FSUtils.getDeviceInfo());
        } catch (Exception e) {
        }
        return sobj;
    }
}

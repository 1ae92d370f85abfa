/*
 * Records analytics events through the log service fetched from the app context under "srv_log".
 * Parameters are copied into a JSON object, and its string form is sent with the event id. The
 * one-argument overload saves immediately and the two-argument overload defers. Debug builds
 * always save immediately, whatever the flag says.
 */
package com.cyvorio.fs.xutils;

import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.log.BoxLogService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 打点统计工具类
 */
public class FSBoxLogUtils {

    /**
     * 自定义统计事件, 立即保存
     *
     * @param eventId
     */
    public static void logEvent(String eventId) {
        logEvent(eventId, null, true);
    }

    public static void logEvent(String eventId, HashMap<String, String> paramMap) {
        logEvent(eventId, paramMap, false);
    }

    /**
     * 自定义统计事件, debug模式下总是立即保存
     *
     * @param eventId
     * @param paramMap
     */
    public static void logEvent(String eventId, HashMap<String, String> paramMap, boolean isSaveImmediately) {

        // When this lookup yields null, the event is dropped without any error.
        BoxLogService srv = (BoxLogService) BaseApp.getAppContext().getSystemService("srv_log");

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            if (paramMap != null) {
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }

            if (srv != null) {
                if (FrameworkConfig.getInstance().isDebug()) {
                    srv.logImmediately(eventId, jsonObject.toString(), null, null);
                } else {
                    if (isSaveImmediately) {
                        srv.logImmediately(eventId, jsonObject.toString(), null, null);
                    } else {
                        srv.logDelayed(eventId, jsonObject.toString(), null, null);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException aborts only this one event; it is printed and not rethrown.
            e.printStackTrace();
        }
    }
}

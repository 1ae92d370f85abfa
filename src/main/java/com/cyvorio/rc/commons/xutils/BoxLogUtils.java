/*
 * Sends named events to the log service registered under "srv_log" in the app context, packing an
 * optional string map into a JSON object as the payload. In debug builds, or when upload is true,
 * the event is logged immediately; otherwise it is delayed.
 */
package com.cyvorio.rc.commons.xutils;

import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.log.BoxLogService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxLogUtils {


    /**
     * 记录日志事件，不带参数
     *
     * @param logName 日志名称
     */
    public static void logEvent(String logName) {
        // With upload false, non-debug builds queue this event through logDelayed.
        logEventWithParams(logName, null, false);
    }

    public static void logEventWithParams(String logName, Map<String, String> map, boolean upload) {
        BoxLogService service = (BoxLogService) BaseApp.getAppContext().getSystemService("srv_log");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // A null map still sends an empty JSON object.
            if (null != map) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            // When the service lookup yields null, the event is dropped without error.
            if (null != service) {
                if (FrameworkConfig.getInstance().isDebug()) {
                    service.logImmediately(logName, jsonObject.toString(), null, null);
                } else {
                    if (upload) {
                        service.logImmediately(logName, jsonObject.toString(), null, null);
                    } else {
                        service.logDelayed(logName, jsonObject.toString(), null, null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告相关事件log
     */
    public static class AdEvent {

    }
}

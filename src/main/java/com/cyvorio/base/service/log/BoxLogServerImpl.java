/*
 * Builds one JSON object per event from the arguments, the subclass's user, channel, client and
 * product values and the current time. It then either writes the object to the client log at once
 * or stores its text as a row of LogTable.
 */
package com.cyvorio.base.service.log;

import com.cyvorio.base.service.log.db.LogTable;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件日志：带上用户、渠道、客户端与产品。立即的写到客户端日志，延后的存入 LogTable。
 * 日志服务器无从得到，延后的日志留在表中。
 */
public abstract class BoxLogServerImpl implements BoxLogService {

    private static final String TAG = "BoxLog";

    public abstract String getUserId();

    public abstract String getChannel();

    public abstract String getClientType();

    public abstract String getProductName();

    /**
     * JSONObject.put with a null value removes the key, so null arguments or getter results are
     * left out; a JSONException is logged and the partly filled object is still returned.
     */
    JSONObject build(String name, String content, String page, String extra) {
        JSONObject log = new JSONObject();
        try {
            log.put("name", name);
            log.put("params", content);
            log.put("page", page);
            log.put("extra", extra);
            log.put("userId", getUserId());
            log.put("channel", getChannel());
            log.put("clientType", getClientType());
            log.put("product", getProductName());
            log.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }
        return log;
    }

    @Override
    public void logImmediately(String name, String content, String page, String extra) {
        LogUtil.i(TAG, build(name, content, page, extra).toString());
    }

    @Override
    public void logDelayed(String name, String content, String page, String extra) {
        // The table is only asked for once a database helper exists; with no helper or no table,
        // the event is logged immediately instead.
        LogTable table = DataBaseManager.getInstance().getDbHelper() == null ? null
                : DataBaseManager.getInstance().getTable(LogTable.class);
        if (table == null) {
            logImmediately(name, content, page, extra);
        } else {
            table.insert(build(name, content, page, extra).toString());
        }
    }

    @Override
    public void releaseAll() {
    }
}

/*
 * Holds the outcome of one network request: a client-side error code, the HTTP status, the
 * server's code and msg, and the raw JSON text. DataAcquirer sets the status and the raw JSON and
 * then calls parse. parse marks the object usable only when the server code reads as 0; any other
 * code, or a missing one, becomes ERROR_SERVER, with msg as the description.
 */
package com.solsabex.framework.datacache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 网络数据对象：服务端应答 {"code":..., "msg":..., "data":...}，code 为 0 时可用。
 * 子类在 parse 中先调用 super.parse 再读取 data。
 */
public class BaseObject {

    /** 客户端结果：成功 */
    public static final int ERROR_NONE = 1;
    /** 无网络 */
    public static final int ERROR_NETWORK = -1;
    /** HTTP 请求失败 */
    public static final int ERROR_HTTP = -2;
    /** 应答不是 JSON */
    public static final int ERROR_PARSE = -3;
    /** 服务端返回了错误码 */
    public static final int ERROR_SERVER = -4;

    /**
     * Starts at 0, which matches none of the ERROR_ constants, so isAvailable is false until parse
     * or setErrorCode runs.
     */
    private int errorCode;
    private int statusCode;
    /** 服务端的 code */
    public String rawResult;
    private String errorDescription;
    private String json;
    private Reference<String> jsonReference;

    public void parse(JSONObject json) {
        // A null object leaves every field unchanged.
        if (json == null) {
            return;
        }
        rawResult = json.optString("code", null);
        // optString turns the value into text, so both a numeric 0 and the string 0 match.
        if ("0".equals(rawResult)) {
            errorCode = ERROR_NONE;
        } else {
            errorCode = ERROR_SERVER;
            parseErrorMsg(json);
        }
    }

    /** 服务端返回错误码时读取错误信息 */
    protected void parseErrorMsg(JSONObject json) {
        errorDescription = json.optString("msg", null);
    }

    public boolean isAvailable() {
        return errorCode == ERROR_NONE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** 服务端的 code */
    public String getRawResult() {
        return rawResult;
    }

    /** 服务端的 msg */
    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getJSON() {
        return json;
    }

    public Reference<String> getJsonReference() {
        return jsonReference;
    }

    /**
     * Package-private, so code in this package such as DataAcquirer.parse records the raw text.
     * The strong field keeps the string reachable, so the soft reference stays set while this
     * object holds it.
     */
    void setJSON(String json) {
        this.json = json;
        this.jsonReference = new SoftReference<String>(json);
    }
}

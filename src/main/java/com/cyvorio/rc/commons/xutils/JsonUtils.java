/*
 * Reads one field from JSON whose key name differs between APIs by trying the given keys in order.
 */
package com.cyvorio.rc.commons.xutils;

import org.json.JSONObject;

/**
 * JSON 读取工具：同一字段在不同接口里有不同的键名
 */
public class JsonUtils {

    /** 依次取这些键，返回第一个存在的值（字符串形式）；都不存在时返回 "" */
    public static String optFirstString(JSONObject json, String... keys) {
        for (String key : keys) {
            // A key holding JSON null is skipped and the next key is tried.
            if (json.has(key) && !json.isNull(key)) {
                return json.optString(key);
            }
        }
        return "";
    }
}

/*
 * Parses the data object of the update-check response into version name, download url and md5. It
 * also serializes those three back into the same shape, so a stored copy can be parsed again.
 */
package com.cyvorio.rc.commons.services.update;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 检查更新的结果：服务端最新的版本名（如 1.2.3）
 */
public class OnlineVersion extends BaseObject {

    public String versionName;
    public String url;
    public String md5;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        // A response without a data object leaves all three fields at their previous values, which
        // are null for a new instance.
        if (data == null) {
            return;
        }
        // 没有版本名时保持 null，由 UpdateServiceImpl 按无结果处理
        versionName = data.optString("versionName", null);
        // A missing url or md5 reads as an empty string, unlike versionName.
        url = data.optString("url");
        md5 = data.optString("md5");
    }

    /** 与 parse 读取的格式一致，存入 versionInfo 后可再次解析 */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            // Putting a null value into an Android JSONObject removes the key, so a null
            // versionName is written as absent and parses back to null.
            data.put("versionName", versionName);
            data.put("url", url);
            data.put("md5", md5);
            json.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}

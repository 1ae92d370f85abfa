/*
 * Holds share content (title, text, links and image) for one share target, read from an optional
 * JSON object; the same class serves both the QQ and the WeChat share data.
 */
package com.cyvorio.rc.teacher.modules.im.beans;

import org.json.JSONObject;

public class ShareGroupInfo {
    public String title;
    public String text;
    public String url;
    public String titleUrl;
    public String imageUrl;

    /**
     * A null object leaves every field null, while a present object turns each missing key into an
     * empty string, so callers can tell "no share data" from "blank field".
     */
    public ShareGroupInfo(JSONObject qqShareInfoJson) {
        if (qqShareInfoJson != null) {
            title = qqShareInfoJson.optString("title");
            text = qqShareInfoJson.optString("text");
            url = qqShareInfoJson.optString("url");
            titleUrl = qqShareInfoJson.optString("titleUrl");
            imageUrl = qqShareInfoJson.optString("imageUrl");
        }
    }

}

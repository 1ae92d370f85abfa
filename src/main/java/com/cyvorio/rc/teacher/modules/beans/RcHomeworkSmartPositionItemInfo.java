/*
 * Holds one card entry whose constructor copies each JSON key into the field of the same name.
 * Absent keys become "" or 0, and a null item throws NullPointerException.
 */
package com.cyvorio.rc.teacher.modules.beans;

import org.json.JSONObject;

public class RcHomeworkSmartPositionItemInfo {
    public String cardId;
    public String positionId;
    public String title;
    public String subTitle;
    public String url;
    public int jumpType;
    public String banner;

    public RcHomeworkSmartPositionItemInfo(JSONObject item) {
        cardId = item.optString("cardId");
        positionId = item.optString("positionId");
        title = item.optString("title");
        subTitle = item.optString("subTitle");
        url = item.optString("url");
        jumpType = item.optInt("jumpType");
        banner = item.optString("banner");
    }
}

/*
 * Collects pop-up ad entries from a response's data.adList. Each entry becomes a PopwindowBean
 * with an id, a name, a picture address and a link address.
 */
package com.cyvorio.rc.commons.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线广告
 */
public class OnlineAdInfo extends BaseObject implements Serializable {
    public List<PopwindowBean> popwindowList = new ArrayList<>();

    /**
     * Appends to popwindowList without clearing it first, so parsing the same instance twice
     * duplicates entries. A missing adList leaves the list unchanged.
     */
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson.optJSONArray("adList") != null) {
            JSONArray adList = dataJson.optJSONArray("adList");
            for (int i = 0; i < adList.length(); i++) {
                PopwindowBean popwindowBean = new PopwindowBean(adList.optJSONObject(i));
                popwindowList.add(popwindowBean);
            }
        }
    }

    public static class PopwindowBean {
        public int popWindowId;
        public String popWindowName;
        public String pic;  // 图片地址
        public String url;  // 链接地址


        /**
         * Copies four keys. Missing keys give 0 or empty strings.
         */
        public PopwindowBean(JSONObject object) {
            popWindowId = object.optInt("popWindowId");
            popWindowName = object.optString("popWindowName");
            pic = object.optString("pic");
            url = object.optString("url");
        }

    }

}

/*
 * Parses one page of radio items in the same shape as the history list: "nowTime", a "hasMore"
 * flag true only for "1", and "list" entries. Each entry is built as a BukeHomeInfo.Radio, which
 * is static, so no BukeHomeInfo instance is needed. Unlike the other beans here, this class does
 * not implement Serializable.
 */
package com.cyvorio.bukelistening.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广播数据信息
 */
public class BukeRadioListInfo extends BaseObject {

    public String nowTime;
    public boolean hasMore;
    public List<BukeHomeInfo.Radio> radioList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            nowTime = data.optString("nowTime");
            // 是否有更多 1有0没有
            int moreResult = TextUtils.equals(data.optString("hasMore"), "1") ? 1 : 0;
            hasMore = moreResult == 1;
            JSONArray radioArray = data.optJSONArray("list");
            if (radioArray != null && radioArray.length() > 0) {
                for (int i = 0; i < radioArray.length(); i++) {
                    BukeHomeInfo.Radio radio = new BukeHomeInfo.Radio(radioArray.optJSONObject(i));
                    radioList.add(radio);
                }
            }
        }
    }
}

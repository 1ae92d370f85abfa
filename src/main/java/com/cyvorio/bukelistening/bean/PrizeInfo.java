/*
 * Reads data.prizeCount as a string after the base parse. Without a data object prizeCount stays
 * null, while a data object without the key gives an empty string.
 */
package com.cyvorio.bukelistening.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 领奖结果：领到的奖励数
 */
public class PrizeInfo extends BaseObject {
    public String prizeCount;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            prizeCount = data.optString("prizeCount");
        }
    }
}

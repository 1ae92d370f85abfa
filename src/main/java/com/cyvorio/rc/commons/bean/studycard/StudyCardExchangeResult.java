/*
 * Fills three int counts from the "data" object of an exchange response after the base class
 * parses it. A null response or a missing "data" object leaves the counts as they were, and a
 * missing key sets 0.
 */
package com.cyvorio.rc.commons.bean.studycard;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 学习卡：兑换结果
 */
public class StudyCardExchangeResult extends BaseObject {

    public int studyCards;

    public int cardBuyNum;

    public int cardGiveNum;

    @Override
    public void parse(JSONObject response) {
        super.parse(response);
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data == null) return;
            studyCards = data.optInt("studyCards");
            cardBuyNum = data.optInt("cardBuyNum");
            cardGiveNum = data.optInt("cardGiveNum");
        }
    }

}

/*
 * Parses a card response, taking studyCards, cardGiveNum and cardBuyNum from the nested "data"
 * object; when "data" is missing the fields keep their current values, and a missing key yields 0.
 */
package com.cyvorio.rc.commons.services.card;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class CardInfo extends BaseObject {

    public int studyCards;
    public int cardGiveNum;
    public int cardBuyNum;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");

        if(data != null){
            studyCards = data.optInt("studyCards");
            cardGiveNum = data.optInt("cardGiveNum");
            cardBuyNum = data.optInt("cardBuyNum");
        }
    }
}

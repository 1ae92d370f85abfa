/*
 * Parses the integer fields powerCard and manualValue from a JSON response; each is 0 when its key
 * is missing.
 */
package com.cyvorio.rc.commons.services.config;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlinePowerCardInfo extends BaseObject {

    //是否用体力卡
    public int powerCard;

    public int manualValue;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        powerCard = jsonObject.optInt("powerCard");
        manualValue = jsonObject.optInt("manualValue");
    }
}

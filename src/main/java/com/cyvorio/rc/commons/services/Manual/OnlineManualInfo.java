/*
 * Parses a sync response into the manual value and its maximum, read from "manualValue" and
 * "maxManualValue"; a missing key yields 0.
 */
package com.cyvorio.rc.commons.services.Manual;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineManualInfo extends BaseObject{

    public int value;
    public int maxValue;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        value = jsonObject.optInt("manualValue");
        maxValue = jsonObject.optInt("maxManualValue");
    }
}

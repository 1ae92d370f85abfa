/*
 * Adds an upper-limit flag and an integral limit to the base through result, both read from the
 * top level of the response after the base parse.
 */
package com.cyvorio.enmodule.base.bean;

import com.cyvorio.rc.commons.bean.ThroughResultInfo;

import org.json.JSONObject;

public class EnThroughResultInfo extends ThroughResultInfo {

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Only the value 1 counts as true; 0, 2 or a missing key give false.
        upperLimit = json.optInt("upperLimit") == 1;
        limitIntegral = json.optInt("limitIntegral");
    }

    public boolean upperLimit;
    public int limitIntegral;
}

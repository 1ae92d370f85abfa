/*
 * A result bean whose parse only delegates to BaseObject.parse, adding no fields.
 */
package com.cyvorio.rc.commons.ai.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineAIHomeworkResultInfo extends BaseObject implements Serializable {

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
    }
}

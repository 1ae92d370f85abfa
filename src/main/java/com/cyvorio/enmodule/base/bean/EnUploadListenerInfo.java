/*
 * Parses a through result from the response's data object instead of the envelope, handing only
 * that inner object to the base parse.
 */
package com.cyvorio.enmodule.base.bean;

import com.cyvorio.rc.commons.bean.ThroughResultInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class EnUploadListenerInfo extends ThroughResultInfo implements Serializable {
    @Override
    public void parse(JSONObject json) {
        JSONObject data;
        // With a null response or no data object the base parse is skipped and every field keeps
        // its default.
        if (json != null && json.has("data")) {
            data = json.optJSONObject("data");
            if (data != null)
                super.parse(data);
        }
    }
}

/*
 * Holds one jump action of a cell and converts it to and from JSON. parse and toJsonString use the
 * same four keys, so toJsonString output can be read back by parse.
 */
package com.cyvorio.rc.commons.ai.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAICellActionInfo implements Serializable {

    public String cellId;

    /**
     * Stored under the JSON key "case", which is a Java keyword and cannot be a field name.
     */
    public String caseValue;

    public int type;

    public String nextId;

    /**
     * Missing keys leave empty strings and 0 rather than null.
     */
    public void parse(JSONObject body) {
        caseValue = body.optString("case");
        type = body.optInt("type");
        nextId = body.optString("nextId");
        cellId = body.optString("cellId");
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("cellId", cellId);
            object.put("nextId", nextId);
            object.put("type", type);
            object.put("case", caseValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}

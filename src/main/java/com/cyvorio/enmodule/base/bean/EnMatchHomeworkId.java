/*
 * Carries the identifiers of a match homework read from a response's data object, and is
 * Serializable so it can be passed along as one value.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class EnMatchHomeworkId extends BaseObject implements Serializable {
    public int homeworkId;
    public int matchId;
    public int classId;
    public int reMatch;
    public int matchCategory;

    @Override
    public void parse(JSONObject jsonResp) {
        super.parse(jsonResp);
        JSONObject data = jsonResp.optJSONObject("data");
        homeworkId = data.optInt("homeworkId", 0);
        matchId = data.optInt("matchId", 0);
        classId = data.optInt("classId", 0);
        // The flag arrives under isReMatch and stays an int; 0 is used when the key is absent, as
        // for every field here.
        reMatch = data.optInt("isReMatch", 0);
        matchCategory = data.optInt("matchCategory", 0);
    }
}

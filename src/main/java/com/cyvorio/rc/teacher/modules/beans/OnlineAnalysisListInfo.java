/*
 * Reads the "data" array of a response into a list of RecommendDiagnosisInfo, one per element, in
 * array order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学情分析状态列表
 */
public class OnlineAnalysisListInfo extends BaseObject implements Serializable {

    /**
     * Stays null unless "data" is a non-empty array, so callers must check for null and not only
     * for an empty list.
     */
    public List<RecommendDiagnosisInfo> recommendations;
  
    @Override
    public void parse(JSONObject optJSONObject) {
        super.parse(optJSONObject);
        if (optJSONObject != null) {
            if (optJSONObject.has("data")) {
                JSONArray arr = optJSONObject.optJSONArray("data");
                if (arr != null && arr.length() > 0) {
                    recommendations = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            RecommendDiagnosisInfo info = new RecommendDiagnosisInfo(arr.getJSONObject(i));
                            recommendations.add(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}

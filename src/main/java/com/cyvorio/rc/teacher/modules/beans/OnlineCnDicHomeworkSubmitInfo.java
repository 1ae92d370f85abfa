/*
 * Extends the homework submit result with the optional featureParams block found under data.
 */
package com.cyvorio.rc.teacher.modules.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCnDicHomeworkSubmitInfo extends OnlineHomeworkSubmitInfo {
    public FeatureParams featureParams;

    public static class FeatureParams {
        public String playTimes;
        public String interval;


        public String repeatTimes; //重复次数
        public String gapTime;

    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Any JSONException ends parsing silently, for example when data or featureParams is not
        // an object. featureParams is created before its object is read, so it can end up non-null
        // but empty.
        if (json.has("data")) {
            try {
                JSONObject jobj = json.getJSONObject("data");
                if (jobj.has("featureParams")) {

                    featureParams = new FeatureParams();
                    JSONObject paramJob = jobj.getJSONObject("featureParams");
                    // repeatTimes is stored in playTimes and gapTime in interval, and each stays
                    // null when its key is absent. For example, {"repeatTimes":"3"} gives
                    // playTimes "3" and interval null.
                    if (paramJob.has("repeatTimes")) {
                        featureParams.playTimes = paramJob.optString("repeatTimes");
                    }
                    if (paramJob.has("gapTime")) {
                        featureParams.interval = paramJob.optString("gapTime");
                    }
                }
            } catch (JSONException e) {

            }
        }
    }



}

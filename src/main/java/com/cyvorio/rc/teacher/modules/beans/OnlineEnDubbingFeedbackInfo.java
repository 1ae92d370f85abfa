/*
 * Parses the list of dubbing feedback options: each element of the "data" array becomes an
 * EnDubbingFeedbackdInfo holding a type code and a name. checked is not set by parsing.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEnDubbingFeedbackInfo extends BaseObject {
    public ArrayList<OnlineEnDubbingFeedbackInfo.EnDubbingFeedbackdInfo> feedbackTypes = new ArrayList<>();


    public List<EnDubbingFeedbackdInfo> feedbackList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                // feedbackList is created only when "data" is a non-empty array, so otherwise it
                // stays null or keeps an earlier list. An exception is logged and keeps the
                // entries parsed so far.
                feedbackList = new ArrayList<EnDubbingFeedbackdInfo>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    EnDubbingFeedbackdInfo score = new EnDubbingFeedbackdInfo();
                    score.parse(jsonArray.optJSONObject(i));
                    feedbackList.add(score);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Declared as an inner, non-static class, so each instance is tied to the enclosing
     * OnlineEnDubbingFeedbackInfo that creates it in parse.
     */
    public class EnDubbingFeedbackdInfo extends BaseObject {

        public String type;
        public String name;
        public boolean checked;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            if (jsonObject != null) {
                try {
                    type = jsonObject.optString("type");
                    name = jsonObject.optString("name");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}

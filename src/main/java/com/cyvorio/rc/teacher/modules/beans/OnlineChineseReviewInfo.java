/*
 * Holds the question-type entries read from a response's "data" array, one QuestionType per
 * element, kept in array order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineChineseReviewInfo extends BaseObject implements Serializable {
    public List<QuestionType> questionTypes;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // questionTypes stays null when data is absent or not an array.
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            questionTypes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject subObject = array.optJSONObject(i);
                QuestionType qt = new QuestionType(subObject);
                questionTypes.add(qt);
            }
        }
    }

    public static class QuestionType implements Serializable {
        public String name;
        public String subject;

        public String title;
        public String description;
        public String flag;
        public String icon;
        public int type;
        public String extraText;

        /**
         * Builds an entry from a type number alone and leaves every text field null.
         */
        public QuestionType(int type) {
            this.type = type;
        }

        /**
         * Fills title, description (read from "desc"), flag, icon and type. name, subject and
         * extraText stay null. A null object leaves every field at its default.
         */
        public QuestionType(JSONObject object) {
            if (object == null)
                return;

            title = object.optString("title");
            description = object.optString("desc");
            flag = object.optString("flag");
            icon = object.optString("icon");
            type = object.optInt("type");
        }
    }
}

/*
 * Reads the "data" array of the response into a list of question-type entries, one per element,
 * each holding a title, a description, a flag, an icon and a numeric type.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应试宝典
 */
public class OnlineMathReviewInfo extends BaseObject implements Serializable {

    public List<QuestionType> questionTypes;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // When "data" is missing or not an array, questionTypes stays null. An empty array gives
        // an empty list.
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            questionTypes = new ArrayList<>();
            for (int i = 0;i<array.length();i++) {
                QuestionType questionType = new QuestionType(array.optJSONObject(i));
                questionTypes.add(questionType);
            }
        }
    }

    public static class QuestionType implements Serializable {
        public String title;
        public String desc;
        public String flag;
        public String icon;
        public int type;

        /**
         * A null element, such as a non-object entry, leaves every field at its default and still
         * yields an entry in the list.
         */
        public QuestionType(JSONObject object) {
            if (object == null) {
                return;
            }
            title = object.optString("title");
            desc = object.optString("desc");
            flag = object.optString("flag");
            icon = object.optString("icon");
            type = object.optInt("type");
        }
    }
}

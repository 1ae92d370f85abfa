/*
 * Turns a reply into short-question answers for a list that shows several item kinds. parse reads
 * the "data" object, keeps its "type", and builds one Answer for each "answerList" element. Every
 * Answer is stamped with that same type, so each row reports the reply's type and not a type of
 * its own. parse only appends to answers, so parsing twice into one object keeps the earlier
 * answers.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineShortQuestionDetail extends BaseObject implements Serializable {

    public int type;
    public ArrayList<Answer> answers = new ArrayList<>();
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        type = data.optInt("type");
        JSONArray array = data.optJSONArray("answerList");
        if (array != null) {
            for (int i = 0; i < array.length(); i ++) {
                // Each element must be a JSON object, because the Answer constructor reads
                // straight from it.
                Answer info = new Answer(array.optJSONObject(i));
                info.itemType = type;
                answers.add(info);
            }
        }
    }

    public static final class Answer implements MultiItemEntity, Serializable {

        public String text;
        public String userName;
        public long time;
        public int itemType;


        public Answer() {
        }

        public Answer(JSONObject jsonObject) {
            text = jsonObject.optString("text");
            userName = jsonObject.optString("userName");
            time = jsonObject.optLong("time");
        }


        /**
         * itemType is not read from the element's own JSON; the outer parse assigns it, so an
         * Answer built directly reports 0 until the field is set.
         */
        @Override
        public int getItemType() {
            return itemType;
        }
    }
}

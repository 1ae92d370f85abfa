/*
 * Turns the "data" array of a response into a list of test-card options, each with a name, a
 * description, a checked flag and an int type. cardList stays null unless "data" is an array; when
 * it is, cardList is replaced by a fresh list on every parse.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePaperTestCardInfo extends BaseObject {
    public List<PaperTestCardInfo> cardList;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray JSONArrayList = jsonObject.optJSONArray("data");
        if(JSONArrayList != null) {
            cardList = new ArrayList<PaperTestCardInfo>();
            for (int i = 0; i < JSONArrayList.length(); i++) {
                // Every array position yields a card, including non-object entries, which become
                // cards with null strings, false and 0.
                cardList.add(new PaperTestCardInfo(JSONArrayList.optJSONObject(i)));
            }
        }
    }

    public class PaperTestCardInfo {
        public String name;
        public String description;
        public boolean checked;
        public int type;

        public PaperTestCardInfo(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            name = jsonObject.optString("name");
            description = jsonObject.optString("description");
            // checked is true only when hasCheck equals 1; 0, any other number or a missing key
            // gives false.
            checked = jsonObject.optInt("hasCheck") == 1;
            type = jsonObject.optInt("type");
        }
    }
}

/*
 * Parses a school search result into SearchSchoolItem entries, each holding a school id and name.
 * Parsing happens only when BaseObject reports the response as available after super.parse.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineNewSearchSchoolInfo extends BaseObject implements Serializable{
    public ArrayList<String> schoolList = new ArrayList<>();


    public List<SearchSchoolItem> schools;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // When isAvailable is false, schools stays null.
        if (isAvailable()) {
            if (!json.has("data")) {
                return;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null || !data.has("schoolList")) {
                return;
            }

            // schools is non-null once data has a schoolList key, even when that value is not an
            // array.
            schools = new ArrayList<>();
            JSONArray schoolArray = data.optJSONArray("schoolList");
            for (int i = 0; schoolArray != null && i < schoolArray.length(); i++) {
                // Each entry has its own try, so a failing entry is skipped and the rest still
                // load.
                try {
                    JSONObject item = schoolArray.optJSONObject(i);
                    SearchSchoolItem object = new SearchSchoolItem(item);
                    schools.add(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class SearchSchoolItem{
        public String schoolId;
        public String schoolName;
        public SearchSchoolItem(JSONObject json){
            // An entry that is not an object gives an item with null id and name.
            if(json != null){
                schoolId = json.optString("schoolId");
                schoolName = json.optString("schoolName");
            }
        }
    }

}

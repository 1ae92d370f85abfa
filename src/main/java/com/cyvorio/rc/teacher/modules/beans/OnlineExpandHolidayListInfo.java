/*
 * Builds a per-grade tree of holiday extension tasks: grade items contain task types, and task
 * types contain levels. parse turns each entry of the data array into an ExpandHolidayItem and
 * keeps it only if it has at least one type. Kept items are indexed by grade in itemsByGrade and
 * listed in arrival order in grades. ExpandHolidayType and ExpandHolidayItem are inner classes, so
 * they can only be created through an instance of this class; ExpandHolidayLevel is static.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineExpandHolidayListInfo extends BaseObject {

    public static class ExpandHolidayLevel implements Serializable{
        public String content;
        public String sectionId;

        public int coin;
        /**
         * -1 means the server sent no level. ExpandHolidayType.parseType replaces it with the
         * level's one-based position.
         */
        public int level = -1;
        public int status;
        public int homeworkMode;
        public String homeworkId;
        public String questionsIntro;

        public int orderIndex;

        /**
         * Reused across calls and emptied before each join, so intros from an earlier parseLevel
         * call do not carry over.
         */
        private StringBuilder introBuilder = new StringBuilder();

        public void parseLevel(JSONObject object){
            level = object.optInt("level", -1);
            content = object.optString("content");
            coin = object.optInt("coin");
            status = object.optInt("status");
            homeworkId = object.optString("homeworkId");
            homeworkMode = object.optInt("homeworkMode");
            orderIndex = object.optInt("orderIndex");
            // When homeworkId is empty, courseSectionId is used in its place.
            if (TextUtils.isEmpty(homeworkId)) {
                homeworkId = object.optString("courseSectionId");
            }
            // Intros are joined with newlines and no trailing separator, so ["a", "b"] becomes
            // "a\nb". If the key is absent, questionsIntro keeps its previous value.
            if(object.has("questionsIntros")){
                JSONArray array = object.optJSONArray("questionsIntros");
                introBuilder.delete(0, introBuilder.length());
                for(int i = 0; array != null && i < array.length(); i++){
                    introBuilder.append(array.optString(i));
                    if(i != array.length() - 1){
                        introBuilder.append("\n");
                    }
                }
                questionsIntro = introBuilder.toString();
            }
        }
    }

    public class ExpandHolidayType{
        public int total;
        public int finish;
        public int type;
        public int coin;
        public String missionName;

        public List<ExpandHolidayLevel> levels = new ArrayList<ExpandHolidayLevel>();

        public void parseType(JSONObject object){
            total = object.optInt("total");
            type = object.optInt("type");
            finish = object.optInt("finish");
            coin = object.optInt("coin");
            missionName = object.optString("missionName");
            if(object.has("levelList")){
                JSONArray array = object.optJSONArray("levelList");
                for(int i = 0; i < array.length(); i++){
                    ExpandHolidayLevel level = new ExpandHolidayLevel();
                    level.parseLevel(array.optJSONObject(i));
                    levels.add(level);
                    // The level object has already been added, so updating it here also updates
                    // the list entry. Example: a third entry without a level gets level 3.
                    if (level.level == -1) {
                        level.level = i + 1;
                    }
                }
            }
        }
    }

    public class ExpandHolidayItem{
        public int grade;
        public List<ExpandHolidayType> types = new ArrayList<ExpandHolidayType>();

        public void parseItem(JSONObject object){
            grade = object.optInt("grade");
            if(object.has("typeList")){
                JSONArray array = object.optJSONArray("typeList");
                for(int i = 0; i < array.length(); i++){
                    ExpandHolidayType type = new ExpandHolidayType();
                    type.parseType(array.optJSONObject(i));
                    types.add(type);
                }
            }
        }
    }

    public HashMap<Integer, ExpandHolidayItem> itemsByGrade = new HashMap<>();
    public List<Integer> grades = new ArrayList<>();

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        JSONArray dataArray = object.optJSONArray("data");
        if (dataArray != null) {
            for(int i = 0; i < dataArray.length(); i++){
                JSONObject itemJson = dataArray.optJSONObject(i);
                ExpandHolidayItem item = new ExpandHolidayItem();
                item.parseItem(itemJson);
                // Grades whose typeList is missing or empty are dropped. If two items share a
                // grade, the map keeps the later item while the grades list records the grade
                // twice.
                if(item.types.size() > 0){

                    itemsByGrade.put(item.grade, item);
                    grades.add(Integer.valueOf(item.grade));
                }
            }
        }
    }
}

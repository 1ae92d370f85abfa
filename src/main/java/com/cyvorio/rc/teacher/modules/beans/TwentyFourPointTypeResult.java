/*
 * Parses a list of grades for the 24-point game, each with its difficulty levels. The tree is
 * built top down: parse creates one GradeType per element of "data.list", and each GradeType
 * creates one DifficultyType per element of its "difficulty" array.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwentyFourPointTypeResult extends BaseObject implements Serializable {


    public ArrayList<GradeType> gradeTypes = new ArrayList<GradeType>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Nothing is read unless the base class reports the response as available and it has a
        // "data" key.
        if (isAvailable() && jsonObject.has("data")) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONArray arrays = dataObject.optJSONArray("list");
            if (arrays != null && arrays.length() > 0) {
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject pointJson = arrays.optJSONObject(i);
                    GradeType gradeType = new GradeType(pointJson);
                    // Entries are appended without clearing gradeTypes, so parsing twice into one
                    // instance keeps the first run's grades.
                    gradeTypes.add(gradeType);
                }
            }
        }
    }


    /**
     * One grade with its name and difficulty levels. A null JSON object leaves the name and grade
     * null and the lists empty.
     */
    public static class GradeType implements  Serializable {
        public ArrayList<DifficultyType> difficultyTypes = new ArrayList<>();

        public String name;


        public String grade;
        public ArrayList<DifficultyType> difficulties = new ArrayList<DifficultyType>();

        public GradeType(JSONObject jsonObject) {
            if (jsonObject != null) {
                grade = jsonObject.optString("grade");
                name = jsonObject.optString("name");
                JSONArray arrays = jsonObject.optJSONArray("difficulty");
                if (arrays != null && arrays.length() > 0) {
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject pointJson = arrays.optJSONObject(i);
                        DifficultyType difficultyType = new DifficultyType(pointJson);
                        // Parsed levels go into difficultyTypes; the difficulties list is not
                        // filled here.
                        difficultyTypes.add(difficultyType);
                    }
                }
            }
        }
    }


    /**
     * One difficulty level: its display name and the section id it maps to. A null JSON object
     * leaves both null.
     */
    public static class DifficultyType implements Serializable{

        public String name;
        public String sectionId;

        public DifficultyType(JSONObject jsonObject) {
            if (jsonObject != null) {
                name = jsonObject.optString("name");
                sectionId = jsonObject.optString("sectionId");
            }

        }
    }
}

/*
 * Reads the list of feedback subject types sent as the data array. Each element becomes one
 * FeedbackSubjectInfo with its id, description, subject and numeric type.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineFeedbackSubjectInfo extends BaseObject implements Serializable {
    /**
     * subjects, feedbackList and subjectList are not filled by parse.
     */
    public String subjects;
    public String feedbackList;
    public ArrayList<String> subjectList = new ArrayList<>();


    public ArrayList<FeedbackSubjectInfo> feedbackSubjects;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // When isAvailable() returns false, feedbackSubjects stays null.
        if (!isAvailable())
            return;

        JSONArray feedbackObject = jsonObject.optJSONArray("data");
        // The list is created before the array check, so an available response without a data
        // array yields an empty list rather than null.
        feedbackSubjects = new ArrayList<>();
        if(feedbackObject == null){
            return;
        }

        for (int i = 0; i < feedbackObject.length(); i++) {
            FeedbackSubjectInfo feedbackSubjectInfo = new FeedbackSubjectInfo(feedbackObject.optJSONObject(i));
            feedbackSubjects.add(feedbackSubjectInfo);
        }
    }

    public static class FeedbackSubjectInfo{
        public int type;

        /**
         * Not read from JSON; it starts false and is changed only by other code.
         */
        public boolean selected;

        public String typeId;
        public String typeDesc;
        public String subject;

        public FeedbackSubjectInfo() { }

        public FeedbackSubjectInfo(JSONObject eggObject) {
            // A null element leaves every field at its default, and the object is still added to
            // the list.
            if(eggObject!=null){
                typeId = eggObject.optString("typeId");
                typeDesc = eggObject.optString("typeDesc");
                subject = eggObject.optString("subject");
                type = eggObject.optInt("type");
            }
        }

        public boolean isSelected() {
            return selected;
        }

    }
}

/*
 * Reads one match's type, name, time range, rule and reward fields, and the classes that can and
 * cannot take part, from the data object. Classes from availableList come first in classDetails,
 * followed by those from unavailableList, and isAvailable records which list each came from.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineChMatchInfo extends BaseObject {
    public int rewardType;
    public String rulesText;
    public String rulesUrl;

    public int matchType;
    public String matchName;
    public long startTime;
    public long endTime;
    public String ruleText;
    public String ruleUrl;
    public ArrayList<ClassDetail> classDetails;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null){
            // matchType is read from the ssmatchType key.
            matchType = data.optInt("ssmatchType");
            matchName = data.optString("matchName");
            startTime = data.optLong("startTime");
            endTime = data.optLong("endTime");
            // ruleText and ruleUrl come from ruleTxt and ruleUrl, keys separate from rulesText and
            // rulesUrl read below.
            ruleText = data.optString("ruleTxt");
            ruleUrl = data.optString("ruleUrl");
            rewardType = data.optInt("rewardType");
            rulesText = data.optString("rulesText");
            rulesUrl = data.optString("rulesUrl");
            // Rebuilt only when data is present; otherwise classDetails keeps its previous value,
            // null on a new object.
            classDetails = new ArrayList<>();
            JSONArray available = data.optJSONArray("availableList");
            if (available != null) {
                for (int i=0; i<available.length(); i++){
                    ClassDetail classDetail = new ClassDetail(available.optJSONObject(i));
                    classDetail.isAvailable = true;
                    classDetails.add(classDetail);
                }
            }
            JSONArray unavable = data.optJSONArray("unavailableList");
            if (unavable != null){
                for (int i=0; i<unavable.length(); i++){
                    ClassDetail classDetail = new ClassDetail(unavable.optJSONObject(i));
                    classDetail.isAvailable = false;
                    classDetails.add(classDetail);
                }
            }
        }

    }

    /**
     * As a non-static inner class, each ClassDetail keeps a reference to the OnlineChMatchInfo it
     * was built in and needs an enclosing instance to be created. A null object leaves every field
     * at its default, null or false.
     */
    public  class ClassDetail  {
        public String photoUrl;
        public boolean opened;
        public boolean signedUp;
        public String groupName;

        public String classId;
        public String className;
        public String headPhoto;
        public String matchGroup;
        public boolean isAvailable; //true：可参与，false：非可参与
        public boolean isEnrolled;
        public ClassDetail(JSONObject obj){
            if (obj != null) {
                classId = obj.optString("classId");
                className = obj.optString("className");
                headPhoto = obj.optString("headPhoto");
                matchGroup = obj.optString("matchGroup");
                // Enrolled only when enrollStatus is 1; opened and signedUp are JSON booleans that
                // default to false.
                isEnrolled = obj.optInt("enrollStatus") == 1;
                photoUrl = obj.optString("photoUrl");
                opened = obj.optBoolean("opened");
                signedUp = obj.optBoolean("signedUp");
                groupName = obj.optString("groupName");
            }
        }
    }
}

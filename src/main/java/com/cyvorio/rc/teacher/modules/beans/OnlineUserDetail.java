/*
 * Parses a user profile response: name, headUrl and easemobUsername from "data", plus two class
 * lists read from "teachClass" and "joinClass". Each class entry becomes a UserDetailClass. Both
 * lists are created once and only appended to, so parsing twice into one instance repeats their
 * entries.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineUserDetail extends BaseObject implements Serializable {

    public String name;
    public List<UserDetailClass> teachClasses = new ArrayList<UserDetailClass>();
    public List<UserDetailClass> joinClasses = new ArrayList<UserDetailClass>();
    public String easemobUsername;
    public String headUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Nothing is read unless the response has a "data" key; the name and URL fields then hold
        // an empty string for any missing key, because optString is used.
        if (jsonObject != null && jsonObject.has("data")) {
            JSONObject infoObject = jsonObject.optJSONObject("data");
            easemobUsername=infoObject.optString("easemobUsername");
            headUrl=infoObject.optString("headUrl");
            name=infoObject.optString("name");
            if (infoObject.has("teachClass")) {
                JSONArray teachArray = infoObject.optJSONArray("teachClass");
                for (int i = 0; i < teachArray.length(); i++) {

                    // Each element is cast directly to JSONObject, so every entry in the array
                    // must be a JSON object.
                    UserDetailClass classInfo = new UserDetailClass((JSONObject) teachArray.opt(i));
                    teachClasses.add(classInfo);
                }
            }

            if (infoObject.has("joinClass")) {
                JSONArray joinArray = infoObject.optJSONArray("joinClass");
                for (int i = 0; i < joinArray.length(); i++) {
                    UserDetailClass classInfo = new UserDetailClass((JSONObject) joinArray.opt(i));
                    joinClasses.add(classInfo);
                }
            }
        }
    }


    /**
     * Class entry shared by both lists; the no-argument constructor leaves all three fields null.
     */
    public static class UserDetailClass {

        public String className;
        public String signUrl;
        public String subject;

        public UserDetailClass() {
        }

        public UserDetailClass(JSONObject jsonObject) {
            this.className = jsonObject.optString("className");
            this.signUrl = jsonObject.optString("signUrl");
            // "subject" is used whenever the key is present, even if its value is empty; "name" is
            // read only when "subject" is absent.
            if(jsonObject.has("subject")){
                this.subject = jsonObject.optString("subject");
            }else {
                this.subject = jsonObject.optString("name");
            }
        }
    }
}

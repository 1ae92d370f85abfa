/*
 * Flattens a two-level JSON answer into one list. Each entry of a question's "list" array becomes
 * one EnRoleQuestion, and only the first entry of each question receives that question's section
 * name and id. questions is replaced on every parse, so earlier results do not carry over.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWEnRoleStudentSummaryItem extends BaseObject {
    public List<EnRoleQuestion> questions;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        questions = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject questionObj = jsonArray.optJSONObject(i);
                // A question with no "list" array adds no entries, so its section name appears
                // nowhere in questions.
                JSONArray rolesArray = questionObj.optJSONArray("list");
                if (rolesArray != null) {
                    for (int j = 0; j < rolesArray.length(); j++) {
                        // Later role entries get null for questionObj, which leaves their section
                        // fields null. A question with 3 roles therefore yields entries whose
                        // sectionName is set, null, null.
                        questions.add(new EnRoleQuestion(j == 0 ? questionObj : null, rolesArray.optJSONObject(j)));
                    }
                }
            }
        }
    }

    public class EnRoleQuestion {
        public String sectionName;
        public String sectionId;
        public String packId;
        public String packName;
        public String title;
        public String score;
        public List<String> roles;

        public EnRoleQuestion(JSONObject questionObj, JSONObject roleObj) {
            if (questionObj != null) {
                sectionName = questionObj.optString("thirdLevelCourseSectionName");
                sectionId = questionObj.optString("thirdLevelCourseSectionId");
            }
            packId = roleObj.optString("questionPackId");
            packName = roleObj.optString("questionPackName");
            title = roleObj.optString("title");
            score = roleObj.optString("score");
            JSONArray roleArray = roleObj.optJSONArray("roles");
            roles = new ArrayList<>();
            if (roleArray != null) {
                // optString turns a non-string role into its text form and a JSON null into
                // "null".
                for (int k = 0; k < roleArray.length(); k++) {
                    roles.add(roleArray.optString(k));
                }
            }
        }
    }
}

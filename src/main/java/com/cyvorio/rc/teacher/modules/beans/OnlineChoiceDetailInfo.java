/*
 * Parses a choice-question detail response into the right answer plus four lists of
 * StudentQuestionDetail entries, one for each option A to D. parse reads the data object and
 * builds each option's list from its own array key. An option whose array key is absent keeps its
 * list null rather than empty, so readers must check for null. An empty array gives an empty list.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择题详情(选项层)
 */
public class OnlineChoiceDetailInfo extends BaseObject {
    public String rightAnswer;
    public ArrayList<StudentQuestionDetail> aDetails;
    public ArrayList<StudentQuestionDetail> bDetails;
    public ArrayList<StudentQuestionDetail> cDetails;
    public ArrayList<StudentQuestionDetail> dDetails;

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);
        JSONObject jsonData = jsonResult.optJSONObject("data");
        if (jsonData == null) {
            return;
        }
        rightAnswer = jsonData.optString("rightAnswer");
        JSONArray jsonArrayA = jsonData.optJSONArray("AList");
        JSONArray jsonArrayB = jsonData.optJSONArray("BList");
        JSONArray jsonArrayC = jsonData.optJSONArray("CList");
        JSONArray jsonArrayD = jsonData.optJSONArray("DList");

        if (jsonArrayA != null) {
            aDetails = new ArrayList<>();
            for (int i = 0; i < jsonArrayA.length(); i++) {
                JSONObject jsonItem = jsonArrayA.optJSONObject(i);
                // optJSONObject returns null for a non-object slot, and that null is still passed
                // to the StudentQuestionDetail constructor, so each array slot yields exactly one
                // list entry.
                aDetails.add(new StudentQuestionDetail(jsonItem));
            }
        }

        if (jsonArrayB != null) {
            bDetails = new ArrayList<>();
            for (int i = 0; i < jsonArrayB.length(); i++) {
                JSONObject jsonItem = jsonArrayB.optJSONObject(i);
                bDetails.add(new StudentQuestionDetail(jsonItem));
            }
        }

        if (jsonArrayC != null) {
            cDetails = new ArrayList<>();
            for (int i = 0; i < jsonArrayC.length(); i++) {
                JSONObject jsonItem = jsonArrayC.optJSONObject(i);
                cDetails.add(new StudentQuestionDetail(jsonItem));
            }
        }

        if (jsonArrayD != null) {
            dDetails = new ArrayList<>();
            for (int i = 0; i < jsonArrayD.length(); i++) {
                JSONObject jsonItem = jsonArrayD.optJSONObject(i);
                dDetails.add(new StudentQuestionDetail(jsonItem));
            }
        }
    }
}

/*
 * Collects a student's answer texts and picture links from data. questionContent is a JSON array
 * of strings, while picUrl is a string that itself holds JSON array text and is parsed a second
 * time. Both lists are appended to, so a second parse adds to the earlier entries.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCnDicStudentWorkInfo extends BaseObject implements Serializable {


    public ArrayList<String> questionContents = new ArrayList<>();
    public ArrayList<String> picUrls = new ArrayList<>();


    public OnlineCnDicStudentWorkInfo() {

    }


    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json.has("data")) {
            // One try block covers both parts, so a JSONException inside questionContent also
            // skips picUrl. Entries added before the failure stay in the lists.
            try {
                JSONObject obj = json.getJSONObject("data");
                if (obj.has("questionContent")) {

                    JSONArray array = obj.getJSONArray("questionContent");
                    for (int i = 0; i < array.length(); i++) {
                        String text = array.getString(i);
                        questionContents.add(text);
                    }
                }
                if (obj.has("picUrl")) {
                    String picUrlJson = obj.getString("picUrl");

                    // For example, "picUrl":"[\"a.jpg\",\"b.jpg\"]" becomes picUrls
                    // ["a.jpg","b.jpg"]. A value that is not array text throws here and ends
                    // parsing.
                    JSONArray piconarray=new JSONArray(picUrlJson);
                    for (int i = 0; i < piconarray.length(); i++) {
                        String imgurl = piconarray.getString(i);
                        picUrls.add(imgurl);
                    }
                }
            } catch (JSONException e) {

            }
        }
    }


}

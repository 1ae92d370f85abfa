/*
 * Groups the questions of a submitted exam by section. Each entry of data.typeList becomes one
 * QuestionSectionItem, and every entry of that section's questionList becomes a QuestionItem built
 * from its own JSON. Sections and the questions within them keep the server's order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineExamSubmitInfo extends BaseObject implements Serializable{

    public List<QuestionSectionItem> sections = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if(dataJson != null){
            JSONArray typeArray = dataJson.optJSONArray("typeList");
            if(typeArray != null){
                JSONObject itemJson ;
                for(int i = 0;i<typeArray.length();i++){
                    itemJson = typeArray.optJSONObject(i);
                    QuestionSectionItem sectionItem = new QuestionSectionItem();
                    // sectionId is filled with the section's title text, not with a numeric id.
                    sectionItem.sectionId = itemJson.optString("typeTitle");
                    JSONArray questionArray = itemJson.optJSONArray("questionList");
                    for(int j = 0;j<questionArray.length();j++){
                        sectionItem.questions.add(new QuestionSectionItem.QuestionItem(questionArray.optJSONObject(j)));
                    }
                    // Sections are appended, never cleared, so calling parse twice on one object
                    // yields duplicate sections.
                    sections.add(sectionItem);
                }
            }

        }
    }
}

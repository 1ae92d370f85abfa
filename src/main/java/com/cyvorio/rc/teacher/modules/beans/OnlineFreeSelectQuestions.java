/*
 * Reads one page of freely selectable questions from data.questionList into questionList, together
 * with the server's totalCount. Each element is wrapped in a MultiQuestionInfo, and its
 * questionKey is set to its questionId.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineFreeSelectQuestions extends BaseObject{
    public ArrayList<MultiQuestionInfo> questionList = new ArrayList<>();

    /**
     * questions is not filled by parse; only questionList is.
     */
    public List<MultiQuestionInfo> questions = new ArrayList<>();

    public int totalCount;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        if (object.has("data")) {
            object = object.optJSONObject("data");
            JSONArray array = object.optJSONArray("questionList");
            if(array != null && array.length() > 0) {
                for(int i = 0; i < array.length(); i++){
                    MultiQuestionInfo info = new MultiQuestionInfo(array.optJSONObject(i));
                    // 选题按题号记 (选好的题号进题包的 knowledgeNames)
                    info.questionKey = info.questionId;
                    // Appended without clearing, so parsing several pages into one object
                    // accumulates them.
                    questionList.add(info);
                }
            }
            // Read even when the list is empty or missing, so the total is available for an empty
            // page.
            totalCount = object.optInt("totalCount");
        }
    }
}

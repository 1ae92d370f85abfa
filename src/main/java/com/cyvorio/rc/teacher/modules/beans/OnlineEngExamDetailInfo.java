/*
 * Parses the "data" array of an exam into one MultiHomeworkDetailInfo per element. After the
 * constructor has read each object, a few of its fields are overwritten from the same object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEngExamDetailInfo extends BaseObject {
    public List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> details = new ArrayList<>();
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array =jsonObject.optJSONArray("data");
        if (null==array){
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo =
                    new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo(object);
            // selectedIndex carries the element's rightRate, which is 0 when the key is absent.
            detailInfo.selectedIndex = object.optInt("rightRate");
            detailInfo.questionId = object.optString("questionId");
            // questionType falls back to -1, not 0, when the key is missing.
            detailInfo.questionType = object.optInt("questionType", -1);
            detailInfo.question = object.optString("question");
            details.add(detailInfo);
        }
    }
}

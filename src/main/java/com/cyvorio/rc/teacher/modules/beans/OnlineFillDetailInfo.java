/*
 * Splits the students who answered one fill-in question into three lists, by whether they answered
 * it wrong, right or half right. Each element of the matching data arrays is handed as-is to the
 * StudentQuestionDetail constructor.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineFillDetailInfo extends BaseObject{
	// 错误名单
	public ArrayList<StudentQuestionDetail> errorList;
	// 正确名单
	public ArrayList<StudentQuestionDetail> rightList;
	// 半对名单
	public ArrayList<StudentQuestionDetail> halfRightList;
	
	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonData = jsonObject.optJSONObject("data");
		// Without data, all three lists stay null.
		if (jsonData == null){
			return;
		}
		
        JSONArray errorListJO = jsonData.optJSONArray("errorList");
        JSONArray rightListJO = jsonData.optJSONArray("rightList");
        JSONArray halfRightListJO = jsonData.optJSONArray("halfRightList");
        
        // Each list is created only when its array is present. A missing array leaves the list
        // null, while an empty array gives an empty list, so the three lists can differ in whether
        // they exist.
        if (errorListJO != null) {
            errorList = new ArrayList<StudentQuestionDetail>();
            JSONObject errorItemJO = null;
            for (int i = 0; i < errorListJO.length(); i++) {
            	// optJSONObject gives null for a non-object entry, and that null is passed to the
            	// constructor unchanged.
            	errorItemJO = errorListJO.optJSONObject(i);
                StudentQuestionDetail info = new StudentQuestionDetail(errorItemJO);
                errorList.add(info);
            }
        }

        if (rightListJO != null) {
            rightList = new ArrayList<StudentQuestionDetail>();
            JSONObject rightItemJO = null;
            for (int i = 0; i < rightListJO.length(); i++) {
            	rightItemJO = rightListJO.optJSONObject(i);
                StudentQuestionDetail info = new StudentQuestionDetail(rightItemJO);
                rightList.add(info);
            }
        }
        
        if (halfRightListJO != null) {
            halfRightList = new ArrayList<StudentQuestionDetail>();
            JSONObject halfRightItemJO = null;
            for (int i = 0; i < halfRightListJO.length(); i++) {
            	halfRightItemJO = halfRightListJO.optJSONObject(i);
                StudentQuestionDetail info = new StudentQuestionDetail(halfRightItemJO);
                halfRightList.add(info);
            }
        }
	}
}

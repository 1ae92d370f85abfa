/*
 * Parses one student's reading ability from "data.abilityRadar". It reads the student's info,
 * reusing the class report's student type, and the radar dimensions.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChStudentReadAbilityInfo extends BaseObject {
	public ChClassReadAbilityInfo.AbilityStudentInfo studentInfo;
	public List<RadarInfo> radarList = new ArrayList<RadarInfo>();
	
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Nothing is filled unless both "data" and "abilityRadar" are present.
		if(json.has("data")){
			JSONObject data = json.optJSONObject("data");
			if(data.has("abilityRadar")){
				JSONObject jsonRadar = data.optJSONObject("abilityRadar");
				if(jsonRadar.has("studentInfo")){
					studentInfo = new ChClassReadAbilityInfo.AbilityStudentInfo(jsonRadar.optJSONObject("studentInfo"));
				}
				
				// Each dimensionDetail entry becomes one RadarInfo, appended in order. Without
				// "studentInfo", the student stays null.
				if(jsonRadar.has("dimensionDetail")){
					JSONArray jsonArr = jsonRadar.optJSONArray("dimensionDetail");
					for(int i=0;i<jsonArr.length();i++){
						RadarInfo item = new RadarInfo(jsonArr.optJSONObject(i));
						radarList.add(item);
					}
				}
			}
		}
	}
}

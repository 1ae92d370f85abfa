/*
 * Parses a class reading-ability report with three parts: the class summary, a radar of ability
 * dimensions with the submit rate, and a ranked student list. AbilityStudentInfo is static and
 * Serializable, so ChStudentReadAbilityInfo reuses it for a single student. parse appends to its
 * lists, so calling it twice on one object doubles them.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChClassReadAbilityInfo extends BaseObject {
	/**
	 * An inner, non-static class, so it can only be built through an outer instance, as parse
	 * does. Its score comes from the "scoreL" key.
	 */
	public class AbilityClassInfo{
		public int classId;
		public String className;
		public int score;
		
		public AbilityClassInfo(JSONObject jsonItem){
			classId = jsonItem.optInt("classId");
			className = jsonItem.optString("className");
			score = jsonItem.optInt("scoreL");
		}
	}
	
	public static class AbilityStudentInfo implements Serializable{
        public int abilityLevel;
        public String classId;

		public int rankNo;
		public String studentId;
		public String studentName;
		public int score;
		public String examId;
		public int totalCnt;

		/**
		 * 阅读能力区间最高限制
		 */
		public int periodMax;

		/**
		 * 阅读能力区间最低限制
		 */
		public int periodMin;
		
		/**
		 * rankNo, score, examId and totalCnt come from the item itself. The range bounds, ability
		 * level and class id come only from a nested "periodL" object and stay 0 or null without
		 * it.
		 */
		public AbilityStudentInfo(JSONObject jsonItem){
			rankNo = jsonItem.optInt("rankNo");
			studentId = jsonItem.optString("studentId");
			studentName = jsonItem.optString("studentName");
			score = jsonItem.optInt("scoreL");
			examId = jsonItem.optString("examId");
			totalCnt = jsonItem.optInt("totalCnt");
			if (jsonItem.has("periodL")) {
				JSONObject periodL = jsonItem.optJSONObject("periodL");
				if (periodL != null) {
					periodMax = periodL.optInt("max");
					periodMin = periodL.optInt("min");
					abilityLevel = periodL.optInt("abilityLevel");
					classId = periodL.optString("classId");
				}
			}
		}
	}
	
	public AbilityClassInfo classInfo;
	public int submitRate;
	public List<RadarInfo> radarList = new ArrayList<RadarInfo>();
	public ArrayList<ChClassReadAbilityInfo.AbilityStudentInfo> studentList = new ArrayList<ChClassReadAbilityInfo.AbilityStudentInfo>();
	
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONObject data = json.optJSONObject("data");
		if(data.has("classInfo")){
			classInfo = new ChClassReadAbilityInfo.AbilityClassInfo(data.optJSONObject("classInfo"));
		}
		
		if(data.has("abilityRadar")){
			JSONObject jsonAbilityRader = data.optJSONObject("abilityRadar");
			// submitRate and radarList are filled only when "abilityRadar" is present. Each
			// dimensionDetail entry becomes one RadarInfo, kept in order.
			submitRate = jsonAbilityRader.optInt("submitRate");
			
			JSONArray jsonDimen = jsonAbilityRader.optJSONArray("dimensionDetail");
			if(jsonDimen != null){
				for(int index = 0; index < jsonDimen.length(); index++){
					RadarInfo item = new RadarInfo(jsonDimen.optJSONObject(index));
					radarList.add(item);
				}
			}
		}
		
		// Students are appended in response order, which is the order the ranking arrives in.
		JSONArray jsonStudents = data.optJSONArray("studentList");
		if(jsonStudents != null){
			for(int index = 0; index < jsonStudents.length(); index++){
				ChClassReadAbilityInfo.AbilityStudentInfo item = new ChClassReadAbilityInfo.AbilityStudentInfo(jsonStudents.optJSONObject(index));
				studentList.add(item);
			}
		}
	}
}

/*
 * Reads the "data" array of a joined-classes response into JoinClassesInfo entries in classes,
 * keeping array order. Every entry built here is flagged as joined.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineJoinClasses extends BaseObject {

	public List<JoinClassesInfo> classes = new ArrayList<JoinClassesInfo>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (json == null) {
			return;
		}
		JSONArray dataJson = json.optJSONArray("data");
		if (dataJson != null && dataJson.length() > 0) {
			for (int i = 0; i < dataJson.length(); i++) {
				JSONObject classJson = (JSONObject) dataJson.optJSONObject(i);
				JoinClassesInfo joinClasses = new JoinClassesInfo();
				joinClasses.classId = classJson.optString("classId");
				joinClasses.grade = classJson.optString("grade");
				// Here status 1 means certified, while the invite-teacher parsing uses 2. A
				// missing field reads as 0 and gives false.
				joinClasses.certified = classJson.optInt("certificateStatus") == 1;
				joinClasses.classNumber = classJson.optString("classNumber");
				joinClasses.className = classJson.optString("className");
				joinClasses.headPhoto = classJson.optString("classHeadPhoto");
				joinClasses.teacherName = classJson.optString("teacherUserName");
				joinClasses.description = classJson.optString("desc");
				// Every entry parsed from this response is marked joined. An entry built any other
				// way starts with false.
				joinClasses.joined = true;
				classes.add(joinClasses);
			}
		}
	}

	public static class JoinClassesInfo implements Serializable {
        /**
         * parse never fills classKey, so it stays null unless other code sets it.
         */
        public String classKey;


		public String classId;

		public String grade;

		public boolean certified;

		public String classNumber;

		public String className;

		public String headPhoto;

		public String teacherName;

		public String description;

		public boolean joined;

	}

}

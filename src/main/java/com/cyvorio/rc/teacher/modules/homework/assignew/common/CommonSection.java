/*
 * Builds a tree of sections from nested JSON. parse reads one node's level, id, question limit and
 * name, and links the node to its parent. It then recursively parses each object in the "list"
 * array into a child.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonSection implements Serializable{
	public ArrayList<OnlineCourseTree.Course> courses;
	public boolean isGroup;
	public int level;
	public int sectionId;
	
	public String sectionName;
	public CommonSection parent;
	public ArrayList<CommonSection> children = new ArrayList<>();
	public int maxQuestionCount;
	
	public void parse(JSONObject json, CommonSection parent) {
		level = json.optInt("mLevel");
		// Only level 2 marks a group. Absent keys read as 0 or the empty string, so a node without
		// mLevel is level 0 and not a group.
		if(level == 2){
			isGroup = true;
		}
		
		sectionId = json.optInt("courseSectionId");
		maxQuestionCount = json.optInt("maxQuestionCount");
		sectionName = json.optString("sectionName");
		this.parent = parent;
		JSONArray array = json.optJSONArray("list");
		if(array != null){
			for(int i = 0; i < array.length(); i++){
				JSONObject object = array.optJSONObject(i);
				CommonSection section = new CommonSection();
				section.parse(object, this);
				children.add(section);
			}
		}
	}
}

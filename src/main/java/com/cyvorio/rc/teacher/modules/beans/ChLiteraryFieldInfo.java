/*
 * Parses a list of literacy course sections, each with name, cover, module, background and the ids
 * of questions already done.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChLiteraryFieldInfo extends BaseObject implements Serializable {
	
	/**
	 * Stays null when "data" is missing or empty, so callers must check for null rather than for
	 * an empty list.
	 */
	public ArrayList<LiteraryItem> items;
	
	public class LiteraryItem implements Serializable{
        public String name;
        public String coverUrl;

		public String courseSectionId;
		
		//修养模块
		public String module;
		public String background;
		
		//已做题
		public ArrayList<Integer> questionIds;
	}
	
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray array = json.optJSONArray("data");
		if(array != null && array.length()>0){
			items = new ArrayList<LiteraryItem>();
			for(int i=0;i<array.length();i++){
				JSONObject son = array.optJSONObject(i);
				LiteraryItem item = new LiteraryItem();
				item.courseSectionId = son.optString("courseSectionId");
				item.name = son.optString("name");
				item.coverUrl = son.optString("coverUrl");
				item.module = son.optString("module");
				item.background = son.optString("background");
				JSONArray questionIds = son.optJSONArray("questionIds");
				// questionIds likewise stays null unless the item has a non-empty "questionIds"
				// array. Each id is read with optInt, so a non-numeric entry becomes 0.
				if(questionIds != null && questionIds.length()>0){
					item.questionIds = new ArrayList<Integer>();
					for(int n=0;n<questionIds.length();n++){
						item.questionIds.add(questionIds.optInt(n));
					}
				}
				
				items.add(item);
			}
		}
	}

}

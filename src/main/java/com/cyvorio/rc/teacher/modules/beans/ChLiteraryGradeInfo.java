/*
 * Parses literacy grade levels from a "data" array. Each level holds a level name and a list of
 * module name-value pairs.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChLiteraryGradeInfo extends BaseObject {
	/**
	 * Null, not empty, when the response has no non-empty "data" array.
	 */
	public ArrayList<LiteraryLevel> levels;
	
	public class ModuleInfo{
        public String name;

		public String moduleName;
		public String moduleValue;
	}
	
	public class LiteraryLevel{
        public String name;

		public String levelName;
		public ArrayList<ModuleInfo> modules;
	}
	
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray array = json.optJSONArray("data");
		if(array != null && array.length()>0){
			levels = new ArrayList<LiteraryLevel>();
			for(int i=0;i<array.length();i++){
				JSONObject son = array.optJSONObject(i);
				LiteraryLevel level = new LiteraryLevel();
				level.levelName = son.optString("levelName");
				
				JSONArray list = son.optJSONArray("list");
				// A level without a non-empty "list" keeps modules null. It is still added to
				// levels, so positions match the response array.
				if(list != null && list.length()>0){
					level.modules = new ArrayList<ModuleInfo>();
					for(int n=0;n<list.length();n++){
						JSONObject item = list.optJSONObject(n);
						ModuleInfo info = new ModuleInfo();
						// Only moduleName and moduleValue are read for each module entry.
						info.moduleName = item.optString("moduleName");
						info.moduleValue = item.optString("moduleValue");
						level.modules.add(info);
					}
				}
				
				levels.add(level);
			}
		}
	}
}

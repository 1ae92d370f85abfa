/*
 * Holds one answer option of a survey question, parsed from a JSON object: its identifier, text,
 * image, vote count and percentage, whether it is highlighted, and the parents who chose it, each
 * wrapped in a ParentUserInfo.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResearchOptionBean implements Serializable {

	public boolean selected = false; //是否选择了该选项
	public boolean highlighted; //该选项是否高亮显示
	public String option; //选项标识
	public String title; //选项文字
	public String img; //选项图片
	public int num; //选择该选项的人数
	public int percent; //选择该选项的人数百分比
	public ArrayList<ParentUserInfo> userList = new ArrayList<ParentUserInfo>(); //选择该选项的人员列表

	/**
	 * A null object leaves every field at its default, including highlighted, which is only
	 * assigned inside the check. Absent keys become empty strings or 0 through the opt getters.
	 */
	public ResearchOptionBean(JSONObject options,boolean highlighted){

		if (options != null) {
			this.highlighted = highlighted;
			option = options.optString("option");
			title = options.optString("title");

			img = options.optString("img");
			num = options.optInt("num");

			percent = options.optInt("percent");
			JSONArray userlists = options.optJSONArray("userList");

			// A missing userList leaves the list empty. Each array entry goes to ParentUserInfo as
			// optJSONObject returns it, so a non-object entry arrives as null.
			if(userlists != null){
				int count = userlists.length();
				ParentUserInfo info;
				for(int n = 0 ; n < count ; n++){
					JSONObject infos = userlists.optJSONObject(n);
					info = new ParentUserInfo(infos);
					userList.add(info);
				}
			}

		}
	}

}

/*
 * Parses an activity response into a list of ActivitesItem objects with duplicates removed. Each
 * item keeps the position of its first occurrence in the response.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitesInfo extends BaseObject implements Serializable {
    public ArrayList<ActivitesItem> items = new ArrayList<>();


	public List<ActivitesItem> picItems = new ArrayList<>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONObject jsonData = json.optJSONObject("data");
		// Without a "data" object, items keeps its empty initial list.
		if (jsonData == null) {
			return;
		}
		JSONArray picList = jsonData.optJSONArray("picList");
		if(picList != null){
			//使用LinkedHashSet把重复的item剔除
			LinkedHashSet<ActivitesItem> activitesItems = new LinkedHashSet<>(picList.length());
			for(int i = 0; i < picList.length(); i++){
				ActivitesItem activitesItem = new ActivitesItem(picList.optJSONObject(i));
				activitesItems.add(activitesItem);
			}
			// The list is replaced only when "data.picList" exists. Entries with the same title,
			// picture and link count as one under ActivitesItem.equals, so only the first of them
			// survives.
			items = new ArrayList<>(activitesItems);
		}
	}
}

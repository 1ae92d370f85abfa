/*
 * Reads a notice's title, link and activity id from JSON. A null object leaves all three fields
 * null, while missing keys give empty strings.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class AdvertisementNotice  implements Serializable{

	/**
	 * 标题
	 */
	public String title;
	
	/**
	 * 链接
	 */
	public String url;

	public String activityId;

	public AdvertisementNotice(JSONObject jsonobj){
		if(jsonobj!=null){
			title = jsonobj.optString("title");
			url = jsonobj.optString("url");
			activityId = jsonobj.optString("activityId");
		}
	}

}

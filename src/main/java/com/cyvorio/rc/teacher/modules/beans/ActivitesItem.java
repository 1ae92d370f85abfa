/*
 * Holds one activity banner entry read from JSON. When its link field holds a JSON object instead
 * of a plain URL, the entry switches to window-style jump handling.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitesItem implements Serializable {

	/**
	 * 图片链接
	 */
	public String picUrl;

	//标题
	public String title;

	//链接
	public String url;

	//活动id
	public String activityId;

	public WechatWindowInfo wechatWindowInfo;

	//活动是否跳转到原生页面
	public int useNativePage;

	/**
	 * With a null item every field stays null or zero. optString gives an empty string for a
	 * missing key, so from a non-null object the three fields used by equals are never null.
	 */
	public ActivitesItem(JSONObject item){
		if(item != null){
			picUrl = item.optString("pic");
			title = item.optString("title");
			url = item.optString("url");
			activityId = item.optString("activityId");
			useNativePage = item.optInt("useNativePage");
			// url为json格式时走微信窗体逻辑
			if (!TextUtils.isEmpty(url)) {
				if (url.startsWith("{")) {
					try {
						JSONObject urlJson = new JSONObject(url);
						wechatWindowInfo = new WechatWindowInfo(urlJson);
						String source = wechatWindowInfo.source;
						if (!TextUtils.isEmpty(source) && source.equals("miniprogram")) {
							// When the parsed window info reports source "miniprogram", the
							// server's useNativePage is overridden with 3. A url that fails to
							// parse is printed and skipped, keeping the server value.
							useNativePage = 3;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if(o == null){
			return false;
		}
		if(this == o){
			return true;
		}
		if(o instanceof ActivitesItem){
			ActivitesItem item = (ActivitesItem) o;
			//使用标题，图片，链接来区分是否重复
			if(item.title.equals(title) && item.picUrl.equals(picUrl) && item.url.equals(url)){
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The product of the three hashes, so items equal by title, picture and link share a hash
		// code, as the LinkedHashSet in ActivitesInfo needs.
		return title.hashCode() * picUrl.hashCode() * url.hashCode();
	}
}

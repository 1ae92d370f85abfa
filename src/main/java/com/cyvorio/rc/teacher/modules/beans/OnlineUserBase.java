/*
 * Builds a UserItem holding only headPhoto, userName and sex from the "data" object of a response.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineUserBase extends BaseObject implements Serializable {

	public UserItem user;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		// If "data" is missing or not an object, user is left unchanged and stays null on a fresh
		// instance, so callers must check it.
		JSONObject dataObject = jsonObject.optJSONObject("data");
		if (dataObject != null) {
			user = new UserItem();
			user.headPhoto = dataObject.optString("headPhoto");
			user.userName = dataObject.optString("userName");
			user.sex = dataObject.optString("sex");
		}
	}

}

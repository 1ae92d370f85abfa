/*
 * Reads teacherExp from the "data" object, leaving it at 0 when the response has no "data" key.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineUpLoadCommentInfo extends BaseObject implements Serializable{

	public int teacherExp;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		if (jsonObject.has("data")) {
			teacherExp = jsonObject.optJSONObject("data").optInt("teacherExp");
		}
	}
}

/*
 * Reads state from the data object; with no data key the method returns early and state keeps its
 * previous value, 0 on a new object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 检查用户隐私授权接口
 */
public class OnlineCheckPrivacyStateInfo extends BaseObject implements Serializable {

	public int state;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		if (jsonObject == null || !jsonObject.has("data"))
			return;

		state = jsonObject.optJSONObject("data").optInt("state");
	}
}
